/*
 * Builds one comment row per instance: the constructor inflates the row, binds its views and adds
 * it to a parent LinearLayout, and setData fills it from a CommentData and stores the click
 * callback. Clicking a row finds its index among the parent's children by matching view ids to the
 * comment id, hides the later children and reports that index. The static setVisible shows those
 * rows again through the shared static parent, which each constructor and each row click
 * overwrites.
 */
package com.cysanix.pai.saitu.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.utils.CommentUtil;

public class CommentItemLayout {
    
    private static final String TAG = CommentItemLayout.class.getSimpleName();
    /**
     * Static, so setVisible uses the parent of the last clicked row (or of the most recent
     * constructor); each row's click handler keeps its own parent.
     */
    private static LinearLayout mParent = null;
    private BasePage mWindow = null;
    private View mViewEpg = null;
    private PraiseClickCallback mCallback = null;
    public DisplayImageOptions mOptionsUser = null;
    private CommentData mPraiseData = null;
    public TextView mUserName = null;
    public TextView mByPraiseUserName = null;
    public TextView mReplyText = null;
    public TextView mCommentInfo = null;
    public TextView mCommentTime = null;
    public TextView mSay = null;
    public ImageView mUserPic = null;
    
    public interface PraiseClickCallback {
        void onClick(int id);
    }
    
    /**
     * pos is the insertion index in parent, or negative to append; the row is attached to parent
     * before setData is called.
     */
    public CommentItemLayout(BasePage window, LinearLayout parent, int pos) {
        Log.d(TAG, "ModifyGlSetItem() start");
        mWindow = window;
        mParent = parent;
        _initView(pos);
        Log.d(TAG, "ModifyGlSetItem() end");
    }
    
    public void setData(CommentData data,
            PraiseClickCallback callback, DisplayImageOptions options) {
        Log.d(TAG, "setData() start.");
        // With null data or a null callback the row stays unbound, and clicks do nothing because
        // the handler checks mCallback.
        if (data != null && callback != null) {
            mPraiseData = data;
            mOptionsUser = options;
            mCallback = callback;
            // The view id is the comment id, which must parse as an int; the click handler finds
            // the row by this id, so duplicate comment ids resolve to the first match.
            mViewEpg.setId(Integer.valueOf(mPraiseData.mCommentId));
            Log.d(TAG, "data.mCommentUser.mNickName:" +
                    data.mCommentUser.mNickName);
            // data.mCommentUser must be non-null; an empty nickname falls back to the user name.
            if (!TextUtils.isEmpty(data.mCommentUser.mNickName)) {
                mUserName.setText(data.mCommentUser.mNickName);
            } else {
                mUserName.setText(data.mCommentUser.mUserName);
            }
            mCommentInfo.setText(data.mCommentInfo);
            mCommentTime.setText(CommentUtil.getDiffTime(data.mCreateTime));
            if (data.mCommentUser.mUserPic != null &&
                    data.mCommentUser.mUserPic.length() > 0) {
                ImageLoader.getInstance().displayImage(
                        data.mCommentUser.mUserPic, mUserPic, mOptionsUser);
            }
            // Type 1 shows the target user's name and hides mSay; any other type hides the target
            // name and mReplyText. Views hidden here are never made visible again by this class.
            if (data.mCommentType == 1) {
                if (!TextUtils.isEmpty(data.mTargetCommentUser.mNickName)) {
                    mByPraiseUserName.setText(data.mTargetCommentUser.mNickName);
                } else {
                    mByPraiseUserName.setText(data.mTargetCommentUser.mUserName);
                }
                mSay.setVisibility(View.GONE);
            } else {
                mByPraiseUserName.setVisibility(View.GONE);
                mReplyText.setVisibility(View.GONE);
            }
        }
        Log.d(TAG, "setData() start.");
    }
    
    /**
     * With pos 1 and four children, children 2 and 3 are shown. A row must have been constructed
     * first, since mParent starts null.
     */
    public static void setVisible(int pos) {
        Log.d(TAG, "setVisible() start pos = " + pos);
        int count = mParent.getChildCount();
        for (int i = pos +1; i < count; i++) {
            mParent.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }
    
    private void _initView(final int pos) {
        Log.d(TAG, "_initView() start");
        // Captured so the click handler uses this row's own parent even after another row has
        // replaced the static mParent.
        final LinearLayout parent = mParent;
        mViewEpg = mWindow.getLayoutInflater().inflate(R.layout.comment_item_layout, null);
        mViewEpg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Points the static parent back at this row's list so a later setVisible
                    // restores the rows hidden below.
                    mParent = parent;
                    int count = parent.getChildCount();
                    int position = 0;
                    // Children ids 5, 8, 9 and a click on comment 8 give position 1. If no id
                    // matches, position stays 0 and all children after the first are hidden.
                    for (int i = 0; i < count; i++) {
                        if(parent.getChildAt(i).getId() ==
                                Integer.valueOf(mPraiseData.mCommentId)) {
                            position = i;
                            break;
                        }
                    }
                    // hide every item below the clicked one
                    for (int i = position + 1; i < count; i++) {
                        parent.getChildAt(i).setVisibility(View.GONE);
                    }
                    mCallback.onClick(position);
                }
            }
        });
        LinearLayout line = (LinearLayout)mViewEpg.findViewById(R.id.layoutLine);
        // INVISIBLE keeps the divider's space in the layout, unlike GONE.
        line.setVisibility(View.INVISIBLE);
        mUserName = (TextView)mViewEpg.findViewById(R.id.userName);
        mByPraiseUserName = (TextView)mViewEpg.findViewById(R.id.byPraiseUserName);
        mReplyText = (TextView)mViewEpg.findViewById(R.id.textReply);
        mCommentInfo = (TextView)mViewEpg.findViewById(R.id.textCommentContent);
        mCommentTime = (TextView)mViewEpg.findViewById(R.id.textCommentTime);
        mUserPic = (ImageView)mViewEpg.findViewById(R.id.imageUserPic);
        mSay = (TextView)mViewEpg.findViewById(R.id.textSay);
        mParent.setVisibility(View.VISIBLE);
        // A non-negative pos must lie within 0..child count for addView.
        if (pos < 0) {
            mParent.addView(mViewEpg);
        } else {
            mParent.addView(mViewEpg, pos);
        }
        int count = mParent.getChildCount();
        Log.d(TAG, "_initView() end");
    }
}
