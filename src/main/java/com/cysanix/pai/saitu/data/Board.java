package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册（board）头部显示的数据。
 */
public class Board implements Serializable {
	public String name = "";
	public String tag = "";
	public String coverUrl = "";
	public String createTime = "";
	public UserData owner = new UserData();
	public ArrayList<Picture> pictures = new ArrayList<Picture>();
	public int relation = 0;
	public int race = 0;
	public int official = 0;
	public int joinLocked = 0;
}
