/*
 * Keeps board details in an SQLite file named board.db, one row per board id, with the detail
 * serialized as JSON in board_data. getInstance builds the helper from the application context on
 * first use. getBoardData looks up a row by id and parses its JSON with Gson into a BoardDetail.
 * onCreate builds the table when the file is first created.
 */
package com.cysanix.pai.saitu.database;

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

import java.util.ArrayList;
import java.util.List;

public class BoardDatabase extends SQLiteOpenHelper {
	private final String TAG = BoardDatabase.class.getSimpleName();

	/**
	 * Each constructor call overwrites this, so getInstance returns the most recently constructed
	 * helper.
	 */
	private static BoardDatabase instance = null;

	private final String tableName = "board";
	private final String columnBoardId = "board_id";
	private final String columnVirtualPinId = "virtual_pin_id";
	private final String columnBoardUserId = "board_user_id";
	private final String columnVirtualPinComment = "virtual_pin_comment";
	private final String columnBoardData = "board_data";

	private boolean logEnabled = true;
	private Context context = null;
	private List<BoardDetail> boards = new ArrayList<BoardDetail>();

	public static BoardDatabase getInstance() {
		if (instance == null) {
			instance = new BoardDatabase(SaituApplication.getInstance()
					.getApplicationContext());
		}
		return instance;
	}

	public BoardDatabase(Context context) {
		super(context, "board.db", null, 1);
		this.context = context;
		instance = this;

	}

	private void log(String msg) {
		if (logEnabled) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * board_id is the primary key, so at most one row matches the bound id. When no row matches,
	 * the stored JSON is empty, or any exception is thrown, the result is an empty BoardDetail,
	 * never null.
	 */
	public BoardDetail getBoardData(String boardId) {
		log("getBoardData begin");
		Cursor cursor = null;
		BoardDetail boardDetail = new BoardDetail();
		try {

			SQLiteDatabase db = this.getReadableDatabase();

			String selectAllMsg = String.format(
					"SELECT %s FROM %s where %s = ?", columnBoardData,
					tableName, columnBoardId);
			cursor = db.rawQuery(selectAllMsg, new String[] { boardId });
			while (cursor.moveToNext()) {
				String data = cursor.getString(cursor
						.getColumnIndex(columnBoardData));
				// An empty board_data ends the scan and keeps the default object.
				if (TextUtils.isEmpty(data)) {
					break;
				}
				Gson gson = new Gson();
				// If the JSON does not fit BoardDetail, Gson throws, and the catch below keeps the
				// empty object.
				boardDetail = gson.fromJson(data, BoardDetail.class);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getBoardData:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getBoardData" + e.getMessage());
		} finally {
			{

				// Runs in finally so the cursor is released on every path, exceptions included.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		log("getAllMsgId end");
		return boardDetail;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db == null)
			return;
		try {

			String bSql = String
					.format("CREATE TABLE IF NOT EXISTS %s(%s text PRIMARY KEY , %s text ,%s text, %s text , %s text)",
							tableName, columnBoardId, columnVirtualPinId,
							columnBoardUserId, columnVirtualPinComment,
							columnBoardData);

			log("oncreate " + bSql);
			db.execSQL(bSql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
