/*
 * Holds one parsed server reply: success flag, message, code, a list of strings, and three JSON
 * objects that stay null until filled.
 */
package com.cysanix.pai.saitu.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResponseData {
	public int version = 1;
	public int type = 0;
	public boolean success = false;
	public String message = "";
	public String code = "";
	public ArrayList<String> list = new ArrayList<String>();
	public JSONObject dataObject = null;
	public JSONObject extraObject = null;
    public JSONObject metaObject = null;
}
