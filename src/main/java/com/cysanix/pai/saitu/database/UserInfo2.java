package com.cysanix.pai.saitu.database;

import java.io.Serializable;

/**
 * Entity for UserInfosDao. It is Serializable, so changing the field types breaks previously
 * serialized instances.
 */
public class UserInfo2 implements Serializable
{

	/**
	 * A null id lets the DAO assign one on insert.
	 */
	private Long id;
	private String attr1;
	private String attr2;
	private String attr3;
	/**
	 * attr4, attr9 and attr17 are boxed Integers, so they may be null and unboxing them without a
	 * check throws.
	 */
	private Integer attr4;
	private String attr5;
	private String attr6;
	private String attr7;
	private String attr8;
	private Integer attr9;
	private String attr10;
	private String attr11;
	private String attr12;
	private String attr13;
	private String attr14;
	private String attr15;
	private String attr16;
	private Integer attr17;

	public UserInfo2()
	{
	}

	/**
	 * The 18 arguments are positional: id, attr1 to attr3, attr4 as Integer, attr5 to attr8, attr9
	 * as Integer, attr10 to attr16, attr17 as Integer.
	 */
	public UserInfo2(Long id, String attr1, String attr2, String attr3, Integer attr4, String attr5, String attr6, String attr7, String attr8, Integer attr9,
			String attr10, String attr11, String attr12, String attr13, String attr14, String attr15, String attr16, Integer attr17)
	{
		this.id = id;
		this.attr1 = attr1;
		this.attr2 = attr2;
		this.attr3 = attr3;
		this.attr4 = attr4;
		this.attr5 = attr5;
		this.attr6 = attr6;
		this.attr7 = attr7;
		this.attr8 = attr8;
		this.attr9 = attr9;
		this.attr10 = attr10;
		this.attr11 = attr11;
		this.attr12 = attr12;
		this.attr13 = attr13;
		this.attr14 = attr14;
		this.attr15 = attr15;
		this.attr16 = attr16;
		this.attr17 = attr17;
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

	public void setAttr2(String attr2)
	{
		this.attr2 = attr2;
	}

	public String getAttr2()
	{
		return attr2;
	}

	public void setAttr3(String attr3)
	{
		this.attr3 = attr3;
	}

	public String getAttr3()
	{
		return attr3;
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

	public void setAttr8(String attr8)
	{
		this.attr8 = attr8;
	}

	public String getAttr8()
	{
		return attr8;
	}

	public void setAttr9(Integer attr9)
	{
		this.attr9 = attr9;
	}

	public Integer getAttr9()
	{
		return attr9;
	}

	public void setAttr10(String attr10)
	{
		this.attr10 = attr10;
	}

	public String getAttr10()
	{
		return attr10;
	}

	public void setAttr11(String attr11)
	{
		this.attr11 = attr11;
	}

	public String getAttr11()
	{
		return attr11;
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

	public void setAttr15(String attr15)
	{
		this.attr15 = attr15;
	}

	public String getAttr15()
	{
		return attr15;
	}

	public void setAttr16(String attr16)
	{
		this.attr16 = attr16;
	}

	public String getAttr16()
	{
		return attr16;
	}

	public void setAttr17(Integer attr17)
	{
		this.attr17 = attr17;
	}

	public Integer getAttr17()
	{
		return attr17;
	}

}
