/*
 * Builds one podium entry of a top-three score board. The constructor inflates the entry layout,
 * adds it to the shared parent row, sizes the entry and its square avatar by rank, and leaves it
 * invisible. setData later fills in the rank label, nickname, score and avatar, then makes the
 * entry visible. Rank 2 is inserted at the front of the row while ranks 1 and 3 are appended, so
 * creating entries in order 1, 2, 3 yields the row 2, 1, 3.
 */
package com.cysanix.pai.saitu.ui;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.data.RankUserData;
import com.cysanix.pai.saitu.util.DensityUtil;

/**
 * top3显示用自定义view
 * */
public class ScoreTop3Item {

    private final static String TAG = ScoreTop3Item.class.getSimpleName();

    private BasePage mWindow = null;		//activity对象
    private static LinearLayout mParent = null;	//LayoutInflater父对象

    private View mViewEpg = null;
    public DisplayImageOptions mOptionsUser = null;

    private RankUserData mUserData = null; //用户数据
    public TextView mRanking = null;            //排名
    public TextView mUserName = null;           // 用户名
    public TextView mScore = null;           // 积分
    public ImageView mUserPic = null;           // 用户头像

    /**
     * Expected to be 1 to 3. It chooses the avatar width and the insertion position in _initView,
     * and setData shows it as "#n".
     */
    private int mRankingNum = 0;

    /**
     * 构造函数
     */
    public ScoreTop3Item(BasePage window, LinearLayout parent, int ranking) {
        Log.d(TAG, "ScoreTop3Item() start");

        this.mWindow = window;
        this.mParent = parent;
        this.mRankingNum = ranking;

        _initView();

        Log.d(TAG, "ScoreTop3Item() end");
    }

    /**
     * 函数说明：用户资料设置
     * */
    public void setData(RankUserData tUserData, DisplayImageOptions options) {
        Log.d(TAG, "setData() start.");
		/*
		 * UI绘制
		 */
        if (tUserData != null) {
            mViewEpg.setVisibility(View.VISIBLE);
            this.mUserData = tUserData;
            this.mOptionsUser = options;

            mRanking.setText("#" +String.valueOf(mRankingNum));
            if (mUserData.mUserNickName != null && mUserData.mUserNickName.length() > 0) {
                mUserName.setText(mUserData.mUserNickName);
            }
            else {
                mUserName.setText(mUserData.mUserNickName);
            }

            mScore.setText(String.valueOf(tUserData.mIntegral));

            // The avatar is loaded through the Universal Image Loader singleton with the options
            // passed in, which are also kept in mOptionsUser.
            ImageLoader.getInstance().displayImage(tUserData.mAvatarUrl, mUserPic, this.mOptionsUser);
        }
        Log.d(TAG, "setData() start.");
    }

    //--------------------------------Initialize view------------------------------------------/
    /**
     * 函数说明：初始化view
     *
     */
    private void _initView() {
        Log.d(TAG, "_initView() start");

        mViewEpg = mWindow.getLayoutInflater().inflate(R.layout.scorebaord_top3_item, null);

        mRanking = (TextView) mViewEpg.findViewById(R.id.ranking);
        mUserName = (TextView) mViewEpg.findViewById(R.id.userName);
        mScore = (TextView) mViewEpg.findViewById(R.id.score);
        mUserPic = (ImageView) mViewEpg.findViewById(R.id.imageUserPic);

        // 获取控件最大宽度
        int parentPx = mParent.getWidth();
        // Before layout the parent has not been measured and getWidth returns 0, so the screen
        // width minus 24 dp is used as an estimate.
        if (parentPx <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            mWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width_dp = dm.widthPixels;
            parentPx = width_dp - DensityUtil.dip2px(mWindow, 24);
        }
        // 每个头像的平均宽度
        int infoWindowPx = (parentPx - DensityUtil.dip2px(mWindow, 90)) / 3;

        LinearLayout.LayoutParams paramUserPic = (LinearLayout.LayoutParams) mUserPic.getLayoutParams();
        // Fallback for a rank outside 1 to 3: the avatar keeps its layout height as its side, so
        // it stays square.
        int ivWidthPx = paramUserPic.height;

        switch (mRankingNum) {
            case 1:
                mParent.addView(mViewEpg);

                // Rank 1 is a ninth larger than average: 240 * 10 / 9 = 266 px with integer
                // division.
                ivWidthPx = infoWindowPx  * 10 / 9;
                break;
            case 2:
                // Index 0 places rank 2 to the left of any entries already in the row.
                mParent.addView(mViewEpg, 0);

                ivWidthPx = infoWindowPx;
                break;
            case 3:
                mParent.addView(mViewEpg);

                // Rank 3 shrinks by the amount rank 1 grew, 240 - (266 - 240) = 214 px, so ranks 1
                // and 3 together still take about two average widths.
                ivWidthPx = infoWindowPx - (infoWindowPx  * 10 / 9 - infoWindowPx);
                break;
        }

        // Read after addView because the view was inflated without a root and gets LinearLayout
        // params only when added. The entry is made 20 dp wider than its square avatar.
        LinearLayout.LayoutParams paramView = (LinearLayout.LayoutParams) mViewEpg.getLayoutParams();
        paramView.width = DensityUtil.dip2px(mWindow, 20) + ivWidthPx;
        paramUserPic.width = ivWidthPx;
        paramUserPic.height = ivWidthPx;

        mViewEpg.setLayoutParams(paramView);
        mUserPic.setLayoutParams(paramUserPic);

        // INVISIBLE rather than GONE, so the row keeps this slot until setData shows it.
        mViewEpg.setVisibility(View.INVISIBLE);
        Log.d(TAG, "_initView() end");
    }


}
