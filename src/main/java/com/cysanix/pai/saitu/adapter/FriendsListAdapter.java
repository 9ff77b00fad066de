/*
 * Shows a list of users as rows inflated from the friend_item layout. It uses the view-holder
 * pattern: views are looked up once when a row is inflated and then reused from the tag. Each bind
 * sets the status label from the adapter type, the name, and an avatar loaded through Universal
 * Image Loader with the shared display options. It then switches badge views on or off from the
 * user's gender and star or VIP class. The backing list comes from getDataList, so callers add
 * users there and then refresh the adapter.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.UserDetailData;
import com.cysanix.pai.saitu.ui.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends BaseAdapter {

    private static final String TAG = FriendsListAdapter.class.getSimpleName();

    private Context mContext = null;
    /**
     * Selects the status label for every row: 5 shows the friends text, 6 the follow text, and any
     * other value the fans text.
     */
    private int type = 0;
    private LayoutInflater mInflater = null;
    /**
     * Never reassigned in the shown code, so the ArrayList cast in getDataList succeeds.
     */
    private List<UserDetailData> mResults = new ArrayList<UserDetailData>();

    /**
     * Callback for buttons inside a row; it is only stored and returned here.
     */
    OnItemButtonClick mOnItemButtonClick = null;

    /**
     * Shared by every row. The default user picture covers three cases: an empty URL, a load in
     * progress, and a failed load. Bitmaps are cached in memory and on disk, and EXIF orientation
     * is honoured. EXACTLY scales to the target view size, and RGB_565 uses 2 bytes per pixel
     * instead of the 4 that ARGB_8888 uses. Corners are rounded with an 8-pixel radius.
     */
    DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_user_pic)
            .showImageOnLoading(R.drawable.default_user_pic)
            .showImageOnFail(R.drawable.default_user_pic)
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(8)).build();

    public FriendsListAdapter(Context context, int type) {

        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mContext = context;
        this.type = type;
    }

    /**
     *
     * 方法说明：获取数据按钮点击事件 参数：@return 返回值：OnItemButtonClick
     */
    public OnItemButtonClick getOnItemButtonClick() {
        return mOnItemButtonClick;
    }

    /**
     *
     * 方法说明：设置Item单元按钮点击监听器 参数：@param
     * onItemButtonClick 返回值：void
     */
    public void setOnItemButtonClick(OnItemButtonClick onItemButtonClick) {
        this.mOnItemButtonClick = onItemButtonClick;
    }

    

    @Override
    public int getCount() {
        return mResults.size();
    }
    
    /**
     * Returns the backing list itself, not a copy. Additions or removals through it appear once
     * notifyDataSetChanged is called.
     */
    public ArrayList<UserDetailData> getDataList()
    {
        return (ArrayList<UserDetailData>) mResults;
    }
    
    @Override
    public UserDetailData getItem(int position) {
        // Looks up the entry one before the requested position and clamps at the start. For
        // example, position 3 returns entry 2, while positions 1 and 0 both return entry 0.
        int posOffset = position - 1;
        if (posOffset < 0)
            posOffset = 0;

        return mResults.get(posOffset);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Log.d(TAG, "convertView:" + convertView);
        // Inflation and the findViewById lookups happen only for a new row. Recycled rows get
        // their holder back from the tag set below.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.friend_item, parent,
                    false);

            viewHolder = new ViewHolder();

            viewHolder.mUserName = (TextView) convertView
                    .findViewById(R.id.user_name);
            viewHolder.mUserStatus = (TextView) convertView
                    .findViewById(R.id.user_status);
            viewHolder.mUserGenderNull = (TextView) convertView
                    .findViewById(R.id.user_gender_null);
            viewHolder.mUserGenderMan = (TextView) convertView
                    .findViewById(R.id.user_gender_man);
            viewHolder.mUserGenderWoman = (TextView) convertView
                    .findViewById(R.id.user_gender_woman);
            viewHolder.mUserClass = (TextView) convertView
                    .findViewById(R.id.user_class);

            viewHolder.mUserIconImg = (SquareImageView) convertView
                    .findViewById(R.id.user_icon_img);

            viewHolder.mUserRatingBar = (RatingBar) convertView
                    .findViewById(R.id.user_rating_bar);

            viewHolder.mIvVip = (ImageView) convertView
                    .findViewById(R.id.iv_vip);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        Log.d(TAG, "viewHolder:" + viewHolder);
        // Every property is set again on each bind, because a recycled row still shows the
        // previous user's values.
        if (viewHolder != null) {
            if (type == 5) {
                viewHolder.mUserStatus.setText(R.string.friends);
            } else if (type == 6) {
                viewHolder.mUserStatus.setText(R.string.follow);
            } else {
                viewHolder.mUserStatus.setText(R.string.friend_fans);
            }
            viewHolder.mUserName.setText(mResults.get(position).mUserName);

            /**
             * 默认图片设置
             */
            viewHolder.mUserIconImg
                    .setImageResource(R.drawable.de_group_default_portrait);

            // Loads asynchronously into the view with the shared options; the loading placeholder
            // then replaces the portrait set above.
            ImageLoader.getInstance().displayImage(
                    mResults.get(position).mAvatarUrl,
                    viewHolder.mUserIconImg, option);
            Log.d(TAG,
                    "mResults.get(position):"
                            + mResults.get(position));
            // Each gender case sets all three gender views, so exactly one is visible. Code 0 also
            // fills in the secrecy text. Any other code leaves the views as they were.
            switch (mResults.get(position).mGender) {
                case 0:
                    viewHolder.mUserGenderNull
                            .setText(R.string.secrecy);
                    viewHolder.mUserGenderNull.setVisibility(View.VISIBLE);
                    viewHolder.mUserGenderMan.setVisibility(View.GONE);
                    viewHolder.mUserGenderWoman.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.mUserGenderNull.setVisibility(View.GONE);
                    viewHolder.mUserGenderMan.setVisibility(View.VISIBLE);
                    viewHolder.mUserGenderWoman.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.mUserGenderNull.setVisibility(View.GONE);
                    viewHolder.mUserGenderMan.setVisibility(View.GONE);
                    viewHolder.mUserGenderWoman.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // With a maximum of 100, each star level adds 20 to the progress. For example, "star3"
            // sets 60, which fills 60% of the bar's length.
            viewHolder.mUserRatingBar.setMax(100);
            switch (mResults.get(position).mStarClass) {
                /**
                 * star代表星级等级 vip代表会员 expert是达人
                 */
                case "star1":
                    viewHolder.mUserRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.mIvVip.setVisibility(View.GONE);
                    viewHolder.mUserClass.setVisibility(View.GONE);
                    viewHolder.mUserRatingBar.setProgress(20);
                    break;
                case "star2":
                    viewHolder.mUserRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.mIvVip.setVisibility(View.GONE);
                    viewHolder.mUserClass.setVisibility(View.GONE);
                    viewHolder.mUserRatingBar.setProgress(40);
                    break;
                case "star3":
                    viewHolder.mUserRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.mIvVip.setVisibility(View.GONE);
                    viewHolder.mUserClass.setVisibility(View.GONE);
                    viewHolder.mUserRatingBar.setProgress(60);
                    break;
                case "star4":
                    viewHolder.mUserRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.mIvVip.setVisibility(View.GONE);
                    viewHolder.mUserClass.setVisibility(View.GONE);
                    viewHolder.mUserRatingBar.setProgress(80);
                    break;
                case "star5":
                    viewHolder.mUserRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.mIvVip.setVisibility(View.GONE);
                    viewHolder.mUserClass.setVisibility(View.GONE);
                    viewHolder.mUserRatingBar.setProgress(100);
                    break;
                // VIP rows hide the rating bar; star rows show it again and hide the VIP views.
                case "vip1":
                    viewHolder.mUserRatingBar.setVisibility(View.GONE);
                    viewHolder.mIvVip.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass
                            .setText(R.string.user_class_vip1);
                    break;
                case "vip2":
                    viewHolder.mUserRatingBar.setVisibility(View.GONE);
                    viewHolder.mIvVip.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass
                            .setText(R.string.user_class_vip2);
                    break;
                case "vip3":
                    viewHolder.mUserRatingBar.setVisibility(View.GONE);
                    viewHolder.mIvVip.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass
                            .setText(R.string.user_class_vip3);
                    break;
                case "vip4":
                    viewHolder.mUserRatingBar.setVisibility(View.GONE);
                    viewHolder.mIvVip.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass
                            .setText(R.string.user_class_vip4);
                    break;
                case "vip5":
                    viewHolder.mUserRatingBar.setVisibility(View.GONE);
                    viewHolder.mIvVip.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass.setVisibility(View.VISIBLE);
                    viewHolder.mUserClass
                            .setText(R.string.user_class_vip5);
                    break;
                // The "expert" and unmatched classes change no view.
                case "expert":

                    break;
                default:
                    break;
            }

        }

        return convertView;
    }

    /**
     * Implemented by the owner to handle a button inside a row. It receives a status code and the
     * clicked view, and returns a boolean result.
     */
    public interface OnItemButtonClick {
        public boolean onButtonClick(int status, View v);
    }

    /**
     * Caches one row's child views so later binds need no findViewById calls; it is stored as the
     * row view's tag.
     */
    static class ViewHolder {

        TextView mUserName, mUserStatus, mUserGenderNull, mUserGenderMan,
                mUserGenderWoman, mUserClass;

        SquareImageView mUserIconImg;

        RatingBar mUserRatingBar;

        ImageView mIvVip;
    }
}
