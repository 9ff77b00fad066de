/*
 * Wraps one SQLite handle, opened by name through a Context, which subclasses use in order: open,
 * then createTable for DDL, then getData for queries. Each method reports failure through its
 * return value (false or null) and logs instead of throwing. The handle is shared state: a failed
 * open or createTable leaves it null, so later calls on the same object fail as well.
 */
package com.cysanix.pai.saitu.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public class BaseDatabase
{
	/**
	 * Null until open succeeds; reset to null when open or createTable catches an SQLException.
	 */
	private SQLiteDatabase 			database	= null;
	private static final String 	TAG			= BaseDatabase.class.getSimpleName();
	
	public BaseDatabase()
	{
		Log.d(TAG, "BaseDatabase() start");
		Log.d(TAG, "BaseDatabase() end");
	}
	
	/**
	 * Returns true only when a context and a non-empty file name are given and
	 * openOrCreateDatabase returns a handle.
	 */
	protected boolean open(Context context, String db)
	{
		Log.d(TAG, "_open() start");
		
		boolean res = true;
		
		if (context != null && db != null && db.length() > 0)
		{
			try
			{
				database = context.openOrCreateDatabase(db, SQLiteDatabase.CREATE_IF_NECESSARY, null);

				if (database != null)
				{
					database.setLocale(Locale.getDefault());
					database.setLockingEnabled(true);
					// Stamps user version 1 on every open, whatever version the file held before.
					database.setVersion(1);
				}
				else
				{
					Log.e(TAG, "_open(): openOrCreateDatabase() failed.");
					res = false;
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				database = null;
				res = false;
			}
		}
		else
		{
			Log.e(TAG, "_open(): context or db is null");
			res = false;
		}

		Log.d(TAG, "_open() end");

		return res;
	}

	protected boolean createTable(String sql)
	{
		Log.d(TAG, "_createTable() start");

		boolean res = false;

		if (sql != null)
		{
			if (database != null)
			{
				try
				{
					database.execSQL(sql);
				    
				    res = true;
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					// On failure the handle is closed and dropped, so open must be called again
					// before any further use.
					database.close();
					database = null;
				}
			}
			else
			{
				Log.e(TAG, "_createTable(): mDatabase is null");
			}
		}
		else
		{
			Log.e(TAG, "_createTable(): execSql is null");
		}

		Log.d(TAG, "_createTable() end");

		return res;
	}

	/**
	 * selection is a raw WHERE clause with no bound arguments; the caller owns the returned Cursor
	 * and must close it.
	 */
	protected Cursor getData(String tableName, String selection)
	{
		Log.d(TAG, "_getData() start");

		Cursor res = null;

		if (tableName != null && tableName.length() > 0)
		{
			try
			{
				// There is no null check on the handle here, so calling this before a successful
				// open throws inside the try and yields null.
				res = database.query(tableName, null, selection, null, null, null, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_getData(): table is null");
		}

		Log.d(TAG, "_getData() end");

		return res;
	}
}
