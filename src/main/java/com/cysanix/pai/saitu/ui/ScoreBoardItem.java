/*
 * Builds one leaderboard row per instance: the constructor inflates the row and appends it to the
 * given parent, and setData fills rank, name, score and avatar from a PhotoData. The parent is
 * held in a static field that each new row overwrites; it is read only while that row is being
 * constructed, so each row still lands in its own constructor's parent.
 */
package com.cysanix.pai.saitu.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.data.PhotoData;

public class ScoreBoardItem {
    
    private static final String TAG = ScoreBoardItem.class.getSimpleName();
    private static LinearLayout mParent = null;
    private BasePage mWindow = null;
    private View mViewEpg = null;
    public DisplayImageOptions mOptionsUser = null;
    private PhotoData mUserData = null;
    public TextView mRanking = null;
    public TextView mUserName = null;
    public TextView mScore = null;
    public ImageView mUserPic = null;
    
    public ScoreBoardItem(BasePage window, LinearLayout parent) {
        Log.d(TAG, "ScoreBoardItem() start");
        mWindow = window;
        mParent = parent;
        _initView();
        Log.d(TAG, "ScoreBoardItem() end");
    }
    
    /**
     * Null data leaves the row unchanged; data.mOwner must be non-null. rank is shown as given, so
     * 3 becomes "#3".
     */
    public void setData(PhotoData data, DisplayImageOptions displayImageOptions,
            int rank) {
        Log.d(TAG, "setData() start.");
        if (data != null) {
            mUserData = data;
            mOptionsUser = displayImageOptions;
            mRanking.setText("#" + String.valueOf(rank));
            // An empty or null nickname falls back to the user name, as in CommentItemLayout.
            if (mUserData.mOwner.mNickName != null
                    && mUserData.mOwner.mNickName.length()
                            > 0) {
                mUserName.setText(mUserData.mOwner.mNickName);
            } else {
                mUserName.setText(mUserData.mOwner.mUserName);
            }
            mScore.setText(String.valueOf(data.mIntegral));
            // The avatar loads asynchronously through the shared ImageLoader using the options
            // passed in, which are kept in mOptionsUser.
            ImageLoader.getInstance().displayImage(
                    mUserData.mOwner.mUserPic, mUserPic, mOptionsUser);
        }
        Log.d(TAG, "setData() start.");
    }
    
    private void _initView() {
        Log.d(TAG, "_initView() start");
        mViewEpg = mWindow.getLayoutInflater().inflate(R.layout.scoreboard_item,
                null);
        mRanking = (TextView) mViewEpg.findViewById(R.id.ranking);
        mUserName =  (TextView) mViewEpg.findViewById(R.id.userName);
        mScore = (TextView) mViewEpg.findViewById(R.id.score);
        mUserPic = (ImageView) mViewEpg.findViewById(R.id.imageUserPic);
        mParent.setVisibility(View.VISIBLE);
        mParent.addView(mViewEpg);
        Log.d(TAG, "_initView() end");
    }
}
