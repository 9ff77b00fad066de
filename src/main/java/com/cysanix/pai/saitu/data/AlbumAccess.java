/*
 * Maps an album access code to a localized label read from the given Context's string resources.
 */
package com.cysanix.pai.saitu.data;

import android.content.Context;

import com.cysanix.pai.saitu.R;

public class AlbumAccess {

	public static final int PRIVATE = 1;
	public static final int PUBLIC = 2;
	public static final int ALL = 0;
	
	/**
	 * Returns an empty string when the Context is null or the code is not ALL (0), PRIVATE (1) or
	 * PUBLIC (2).
	 */
	public static String getAccessName(int access, Context content) {
		
		String accessName = "";
		if(content == null) {
			return accessName;
		}
		
		switch(access) {
			case ALL:
				accessName = content.getString(R.string.access_all);
				break;
			case PRIVATE:
				accessName = content.getString(R.string.access_private);
				break;
			case PUBLIC:
				accessName = content.getString(R.string.access_public);
				break;
			default:
				break;
		}
		
		return accessName;
	}

}
