/*
 * Feeds a scoreboard list in which items tagged "tagmine" or "tagothers" act as section headers
 * and untagged items are ranked entries. Each row is inflated from one layout holding both a
 * header area and an entry area, and getView shows one of them per item. Header text depends on
 * counts and a mode string set before display; in "expert_review" mode the header wording changes
 * and vote scores are hidden. Click listeners are attached only when a row is first inflated, so
 * they must be set before the list draws.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cysanix.pai.saitu.data.PinData;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {
	private final static String TAG = RankingAdapter.class.getSimpleName();

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<PinData> items = new ArrayList<PinData>();
	
	private View.OnClickListener ownerClickListener = null;
	private View.OnClickListener userClickListener = null;
	private View.OnClickListener picClickListener = null;
	
	/**
	 * mineCount drives the "mine" header count and limits which positions hide the owner's own
	 * avatar and name.
	 */
	private int mineCount = 0;
	private int othersCount = 0;
	private String workCount = "";
	private String mode ="";
	
	/**
	 * The two tag values that mark header rows, checked by both getView and isEnabled.
	 */
	private List<String> tags = new ArrayList<String>();
	

	/**
	 * The same placeholder serves for an empty URI, loading and failure; RGB_565 uses two bytes
	 * per pixel instead of four, and corners are rounded with radius 10.
	 */
	DisplayImageOptions pictureOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.pictures_no)
        .showImageOnLoading(R.drawable.pictures_no)
        .showImageOnFail(R.drawable.pictures_no)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
	
	/**
	 * Same settings as pictureOptions, but with the default user picture as placeholder for
	 * avatars.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_user_pic)
	.showImageOnLoading(R.drawable.default_user_pic)
	.showImageOnFail(R.drawable.default_user_pic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(10))
	.build();
	
	/**
	 * mode must not be null, because getView calls mode.equals for every row; it is assigned only
	 * here, so it is fixed for the adapter's life.
	 */
	public RankingAdapter(Context c , String mode) {
		inflater = LayoutInflater.from(c);
		context = c;
		this.mode = mode;
		
		tags.add("tagmine");
		tags.add("tagothers");
	}
	
	public ArrayList<PinData> getItems() {
		// The field itself is returned, not a copy, so callers fill or clear the adapter's data
		// through it.
		return (ArrayList<PinData>) items;
	}
	
	public void setMineCount(int count) {
		this.mineCount = count;
	}
	
	public void setOwnerClickListener(View.OnClickListener onClickLis) {
		this.ownerClickListener = onClickLis;
	}
	
	public void setWorkCount(String count) {
		this.workCount = count;
	}
	
	public void setOthersCount(int count) {
		this.othersCount = count;
	}
	
	public void setUserClickListener(View.OnClickListener onClickLis) {
		this.userClickListener = onClickLis;
	}
	
	/**
	 * For example, pos 0 and pos 1 both give item 0, and pos 5 gives item 4.
	 */
	public PinData getItemAt(int pos) {
		
		// positions are shifted back by one, never below the first item
		if((pos - 1) < 0) pos = 0;
		else pos -= 1;
		
		return items.get(pos);
	}
	
	public void setPicClickListener(View.OnClickListener onClickLis) {
		this.picClickListener = onClickLis;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parant) {
		ViewHolder holder;
				
		// Listeners are attached only on this path, so recycled rows keep whichever listeners
		// existed when they were created.
		if (convertView == null) {

			Log.d(TAG, "reuslt Tag:"+items.get(pos).tag + " position:" + pos);

			convertView = inflater.inflate(R.layout.scoreboard_item, parant,
					false);
			
			holder = new ViewHolder();

			holder.ranking = (TextView) convertView
					.findViewById(R.id.ranking);

			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			
			holder.score = (TextView) convertView
					.findViewById(R.id.score);
			
			holder.ownerPic = (ImageView) convertView
					.findViewById(R.id.imageOwnerPic);
			
			holder.groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
					

			holder.userPic = (ImageView) convertView
					.findViewById(R.id.imageUserPic);
			
			holder.pic = (ImageView) convertView
					.findViewById(R.id.imagePic);

			holder.groupLay = (LinearLayout) convertView
					.findViewById(R.id.groupLay);
			
			holder.contentLay = (LinearLayout) convertView
					.findViewById(R.id.contentLay);
			
			if(ownerClickListener != null)
				holder.ownerPic.setOnClickListener(ownerClickListener);
			
			if(userClickListener != null)
				holder.userPic.setOnClickListener(userClickListener);
			
			if(picClickListener != null)
				holder.pic.setOnClickListener(picClickListener);
			
			
			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
                       
		
		
		// Only the two known tags produce a header; any other row shows the entry area.
		if(!TextUtils.isEmpty(items.get(pos).tag) && tags.contains(items.get(pos).tag)) {
			
			if(items.get(pos).tag.equals("tagmine")) {
				
				holder.contentLay.setVisibility(View.GONE);
				holder.groupLay.setVisibility(View.VISIBLE);
				holder.ownerPic.setVisibility(View.VISIBLE);
				
				
				
				// mineCount is reduced by one and clamped at zero, e.g. 4 shows 3 and 0 stays 0.
				int mineC = mineCount > 0 ? mineCount - 1 : mineCount;
				mineC =  mineC < 0 ? 0 : mineC;
				
				if(mode.equals("expert_review")) {
					String text = "作品："+mineC+"张";
					holder.groupTitle.setText(context.getString(R.string.mine_rank_expert)+text);						
				}
				else {
					String text = "  参赛作品："+mineC+"张";
					holder.groupTitle.setText(context.getString(R.string.mine_rank)+text);
					
				}
				
				// The owner avatar is loaded from the signature field of the application's current
				// user info.
				ImageLoader.getInstance().displayImage(SaituApplication.getInstance().getUserInfo().signature, holder.ownerPic, avatarOptions);
				
			}
			else if(items.get(pos).tag.equals("tagothers")) {
				
				holder.contentLay.setVisibility(View.GONE);
				holder.groupLay.setVisibility(View.VISIBLE);
				// The owner picture is hidden explicitly because this row may be recycled from a
				// "mine" header where it was shown.
				holder.ownerPic.setVisibility(View.GONE);
				
				if(mode.equals("expert_review")) {
					holder.groupTitle.setText("  专家评审作品排名： ");							
				}
				else {
					String text = "  参赛作品："+workCount+"张  参赛人数："+othersCount+"人 ";
					holder.groupTitle.setText(context.getString(R.string.overall_rank)+text);
					
				}
				
			
			}
			
		}
		else {
			// Entry rows hide the header area, which a recycled header row would otherwise still
			// show.
			holder.contentLay.setVisibility(View.VISIBLE);
			holder.groupLay.setVisibility(View.GONE);
		
		}
		

		
		// Entry data is bound only for untagged items.
		if(TextUtils.isEmpty(items.get(pos).tag) && holder != null) {
			
			// Both images carry the row position as their tag, since the same listener instances
			// are attached to every row.
			holder.userPic.setTag(pos);
			holder.pic.setTag(pos);
			
			PinData data = items.get(pos);
			
			
			if (TextUtils.isEmpty(data.user.nickName)) {
				holder.userName.setText(data.user.nickName);
			} else {
				holder.userName.setText(data.user.nickName);
			}
			
			
			// the current user's own entries in the first section show no avatar or name
			if (!TextUtils.isEmpty(SaituApplication.getInstance().getUserInfo().uid) && SaituApplication.getInstance().getUserInfo().uid.equals(data.user.userId) &&  pos < mineCount ) {
				// Visibility is set in both branches because recycled rows may carry either state.
				holder.userPic.setVisibility(View.GONE);
				holder.userName.setVisibility(View.GONE);
			}  else {
				holder.userPic.setVisibility(View.VISIBLE);
				holder.userName.setVisibility(View.VISIBLE);
				
				
				// The thumbnail URL is preferred, with avatarUrl used when it is empty.
				if (TextUtils.isEmpty(data.user.thumbImageUrl)) {
					ImageLoader.getInstance().displayImage(
							data.user.avatarUrl,
							holder.userPic, avatarOptions);					

				} else {
					ImageLoader.getInstance().displayImage(
							data.user.thumbImageUrl,
							holder.userPic, avatarOptions);
				}
				
			}

			// The score reads as the sort value followed by the vote unit, e.g. 12 becomes "12 票".
			holder.score.setText(new StringBuilder(String.valueOf(String.valueOf(data.sortValue))).append(" 票").toString());
			holder.ranking.setText(String.valueOf(data.ranking));
			
			holder.ranking.setVisibility(View.VISIBLE);
			
			// The picture uses thumbnailUrl, falling back to middleUrl when it is empty.
			if (TextUtils.isEmpty(data.thumbnailUrl)) {
				ImageLoader.getInstance().displayImage(
						data.middleUrl,
						holder.pic, pictureOptions);
			}
			else {
				ImageLoader.getInstance().displayImage(
						data.thumbnailUrl,
						holder.pic, pictureOptions);
				
			}
			
			// Since mode never changes, every entry row of an "expert_review" adapter hides its
			// score.
			if(mode.equals("expert_review"))
				holder.score.setVisibility(View.GONE);
		}

		return convertView;
	}
	
			
	/**
	 * Caches a row's child views; every row holds both header views and entry views.
	 */
	static class ViewHolder {
		ImageView ownerPic;
		TextView userName;
		ImageView userPic;
		ImageView pic;
		TextView score;
		TextView ranking;
		LinearLayout groupLay;
		LinearLayout contentLay;
		TextView groupTitle;
	}
	
	/**
	 * Header rows are disabled so they cannot be clicked or selected; a null tag is not in the
	 * list, so such rows fall through to the default.
	 */
	public boolean isEnabled(int pos) {
		if(tags.contains(items.get(pos).tag)) {
			return false;
		}
		
		return super.isEnabled(pos);
	}
	

	
}
