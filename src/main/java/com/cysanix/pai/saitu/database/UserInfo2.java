/*
 * Serializable entity for a user record that DaoSession maps to UserInfosDao. It holds a nullable
 * Long id, ids, avatar URLs, a nickname, three boxed Integer fields and a run of numbered attrN
 * text fields. There is an empty constructor, an all-fields constructor, and a getter and setter
 * for each field; none of them checks or converts values.
 */
package com.cysanix.pai.saitu.database;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field makes instances serialized earlier fail to read back.
 */
public class UserInfo2 implements Serializable
{

	/**
	 * Boxed Long, so the id can be null.
	 */
	private Long id;
	private String attr1;
	private String avatarUrlThumbnail;
	private String avatarUrl;
	/**
	 * attr4, gender and type are boxed Integers, so they may be null and unboxing them without a
	 * check throws.
	 */
	private Integer attr4;
	private String attr5;
	private String attr6;
	private String attr7;
	private String nickname;
	private Integer gender;
	private String attr10;
	private String starClass;
	private String attr12;
	private String attr13;
	private String attr14;
	/**
	 * userId and ownerId are separate strings; nothing in this class links one to the other.
	 */
	private String userId;
	private String ownerId;
	private Integer type;

	/**
	 * Leaves every field null, the boxed Integers included.
	 */
	public UserInfo2()
	{
	}

	/**
	 * The 18 arguments are positional: id, attr1, avatarUrlThumbnail, avatarUrl, attr4 as Integer,
	 * attr5 to attr7, nickname, gender as Integer, attr10, starClass, attr12 to attr14, userId,
	 * ownerId, type as Integer.
	 */
	public UserInfo2(Long id, String attr1, String avatarUrlThumbnail, String avatarUrl, Integer attr4, String attr5, String attr6, String attr7, String nickname, Integer gender,
			String attr10, String starClass, String attr12, String attr13, String attr14, String userId, String ownerId, Integer type)
	{
		this.id = id;
		this.attr1 = attr1;
		this.avatarUrlThumbnail = avatarUrlThumbnail;
		this.avatarUrl = avatarUrl;
		this.attr4 = attr4;
		this.attr5 = attr5;
		this.attr6 = attr6;
		this.attr7 = attr7;
		this.nickname = nickname;
		this.gender = gender;
		this.attr10 = attr10;
		this.starClass = starClass;
		this.attr12 = attr12;
		this.attr13 = attr13;
		this.attr14 = attr14;
		this.userId = userId;
		this.ownerId = ownerId;
		this.type = type;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setAttr1(String attr1)
	{
		this.attr1 = attr1;
	}

	public String getAttr1()
	{
		return attr1;
	}

	public void setAvatarUrlThumbnail(String avatarUrlThumbnail)
	{
		this.avatarUrlThumbnail = avatarUrlThumbnail;
	}

	public String getAvatarUrlThumbnail()
	{
		return avatarUrlThumbnail;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAttr4(Integer attr4)
	{
		this.attr4 = attr4;
	}

	public Integer getAttr4()
	{
		return attr4;
	}

	public void setAttr5(String attr5)
	{
		this.attr5 = attr5;
	}

	public String getAttr5()
	{
		return attr5;
	}

	public void setAttr6(String attr6)
	{
		this.attr6 = attr6;
	}

	public String getAttr6()
	{
		return attr6;
	}

	public void setAttr7(String attr7)
	{
		this.attr7 = attr7;
	}

	public String getAttr7()
	{
		return attr7;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setGender(Integer gender)
	{
		this.gender = gender;
	}

	public Integer getGender()
	{
		return gender;
	}

	public void setAttr10(String attr10)
	{
		this.attr10 = attr10;
	}

	public String getAttr10()
	{
		return attr10;
	}

	public void setStarClass(String starClass)
	{
		this.starClass = starClass;
	}

	public String getStarClass()
	{
		return starClass;
	}

	public void setAttr12(String attr12)
	{
		this.attr12 = attr12;
	}

	public String getAttr12()
	{
		return attr12;
	}

	public void setAttr13(String attr13)
	{
		this.attr13 = attr13;
	}

	public String getAttr13()
	{
		return attr13;
	}

	public void setAttr14(String attr14)
	{
		this.attr14 = attr14;
	}

	public String getAttr14()
	{
		return attr14;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setOwnerId(String ownerId)
	{
		this.ownerId = ownerId;
	}

	public String getOwnerId()
	{
		return ownerId;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}

	/**
	 * Returns the boxed value as stored. Compare it with equals, not ==: Integer caching makes ==
	 * work for -128 to 127 but fail for values such as 1000.
	 */
	public Integer getType()
	{
		return type;
	}

}
