/*
 * Defines the two comment target codes: 0 for a picture and 1 for another comment.
 */
package com.cysanix.pai.saitu.data;

public class CommentType {
	static public final int PIN_COMMENT = 0;  //评论图片
	static public final int COMMENT_COMMENT = 1; //评论评论
}
