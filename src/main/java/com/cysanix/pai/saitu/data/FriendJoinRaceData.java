package com.cysanix.pai.saitu.data;

import com.cysanix.pai.saitu.Picinfos;

import java.util.ArrayList;
import java.util.List;

/** A friend-newsfeed entry (a friend joined a race), filled by Gson from the feed's JSON keys. */
public class FriendJoinRaceData {
	/**
	 * Gson fills these by name, so the field names must stay equal to the feed's JSON keys.
	 * Renaming one breaks parsing silently.
	 */
	private int msgtype;
	private String name;
	private String createtime;
	private String avatarurl;
	private String nickname;
	public List<Picinfos> picinfos = new ArrayList<Picinfos>();

	public int getMsgType() {
		return msgtype;
	}

	public String getName() {
		return name;
	}

	public String getCreateTime() {
		return createtime;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getNickname() {
		return nickname;
	}
}
