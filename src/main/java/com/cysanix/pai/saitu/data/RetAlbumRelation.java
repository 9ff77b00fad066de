package com.cysanix.pai.saitu.data;

/**
 *返回白板和用户的关系信息
 *@see com.cysanix.pai.saitu.data.AlbumRelation
 */
public class RetAlbumRelation {
	/**
	 * Creator is 0 here but own is 1 in AlbumRelation.
	 */
	public static final int RELATION_CREATOR = 0; //白板和用户的关系 － 创建
	public static final int RELATION_COCREATOR = 1;//白板和用户的关系 － 共建 
	public static final int RELATION_FOLLOW = 2;//白板和用户的关系 － 关注
	public static final int RELATION_INVITED = 3;//白板和用户的关系 － 被邀请共建
	public static final int RELATION_APPLY_JOIN = 4;//白板和用户的关系 － 用户已经申请加入共建
	
	/**
	 * -1 is also the AlbumData default relation.
	 */
	public static final int RELATION_NOT = -1; //白板和用户的关系 － 无
}
