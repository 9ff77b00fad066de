/*
 * Holds one message: who sent it and to whom, the board, pin and feedback it concerns, and its
 * read and feedback status. getMsgInfo turns the action code into display text from the
 * application's string resources. Action codes overlap between groups, so the text depends on both
 * mMsgAction and the get type passed in.
 */
package com.cysanix.pai.saitu.data;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.SaituApplication;

public class MsgData {
	static public final int ACTION_INVITE_TO_BUILD = 0; //小图砖（白板）消息－－赛兔自生成(邀请加入共建)
	static public final int ACTION_INVITE_TO_JOIN = 1; //小图砖（白板）消息－－赛兔自生成（邀请关注）
	static public final int ACTION_APPLY_TO_JOINT = 2; //小图砖（白板）消息－－赛兔自生成（申请加入共建）
	static public final int ACTION_JIONT_BOARD = 3; //小图砖（白板）消息－－赛兔自生成（加入共建）
	static public final int ACTION_FOLLOW_BOARD = 4; //小图砖（白板）消息－－用户自生成（关注）
	static public final int ACTION_BOARD_NEW_PIN = 5; //小图砖（白板）消息－－赛兔自生成（添加新图片）
	/**
	 * These update codes reuse the values 0 and 1, which are also used by the invite actions, so
	 * they are told apart only by the get type passed to getMsgInfo.
	 */
	static public final int ACTION_UPDATE_BOARD = 0; //小图推送－－官方（白板更新通知）
	static public final int ACTION_UPDATE_PIN = 1; //小图推送－－官方（上新提醒）
	static public final int ACTION_LIKE_PIN = 6; //小图推推送－－用户自生成（点赞）
	static public final int ACTION_COLLECT_PIN = 7; //小图推推送－－用户自生成（收藏）
	static public final int ACTION_COMMENT_PIN = 8; //小图推推送－－用户自生成（评论）
	static public final int ACTION_COMMENT_COMMENT = 9; //小图推送－－用户自生成（回复）
	static public final int ACTION_AGREE_APPLY_TO_JOINT = 10; //小图（白板）消息－－赛兔自生成（同意申请加入共建）
	static public final int ACTION_REFUSE_APPLY_TO_JOINT = 11;//小图（白板）消息－－赛兔自生成（拒绝申请加入共建）
	static public final int ACTION_AGREE_INVITE_TO_JOINT = 12; //小图（白板）消息－－赛兔自生成（同意邀请加入共建）
	static public final int ACTION_REFUSE_INVITE_TO_JOINT = 13;//小图（白板）消息－－赛兔自生成（拒绝邀请加入共建）
	
	static public final int ACTION_FRIENDS_APPLY_TO_JOINT = 14;
	static public final int ACTION_FRIENDS_NEWSFEED = 15;
	
	static public final int ACTION_VIRTUAL_PIN = 99; //新图砖提醒
	
	static public final int MSG_SYSTEM = 0;
	/**
	 * MSG_FEEDBACK and MSG_UPDATE share the value 2, so passing MSG_FEEDBACK to getMsgInfo takes
	 * the update branch.
	 */
	static public final int MSG_FEEDBACK = 2;
	
	static public final int MSG_NOTIFY = 1;
	static public final int MSG_UPDATE = 2;
	
	static public final int MSG_GET = 1;
	
	static public final int FEEDBACK_NONE = 0;
	static public final int FEEDBACK_YES = 1;
	static public final int FEEDBACK_NO = 2;
	
	static public final int READ_NONE = 0;
	static public final int READ_YET = 1;
	static public final int READ_DELETE = 2;
	
	
	public String mMsgId = "";
	/**
	 * New messages default to MSG_GET (1), unread, and with no feedback.
	 */
	public int mMsgGetType = MsgData.MSG_GET;
	public String mMsgTime = "";
	public int mMsgType = MSG_NOTIFY;
	public int mMsgAction = 0;
	public String mMsgObjectType = "";
	public String mMsgObjectId = "";
	public String mMsgObjectName = "";
	public String mMsgInfo = "";
	
	public UserData mToUser = new UserData();
	public AlbumData mBoardData = new AlbumData();
	public PhotoData mPinData = new PhotoData();
	public FeedBackData mFeedBack = new FeedBackData();
	public UserData mFromUser = new UserData();
	public int mReadStatus = READ_NONE;
	public int mFeedbackStatus = FEEDBACK_NONE;
	
	/**
	 * Resolves the text in two separate checks, one for MSG_GET and one for MSG_UPDATE. Since
	 * those values are 1 and 2, at most one check matches. Any other get type, such as MSG_SYSTEM
	 * (0), returns an empty string.
	 */
	public String getMsgInfo(int msgGetType) {
		String msgInfo = "";
		// For MSG_GET, most actions return the resource text unchanged. Only the two comment
		// actions fill in data from mPinData.
		if (msgGetType == MsgData.MSG_GET) {
			switch (mMsgAction) {
			case MsgData.ACTION_INVITE_TO_BUILD:
				msgInfo = SaituApplication.getInstance().getString(R.string.JOINT_APPLY_BOARD) ;
				if (mBoardData == null)
					break;
				break;
			case MsgData.ACTION_INVITE_TO_JOIN:
				msgInfo = SaituApplication.getInstance().getString(R.string.JOINT_APPLY_BOARD) ;
				if (mBoardData == null)
					break;
				break;
			case MsgData.ACTION_APPLY_TO_JOINT:
				msgInfo = SaituApplication.getInstance().getString(R.string.APPLY_JOINT_BOARD);
				if (mBoardData == null)
					break;
				break;
			case MsgData.ACTION_JIONT_BOARD:
				msgInfo = SaituApplication.getInstance().getString(R.string.JOINT_BOARD);
				if (mBoardData == null)
					break;
				break;
			case MsgData.ACTION_FOLLOW_BOARD:
				msgInfo = SaituApplication.getInstance().getString(R.string.follow_board);
				if (mBoardData == null)
					break;
				break;
			// The new-pin and like/collect cases return their resource text with no check on the
			// board or pin.
			case MsgData.ACTION_BOARD_NEW_PIN:
				msgInfo = SaituApplication.getInstance().getString(R.string.create_pin);
				break;
			case MsgData.ACTION_LIKE_PIN:
				msgInfo = SaituApplication.getInstance().getString(R.string.like_pin);
				break;
			case MsgData.ACTION_COLLECT_PIN:
				msgInfo = SaituApplication.getInstance().getString(R.string.collect_pin);	
				break;
			case MsgData.ACTION_COMMENT_PIN:
				// The resource text is used as a format pattern. For example, when mPinData holds
				// comments, the first comment's mCommentInfo fills it.
				msgInfo = SaituApplication.getInstance().getString(
						R.string.comment_pin);
				// When mPinData is null, the unformatted resource text is returned. When its
				// comment list is empty, the pattern is filled with an empty string.
				if (mPinData != null) {
					if (mPinData.mCommentList.size() > 0) {

						msgInfo = String.format(msgInfo,
								mPinData.mCommentList.get(0).mCommentInfo);
					} else {
						msgInfo = String.format(msgInfo, "");
					}

				}
				break;
			case MsgData.ACTION_COMMENT_COMMENT:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.comment_pin_comment);
				if (mPinData != null) {
					if (mPinData.mCommentList.size() > 0) {

						msgInfo = String.format(msgInfo,
								mPinData.mCommentList.get(0).mCommentInfo);
					} else {
						msgInfo = String.format(msgInfo, "");
					}

				}

				break;
				
			case MsgData.ACTION_AGREE_APPLY_TO_JOINT:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.agree_apply_to_join_board);
				if (mBoardData == null)
					break;

				break;
				
			case MsgData.ACTION_REFUSE_APPLY_TO_JOINT:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.refuse_apply_to_join_board);
				if (mBoardData == null)
					break;

				break;
				
			case MsgData.ACTION_AGREE_INVITE_TO_JOINT:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.agree_invente_to_join_board);
				if (mBoardData == null)
					break;

				break;
				
			case MsgData.ACTION_REFUSE_INVITE_TO_JOINT:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.refuse_invente_to_join_board);
				if (mBoardData == null)
					break;
				
				break;
			// The friend actions and any unlisted action code leave the text empty.
			case MsgData.ACTION_FRIENDS_APPLY_TO_JOINT:
				
				break;
				
			case MsgData.ACTION_FRIENDS_NEWSFEED:
				break;
					
			default:
				break;
			}
		}
		if (msgGetType == MsgData.MSG_UPDATE) {
			switch (mMsgAction) {
			// For MSG_UPDATE, code 0 gives the board-update text, code 1 gives the virtual-pin
			// text, and any other code gives an empty string.
			case MsgData.ACTION_UPDATE_BOARD:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.msg_update_board);
				break;
			case MsgData.ACTION_UPDATE_PIN:
				msgInfo = SaituApplication.getInstance().getString(
						R.string.msg_virtual_pin);
				break;
			default:
				break;
			}
		}
		return msgInfo;
	}
}
