/*
 * Lazily created, process-wide access to typed values in the app's default SharedPreferences.
 * setContext must be called first: every getter and setter resolves the preferences through the
 * stored Context on each call. With no Context, getters return their defaults and setters return
 * false. Setters commit synchronously and pass on the commit result.
 */
package com.cysanix.pai.saitu.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BasePreferences
{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static BasePreferences instance = null;
	/**
	 * Null until setContext is called; while it is null, every read yields its default and every
	 * write returns false.
	 */
	private Context context = null;

	public static BasePreferences getInstance()
	{
		if (BasePreferences.instance == null)
		{
			BasePreferences.instance = new BasePreferences();
		}
		
		return BasePreferences.instance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Looked up again on each call rather than cached, so a later setContext takes effect at once.
	 */
	private SharedPreferences getPreferences()
	{
		Log.d("BasePreferences", "_getPreferences() start");

		SharedPreferences prefs = null;

		if (this.context != null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		}

		Log.d("BasePreferences", "_getPreferences() end");

		return prefs;
	}

	/**
	 * Returns null when no Context is set; each call opens a fresh Editor, so edits from separate
	 * calls are never batched.
	 */
	private SharedPreferences.Editor getEditor()
	{
		Log.d("BasePreferences", "_getEditor() start");

		SharedPreferences prefs = this.getPreferences();
		SharedPreferences.Editor editor = null;

		if (prefs != null)
		{
			editor = prefs.edit();
		}

		Log.d("BasePreferences", "_getEditor() end");

		return editor;
	}
	
	/**
	 * A null key, a missing Context or an absent key all return defValue unchanged.
	 */
	public int getIntData(String key, int defValue)
	{
		Log.d("BasePreferences", "getIntData() start");
		
		int res = defValue;

		if (key != null)
		{
			SharedPreferences prefs = this.getPreferences();

			if (prefs != null)
			{
				res = prefs.getInt(key, defValue);	
			}
		}

		Log.d("BasePreferences", "getIntData() end");
		
		return res;
	}
	
	public long getLongData(String key, long defValue)
	{
		Log.d("BasePreferences", "getIntData() start");
		
		long res = defValue;

		if (key != null)
		{
			SharedPreferences prefs = this.getPreferences();

			if (prefs != null)
			{
				res = prefs.getLong(key, defValue);	
			}
		}

		Log.d("BasePreferences", "getIntData() end");
		
		return res;
	}

	/**
	 * Returns null when the key is null, absent, or no Context is set.
	 */
	public String getStringData(String key)
	{
		Log.d("BasePreferences", "getStringData() start");
		
		String res = null;
		
		if (key != null)
		{
			SharedPreferences prefs = this.getPreferences();

			if (prefs != null)
			{
				res = prefs.getString(key, null);
			}
		}

		Log.d("BasePreferences", "getStringData() end");
		
		return res;
	}

	/**
	 * False doubles as the default, so a stored false and a missing key cannot be told apart.
	 */
	public boolean getBooleanData(String key)
	{
		Log.d("BasePreferences", "getBooleanData() start");
		
		boolean res = false;

		if (key != null)
		{
			SharedPreferences prefs = this.getPreferences();

			if (prefs != null)
			{
				res = prefs.getBoolean(key, false);
			}
		}

		Log.d("BasePreferences", "getBooleanData() end");
		
		return res;
	}

	/**
	 * A null value is rejected rather than stored, so this cannot remove a key; it returns false
	 * in that case.
	 */
	public boolean setStringData(String key, String value)
	{
		Log.d("BasePreferences", "setStringData() start");
		
		boolean res = false;
		
		if (key != null && value != null)
		{
			SharedPreferences.Editor editor = this.getEditor();
			if (editor != null)
			{
				editor.putString(key, value);
			    // commit writes synchronously and returns whether the new value reached persistent
			    // storage.
			    res = editor.commit();
			}
		}

		Log.d("BasePreferences", "setStringData() end");
		
		return res;
	}

	public boolean setIntData(String key, int value)
	{
		Log.d("BasePreferences", "setIntData() start");
		
		boolean res = false;
		
		if (key != null)
		{
			SharedPreferences.Editor editor = this.getEditor();
			if (editor != null)
			{
				editor.putInt(key, value);
			    res = editor.commit();
			}
		}

		Log.d("BasePreferences", "setIntData() end");
		
		return res;
	}
	
	public boolean setLongData(String key, long value)
	{
		Log.d("BasePreferences", "setIntData() start");
		
		boolean res = false;
		
		if (key != null)
		{
			SharedPreferences.Editor editor = this.getEditor();
			if (editor != null)
			{
				editor.putLong(key, value);
			    res = editor.commit();
			}
		}

		Log.d("BasePreferences", "setIntData() end");
		
		return res;
	}

	public boolean setBooleanData(String key, boolean value)
	{
		Log.d("BasePreferences", "setBooleanData() start");
		
		boolean res = false;
		
		if (key != null)
		{
			SharedPreferences.Editor editor = this.getEditor();
			if (editor != null)
			{
				editor.putBoolean(key, value);
			    res = editor.commit();
			}
		}

		Log.d("BasePreferences", "setBooleanData() end");
		
		return res;
	}

}
