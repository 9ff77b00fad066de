package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题：名称、封面和其中的相册。
 */
public class Special implements Serializable {
	/**
	 * Fields start empty, so a new Special needs no null checks.
	 */
	public String id = "";
	public String name = "";
	public String coverUrl = "";
	public ArrayList<BoardDetail> albums = new ArrayList<BoardDetail>();
}
