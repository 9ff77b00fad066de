package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 比赛中一个参赛者的一组照片。
 */
public class PhotoGroup implements Serializable {
	/**
	 * Each field starts empty or zero, so a new group can be shown before any data is set.
	 */
	public String albumId = "";
	public String title = "";
	public UserData user = new UserData();
	public ArrayList<PinData> photos = new ArrayList<PinData>();
	public ArrayList<PinData> pins = new ArrayList<PinData>();
	public int likeCount = 0;
	public int commentCount = 0;
}
