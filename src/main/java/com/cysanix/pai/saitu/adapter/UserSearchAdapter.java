/*
 * Binds a list of UserDetailData entries to rows built from the friend_item layout. Callers fill
 * the list returned by getDataList, and getView then renders each entry. Each row reuses a
 * recycled view's ViewHolder and shows the name and a search-kind label chosen by type. The avatar
 * is loaded through the shared ImageLoader with the option settings. Gender labels, vip icon,
 * class label and rating bar are switched on or off from mGender, mRoleType and mStarClass.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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

public class UserSearchAdapter extends BaseAdapter {
	
	private final String TAG = UserSearchAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Starts empty and is never replaced, so getDataList can hand out this same ArrayList while
	 * getCount and getView read it directly.
	 */
	private List<UserDetailData> mResults = new ArrayList<UserDetailData>();
    /**
     * Shared display settings for every avatar: the default user picture stands in for an empty
     * URL, while loading and on failure; bitmaps are cached in memory and on disk, scaled exactly
     * to the view and drawn with corners rounded by 10 pixels.
     */
    DisplayImageOptions option = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(R.drawable.default_user_pic)
		.showImageOnLoading(R.drawable.default_user_pic)
		.showImageOnFail(R.drawable.default_user_pic).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(10)).build();			//构建完成
	/**
	 * Chooses the status label in getView: 5 shows the condition-search string, any other value
	 * the exact-search string.
	 */
	private int type;
    

    public UserSearchAdapter(Context context, int type) {
        mContext = context;
        this.type = type;
    }
    
    /**
     * Returns the backing list itself, not a copy, so entries a caller adds or removes are what
     * the adapter shows; the cast holds because the field only ever holds the ArrayList created at
     * its declaration.
     */
    public ArrayList<UserDetailData> getDataList(){
    	return (ArrayList<UserDetailData>) mResults;
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions and change when entries are
        // inserted, removed or reordered.
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
    	Log.d("getView", "convertView:"+convertView);
    	
        // A null convertView means there is no row to recycle: inflate a new one, look up its
        // child views once and keep them in a ViewHolder stored as the view's tag; otherwise the
        // tag gives back that holder.
        if (convertView==null) {
        	
        	convertView = View.inflate(mContext, R.layout.friend_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.user_name);		//昵称
            viewHolder.mUserStatus = (TextView) convertView.findViewById(R.id.user_status);		//搜索内容
            viewHolder.mUserGenderNull = (TextView) convertView.findViewById(R.id.user_gender_null);		//保密
            viewHolder.mUserGenderMan = (TextView) convertView.findViewById(R.id.user_gender_man);		//男
            viewHolder.mUserGenderWoman = (TextView) convertView.findViewById(R.id.user_gender_woman);		//女
            viewHolder.mUserClass = (TextView) convertView.findViewById(R.id.user_class);
            viewHolder.mUserIconImg = (SquareImageView) convertView.findViewById(R.id.user_icon_img);	//头像
            viewHolder.mUserRatingBar = (RatingBar) convertView.findViewById(R.id.user_rating_bar);
            viewHolder.mIvVip = (ImageView) convertView.findViewById(R.id.iv_vip);
            
            
            convertView.setTag(viewHolder);
            
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        
    	Log.i(TAG, mResults.size()+"");
        
        if (type==5) {
            viewHolder.mUserStatus.setText(R.string.condition_search);
		}else {
            viewHolder.mUserStatus.setText(R.string.exact_search);
		}

        viewHolder.mUserName.setText(mResults.get(position).mUserName);	
        
          //提供默认图片
        viewHolder.mUserIconImg.setImageResource(R.drawable.de_group_default_portrait);
        ImageLoader.getInstance().displayImage(mResults.get(position).mAvatarUrl, viewHolder.mUserIconImg, option);
        
        // Only role 0 takes this branch; it hides the icon, and the vip star classes below show it.
        if(mResults.get(position).mRoleType == 0) {		//普通用户
        	viewHolder.mIvVip.setImageResource(R.drawable.vip_icon);
        	viewHolder.mIvVip.setVisibility(View.GONE);
        }else {		//vip用户
        	viewHolder.mIvVip.setImageResource(R.drawable.ic_launcher);
        	viewHolder.mIvVip.setVisibility(View.VISIBLE);
        }

        
        // mGender 0 shows the secrecy label, 1 the male label and 2 the female label, each case
        // hiding the other two.
        switch (mResults.get(position).mGender) {
		case 0:
            viewHolder.mUserGenderNull.setText(R.string.secrecy);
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
        
        // A maximum of 100 lets the star classes below step by 20: star3, for example, sets
        // progress 60, filling three fifths of the bar.
        viewHolder.mUserRatingBar.setMax(100);
        viewHolder.mUserRatingBar.setVisibility(View.VISIBLE);
        viewHolder.mUserClass.setVisibility(View.GONE);
        
        // A switch on a String throws NullPointerException when mStarClass is null. The rating bar
        // and class label are reset above, so the vip cases only change the row they bind.
        switch (mResults.get(position).mStarClass) {
		// expert keeps the state set just above: rating bar visible, class label hidden.
		case "expert":		//大神
			
			break;
		// Each vip case swaps the rating bar for the vip icon and a class name string.
		case "vip1":      	//黄金vip
			viewHolder.mUserRatingBar.setVisibility(View.GONE);
			viewHolder.mIvVip.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setText(R.string.user_class_vip1);
			break;
		case "vip2":		//铂金vip
			viewHolder.mUserRatingBar.setVisibility(View.GONE);
			viewHolder.mIvVip.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setText(R.string.user_class_vip2);
			break;
		case "vip3":		//钻石VIP
			viewHolder.mUserRatingBar.setVisibility(View.GONE);
			viewHolder.mIvVip.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setText(R.string.user_class_vip3);
			break;
		case "vip4":		//超级VIP
			viewHolder.mUserRatingBar.setVisibility(View.GONE);
			viewHolder.mIvVip.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setText(R.string.user_class_vip4);
			break;
		case "vip5":		//终极VIP
			viewHolder.mUserRatingBar.setVisibility(View.GONE);
			viewHolder.mIvVip.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setVisibility(View.VISIBLE);
			viewHolder.mUserClass.setText(R.string.user_class_vip5);
			break;
		case "star1":		//新星(1星)
			viewHolder.mUserRatingBar.setProgress(20);
			break;
		case "star2":		//新クラス(2星)
			viewHolder.mUserRatingBar.setProgress(40);
			break;
		case "star3":		//一般クラス(3星)
			viewHolder.mUserRatingBar.setProgress(60);
			break;
		case "star4":		//趣味クラス(4星)
			viewHolder.mUserRatingBar.setProgress(80);
			break;
		case "star5":		//专业クラス(5星)
			viewHolder.mUserRatingBar.setProgress(100);
			break;
		default:
			break;
		}         
        
        return convertView;
    }
   
    /**
     * Holds a row's child views so a recycled row reaches them through its tag without another
     * findViewById lookup.
     */
    class ViewHolder {
    	TextView mUserName;
        TextView mUserStatus;
        TextView mUserGenderNull;
        TextView mUserGenderMan;
        TextView mUserGenderWoman;
        TextView mUserClass;
    	SquareImageView mUserIconImg;
        RatingBar mUserRatingBar;
        ImageView mIvVip;
    	
    }

}
