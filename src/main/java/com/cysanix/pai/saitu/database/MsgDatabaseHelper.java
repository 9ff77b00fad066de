/*
 * Stores feed messages in a local SQLite file using two tables: "msg", which holds full message
 * rows, and "msgupdate", which holds update rows keyed by an object id. The insert methods map
 * FeedMessage fields onto columns and store nested objects as Gson JSON text. The read methods
 * reverse that mapping to rebuild FeedMessage objects. Queries are limited to the current
 * account's uid, taken from the application singleton, plus optional action and read-status lists
 * that become SQL "in (...)" or "=" clauses. One shared helper lives in a static field, and each
 * query or update method catches its own exceptions, returning an empty list, empty map or zero
 * count when something fails.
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
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.FeedMessage;
import com.cysanix.pai.saitu.data.NameDescPair;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework calls onCreate the first time "msg.db" is opened, and calls onUpgrade when the
 * version stored in the file is lower than DATABASE_VERSION.
 */
public class MsgDatabaseHelper extends SQLiteOpenHelper {
	private final String tag = MsgDatabaseHelper.class.getSimpleName();
	
	/**
	 * If this value is raised, onUpgrade also needs a matching branch, because it only acts on the
	 * exact step from 1 to 2.
	 */
	private static final int    DATABASE_VERSION    = 2;
	/**
	 * Set by getInstance when first needed, and also overwritten by every constructor call, so it
	 * holds whichever helper was built most recently.
	 */
	private static MsgDatabaseHelper instance = null;
	
	/**
	 * Controls only the Log.d output of log(); the Log.e calls in the catch blocks run regardless
	 * of this flag.
	 */
	private boolean logEnabled = true;
	private Context context = null;
	
	/**
	 * 라이프 사이클 관련 메소드 처리.
	 * onCreate
	 * onUpgrade
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// With no database handle there is nothing to create, so both tables are skipped.
		if(null == db){
			return;
		}
		try {
			// The table name is followed by 15 placeholders, and they must line up one-to-one with
			// the 15 column names after msgTable, so a new column has to be added to both the
			// format string and the argument list. The id column is INTEGER PRIMARY KEY, so
			// inserting an existing id fails instead of duplicating the row.
			String cmd	= String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY , %s text ,%s integer, %s text , %s integer, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text,%s integer, %s integer)", 
					msgTable,
					idColumn,userIdColumn,msgTypeColumn,msgTimeColumn,msgActionColumn,msgObjectTypeColumn,msgObjectIdColumn,msgInfoColumn,fromUserColumn,toUserColumn,boardDataColumn,pinDataColumn,feedbackColumn,readStatusColumn,feedbackStatusColumn);
			
			log("oncreate "+cmd);
			db.execSQL(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A separate try block means a failure creating "msg" does not stop "msgupdate" from being
		// created. This table has no pin_data, feedback or feedback_status columns. board_data
		// comes last, which is the same position onUpgrade gives it with ALTER TABLE.
		try {
			String cmd	= String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY , %s text ,%s integer, %s text , %s integer, %s text, %s text, %s text, %s text, %s text,%s integer,%s text)", 
					msgUpdateTable,
					idColumn,userIdColumn,msgTypeColumn,msgTimeColumn,msgActionColumn,msgObjectTypeColumn,msgObjectIdColumn,msgInfoColumn,fromUserColumn,toUserColumn,readStatusColumn,boardDataColumn);
			
			log("oncreate "+cmd);
			db.execSQL(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log(String.format("onUpgrade:old:%d,new:%d", oldVersion,newVersion));
		// Only the pair old=1, new=2 changes the schema: it appends board_data to msgupdate. Every
		// other version pair only logs.
		if (oldVersion==1 && newVersion==2) {
			try {
				String cmd	= String.format("ALTER TABLE %s ADD %s TEXT;", msgUpdateTable,boardDataColumn);
				db.execSQL(cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}   
	
	private void log(String msg) {
		if (logEnabled) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * The helper is built from the application context so it does not hold on to an Activity.
	 */
	public static MsgDatabaseHelper getInstance() {
		if (null == instance) {
			instance = new MsgDatabaseHelper(SaituApplication.getInstance().getApplicationContext());
		}
		return instance;
	} 
	
	/**
	 * The name "msg.db" and DATABASE_VERSION decide which file is opened and whether onCreate or
	 * onUpgrade runs on first access.
	 */
	public MsgDatabaseHelper(Context context) { 
		super(context, "msg.db", null, DATABASE_VERSION);
		this.context = context;
		instance = this;
		log("msgDatabase");
	}  
	
	/**
	 * 대량 read_status update
	 * @param actions
	 * @param newReadStatus
	 */
	public int updateReadStatusByActions(int[] actions,int newReadStatus){
		log("updateReadStatus");
		int result=0;
		ContentValues value = new ContentValues();

		try {  
			SQLiteDatabase db = getWritableDatabase();  
			value.put(readStatusColumn,newReadStatus);
			String modifyActions = "";
			if (null!=actions) {
				// With more than one action, the loop leaves a trailing comma, for example
				// "3,5,7,", and the substring call removes it.
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
				}else{
					
					modifyActions=String.format(" %d ", actions[0]);
				}
			}
			result = db.update(msgTable,value,String.format(" %s in (%s) ", msgActionColumn,modifyActions),null);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgId:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgID"+e.getMessage());
		}
		
	
		return result;
	}
	/**
	 * 메시지 읽기
	 * @param id
	 * @param readStatus
	 */
	public int updateReadStatusById(int id,int readStatus){
		log("updateReadStatus");
		int result=0;
		ContentValues value = new ContentValues();

		try {  
			SQLiteDatabase db = getWritableDatabase();  
			value.put(readStatusColumn,readStatus);
			result =db.update(msgTable,value,"id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,"updateReadStatus"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag,"updateReadStatus"+e.getMessage());
		}
		
	
		return result;
	}
	/**
	 * Works on msgupdate instead of msg and changes every row that shares this object id, so all
	 * updates for one object are marked together.
	 */
	public int updateReadStatusByObjectId(String id,int readStatus){
		log("updateReadStatus_msgUpdate");
		
		ContentValues value = new ContentValues();
		int result=0;
		try {  
			SQLiteDatabase db = getWritableDatabase();  
			value.put(readStatusColumn,readStatus);
			result =db.update(msgUpdateTable,value,String.format("%s = ?",msgObjectIdColumn), new String[] {id });
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,"updateReadStatus_msgUpdate"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag,"updateReadStatus_msgUpdate"+e.getMessage());
		}
		
	
		return result;
	}
	
	/**
	 * 피드백 상태  update처리
	 * @param id
	 * @param feedbackStatus
	 */
	public int updateFeedbackStatus(int id,int feedbackStatus){
		log("updateReadStatus");
		ContentValues value = new ContentValues();
		 int result =0;
		try {  
			SQLiteDatabase db = getWritableDatabase();  
			value.put(feedbackStatusColumn, feedbackStatus);
			result =db.update(msgTable,value,"id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgId:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgID"+e.getMessage());
		}
		return result;
	}
	/**
	 * Counts the current user's msg rows by running SELECT * and reading the cursor's getCount. A
	 * readStatus of -1 turns off the read-status filter. For example, actions {1,2} with
	 * readStatus 0 gives "where userid = ? and read_status = 0 and msg_action in (1,2)".
	 */
	public int getMsgCount(int[] actions,int readStatus){
		log(tag+"begin getMsgNum");
		Cursor c =null;
		int count=0;
		try {
			// The uid is bound as the "?" argument at execution time rather than written into the
			// SQL text. The action and status numbers are formatted directly into the string.
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();
			String condition = "";
			if (readStatus!=-1) {
				condition = String.format(" and %s = %d ", readStatusColumn,readStatus);
			}
			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
					
				}
			}
			
			String cs = String.format("SELECT * FROM %s  where %s = ? %s %s order by %s desc", msgTable,userIdColumn,condition,modifyActions,idColumn);
			log("getMsgData"+cs);
			c=db.rawQuery(cs, new String[]{String.valueOf(userid)});
			count	= c.getCount();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,tag+"seleteTable:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=c) {
				c.close();
			}
			
		}
		log(tag+"end getMsgData");
		return count;
	}
	/**
	 * Same counting method as getMsgCount, but it reads msgupdate and always applies read_status =
	 * 0, so only unread update rows are counted.
	 */
	public int getUnreadMsgCount(int[] actions){
		
		log(tag+"begin getMsgNum");
		Cursor c =null;
		int count=0;
		try {
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();
			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
					
				}
			}
			
			String cs = String.format("SELECT * FROM %s  where %s = ? %s  and %s = 0 order by %s desc", msgUpdateTable,userIdColumn,modifyActions,readStatusColumn,idColumn);
			log("getMsgData"+cs);
			c=db.rawQuery(cs, new String[]{String.valueOf(userid)});
			count	= c.getCount();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,tag+"seleteTable:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=c) {
				c.close();
			}
			
		}
		
		log(tag+"end getMsgData");
		return count;
	}
	
	/**
	 * Writes each message into msg and returns the messages that were handed to db.insert. If an
	 * id already exists, insert returns -1 without throwing, and the message is still added to the
	 * returned list.
	 */
	public List<FeedMessage> insertMsgs(List<FeedMessage> msgs){
		log(tag+"insert begin");
		List<FeedMessage> items = new ArrayList<FeedMessage>();
		if (null!=msgs) {
			try {  
				SQLiteDatabase db = getWritableDatabase();  
				Map<String, String> ids = getAllMsgIds();
				for (int i=0;i<msgs.size();i++) {
					FeedMessage msg = msgs.get(i);
					String id = msg.text;

					ContentValues tagValues = new ContentValues();
					// The message text becomes the integer primary key. Non-numeric text throws
					// NumberFormatException, which the outer catch handles, so the loop stops
					// there and the result holds only the messages before that one.
					tagValues.put("id", Integer.valueOf(msg.text));
					tagValues.put(userIdColumn, msg.actor.userId);
					// Column mapping that getMsgList reverses: status→msg_type, title→msg_time,
					// kind→msg_action, boardUrl→msg_object_id, boardName→msg_object_type,
					// pinUrl→msg_info, target→from_user, actor→to_user.
					tagValues.put(msgTypeColumn, msg.status);
					tagValues.put(msgTimeColumn, msg.title);
					tagValues.put(msgActionColumn, msg.kind);
					tagValues.put(msgObjectIdColumn, msg.boardUrl);
					tagValues.put(msgObjectTypeColumn, msg.boardName);
					tagValues.put(msgInfoColumn, msg.pinUrl);
					tagValues.put(fromUserColumn, new Gson().toJson(msg.target));
					tagValues.put(toUserColumn, new Gson().toJson(msg.actor));
					// A missing nested object is stored as "". The read methods check for this
					// with TextUtils.isEmpty and turn it back into null instead of parsing it.
					if (null!=msg.board) {
						tagValues.put(boardDataColumn, new Gson().toJson(msg.board));
					}else{
						tagValues.put(boardDataColumn,"");
					}
					if (null!=msg.pin) {
						tagValues.put(pinDataColumn, new Gson().toJson(msg.pin));
					}else{
						tagValues.put(pinDataColumn,"");
					}
					if(null!=msg.boardInfo){
						tagValues.put(feedbackColumn, new Gson().toJson(msg.boardInfo));
					}else{
						tagValues.put(feedbackColumn,"");
					}
					
					// count is stored in read_status and flag in feedback_status, and getMsgList
					// reads them back into the same fields.
					tagValues.put(readStatusColumn, msg.count);
					tagValues.put(feedbackStatusColumn, msg.flag);
					long rowId = db.insert(msgTable, null, tagValues);
					log(tag+"insert msg row:"+rowId);
					items.add(msg);
						
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log(tag+"clearTable:"+e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		log(tag+"insert end");
		
		return items;
	}
	
	/**
	 * Returns the current user's msg rows as FeedMessage objects, newest id first. A null actions
	 * or readStatus array removes that filter. When both filters are given, the query reads "and
	 * read_status ... and msg_action ...".
	 */
	public List<FeedMessage> getMsgList(int[] actions,int[] readStatus){
		log(tag+"begin getMsgData");
		List<FeedMessage> items = new ArrayList<FeedMessage>();
		
		Cursor c =null;
		try {
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();
			
			Gson gson = new Gson();
			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
					
				}
			}
			
			
			String conditions = "";
			if (null!=readStatus) {
				if (readStatus.length!=1) {
					for (int i=0;i<readStatus.length;i++ ){
						conditions=conditions+readStatus[i]+",";
					}
					conditions = conditions.substring(0, conditions.length()-1);
					conditions = String.format(" and %s in (%s) ", readStatusColumn,conditions);
				}else{
					conditions = String.format(" and %s = %d ", readStatusColumn,readStatus[0]);
					
				}
			}


			String cs = String.format("SELECT * FROM %s  where %s = ? %s %s order by %s desc", msgTable,userIdColumn,conditions,modifyActions,idColumn);
			log("getMsgData"+cs);
			c=db.rawQuery(cs, new String[]{String.valueOf(userid)});
			while (c.moveToNext()){

				FeedMessage message = new FeedMessage();
				
				// The id column becomes the text field again, matching the way insertMsgs stored
				// text as the id.
				message.text = c.getString(c.getColumnIndex(idColumn));
				message.actor.uid= c.getString(c.getColumnIndex(userIdColumn));
				message.status   = c.getInt(c.getColumnIndex(msgTypeColumn));
				message.title    = c.getString(c.getColumnIndex(msgTimeColumn));
				message.kind     = c.getInt(c.getColumnIndex(msgActionColumn));
				message.boardName= c.getString(c.getColumnIndex(msgObjectTypeColumn));
				message.boardUrl = c.getString(c.getColumnIndex(msgObjectIdColumn));
				message.pinUrl   = c.getString(c.getColumnIndex(msgInfoColumn));
				message.flag        = c.getInt(c.getColumnIndex(feedbackStatusColumn));
				message.count    = c.getInt(c.getColumnIndex(readStatusColumn));
				// actor is rebuilt from the to_user JSON, replacing the object that had its uid
				// set a few lines above. An empty column sets actor to null.
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(toUserColumn)))) {
					message.actor = gson.fromJson(c.getString(c.getColumnIndex(toUserColumn)),UserData.class);
				}else{
					message.actor =null;
				}
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(toUserColumn)))) {
					message.actor = gson.fromJson(c.getString(c.getColumnIndex(toUserColumn)),UserData.class);
				}else{
					message.actor =null;
				}
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(toUserColumn)))) {
					message.actor = gson.fromJson(c.getString(c.getColumnIndex(toUserColumn)),UserData.class);
				}else{
					message.actor =null;
				}
				// target comes from from_user, which is the reverse of the insert mapping where
				// target was written to from_user.
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(fromUserColumn)))) {
					message.target = gson.fromJson(c.getString(c.getColumnIndex(fromUserColumn)),UserData.class);
				}else{
					message.target =null;
				}
				
				

				
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(boardDataColumn)))) {
					message.board = gson.fromJson(c.getString(c.getColumnIndex(boardDataColumn)),BoardDetail.class);
				}else{
					message.board =null;
				}
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(pinDataColumn)))) {
					message.pin = gson.fromJson(c.getString(c.getColumnIndex(pinDataColumn)),PinData.class);
				}else{
					message.pin =null;
				}

				// The feedback column holds the boardInfo JSON and is parsed back as NameDescPair.
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(feedbackColumn)))) {
					message.boardInfo = gson.fromJson(c.getString(c.getColumnIndex(feedbackColumn)),NameDescPair.class);
				}else{
					message.boardInfo =null;
				}
				
				
				log(tag+message.toString());
				
				items.add(message);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,tag+"seleteTable:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=c) {
				c.close();
			}
		}
		log(tag+"end getMsgData");
		return items;
	}
	
	
	/**
	 * Counts unread msgupdate rows for each object id with a single GROUP BY query. For example,
	 * unread rows with object ids A, A and B give {A=2, B=1}. Objects that have no unread rows are
	 * not in the map at all.
	 */
	public Map<String,Integer> getMsgCountByObjectId(int[] actions){
		log(tag+"begin getMsgNum");
		Cursor c =null;
		Map<String,Integer> items = new HashMap<String, Integer>();
		try {
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();
			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
					
				}
			}
			

			String cs = String.format("SELECT count(*) as num, %s FROM %s  where %s = ?  %s  and %s = 0 group by %s", msgObjectIdColumn,msgUpdateTable,userIdColumn,modifyActions,readStatusColumn,msgObjectIdColumn);
			log("getMsgData"+cs);
			c=db.rawQuery(cs, new String[]{String.valueOf(userid)});
			while (c.moveToNext()){
				// The count is read through the alias "num" given in the SELECT, not by column
				// position.
				items.put(c.getString(c.getColumnIndex(msgObjectIdColumn)),c.getInt(c.getColumnIndex("num")));
				log(tag+c.getString(c.getColumnIndex(msgObjectIdColumn)));
				log(tag+c.getInt(c.getColumnIndex("num")));
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,tag+"seleteTable:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=c) {
				c.close();
			}
		}
		log(tag+"end getMsgData");
		return items;
	}
	
	
	/**
	 * Inserts into msgupdate only the columns that table has, so pin, boardInfo and flag are not
	 * stored. The returned list holds the messages that were not skipped.
	 */
	public List<FeedMessage> insertUpdateMsgs(List<FeedMessage> msgs){
		log(tag+"insert update begin");
		List<FeedMessage> items = new ArrayList<FeedMessage>();
		if (null!=msgs) {
			try {  
				SQLiteDatabase db = getWritableDatabase();  
				Map<String, String> ids = getAllMsgIds();
				for (int i=0;i<msgs.size();i++) {
					FeedMessage msg = msgs.get(i);
					// The skip check uses the ids from getAllMsgIds, which reads the msg table, so
					// a message whose text matches an id already in msg is not written here.
					if (ids.containsKey(msg.text)) {
						continue;
					}

					ContentValues tagValues = new ContentValues();
					tagValues.put("id", Integer.valueOf(msg.text));
					tagValues.put(userIdColumn, msg.actor.userId);
					tagValues.put(msgTypeColumn, msg.status);
					tagValues.put(msgTimeColumn, msg.title);
					tagValues.put(msgActionColumn, msg.kind);
					tagValues.put(msgObjectIdColumn, msg.boardUrl);
					tagValues.put(msgObjectTypeColumn, msg.boardName);
					tagValues.put(msgInfoColumn, msg.pinUrl);
					tagValues.put(fromUserColumn, new Gson().toJson(msg.target));
					tagValues.put(toUserColumn, new Gson().toJson(msg.actor));
					
					
					tagValues.put(readStatusColumn, msg.count);
					if (null!=msg.board) {
						tagValues.put(boardDataColumn, new Gson().toJson(msg.board));
					}else{
						tagValues.put(boardDataColumn,"");
					}
					long rowId = db.insert(msgUpdateTable, null, tagValues);
					log(tag+"insert msg row:"+rowId);
					items.add(msg);
						
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log(tag+"clearTable:"+e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		log(tag+"insert update end");
		
		return items;
	}
	
	/**
	 * Returns the distinct object ids of the user's msgupdate rows that match the filters, ordered
	 * by each object's highest id. The HashMap works as a seen-set, so only the first and
	 * therefore newest occurrence is kept. For example, rows (9,A), (8,B), (7,A) give [A, B].
	 */
	public List<String> getObjectIdUpdateMsgs(int[] actions,int[] readStatus){
		log("getObjectIdUpdateMsg begin");
		List<String> items = new ArrayList<String>();
		
		Cursor c =null;
		try {
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();

			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
				}
			}
			
			String conditions = "";
			if (null!=readStatus) {
				if (readStatus.length!=1) {
					for (int i=0;i<readStatus.length;i++ ){
						conditions=conditions+readStatus[i]+",";
					}
					conditions = conditions.substring(0, conditions.length()-1);
					
					conditions = String.format(" and %s in (%s) ", readStatusColumn,conditions);
					
				}else{
					
					conditions = String.format(" and %s = %d ", readStatusColumn,readStatus[0]);
				}
			}
			
			String cs = String.format("SELECT %s FROM %s  where %s = ? %s %s order by %s desc", 
					msgObjectIdColumn,
					msgUpdateTable,userIdColumn,conditions, modifyActions,idColumn);
			log("getObjectIdUpdateMsg:"+cs);
			c=db.rawQuery(cs, new String[]{String.valueOf(userid)});
			
			// 중복 object id 제거
			Map<String,String> flags = new HashMap<String,String>();
			while (c.moveToNext()){

				String messageID = c.getString(c.getColumnIndex(msgObjectIdColumn));
				log("getObjectIdUpdateMsg:"+messageID);
				
				if (!flags.containsKey(messageID)) {
					flags.put(messageID, "0");
					items.add(messageID);
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,"getObjectIdUpdateMsg"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgID"+e.getMessage());
		}finally{
			if (null!=c) {
				c.close();
			}
		}
		
		log("getAllMsgId end");
		return items;
	}
	
	
	/**
	 * table: 'msgupdate'  get lattest msg
	 * @param actions
	 * @param readStatus
	 */
	public List<FeedMessage> getLatestUpdateMsgs(int[] actions,int[] readStatus){
		log(tag+" begin getMsgData");
		List<FeedMessage> items = new ArrayList<FeedMessage>();
		
		Cursor c =null;
		try {
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();
			List<String> msgIds = getObjectIdUpdateMsgs(actions,readStatus);
			
			log("getMsgData:"+new Gson().toJson(msgIds));
			Gson gson = new Gson();
			for (int j=0;j<msgIds.size();j++) {
				
			
			// These clauses depend only on the method arguments, so each pass through the outer
			// loop rebuilds exactly the same text.
			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
					
				}
			}
			
			
			String conditions = "";
			if (null!=readStatus) {
				if (readStatus.length!=1) {
					for (int i=0;i<readStatus.length;i++ ){
						conditions=conditions+readStatus[i]+",";
					}
					conditions = conditions.substring(0, conditions.length()-1);
					conditions = String.format(" and %s in (%s) ", readStatusColumn,conditions);
				}else{
					conditions = String.format(" and %s = %d ", readStatusColumn,readStatus[0]);
					
				}
			}

		
			String cs = String.format("SELECT  * FROM %s  where %s = ? and %s = ? %s %s order by %s desc limit 0,1 ", 
					msgUpdateTable,
					userIdColumn,
					msgObjectIdColumn,
					conditions,modifyActions,
					idColumn
					);
			log("getMsgData"+cs);
			// The two "?" placeholders are bound in order: the current uid first, then the object
			// id for this pass.
			c=db.rawQuery(cs, new String[]{String.valueOf(userid), String.valueOf(msgIds.get(j))});
			while (c.moveToNext()){
				log("getMsgData:1");

				FeedMessage message = new FeedMessage();
				
				message.text = c.getString(c.getColumnIndex(idColumn));
				message.actor.uid= c.getString(c.getColumnIndex(userIdColumn));
				message.status   = c.getInt(c.getColumnIndex(msgTypeColumn));
				message.title    = c.getString(c.getColumnIndex(msgTimeColumn));
				message.kind     = c.getInt(c.getColumnIndex(msgActionColumn));
				message.boardName= c.getString(c.getColumnIndex(msgObjectTypeColumn));
				message.boardUrl = c.getString(c.getColumnIndex(msgObjectIdColumn));
				message.pinUrl   = c.getString(c.getColumnIndex(msgInfoColumn));
				// msgupdate has no feedback_status, pin_data or feedback columns, so flag, pin and
				// boardInfo are not filled in here.
				message.count    = c.getInt(c.getColumnIndex(readStatusColumn));
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(toUserColumn)))) {
					message.actor = gson.fromJson(c.getString(c.getColumnIndex(toUserColumn)),UserData.class);
				}else{
					message.actor =null;
				}
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(fromUserColumn)))) {
					message.target = gson.fromJson(c.getString(c.getColumnIndex(fromUserColumn)),UserData.class);
				}else{
					message.target =null;
				}
				
				

				
				
				if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(boardDataColumn)))) {
					Log.d(tag,"getMsgDtaa:"+c.getString(c.getColumnIndex(boardDataColumn)));
					message.board = gson.fromJson(c.getString(c.getColumnIndex(boardDataColumn)),BoardDetail.class);
				}else{
					message.board =null;
				}
				
				
				log(tag+message.toString());
				
				items.add(message);
			}
			// Each pass opens a new cursor in c, so the previous one is closed here before c is
			// reassigned. The finally block then closes the last cursor again.
			c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,tag+"seleteTable:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=c) {
				c.close();
			}
		}
		log(tag+"end getMsgData");
		return items;
	}
	
	/**
	 * Counts every msgupdate row for the current user that matches the actions, read or unread.
	 * Null actions means all rows for the user.
	 */
	public int getUpdateMsgCount(int[] actions){
		
		log(tag+"begin getMsgNum");
		Cursor c =null;
		int count=0;
		try {
			String userid = SaituApplication.getInstance().getAccount().uid;
			SQLiteDatabase db = getReadableDatabase();
			String modifyActions = "";
			if (null!=actions) {
				if (actions.length!=1) {
					for (int i=0;i<actions.length;i++ ){
						modifyActions=modifyActions+actions[i]+",";
					}
					modifyActions = modifyActions.substring(0, modifyActions.length()-1);
					modifyActions = String.format(" and %s in (%s) ", msgActionColumn,modifyActions);
				}else{
					modifyActions = String.format(" and %s = %d ", msgActionColumn,actions[0]);
					
				}
			}
			
			String cs = String.format("SELECT * FROM %s  where %s = ?  %s ", msgUpdateTable,userIdColumn,modifyActions);
			log("getMsgData"+cs);
			c=db.rawQuery(cs, new String[]{String.valueOf(userid)});
			count	= c.getCount();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,tag+"seleteTable:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=c) {
				c.close();
			}
			
		}
		
		log(tag+"end getMsgData");
		return count;
	}
	
	/**
	 * Collects the id of every msg row for all accounts into a map that serves as a set, with ""
	 * as each value. insertMsgs and insertUpdateMsgs use it to look up ids.
	 */
	public Map<String,String> getAllMsgIds(){
		log("getAllMsgId begin");
		Map<String,String> ids = new HashMap<String, String>();
		
		Cursor c =null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			
			String cs = String.format("SELECT * FROM %s", msgTable);
			c=db.rawQuery(cs, null);
			while (c.moveToNext()){
				// Reading the integer id with getString gives its decimal text, which matches the
				// msg.text strings that insertUpdateMsgs checks against.
				String messageID = c.getString(c.getColumnIndex(idColumn));
				ids.put(messageID, "");
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgId:"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag,"getAllMsgID"+e.getMessage());
		}finally{
			if (null!=c) {
				c.close();
			}
		}
		
		log("getAllMsgId end");
		return ids;
	}
	
	/**
	 * Table and column names shared by the CREATE statements and every query. Changing one changes
	 * which column in an existing "msg.db" file is addressed.
	 */
	private final String msgTable="msg";
	private final String msgUpdateTable="msgupdate";
	private final String idColumn="id";
	private final String userIdColumn="userid";
	private final String msgTypeColumn="msg_type";
	private final String msgTimeColumn="msg_time";
	private final String msgActionColumn="msg_action";
	private final String msgObjectTypeColumn="msg_object_type";
	private final String msgObjectIdColumn="msg_object_id";
	private final String msgInfoColumn="msg_info";
	private final String fromUserColumn="from_user";
	private final String toUserColumn="to_user";
	private final String boardDataColumn="board_data";
	private final String pinDataColumn="pin_data";
	private final String feedbackColumn="feedback";
	private final String readStatusColumn="read_status";
	private final String feedbackStatusColumn="feedback_status";
	
	
}
