/*
 * Feeds a ranking list in which each row is either a section header or a ranked photo entry,
 * chosen by the entry's mTag. Rows tagged "tagmine" or "tagothers" show a group title and are not
 * selectable. Rows with an empty tag show rank, score, owner name, avatar and photo. Callers fill
 * the list returned by getDataList, set the counts used in the header titles, and register click
 * listeners before rows are first created, because listeners are attached only when a row view is
 * inflated. Images load through ImageLoader, and the current user's avatar and id come from
 * SaituApplication's user detail data.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.PhotoData;

import java.util.ArrayList;
import java.util.List;

public class PhotoRankListAdapter extends BaseAdapter {
	private static final String TAG = PhotoRankListAdapter.class.getSimpleName() ;
	
	public interface OnItemButtonClick {
		boolean onButtonClick(int position, View v);
	}

	private Context mContext = null;

	private LayoutInflater mLayoutInflater = null;

	/**
	 * Backing rows for the list, header rows included; getCount, isEnabled and getView all index
	 * it directly by list position.
	 */
	private List<PhotoData> mResults = new ArrayList<PhotoData>();

	private OnClickListener mOwnerPicClickListener = null;
	private OnClickListener mUserPicClickListener = null;
	private OnClickListener mImageClickListener = null;
	/**
	 * Number of leading positions treated as the current user's own section, and the base for the
	 * count shown in the "tagmine" header.
	 */
	private int mMinePhotoSize = 0 ;
	private int mMemberCount = 0 ;
	/**
	 * Kept as text and inserted unchanged into the "tagothers" header title.
	 */
	private String photoCount  = "" ;

	/**
	 * Tags that mark header rows; filled in the constructor and checked by isEnabled and getView.
	 */
	private List<String> mTagList = new ArrayList<String>() ;
	
	/**
	 * Photo options: pictures_no as the placeholder for an empty URI, while loading and on
	 * failure, cached in memory and on disc, decoded as RGB_565 and drawn with 10 px rounded
	 * corners.
	 */
	DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.pictures_no)
			.showImageOnLoading(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.pictures_no).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	/**
	 * Same settings with default_user_pic as the placeholder, used for both the header avatar and
	 * row avatars.
	 */
	DisplayImageOptions optionUser = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	public PhotoRankListAdapter(Context con) {
		mLayoutInflater = LayoutInflater.from(con);
		mContext = con;
		
		mTagList.add("tagmine") ;
		mTagList.add("tagothers") ;
	}

	/**
	 * Returns the backing list itself, so rows added or removed through it are what the next
	 * getCount and getView see.
	 */
	public ArrayList<PhotoData> getDataList() {
		return (ArrayList<PhotoData>) this.mResults;
	}

	public void setOwnerPicClickListener(OnClickListener listener) {
		this.mOwnerPicClickListener = listener;
	}

	public void setUserPicClickListener(OnClickListener listener) {
		this.mUserPicClickListener = listener;
	}
	
	public void setImageClickListener(OnClickListener listener) {
		this.mImageClickListener = listener;
	}

	public void setMinePhotoSize(int size) {
		mMinePhotoSize = size ;
	}
	
	public void setMemberCount(int count) {
		mMemberCount = count ;
	}
	public void setPhotoCount(String count){
		photoCount = count;
	}
	
	@Override
	public PhotoData getItem(int position) {
		// Positions 0 and 1 both map to index 0, and any later position maps to position - 1; for
		// example, position 3 returns mResults.get(2). getView does not apply this shift.
		if (position > 1) {
			position -= 1;
		} else {
			position = 0;
		}

		return mResults.get(position);
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public boolean isEnabled(int position) {
		// Header rows are not selectable; a null or unlisted tag falls back to the default
		// BaseAdapter answer.
		String tag =  mResults.get(position).mTag ;
		
		if(mTagList.contains(tag) == true) {
			return false ;
		} else {
			return super.isEnabled(position) ;
		}
		
	}
	
	/**
	 * Holds the row's subviews on the inflated view so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		LinearLayout mGroupLay ;
		TextView mGroupTitle ;
		
		LinearLayout mContentLay ;
		ImageView mOwnerPic ;
		
		TextView mRanking ;
		TextView mUserName ;
		TextView mScore ;
		ImageView mImageView ;
		ImageView mUserPic ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null ;

		// Only fresh rows are inflated and wired; a recycled row keeps the listeners that were set
		// when it was first created.
		if (null == convertView) {
			PhotoData resultData = mResults.get(position) ;
			Log.d(TAG, "reuslt Tag:" + resultData.mTag +  " position:" + position ) ;
			view = mLayoutInflater.inflate(R.layout.scoreboard_item, parent,
					false);
			
			holder = new ViewHolder() ;
			holder.mRanking = (TextView) view.findViewById(R.id.ranking);
			holder.mUserName = (TextView) view.findViewById(R.id.userName);
			holder.mScore = (TextView) view.findViewById(R.id.score);
			holder.mOwnerPic = (ImageView) view.findViewById(R.id.imageOwnerPic);
			
			holder.mGroupTitle  = (TextView)view.findViewById(R.id.groupTitle) ;
			holder.mUserPic = (ImageView) view.findViewById(R.id.imageUserPic);
			holder.mImageView = (ImageView) view.findViewById(R.id.imagePic);
			
			holder.mGroupLay = (LinearLayout)view.findViewById(R.id.groupLay) ;
			holder.mContentLay = (LinearLayout)view.findViewById(R.id.contentLay) ;
			
			if (mOwnerPicClickListener != null)
				holder.mOwnerPic.setOnClickListener(mOwnerPicClickListener);
			if (mUserPicClickListener != null)
				holder.mUserPic.setOnClickListener(mUserPicClickListener);
			if (mImageClickListener != null)
				holder.mImageView.setOnClickListener(mImageClickListener);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag() ;
		}
		
		// Empty or unlisted tags show the content layout; the two header tags show the group
		// layout instead.
		if(TextUtils.isEmpty( mResults.get(position).mTag ) || mTagList.contains(mResults.get(position).mTag) == false) {
			holder.mGroupLay.setVisibility(View.GONE) ;
			holder.mContentLay.setVisibility(View.VISIBLE) ;
		} else {
			holder.mGroupLay.setVisibility(View.VISIBLE) ;
			holder.mContentLay.setVisibility(View.GONE) ;
			if(mResults.get(position).mTag.equals("tagmine")) {
				holder.mOwnerPic.setVisibility(View.VISIBLE) ;
				// The title shows one less than mMinePhotoSize, floored at zero: 5 shows 4, while
				// 0 and -2 both show 0.
				int temp = mMinePhotoSize ;
				if(temp > 0)
					temp-- ;
				if(temp < 0)
					temp = 0 ;
				String minePhoto = "  参赛作品：" +temp+"张";
				holder.mGroupTitle.setText(mContext.getString(R.string.mine_rank) + minePhoto) ;
				// The header avatar belongs to the logged-in user, not to any row's owner.
				ImageLoader.getInstance().displayImage( SaituApplication.getInstance().getUserDetailData().mAvatarUrl,
						holder.mOwnerPic, optionUser) ;
			} else if(mResults.get(position).mTag.equals("tagothers")) {
				holder.mOwnerPic.setVisibility(View.GONE) ;
				// Appends the stored photo count text and the member count to the overall-rank
				// title.
				String overallPhoto = "  参赛作品："+photoCount +"张" + "  参赛人数：" +mMemberCount+"人 " ;
				holder.mGroupTitle.setText(mContext.getString(R.string.overall_rank) + overallPhoto) ;
			}
		}
		
		// Only rows with an empty tag get photo data bound; header rows stop after the title setup
		// above.
		if(TextUtils.isEmpty( mResults.get(position).mTag ) == true && holder != null) {
			// The row position is tagged on both clickable views so the shared listeners can tell
			// which row was tapped.
			holder.mUserPic.setTag(position);

			holder.mImageView.setTag(position);
			PhotoData resultData = mResults.get(position);
	
			if (TextUtils.isEmpty(resultData.mOwner.mNickName))
				holder.mUserName.setText(resultData.mOwner.mNickName);
			else {
				holder.mUserName.setText(resultData.mOwner.mNickName);
			}
	
			//判断是否是自己的作品，如果是且位于自己的作品区内则不显示头像和昵称
			if(!TextUtils.isEmpty(SaituApplication.getInstance().getUserDetailData().mId) && 
					SaituApplication.getInstance().getUserDetailData().mId.equals(resultData.mOwner.mUserId) 
					&& position < mMinePhotoSize ) {
				holder.mUserPic.setVisibility(View.GONE);
				holder.mUserName.setVisibility(View.GONE);
			} else {
				holder.mUserPic.setVisibility(View.VISIBLE);
				holder.mUserName.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(resultData.mOwner.mUserPic,
						holder.mUserPic, optionUser);
			}
	
			// Score is the entry's mIntegral followed by a fixed suffix.
			holder.mScore.setText(resultData.mIntegral + " 票");
			
			holder.mRanking.setText(String.valueOf(resultData.mRanking));
			holder.mRanking.setVisibility(View.VISIBLE);
			// The thumbnail URL is preferred; the full photo URL is used when the thumbnail is
			// empty.
			if (TextUtils.isEmpty(resultData.mPhotoUrlThumnail)) {
				ImageLoader.getInstance().displayImage(resultData.mPhotoUrl,
						holder.mImageView, option);
			} else {
				ImageLoader.getInstance().displayImage(
						resultData.mPhotoUrlThumnail, holder.mImageView, option);
			}
		}		

		return view;
	}

}
