/*
 * Holds one comment with its author, target, and nested replies. Two sets of fields describe the
 * same comment: m-prefixed names and plain names. The fields of one set are not copied into the
 * other, so callers read the set they filled.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentData implements Serializable{

	public String mCommentId = "";
	public String mPicId = "";
	public String mPicUrlId = "";
	public String mPicUrl = "";
	public String mCommentInfo = "";
	/**
	 * Defaults to PIN_COMMENT (0), meaning a comment on a picture; COMMENT_COMMENT (1) marks a
	 * reply.
	 */
	public int mCommentType = CommentType.PIN_COMMENT;
	public String mCreateTime = "";
	public String mUpdateTime = "";
	public UserData mCommentUser = new UserData();
	public String mTopCommentId = "";
	public String mTargetCommentId = "";  //当前评论是针对的目标的评论ID
	public UserData mTargetCommentUser = new UserData();
	
	/**
	 * Nested replies are stored as full CommentData objects, so a thread can be any depth.
	 */
	public ArrayList<CommentData>  mSubCommentData = new ArrayList<CommentData>();
	// 图片页面以下列名字读写评论字段。
	public String id = "";
	public String text = "";
	public String createTime = "";
	public String updateTime = "";
	public String photoId = "";
	public String toCommentId = "";
	public String pictureUrlId = "";
	public String pictureUrl = "";
	public int type = 0;
	public String replyName = "";
	public String replyToName = "";
	public UserData user = new UserData();
	public UserData replyUser = new UserData();
	public UserData replyToUser = new UserData();
	/**
	 * This list is the plain-named counterpart of mSubCommentData and is filled separately.
	 */
	public ArrayList<CommentData> replies = new ArrayList<CommentData>();
	public String commentId = "";
	public String commentInfo = "";
	public int commentType = 0;
	public String info = "";
	public int status = 0;
	public UserData owner = new UserData();
	
	public CommentData(){

	}
}
