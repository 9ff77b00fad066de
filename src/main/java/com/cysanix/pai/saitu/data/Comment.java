package com.cysanix.pai.saitu.data;

import java.io.Serializable;

/**
 * 一条评论。
 */
public class Comment implements Serializable {
	public String id = "";
	public int type = 0;
	public String content = "";
	public String time = "";
	public UserData commentUser = new UserData();
	public UserData replyToUser = new UserData();
}
