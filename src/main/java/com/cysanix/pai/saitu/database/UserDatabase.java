/*
 * Opens the database file named Mimu through BaseDatabase, makes sure its UserInfo table exists,
 * and reads every row back as a list of LinkItem. openDatabase must succeed before getAccounts is
 * called, because getData needs the handle it opens. getAccounts returns an empty list, not null,
 * when the query fails.
 */
package com.cysanix.pai.saitu.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cysanix.pai.saitu.data.LinkItem;

import java.util.ArrayList;
import java.util.List;

public class UserDatabase extends BaseDatabase
{
	protected static final String TAG = UserDatabase.class.getSimpleName();

	public UserDatabase()
	{
		super();

		Log.d(TAG, "UserDatabase() start");
		Log.d(TAG, "UserDatabase() end");
	}

	public List<LinkItem> getAccounts()
	{
		Log.d(TAG, "getDataList() start");

		List<LinkItem> list = new ArrayList<LinkItem>();

		// The selection "1=1" matches every row.
		Cursor cursor = getData("UserInfo", "1=1");
		if (cursor != null)
		{
			int count = cursor.getCount();
			// Column indexes are looked up once before the loop; getColumnIndex gives -1 for a
			// column that is absent.
			int nameIdx = cursor.getColumnIndex("name");
			int passwordIdx = cursor.getColumnIndex("password");

			for (int i = 0; i < count; ++i)
			{
				if (cursor.moveToPosition(i) == true)
				{
					LinkItem item = new LinkItem();

					item.title = cursor.getString(nameIdx);
					item.url = cursor.getString(passwordIdx);

					list.add(item);
				}
			}
		}
		else
		{
			Log.e(TAG, "getDataList(): cursor is null!");
		}

		Log.d(TAG, "getDataList() end");

		return list;
	}

	/**
	 * Returns true only when the context is non-null, the file opens, and the CREATE TABLE
	 * succeeds. If table creation fails, createTable has already closed the handle.
	 */
	public boolean openDatabase(Context context)
	{
		Log.d(TAG, "open() start");

		boolean res = false;

		if (context != null)
		{
			if (open(context, "Mimu"))
			{
				if (createTable("CREATE TABLE IF NOT EXISTS UserInfo(name TEXT PRIMARY KEY, password TEXT);"))
				{
					res = true;
				}
				else
				{
					Log.e(TAG, "open(): create table failed");
				}
			}
			else
			{
				Log.e(TAG, "open(): open database failed");
			}
		}
		else
		{
			Log.e(TAG, "open(): paramater context is null");
		}

		Log.d(TAG, "open() end");

		return res;
	}
}
