/*
 * Backs a list of virtual-pin comment messages, where each row shows the commenter's name, a
 * relative time, the comment text, the board's name and rounded picture, and an unread-count
 * badge. Rows are built in createPinMessagePraiseView through a recycled Holder. Tapping a row
 * opens VirtualPinPage with a PhotoData that carries only the pin id, passed as JSON. The list can
 * be replaced with setListData, appended one item at a time, merged with setListNewData or emptied
 * with clearData. None of these methods calls notifyDataSetChanged, so the caller must do so after
 * changing the data.
 */
package com.cysanix.pai.saitu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.VirtualPinPage;
import com.cysanix.pai.saitu.data.AlbumData;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.PhotoData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageVirtualPinAdapter extends BaseAdapter {
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Used for the board picture: corners are rounded by 8, and the default user picture is shown
	 * for an empty URI or a failed load.
	 */
	public DisplayImageOptions mOptionsUser = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic).build();

	private final String TAG = MessageVirtualPinAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Layout inflated for new rows. A replacement set through setmSourceLayoutId must still
	 * contain every view id looked up when a row is inflated.
	 */
	private int mSourceLayoutId = R.layout.message_virtual_pin_item;

	private List<MsgVirtualPin> mListData = null;

	/**
	 * Starts with an empty list, so counting and single-item appends work before any list is set.
	 * The inflater is only fetched when a Context is given.
	 */
	public MessageVirtualPinAdapter(Context ct) {

		mContext = ct;

		if (mContext != null) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mListData = new ArrayList<MsgVirtualPin>();
	}

	@Override
	public int getCount() {
		// A list set to null through setListData reports zero rows.
		return mListData == null ? 0 : mListData.size();

	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return createPinMessagePraiseView(position, convertView, parent);
	}

	private View createPinMessagePraiseView(int position, View convertView,
			ViewGroup parent) {
		Holder holder = null;
		final int point = position;
		// A new row is inflated, and its child views are cached in a Holder kept as the view's
		// tag, so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(mSourceLayoutId, null);

			holder = new Holder();
			holder.mBoardPic = (ImageView) convertView
					.findViewById(R.id.image);
			holder.mBoardName = (TextView) convertView
					.findViewById(R.id.board_name);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mUserName = (TextView) convertView.findViewById(R.id.name);
			holder.mMsgInfo = (TextView) convertView.findViewById(R.id.msg_info);
			holder.mMessageNum = (RadioButton)convertView.findViewById(R.id.message_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// Clears the previous board picture on a recycled row, so it is not shown while the
			// new image loads or when the new item has no picture.
			holder.mBoardPic.setImageBitmap(null);
		}
		// The listener is replaced on every bind. It reads the list at the captured position when
		// clicked, so the list must still hold that index at tap time.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pinId = mListData.get(point).mVirPinId;
				PhotoData virtualPinData = new PhotoData();
				virtualPinData.mId = pinId;
				Intent intent = new Intent(mContext, VirtualPinPage.class);
				intent.putExtra(VirtualPinPage.class.getSimpleName(), new Gson().toJson(virtualPinData));
				mContext.startActivity(intent);
			}
		});

		Log.d(TAG, TAG+"positon:"+position);
		if (position >= mListData.size()){
			return convertView;
		}
		holder = (Holder) convertView.getTag();
		MsgVirtualPin msgData = mListData.get(position);
		if (msgData != null) {
			Log.d(TAG, new Gson().toJson(msgData));
			// The nickname is preferred and the user name is the fallback; either one gets a
			// trailing " :".
			if (!TextUtils.isEmpty(msgData.mCommentData.mCommentUser.mNickName)) {
				holder.mUserName
						.setText(msgData.mCommentData.mCommentUser.mNickName
								+ " :");
			} else {
				holder.mUserName
						.setText(msgData.mCommentData.mCommentUser.mUserName
								+ " :");
			}
			holder.mTime.setText(formatTime(msgData.mCommentData.mCreateTime));

			if (msgData.mBoardData.mBoardPic != null) {
				ImageLoader.getInstance().displayImage(
						msgData.mBoardData.mBoardPic, holder.mBoardPic,
						mOptionsUser);
			}
			holder.mMsgInfo.setText(msgData.mCommentData.mCommentInfo);
			holder.mBoardName.setText(msgData.mBoardData.mBoardName);
			
			// The badge shows only for a positive count. Otherwise it is set to GONE, so a
			// recycled row does not keep an old number.
			if(msgData.mMsgNum > 0 ){
				holder.mMessageNum.setText(String.valueOf(msgData.mMsgNum));
				holder.mMessageNum.setVisibility(View.VISIBLE);
			}else{
				holder.mMessageNum.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void setmSourceLayoutId(int mSourceLayoutId) {
		this.mSourceLayoutId = mSourceLayoutId;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show after the adapter
	 * is notified.
	 */
	public void setListData(List<MsgVirtualPin> listData) {
		mListData = listData;
	}

	public List<MsgVirtualPin> getListData() {
		return mListData;
	}

	/**
	 * Appends one non-null item. It does nothing if the list was set to null.
	 */
	public void setListData(MsgVirtualPin data) {
		if (mListData == null) {
			return;
		}
		if (data != null) {
			mListData.add(data);
		}

	}

	class Holder {
		public ImageView mBoardPic = null;
		public TextView mBoardName = null;
		public TextView mTime = null;
		public TextView mUserName = null;
		public TextView mMsgInfo = null;
		public RadioButton mMessageNum = null;
	}

	public void setListNewData(List<MsgVirtualPin> listData) {
		if (listData == null) {
			return;
		}

		// Move each downloaded item to the front, dropping existing entries with the same pin id
		MsgVirtualPin msgVirtualPin = null;
		// Walks the new list from its end and inserts each item at index 0, so the items end up at
		// the front in their original order. For example, new [A, B] on old [C] gives [A, B, C].
		for (int n = listData.size() - 1; n >= 0; n--) {
			msgVirtualPin = listData.get(n);

			// Items not marked as downloaded are skipped and never inserted.
			if (!msgVirtualPin.mDownLoad) {
				continue;
			}
			// Removes every existing entry with the same pin id. The index advances only when
			// nothing was removed, because a removal shifts the next entry into slot i.
			for (int i = 0; i < mListData.size();) {
				if (msgVirtualPin.mVirPinId.equals(mListData.get(i).mVirPinId)) {
					mListData.remove(i);
					continue;
				}
				i++;
			}
			mListData.add(0, msgVirtualPin);
		}

	}

	@SuppressLint("SimpleDateFormat")
	public String formatTime(String time) {
		String formatTime = time;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date pinDate = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(pinDate);
			final int yearPin = calendar.get(Calendar.YEAR);
			final int monthPin = calendar.get(Calendar.MONTH) + 1;
			final int dayPin = calendar.get(Calendar.DAY_OF_MONTH);

			Date nowDate = new Date();

			final long millTime = nowDate.getTime() - pinDate.getTime();

			Log.d(TAG, "timeVir:"+String.format("%d-%d-%d millTime:%d", yearPin, monthPin, dayPin, millTime));

			// A time in the future leaves the raw input string unchanged.
			if (millTime >= 0) {
				if (0 < millTime && millTime < 1000 * 60 * 60) {
					formatTime = mContext.getString(R.string.just);
				} else if (millTime > 1000 * 60 * 60 && millTime < 1000 * 60 * 60 * 24) {
					// There is no zero padding, so 9:05 becomes "9:5".
					formatTime = String.format("%d:%d", calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
				} else if (millTime > 1000 * 60 * 60 * 24 && millTime < 1000 * 60 * 60 * 48) {
					formatTime = mContext.getString(R.string.yesterDay);
				} else if (millTime > 1000 * 60 * 60 * 48 && millTime < 1000 * 60 * 60 * 72) {
					formatTime = mContext.getString(R.string.beforceYesDay);
				} else {
					formatTime = String.format("%d-%d", monthPin, dayPin);
				}
			}
		} catch (ParseException e) {
			// When parsing fails, the original string is returned as is.
			e.printStackTrace();
		}

		return formatTime;

	}

	public void clearData() {
		if (mListData == null) {
			return;
		}
		mListData.clear();
	}

	/**
	 * One message row, holding the comment (author, time and text), the board it belongs to, the
	 * pin id used for opening and de-duplicating, the downloaded flag used by setListNewData, and
	 * the count shown in the badge.
	 */
	public class MsgVirtualPin {
		public CommentData mCommentData;
		public AlbumData mBoardData;
		public String mVirPinId;
		public boolean mDownLoad = false;
		public int mMsgNum;
	}
}
