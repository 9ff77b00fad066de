/*
 * Keeps a local SQLite store of messages in two tables. The msg table holds full messages, with
 * their sender, recipient, board, pin and feedback objects stored as Gson JSON text. The msgupdate
 * table holds a narrower set of columns and is queried per object id. A single shared helper is
 * handed out by getInstance. Writers turn MsgData into ContentValues; most readers build a WHERE
 * clause from optional action and read-status arrays, filter by the current user's id taken from
 * the application, and map cursor rows back into MsgData. The data methods catch and log their own
 * exceptions, so callers get empty lists, zero counts or false rather than errors.
 */
package com.cysanix.pai.saitu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.AlbumData;
import com.cysanix.pai.saitu.data.FeedBackData;
import com.cysanix.pai.saitu.data.MsgData;
import com.cysanix.pai.saitu.data.PhotoData;
import com.cysanix.pai.saitu.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDatabase extends SQLiteOpenHelper {
	private final String TAG = MsgDatabase.class.getSimpleName();
	/**
	 * Gates logD; while it is true every logD call writes a debug line under TAG.
	 */
	private boolean mDebug = true;
	private Context mContext = null;
	private final static String mDatabaseName = "msg.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers; only the
	 * step from 1 to 2 is handled there.
	 */
	private final static int mDatabaseVersion = 2;
	private final String TABLE_NAME = "msg";
	private final String MSG_UPDATE_TABLE_NAME = "msgupdate";
	/**
	 * These column names are shared by both tables, and msgupdate uses only a subset of them.
	 */
	private final String MSG_ID = "id";
	private final String MSG_USERID = "userid";
	private final String MSG_TYPE = "msg_type";
	private final String MSG_TIME = "msg_time";
	private final String MSG_ACTION = "msg_action";
	private final String MSG_OBJECT_TYPE = "msg_object_type";
	private final String MSG_OBJECT_ID = "msg_object_id";
	private final String MSG_INFO = "msg_info";
	private final String MSG_FROM_USER = "from_user";
	private final String MSG_TO_USER = "to_user";
	private final String MSG_BOARD_DATA = "board_data";
	private final String MSG_PIN_DATA = "pin_data";
	private final String MSG_FEEDBACK = "feedback";
	private final String MSG_READ_STATUS = "read_status";
	private final String MSG_FEEDBACK_STATUS = "feedback_status";

	
	private void logD(String info){
		if (mDebug){
			Log.d(TAG, info);
		}
	}
	

	
	/**
	 * Shared helper returned by getInstance; the public constructor also assigns it, so the most
	 * recently constructed helper is the one handed out.
	 */
	private static MsgDatabase Instance = null;
	
	/**
	 * Builds the helper from the application context on the first call, or on any call before a
	 * constructor has run, and returns the stored instance on later calls.
	 */
	public static  MsgDatabase getInstance(){
		if(Instance == null){
			Instance = new MsgDatabase(SaituApplication.getInstance().getApplicationContext());
		}
		return Instance;
	}


	public MsgDatabase(Context context) {
		super(context, mDatabaseName, null, mDatabaseVersion);
		mContext = context;
		Instance = this;
		logD("msgDatabase");
	
	}

	/**
	 * Creates both tables when the database file is new. IF NOT EXISTS keeps a repeated call
	 * harmless, and each CREATE runs in its own try, so a failure on msg still lets msgupdate be
	 * created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			try {
				// msg has 15 columns: id is the integer primary key, user id, time and the JSON
				// columns are text, and type, action, read status and feedback status are
				// integers.
				String strSql = String
						.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY , %s text ,%s integer, %s text , %s integer, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text,%s integer, %s integer)",
								TABLE_NAME, MSG_ID,MSG_USERID,MSG_TYPE,MSG_TIME,MSG_ACTION,MSG_OBJECT_TYPE,MSG_OBJECT_ID,MSG_INFO,MSG_FROM_USER,MSG_TO_USER,
								MSG_BOARD_DATA,MSG_PIN_DATA,MSG_FEEDBACK,MSG_READ_STATUS,MSG_FEEDBACK_STATUS);
                logD("oncreate "+strSql);
				db.execSQL(strSql);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// msgupdate has no pin_data, feedback or feedback_status columns, and it puts
				// board_data last, which is the same column that onUpgrade adds to version-1
				// databases.
				String strSql = String
						.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY , %s text ,%s integer, %s text , %s integer, %s text, %s text, %s text, %s text, %s text,%s integer,%s text)",
								MSG_UPDATE_TABLE_NAME, MSG_ID,MSG_USERID,MSG_TYPE,MSG_TIME,MSG_ACTION,MSG_OBJECT_TYPE,MSG_OBJECT_ID,MSG_INFO,MSG_FROM_USER,MSG_TO_USER,
								MSG_READ_STATUS,MSG_BOARD_DATA);
                logD("oncreate "+strSql);
				db.execSQL(strSql);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		}
	}

	/**
	 * Only the move from version 1 to 2 changes the schema, by adding board_data to msgupdate; any
	 * other version pair leaves the tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logD(String.format("onUpgrade:old:%d,new:%d", oldVersion,newVersion));
		if (oldVersion == 1 && newVersion == 2 ){
			try {
				// New installs already get this column from onCreate, so this only runs for
				// databases created at version 1; an ALTER failure is logged and swallowed.
				String sql = String.format("ALTER TABLE %s ADD %s TEXT;", MSG_UPDATE_TABLE_NAME,MSG_BOARD_DATA);
		        db.execSQL(sql);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * Writes every given message into msg without a duplicate check. The returned list holds each
	 * message reached before any exception, whatever row id db.insert reported for it; db.insert
	 * gives -1 when it cannot add the row, for example when the id already exists.
	 */
	public List<MsgData> insert(List<MsgData> msgList) {
		logD(TAG + "insert begin");
		List<MsgData> msgResult = new ArrayList<MsgData>();
		if (msgList != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				// The id map it returns is not consulted here; insertUpdate is the method that
				// filters on it.
				getAllMsgId();
				for (int n = 0; n < msgList.size(); n++) {
					MsgData msgData = msgList.get(n);
					String mMsgId = msgData.mMsgId;

					ContentValues cv = new ContentValues();
					// The message id must parse as an integer; a non-numeric id throws, the
					// generic catch ends the loop, and rows written earlier stay because no
					// transaction wraps the loop.
					cv.put(MSG_ID, Integer.valueOf(msgData.mMsgId));
					// The user id column comes from the recipient, so mToUser must be non-null.
					// Readers later filter on this column against the logged-in user's id.
					cv.put(MSG_USERID, msgData.mToUser.mUserId);
					cv.put(MSG_TYPE,msgData.mMsgType);
					cv.put(MSG_TIME, msgData.mMsgTime);
					cv.put(MSG_ACTION, msgData.mMsgAction);
					cv.put(MSG_OBJECT_ID, msgData.mMsgObjectId);		
	                cv.put(MSG_OBJECT_TYPE, msgData.mMsgObjectType);	
					cv.put(MSG_INFO, msgData.mMsgInfo);
					cv.put(MSG_FROM_USER, new Gson().toJson(msgData.mFromUser));
					cv.put(MSG_TO_USER, new Gson().toJson(msgData.mToUser));
					// A null nested object is stored as an empty string rather than SQL NULL; the
					// readers test with TextUtils.isEmpty and map it back to null.
					if (msgData.mBoardData != null){
						cv.put(MSG_BOARD_DATA, new Gson().toJson(msgData.mBoardData));
					}else{
						cv.put(MSG_BOARD_DATA, "");
					}
					
					if (msgData.mPinData != null){
						cv.put(MSG_PIN_DATA, new Gson().toJson(msgData.mPinData));
					}else{
						cv.put(MSG_PIN_DATA, "");
					}
					
					if (msgData.mFeedBack != null){
						cv.put(MSG_FEEDBACK, new Gson().toJson(msgData.mFeedBack));
					}else{
						cv.put(MSG_FEEDBACK, "");
					}
					
					cv.put(MSG_READ_STATUS, msgData.mReadStatus);
					cv.put(MSG_FEEDBACK_STATUS, msgData.mFeedbackStatus);

					long row = db.insert(TABLE_NAME, null, cv);
					logD(TAG + "insert msg row:" + row);
					
					msgResult.add(msgData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				logD(TAG + "clearTable:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logD(TAG + "insert end");
		
		return msgResult;
	}
	
	
	/**
	 * Copies messages into msgupdate, but skips any whose id is already a row of the msg table,
	 * since getAllMsgId reads msg. For example, with input ids 5 and 6 and msg already holding 5,
	 * only 6 is written and returned.
	 */
	public List<MsgData> insertUpdate(List<MsgData> msgList) {
		logD(TAG + "insert update begin");
		List<MsgData> msgResult = new ArrayList<MsgData>();
		if (msgList != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				// Read once before the loop, so two inputs sharing an id that is absent from msg
				// are both attempted; the second insert then hits the primary key.
				Map<String, String> map = getAllMsgId();
				for (int n = 0; n < msgList.size(); n++) {
					MsgData msgData = msgList.get(n);
					String msgId = msgData.mMsgId;
					if (map.containsKey(msgId)) {
						continue;
					}
					ContentValues cv = new ContentValues();
					cv.put(MSG_ID, Integer.valueOf(msgData.mMsgId));
					cv.put(MSG_USERID, msgData.mToUser.mUserId);
					cv.put(MSG_TYPE,msgData.mMsgType);
					cv.put(MSG_TIME, msgData.mMsgTime);
					cv.put(MSG_ACTION, msgData.mMsgAction);
					cv.put(MSG_OBJECT_ID, msgData.mMsgObjectId);		
	                cv.put(MSG_OBJECT_TYPE, msgData.mMsgObjectType);	
					cv.put(MSG_INFO, msgData.mMsgInfo);
					cv.put(MSG_FROM_USER, new Gson().toJson(msgData.mFromUser));
					cv.put(MSG_TO_USER, new Gson().toJson(msgData.mToUser));
					// Only the columns present in msgupdate are filled; pin, feedback and feedback
					// status are not stored for these rows.
					cv.put(MSG_READ_STATUS,msgData.mReadStatus);
					if (msgData.mBoardData != null){
						cv.put(MSG_BOARD_DATA, new Gson().toJson(msgData.mBoardData));
					}else{
						cv.put(MSG_BOARD_DATA, "");
					}
					
					long row = db.insert(MSG_UPDATE_TABLE_NAME, null, cv);
					logD(TAG + "insert msg row:" + row);
					
					msgResult.add(msgData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				logD(TAG + "clearTable:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		logD(TAG + "insert update end");
		
		return msgResult;
	}
	
    /**
     * Drops only the msg table; msgupdate and its rows stay. The result is false whether or not
     * the drop succeeded.
     */
    public boolean deleteTable(){
		try {
			SQLiteDatabase db = getWritableDatabase();
			// onCreate only runs for a new database file, so after this drop msg does not exist
			// again until something recreates it.
			db.execSQL("drop TABLE IF EXISTS msg");
		} catch (SQLException e) {
			e.printStackTrace();
			logD("clearTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes every row of msg for all users but keeps the table; msgupdate is not touched, and
	 * false is returned in every case.
	 */
	public boolean clearTable() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("delete from msg");
		} catch (SQLException e) {
			e.printStackTrace();
			logD("clearTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Counts unread (read_status 0) msg rows of the current user whose action is one of the twelve
	 * codes listed here; action values 5 and 7, and any code above 13, are not in the list and are
	 * not counted.
	 */
	public int getAllUnReadMsgNum(){
		logD(TAG + "begin getMsgNum");
		int action[] = new int[12];
		action[0] = 10;
		action[1] = 12;
		action[2] = 2;
        action[3] = 3;
        action[4] = 11;
        action[5] = 13;
        action[6] = 0;
        action[7] = 1;
        action[8] = 9;
        action[9] = 8;
        action[10] = 6;
        action[11] = 4;
        return  getMsgNum(action,0);
	}
	/**
	 * 数据库获取消息数量
	 * @param action 一个数组，为null时获取全部消息
	 * @param readStatus 0或者1 -1获取全部
	 * @return
	 */
	public int getMsgNum(int[] action, int readStatus) {
		logD(TAG + "begin getMsgNum");
		int num = 0;
		Cursor c = null;
		try {
			// The user id is read from the application on each call, so counts always follow
			// whoever is logged in at that moment.
			String userId = SaituApplication.getInstance().getUserDetailData().mId;
			SQLiteDatabase db = getReadableDatabase();
			
			String strReadStatus = "";
			// A value of -1 leaves out the read-status clause, so rows of any status are counted.
			if(readStatus != -1){
				strReadStatus = String.format(" and %s = %d ", MSG_READ_STATUS,readStatus);
			}
			
			String strAction = "";
			if (null != action) {
				// 当只有一种状态的时候
				if (action.length == 1) {
					strAction = String.format(" and %s = %d ", MSG_ACTION,
							action[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < action.length; n++) {
						strTemp += action[n] + ",";
					}
					// Drops the trailing comma. An empty array leaves an empty string here,
					// substring(0, -1) throws, and the generic catch makes the method return 0.
					strTemp = strTemp.substring(0, strTemp.length() - 1);
					strAction = String.format(" and %s in (%s) ", MSG_ACTION,
							strTemp);
				}

			}

			// The clauses built above are spliced in as text, and only the user id goes through a
			// bound argument; the ordering does not change the count.
			String strSql = String.format(
					"SELECT * FROM %s  where %s = ? %s %s order by %s desc",
					TABLE_NAME, MSG_USERID, strReadStatus, strAction,
					MSG_ID);
			logD("getMsgData" + strSql);

			c = db.rawQuery(strSql, new String[] { String.valueOf(userId) });

			// The count is the cursor's row count, so every matching row is read to produce it.
			num = c.getCount();

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		logD(TAG + "end getMsgData");
		return num;
	}

	/**
	 * 数据库获取消息
	 * @param action 一个数组，为null时获取全部消息
	 * @param readStatus 0或者1，为null时获取全部
	 * @return
	 */
	public List<MsgData> getMsgData(int[] action, int[] readStatus) {
		logD(TAG + "begin getMsgData");
		List<MsgData> msgList = new ArrayList<MsgData>();
		Cursor c = null;
		try {
			String userId = SaituApplication.getInstance().getUserDetailData().mId;
			SQLiteDatabase db = getReadableDatabase();
			String strAction = "";
			if (null != action) {
				// 当只有一种状态的时候
				if (action.length == 1) {
					strAction = String.format(" and %s = %d ", MSG_ACTION,
							action[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < action.length; n++) {
						strTemp += action[n] + ",";
					}
					strTemp = strTemp.substring(0, strTemp.length() - 1);
					strAction = String.format(" and %s in (%s) ", MSG_ACTION,
							strTemp);
				}

			}

			String strReadStatus = "";
			if (null != readStatus) {
				// 当只有一种状态的时候
				if (readStatus.length == 1) {
					strReadStatus = String.format(" and %s = %d ",
							MSG_READ_STATUS, readStatus[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < readStatus.length; n++) {
						strTemp += readStatus[n] + ",";
					}
					strTemp = strTemp.substring(0, strTemp.length() - 1);
					strReadStatus = String.format(" and %s in (%s) ",
							MSG_READ_STATUS, strTemp);
				}

			}

			String strSql = String.format(
					"SELECT * FROM %s  where %s = ? %s %s order by %s desc",
					TABLE_NAME, MSG_USERID, strReadStatus, strAction,
					MSG_ID);
			logD("getMsgData" + strSql);

			// Any exception while reading stops the loop, and the list keeps the messages already
			// mapped.
			c = db.rawQuery(strSql, new String[] { String.valueOf(userId) });

			while (c.moveToNext()) {
				MsgData msgData = new MsgData();
				Gson gson = new Gson();				
				// The integer id column is read back as a string to match MsgData's text id.
				msgData.mMsgId = c.getString(c.getColumnIndex(MSG_ID));
				// This relies on a new MsgData having a non-null mToUser; the to_user JSON parsed
				// below then replaces that object, or sets it to null when the column is empty.
				msgData.mToUser.mUserId = c.getString(c.getColumnIndex(MSG_USERID));
				msgData.mMsgType = c.getInt(c.getColumnIndex(MSG_TYPE));
				msgData.mMsgTime = c.getString(c.getColumnIndex(MSG_TIME));
				msgData.mMsgAction = c.getInt(c.getColumnIndex(MSG_ACTION));
				msgData.mMsgObjectType = c.getString(c.getColumnIndex(MSG_OBJECT_TYPE));
				msgData.mMsgObjectId = c.getString(c.getColumnIndex(MSG_OBJECT_ID));
				msgData.mMsgInfo = c.getString(c.getColumnIndex(MSG_INFO));
				msgData.mFeedbackStatus = c.getInt(c.getColumnIndex(MSG_FEEDBACK_STATUS));
				msgData.mReadStatus =  c.getInt(c.getColumnIndex(MSG_READ_STATUS));
				// Empty strings written by insert for absent objects turn back into null here
				// instead of being handed to Gson.
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_TO_USER)))){
					msgData.mToUser = gson.fromJson(c.getString(c.getColumnIndex(MSG_TO_USER)), UserData.class);
				}else{
					msgData.mToUser = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_TO_USER)))){
					msgData.mToUser = gson.fromJson(c.getString(c.getColumnIndex(MSG_TO_USER)), UserData.class);
				}else{
					msgData.mToUser = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_TO_USER)))){
					msgData.mToUser  = gson.fromJson(c.getString(c.getColumnIndex(MSG_TO_USER)), UserData.class);
				}else{
					msgData.mToUser  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_FROM_USER)))){
					msgData.mFromUser = gson.fromJson(c.getString(c.getColumnIndex(MSG_FROM_USER)), UserData.class);
				}else{
					msgData.mFromUser  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_BOARD_DATA)))){
					msgData.mBoardData = gson.fromJson(c.getString(c.getColumnIndex(MSG_BOARD_DATA)), AlbumData.class);
				}else{
					msgData.mBoardData  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_PIN_DATA)))){
					msgData.mPinData = gson.fromJson(c.getString(c.getColumnIndex(MSG_PIN_DATA)), PhotoData.class);
				}else{
					msgData.mPinData  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_FEEDBACK)))){
					msgData.mFeedBack = gson.fromJson(c.getString(c.getColumnIndex(MSG_FEEDBACK)), FeedBackData.class);
				}else{
					msgData.mFeedBack  = null;
				}
				
				
				
				logD(TAG + msgData.toString());

				msgList.add(msgData);

			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		logD(TAG + "end getMsgData");
		return msgList;
	}

	/**
	 * Collects every id in msg across all users as map keys with empty values, so the map works as
	 * a set. If the query fails it returns an empty or partial map, and insertUpdate then skips
	 * fewer messages.
	 */
	public Map<String, String> getAllMsgId() {
		logD("getAllMsgId begin");
		Map<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.rawQuery("SELECT * FROM msg", null);
			while (c.moveToNext()) {
				String msgId;
				msgId = c.getString(c.getColumnIndex(MSG_ID));
				map.put(msgId, "");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgId:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgID" + e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		logD("getAllMsgId end");
		return map;
	}
	
	/**
	 * Reads every msg row with no user filter and no ordering, and maps each row with the same
	 * field rules as getMsgData.
	 */
	public List<MsgData> getAllMsg(){
		List<MsgData> msgList = new ArrayList<MsgData>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.rawQuery("SELECT * FROM msg", null);
			
			while (c.moveToNext()) {
				MsgData msgData = new MsgData();
				Gson gson = new Gson();				
				msgData.mMsgId = c.getString(c.getColumnIndex(MSG_ID));
				msgData.mToUser.mUserId = c.getString(c.getColumnIndex(MSG_USERID));
				msgData.mMsgType = c.getInt(c.getColumnIndex(MSG_TYPE));
				msgData.mMsgTime = c.getString(c.getColumnIndex(MSG_TIME));
				msgData.mMsgAction = c.getInt(c.getColumnIndex(MSG_ACTION));
				msgData.mMsgObjectType = c.getString(c.getColumnIndex(MSG_OBJECT_TYPE));
				msgData.mMsgObjectId = c.getString(c.getColumnIndex(MSG_OBJECT_ID));
				msgData.mMsgInfo = c.getString(c.getColumnIndex(MSG_INFO));
				msgData.mFeedbackStatus = c.getInt(c.getColumnIndex(MSG_FEEDBACK_STATUS));
				msgData.mReadStatus =  c.getInt(c.getColumnIndex(MSG_READ_STATUS));
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_TO_USER)))){
					msgData.mToUser = gson.fromJson(c.getString(c.getColumnIndex(MSG_TO_USER)), UserData.class);
				}else{
					msgData.mToUser = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_TO_USER)))){
					msgData.mToUser = gson.fromJson(c.getString(c.getColumnIndex(MSG_TO_USER)), UserData.class);
				}else{
					msgData.mToUser = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_TO_USER)))){
					msgData.mToUser  = gson.fromJson(c.getString(c.getColumnIndex(MSG_TO_USER)), UserData.class);
				}else{
					msgData.mToUser  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_FROM_USER)))){
					msgData.mFromUser = gson.fromJson(c.getString(c.getColumnIndex(MSG_FROM_USER)), UserData.class);
				}else{
					msgData.mFromUser  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_BOARD_DATA)))){
					msgData.mBoardData = gson.fromJson(c.getString(c.getColumnIndex(MSG_BOARD_DATA)), AlbumData.class);
				}else{
					msgData.mBoardData  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_PIN_DATA)))){
					msgData.mPinData = gson.fromJson(c.getString(c.getColumnIndex(MSG_PIN_DATA)), PhotoData.class);
				}else{
					msgData.mPinData  = null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(MSG_FEEDBACK)))){
					msgData.mFeedBack = gson.fromJson(c.getString(c.getColumnIndex(MSG_FEEDBACK)), FeedBackData.class);
				}else{
					msgData.mFeedBack  = null;
				}
				
				
				
				logD(TAG + msgData.toString());

				msgList.add(msgData);

			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		logD(TAG + "end getMsgData");
		return msgList;
	}
	
	
	/**
	 * Lists the distinct object ids among the current user's msgupdate rows, ordered by each
	 * object's newest message id. For example, rows (id 9, A), (8, B), (7, A) give [A, B], because
	 * only the first sighting of an object is kept.
	 */
	public List<String> getObjectIdUpdateMsg(int[] action, int[] readStatus){
		logD("getObjectIdUpdateMsg begin");
		List<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			String userId = SaituApplication.getInstance().getUserDetailData().mId;
			SQLiteDatabase db = getReadableDatabase();
			String strAction = "";
			// The action and read-status arrays follow the same one-value or IN-list rule as
			// getMsgData, and an empty array ends in the catch with an empty list.
			if (null != action) {
				// 当只有一种状态的时候
				if (action.length == 1) {
					strAction = String.format(" and %s = %d ", MSG_ACTION,
							action[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < action.length; n++) {
						strTemp += action[n] + ",";
					}
					strTemp = strTemp.substring(0, strTemp.length() - 1);
					strAction = String.format(" and %s in (%s) ", MSG_ACTION,
							strTemp);
				}

			}

			String strReadStatus = "";
			if (null != readStatus) {
				// 当只有一种状态的时候
				if (readStatus.length == 1) {
					strReadStatus = String.format(" and %s = %d ",
							MSG_READ_STATUS, readStatus[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < readStatus.length; n++) {
						strTemp += readStatus[n] + ",";
					}
					strTemp = strTemp.substring(0, strTemp.length() - 1);
					strReadStatus = String.format(" and %s in (%s) ",
							MSG_READ_STATUS, strTemp);
				}

			}

			String strSql = String.format(
					"SELECT %s FROM %s  where %s = ? %s %s order by %s desc",
					MSG_OBJECT_ID,MSG_UPDATE_TABLE_NAME, MSG_USERID, strReadStatus, strAction,
					MSG_ID);
			logD("getObjectIdUpdateMsg:" + strSql);
            c = db.rawQuery(strSql, new String[] { String.valueOf(userId) });
            // Used only as a seen-set, so duplicates are dropped while the list keeps the
            // descending-id order.
            Map<String, String> map = new HashMap<String, String>();
            while(c.moveToNext()){
            	String msg_object_id = c.getString(c.getColumnIndex(MSG_OBJECT_ID));
            	logD("getObjectIdUpdateMsg:"+msg_object_id);
            	if(!map.containsKey(msg_object_id)){
            		map.put(msg_object_id,"0");
            		list.add(msg_object_id);
            	}
            }
            
		}catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getObjectIdUpdateMsg" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgID" + e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		logD("getAllMsgId end");
		return list;
	}

    /**
     * Sets feedback_status on the msg row with this id for any user and returns the number of rows
     * changed: 1 on a match, 0 when there is no such id or the update fails.
     */
    public int updateFeedbackStatus(int MsgId, int status){
    	logD("updateFeedbackStatus");
    	int num = 0;
    	ContentValues cv = new ContentValues();
		try {
			SQLiteDatabase db = getWritableDatabase();
			cv.put(MSG_FEEDBACK_STATUS, status);
			String[] args = { String.valueOf(MsgId)};
			num = db.update(TABLE_NAME, cv, "id = ?", args);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "updateFeedbackStatus:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateFeedbackStatus" + e.getMessage());
		}
    	return num;
    }
    
    
    
	/**
	 * Sets the read status of one msg row by primary key, with no user check, and returns 1 or 0
	 * as the update count.
	 */
	public int updateReadStatus(int MsgId, int ReadStatus) {
		logD("updateReadStatus");
		int num = 0;
		ContentValues cv = new ContentValues();
		try {

			SQLiteDatabase db = getWritableDatabase();
			cv.put(MSG_READ_STATUS, ReadStatus);
			String[] args = { String.valueOf(MsgId)};
			num = db.update(TABLE_NAME, cv, "id = ?", args);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "updateReadStatus" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateReadStatus" + e.getMessage());
		}
		return num;
	}
	
	/**
	 * Sets read status on every msgupdate row with this object id, for any user and any action,
	 * and returns how many rows changed.
	 */
	public int updateReadStatus_msgUpdate(String msgObjectId, int ReadStatus) {
		logD("updateReadStatus_msgUpdate");
		int num = 0;
		ContentValues cv = new ContentValues();
		try {

			SQLiteDatabase db = getWritableDatabase();
			cv.put(MSG_READ_STATUS, ReadStatus);
			String[] args = { msgObjectId};
			num = db.update(MSG_UPDATE_TABLE_NAME, cv, "msg_object_id = ?", args);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "updateReadStatus_msgUpdate" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateReadStatus_msgUpdate" + e.getMessage());
		}
		return num;
	}

	/**
	 * Sets read status on all msg rows, for every user, whose action is in the given list; for
	 * example {2,3} builds the clause "msg_action in (2,3)".
	 */
	public int updateReadStatus(int[] action, int ReadStatus) {
		logD("updateReadStatus");
		int num = 0;
		ContentValues cv = new ContentValues();
		try {

			SQLiteDatabase db = getWritableDatabase();
			cv.put(MSG_READ_STATUS, ReadStatus);

			String strAction = "";
			if (action != null) {
				// 当只有一种状态的时候
				if (action.length == 1) {
					// A single code is still placed inside the IN list below, so " 4 " produces
					// "msg_action in ( 4 )".
					strAction = String.format(" %d ", action[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < action.length; n++) {
						strTemp += action[n] + ",";
					}

					strAction = strTemp.substring(0, strTemp.length() - 1);

				}

			}
			String[] args = { strAction };
			// The codes are already inlined in the clause, so no bind arguments are passed.
			num = db.update(TABLE_NAME, cv, String.format(" %s in (%s) ",
					MSG_ACTION, strAction), null);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgId:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgID" + e.getMessage());
		}
		return num;
	}
	
	/**
	 * Has the same effect as updateFeedbackStatus, setting feedback_status on one msg row by id
	 * and returning the changed-row count.
	 */
	public int updateFeedBackStatus(int MsgId, int FeedBackStatus){
		logD("updateReadStatus");
		int num = 0;
		ContentValues cv = new ContentValues();
		try {

			SQLiteDatabase db = getWritableDatabase();
			cv.put(MSG_FEEDBACK_STATUS, FeedBackStatus);

			String[] args = { String.valueOf(MsgId) };
			num = db.update(TABLE_NAME, cv, "id = ?", args);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgId:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getAllMsgID" + e.getMessage());
		}
		return num;
		
	}
	
	 /**
	  * Counts the current user's unread (read_status 0) msgupdate rows, optionally limited to the
	  * given action codes.
	  */
	 public int getAllUpdateMsgNum(int[] action){
	    	logD(TAG + "begin getMsgNum");
			int num = 0;
			Cursor c = null;
			try {
				String userId = SaituApplication.getInstance().getUserDetailData().mId;
				SQLiteDatabase db = getReadableDatabase();
				String strAction = "";
				if (null != action) {
					// 当只有一种状态的时候
					if (action.length == 1) {
						strAction = String.format(" and %s = %d ", MSG_ACTION,
								action[0]);
					} else {
						String strTemp = "";
						for (int n = 0; n < action.length; n++) {
							strTemp += action[n] + ",";
						}
						strTemp = strTemp.substring(0, strTemp.length() - 1);
						strAction = String.format(" and %s in (%s) ", MSG_ACTION,
								strTemp);
					}
	
				}

				String strSql = String.format(
						"SELECT * FROM %s  where %s = ? %s  and %s = 0 order by %s desc",
						MSG_UPDATE_TABLE_NAME, MSG_USERID,  strAction,
						MSG_READ_STATUS,MSG_ID);
				logD("getMsgData" + strSql);

				c = db.rawQuery(strSql, new String[] { String.valueOf(userId) });
				num = c.getCount();
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			logD(TAG + "end getMsgData");
			return num;
	 }
	 
	 /**
	  * Counts the current user's msgupdate rows matching the action filter, whatever their read
	  * status.
	  */
	 public int getUpdateMsgAllNum(int[] action){
	    	logD(TAG + "begin getMsgNum");
			int num = 0;
			Cursor c = null;
			try {
				String userId = SaituApplication.getInstance().getUserDetailData().mId;
				SQLiteDatabase db = getReadableDatabase();
				String strAction = "";
				if (null != action) {
					// 当只有一种状态的时候
					if (action.length == 1) {
						strAction = String.format(" and %s = %d ", MSG_ACTION,
								action[0]);
					} else {
						String strTemp = "";
						for (int n = 0; n < action.length; n++) {
							strTemp += action[n] + ",";
						}
						strTemp = strTemp.substring(0, strTemp.length() - 1);
						strAction = String.format(" and %s in (%s) ", MSG_ACTION,
								strTemp);
					}
	
				}

				String strSql = String.format(
						"SELECT * FROM %s  where %s = ?  %s ",
						MSG_UPDATE_TABLE_NAME, MSG_USERID,  strAction);
				logD("getMsgData" + strSql);

				c = db.rawQuery(strSql, new String[] { String.valueOf(userId) });
				num = c.getCount();
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			logD(TAG + "end getMsgData");
			return num;
	 }
	 
	 /**
	  * Groups the current user's unread msgupdate rows by object id and maps each id to its count.
	  * For example, two unread rows for A and one for B give {A=2, B=1}; objects with no unread
	  * rows are absent from the map.
	  */
	 public Map<String, Integer> getUpdateMsgNum(int[] action){
	    	logD(TAG + "begin getMsgNum");
			Map<String, Integer> map = new HashMap<String, Integer>();
			Cursor c = null;
			try {
				String userId = SaituApplication.getInstance().getUserDetailData().mId;
				SQLiteDatabase db = getReadableDatabase();
				String strAction = "";
				if (null != action) {
					// 当只有一种状态的时候
					if (action.length == 1) {
						strAction = String.format(" and %s = %d ", MSG_ACTION,
								action[0]);
					} else {
						String strTemp = "";
						for (int n = 0; n < action.length; n++) {
							strTemp += action[n] + ",";
						}
						strTemp = strTemp.substring(0, strTemp.length() - 1);
						strAction = String.format(" and %s in (%s) ", MSG_ACTION,
								strTemp);
					}
	
				}

				String strSql = String.format(
						"SELECT count(*) as num, %s FROM %s  where %s = ?  %s  and %s = 0 group by %s",
						MSG_OBJECT_ID, MSG_UPDATE_TABLE_NAME, MSG_USERID,  strAction,
						MSG_READ_STATUS,MSG_OBJECT_ID);
				logD("getMsgData" + strSql);

				c = db.rawQuery(strSql, new String[] { String.valueOf(userId) });
				while(c.moveToNext()){					
					// The count is read through the "num" alias that the query gives to count(*).
					map.put(c.getString(c.getColumnIndex(MSG_OBJECT_ID)), c.getInt(c.getColumnIndex("num")));
				    logD(TAG + c.getString(c.getColumnIndex(MSG_OBJECT_ID)));
				    logD(TAG + c.getInt(c.getColumnIndex("num")));
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			logD(TAG + "end getMsgData");
			return map;
	 }
	 
	 
	 /**
	  * Counts all msgupdate rows of the current user for one object id, read or unread, that match
	  * the action filter.
	  */
	 public int getUpdateMsgNum(int[] action,  String msgObjectId){
	    	logD(TAG + "begin getMsgNum");
			int num = 0;
			Cursor c = null;
			try {
				String userId = SaituApplication.getInstance().getUserDetailData().mId;
				SQLiteDatabase db = getReadableDatabase();
				String strAction = "";
				if (null != action) {
					// 当只有一种状态的时候
					if (action.length == 1) {
						strAction = String.format(" and %s = %d ", MSG_ACTION,
								action[0]);
					} else {
						String strTemp = "";
						for (int n = 0; n < action.length; n++) {
							strTemp += action[n] + ",";
						}
						strTemp = strTemp.substring(0, strTemp.length() - 1);
						strAction = String.format(" and %s in (%s) ", MSG_ACTION,
								strTemp);
					}
	
				}

				String strSql = String.format(
						"SELECT * FROM %s  where %s = ? and %s = ? %s order by %s desc",
						MSG_UPDATE_TABLE_NAME, MSG_USERID, MSG_OBJECT_ID,  strAction,
						MSG_ID);
				logD("getMsgData" + strSql);

				// String.valueOf leaves a String unchanged, so the object id is bound as its own
				// text.
				c = db.rawQuery(strSql, new String[] { String.valueOf(userId), String.valueOf(msgObjectId) });
				num = c.getCount();
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			logD(TAG + "end getMsgData");
			return num;
	 }
	 
	 
	/**
	 * Returns one message per object: it takes the distinct object ids from getObjectIdUpdateMsg
	 * with the same filters, then fetches the highest-id matching msgupdate row for each, so the
	 * list follows each object's newest message, newest first.
	 */
	public List<MsgData> getUpdateMsgVirPinTopOne(int[] action, int[] readStatus){
		logD(TAG+" begin getMsgData");
		List<MsgData> msgList = new ArrayList<MsgData>();
		Cursor c = null;
		try {
			String userId = SaituApplication.getInstance().getUserDetailData().mId;
			SQLiteDatabase db = getReadableDatabase();
			
			//先获取不同的objectId
			List<String> list = getObjectIdUpdateMsg(action, readStatus);
			logD("getMsgData:"+new Gson().toJson(list));
			//根据不同的object 取最新的一条
			for(int k = 0; k < list.size(); k ++){
				String objectId = list.get(k);
				String strAction = "";
				if (null != action) {
					// 当只有一种状态的时候
					if (action.length == 1) {
						strAction = String.format(" and %s = %d ", MSG_ACTION,
								action[0]);
					} else {
						String strTemp = "";
						for (int n = 0; n < action.length; n++) {
							strTemp += action[n] + ",";
						}
						strTemp = strTemp.substring(0, strTemp.length() - 1);
						strAction = String.format(" and %s in (%s) ", MSG_ACTION,
								strTemp);
					}

				}

				String strReadStatus = "";
				if (null != readStatus) {
					// 当只有一种状态的时候
					if (readStatus.length == 1) {
						strReadStatus = String.format(" and %s = %d ",
								MSG_READ_STATUS, readStatus[0]);
					} else {
						String strTemp = "";
						for (int n = 0; n < readStatus.length; n++) {
							strTemp += readStatus[n] + ",";
						}
						strTemp = strTemp.substring(0, strTemp.length() - 1);
						strReadStatus = String.format(" and %s in (%s) ",
								MSG_READ_STATUS, strTemp);
					}

				}

				// "limit 0,1" with descending id keeps only the newest row for this object.
				String strSql = String.format(
					"SELECT  * FROM %s  where %s = ? and %s = ? %s %s order by %s desc limit 0,1 ",
					MSG_UPDATE_TABLE_NAME, MSG_USERID,MSG_OBJECT_ID, strReadStatus, strAction,
					MSG_ID);
                logD("getMsgData" + strSql);


				c = db.rawQuery(strSql, new String[] { String.valueOf(userId), String.valueOf(objectId) });

				while (c.moveToNext()) {
					logD("getMsgData:1");
					MsgData msgData = new MsgData();
					Gson gson = new Gson();
					msgData.mMsgId = c.getString(c.getColumnIndex(MSG_ID));
					msgData.mToUser.mUserId = c.getString(c
							.getColumnIndex(MSG_USERID));
					msgData.mMsgType = c.getInt(c.getColumnIndex(MSG_TYPE));
					msgData.mMsgTime = c.getString(c.getColumnIndex(MSG_TIME));
					msgData.mMsgAction = c.getInt(c.getColumnIndex(MSG_ACTION));
					msgData.mMsgObjectType = c.getString(c
							.getColumnIndex(MSG_OBJECT_TYPE));
					msgData.mMsgObjectId = c.getString(c
							.getColumnIndex(MSG_OBJECT_ID));
					msgData.mMsgInfo = c.getString(c.getColumnIndex(MSG_INFO));
					// Pin, feedback and feedback status are not read because msgupdate has no such
					// columns, so those fields keep whatever a new MsgData holds.
					msgData.mReadStatus = c.getInt(c.getColumnIndex(MSG_READ_STATUS));
					if (!TextUtils.isEmpty(c.getString(c
							.getColumnIndex(MSG_TO_USER)))) {
						msgData.mToUser = gson
								.fromJson(
										c.getString(c.getColumnIndex(MSG_TO_USER)),
										UserData.class);
					} else {
						msgData.mToUser = null;
					}
					
					if (!TextUtils.isEmpty(c.getString(c
							.getColumnIndex(MSG_FROM_USER)))) {
						msgData.mFromUser = gson.fromJson(
								c.getString(c.getColumnIndex(MSG_FROM_USER)),
								UserData.class);
					} else {
						msgData.mFromUser = null;
					}
					
					if (!TextUtils.isEmpty(c.getString(c
							.getColumnIndex(MSG_BOARD_DATA)))) {
						Log.d(TAG,"getMsgDtaa:"+c.getString(c
								.getColumnIndex(MSG_BOARD_DATA)));
						msgData.mBoardData = gson.fromJson(
								c.getString(c.getColumnIndex(MSG_BOARD_DATA)),
								AlbumData.class);
					} else {
						msgData.mBoardData = null;
					}
					
					
					logD(TAG + msgData.toString());

					msgList.add(msgData);

				}
				// Each object's cursor is closed before the next query reuses c; the finally block
				// covers a cursor left open when an exception breaks the loop.
				c.close();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, TAG + "seleteTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		logD(TAG + "end getMsgData");
		return msgList;
	}

	/**
	 * Deletes the msgupdate rows for one object id whose action matches the list, for any user.
	 * False is returned in every case.
	 */
	public boolean deleteMsgUpdate(int[] action, String msgObjectId){
		try {
			String strAction = "";
			if (action != null) {
				// 当只有一种状态的时候
				if (action.length == 1) {
					// The action test opens the WHERE clause, so it has no leading "and"; for
					// example {2,3} with object "A" deletes where msg_action in (2,3) and
					// msg_object_id = 'A'.
					strAction = String.format("  %s = %d ", MSG_ACTION,action[0]);
				} else {
					String strTemp = "";
					for (int n = 0; n < action.length; n++) {
						strTemp += action[n] + ",";
					}

					strTemp = strTemp.substring(0, strTemp.length() - 1);
					strAction = String.format("  %s in (%s) ", MSG_ACTION,
							strTemp);

				}

			}
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(String.format("delete from %s where %s and %s = ?", MSG_UPDATE_TABLE_NAME,strAction,MSG_OBJECT_ID),
					new Object[] { String.valueOf(msgObjectId) });
		} catch (SQLException e) {
			e.printStackTrace();
			logD("clearTable:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
