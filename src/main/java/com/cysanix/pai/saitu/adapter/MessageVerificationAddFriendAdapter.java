/*
 * Binds a list of MsgData friend-verification messages to list rows, each showing the sender's
 * rounded avatar, name and message, plus agree and refuse buttons or a status label. The host
 * registers agree, refuse and avatar click handlers through the setters. Each handler receives the
 * clicked view, whose tag holds the row position, so the item can be found in the list from
 * getDataList. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.MsgData;

import java.util.ArrayList;
import java.util.List;

public class MessageVerificationAddFriendAdapter extends BaseAdapter {

	/**
	 * The list object is never replaced, so the list returned by getDataList remains the adapter's
	 * backing data.
	 */
	private List<MsgData> mResults = new ArrayList<MsgData>();
	private mBtnRefuseListenerCallBack mBtnRefuseListenerCallBack = null;
	private mBtnAgreeListenerCallBack mBtnAgreeListenerCallBack = null;
	private View.OnClickListener mUserPicClickListener = null;

	/**
	 * Avatars use default_user_pic while loading, on failure and for empty URIs, are cached in
	 * memory and on disc, decoded as RGB_565 with no alpha, and drawn with corners rounded by 10
	 * pixels.
	 */
	DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(10)).build();


	private Context ctx;

	public MessageVerificationAddFriendAdapter(Context context) {

		ctx = context;

	}

	public void setOnClickAgreeListener(mBtnAgreeListenerCallBack calllback) {

		this.mBtnAgreeListenerCallBack = calllback;

	}

	public void setOnClickRefuseListener(mBtnRefuseListenerCallBack calllback) {

		this.mBtnRefuseListenerCallBack = calllback;

	}

	/**
	 * The listener is attached only when a row is first inflated, so it must be set before the
	 * list builds its rows.
	 */
	public void setUserPicClickListener(View.OnClickListener listener) {
		this.mUserPicClickListener = listener;
	}

	/**
	 * Returns the same list, not a copy; the cast holds because the field is only ever assigned an
	 * ArrayList.
	 */
	public ArrayList<MsgData> getDataList() {
		return (ArrayList<MsgData>) mResults;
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
		// Ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A null view means no recycled row is available, so a new one is inflated and its child
		// views are looked up once.
		if (converView == null) {

			viewHolder = new ViewHolder();

			converView = View.inflate(ctx,
					R.layout.verification_add_buddy_item, null);

			viewHolder.mIvUserImg = (ImageView) converView
					.findViewById(R.id.user_image);
			viewHolder.mTvUserName = (TextView) converView
					.findViewById(R.id.user_name);
			viewHolder.mTvUserMsg = (TextView) converView
					.findViewById(R.id.user_msg);
			viewHolder.mTvStatus = (TextView) converView
					.findViewById(R.id.status_text);
			viewHolder.mBtnAgree = (Button) converView.findViewById(R.id.agree);
			viewHolder.mBtnRefuse = (Button) converView
					.findViewById(R.id.refuse);
			if (mUserPicClickListener != null) {
				viewHolder.mIvUserImg.setOnClickListener(mUserPicClickListener);
			}
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		
		// The sender, mFromUser, is dereferenced without a check, so every item must carry one.
		MsgData msgData = mResults.get(position);
		ImageLoader.getInstance().displayImage(msgData.mFromUser.mUserPic,
				viewHolder.mIvUserImg, option);
		if (!TextUtils.isEmpty(msgData.mMsgInfo)) {
			// Quote characters are stripped from the message text. When the text is empty, the row's
			// text is cleared.
			viewHolder.mTvUserMsg.setText(msgData.mMsgInfo.replace("\"", ""));
		} else {
			viewHolder.mTvUserMsg.setText("");
		}

		// The name falls back to mUserName when the nickname is null or empty.
		if (TextUtils.isEmpty(msgData.mFromUser.mNickName)) {
			viewHolder.mTvUserName.setText(msgData.mFromUser.mUserName);

		} else {
			viewHolder.mTvUserName.setText(msgData.mFromUser.mNickName);
		}
		// Tags are rewritten on every bind because a recycled row may now show a different
		// position.
		viewHolder.mBtnAgree.setTag(Integer.valueOf(position));
		viewHolder.mBtnRefuse.setTag(Integer.valueOf(position));
		viewHolder.mIvUserImg.setTag(Integer.valueOf(position));

		// message types 1 and 4 are requests, 2 and 5 are feedback
		if (msgData.mMsgType == 1 || msgData.mMsgType == 4) {

			// feedback status: 0 = none, 1 = agreed, 2 = refused
			if (msgData.mFeedbackStatus == 0) {

				// Each branch sets the visibility of the buttons and status it shows, since a
				// recycled row may have had them hidden by an earlier item.
				viewHolder.mBtnAgree.setVisibility(View.VISIBLE);
				viewHolder.mBtnRefuse.setVisibility(View.VISIBLE);
				viewHolder.mTvStatus.setVisibility(View.GONE);
				viewHolder.mTvStatus.setText("");

			} else if (msgData.mFeedbackStatus == 1) {
				viewHolder.mBtnAgree.setVisibility(View.GONE);
				viewHolder.mBtnRefuse.setVisibility(View.GONE);
				viewHolder.mTvStatus.setVisibility(View.VISIBLE);
				viewHolder.mTvStatus.setText("已同意");

			} else if (msgData.mFeedbackStatus == 2) {
				viewHolder.mBtnAgree.setVisibility(View.GONE);
				viewHolder.mBtnRefuse.setVisibility(View.GONE);
				viewHolder.mTvStatus.setVisibility(View.VISIBLE);
				viewHolder.mTvStatus.setText("已拒绝");
			}

		} else if (msgData.mMsgType == 2 || msgData.mMsgType == 5) {
			viewHolder.mBtnAgree.setVisibility(View.GONE);
			viewHolder.mBtnRefuse.setVisibility(View.GONE);
			viewHolder.mTvStatus.setVisibility(View.GONE);
		}

		// The callback field is read at click time, so a handler set after rows are shown still
		// takes effect.
		viewHolder.mBtnAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBtnAgreeListenerCallBack.clickAgree(arg0);
			}
		});

		viewHolder.mBtnRefuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBtnRefuseListenerCallBack.clickRefuse(v);
			}
		});
		return converView;
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {

		ImageView mIvUserImg;
		TextView mTvUserName;
		TextView mTvUserMsg;
		Button mBtnAgree;
		Button mBtnRefuse;
		TextView mTvStatus;

	}

	/**
	 * Receives the tapped agree button, whose tag is the Integer row position.
	 */
	public interface mBtnAgreeListenerCallBack {

		public void clickAgree(View v);

	}

	/**
	 * Receives the tapped refuse button, whose tag is the Integer row position.
	 */
	public interface mBtnRefuseListenerCallBack {
		public void clickRefuse(View v);
	}
}
