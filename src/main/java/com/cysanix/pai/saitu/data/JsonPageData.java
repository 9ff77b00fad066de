/*
 * Holds one page of JSON items with its page number, starting at 1, and a next cursor that starts
 * at -1.
 */
package com.cysanix.pai.saitu.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonPageData {
    public ArrayList<JSONObject> items = new ArrayList<JSONObject>();
    public int page = 1;
    public int nextCursor = -1; 
}
