/*
 * Backs a list of photo items with PhotoData rows and binds each row into a reused item view whose
 * child views are cached in a Holder. Item images are sized to a fixed column width taken from
 * setPinImageMargin or setPinImageWidth. Images load through the shared ImageLoader only while
 * mScrollStatus is idle. When board data with mRelation 0 is set, a long press can open a confirm
 * dialog that sends a set-cover request. The result comes back as a toast and a CoverCallBack
 * call, both posted through mHandler. Because callBack is invoked directly on success,
 * setCoverCallBack must be called before any cover request can succeed.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.CommentPage;
import com.cysanix.pai.saitu.data.AlbumData;
import com.cysanix.pai.saitu.data.PhotoData;
import com.cysanix.pai.saitu.dialog.GeneralTipDialog;
import com.cysanix.pai.saitu.network.HttpPostAsyncCallback;
import com.cysanix.pai.saitu.network.ParserSetCover;
import com.cysanix.pai.saitu.utils.BitmapUtil;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhotoAdapter extends BaseAdapter {

    /**
     * Receives the outcome of a set-cover request; in this adapter it is only called with isOk
     * true, after the server returned a positive result.
     */
    public static interface CoverCallBack {
        public abstract void callBack(boolean isOk, String albumId, PhotoData photoData);
    }

	private CoverCallBack coverCallBack;
	private OnClickListener mOnClickListenerCallback = null;
	/**
	 * Fed by the owning list through setScrollStatus; any state other than idle makes getView bind
	 * only text, so recycled rows keep the cleared images until the list stops.
	 */
	private int mScrollStatus = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Photo options: memory and disk caching, exact scaling to the view and RGB_565, which stores
	 * two bytes per pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Avatar options show default_user_pic for an empty URI, on failure and while loading, and
     * draw the bitmap with rounded corners of radius 8.
     */
    public DisplayImageOptions mOptionsUser = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_user_pic)
            .showImageOnFail(R.drawable.default_user_pic)
            .showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(8)).build();

	private final String TAG = PhotoAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Inflated for every new row; createPinView looks up ids such as image, user_info_lay, time
	 * and score in it, so a layout given to setmSourceLayoutId needs all of them.
	 */
	private int mSourceLayoutId = R.layout.pin_list_item;
	/**
	 * Returned by reference from getDataList, so items changed through that list are exactly what
	 * getCount and getView read.
	 */
	private ArrayList<PhotoData> mListData = new ArrayList<PhotoData>();
	private int mType = 0;
	/**
	 * Column width in pixels used to derive each image height; at zero the image keeps the height
	 * the layout gives it.
	 */
	private int mPinMediaWidth = 0;
	/**
	 * Only read by addPinData, where true turns an add into a replace-by-mId.
	 */
	private boolean mJudgeRepeat = false;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that runs the
	 * constructor, so network results posted here run on that thread.
	 */
	private Handler mHandler = null;
	private boolean mbCanSetCoverAble = false;
	private boolean bUserInfoShow = false;
	/**
	 * Album being shown: its mRelation decides whether long clicks are attached, and its mBoardPic
	 * is compared with the chosen photo before a request is sent.
	 */
	private AlbumData mBoardData = null;

	public PhotoAdapter(Context context) {
		mContext = context;
		mHandler = new Handler();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCoverCallBack(CoverCallBack callBack) {
		this.coverCallBack = callBack;
	}

	public void setBoardData(AlbumData album) {
		this.mBoardData = album;
	}

	/**
	 * @param bool
	 *            whether a long click on an item offers to set it as the album cover
	 * */
	public void setCoverAble(boolean bool) {
		// Only has an effect when the board data has mRelation 0, because the long-click listener
		// is attached only then.
		mbCanSetCoverAble = bool;
		Log.e(TAG, "my own board adapter");
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {

		return mListData.get(position);
	}

    public void setUserInfoShow(boolean bShow) {
        bUserInfoShow = bShow;
    }

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<PhotoData> getDataList() {
		return mListData;
	}

	public void setOnClickListenerCallback(OnClickListener listener) {
		mOnClickListenerCallback = listener;
	}

	public void setScrollStatus(int status) {
		mScrollStatus = status;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createPinView(position, convertView, parent);
	}

	/**
	 * Child views of one inflated row; mIndex holds the position last bound into it, or -1 for a
	 * fresh row.
	 */
	public class Holder {
		public ImageView mPinMedia = null;
		public ImageView mPinVideoIcon = null;
		public TextView mPinInfo = null;
		public TextView mCreateStatus = null;
		public ImageView mUserPic = null;
		public TextView mUserName = null;
		public TextView mPinCreateTime = null;
		public LinearLayout mUserInfoLay = null;
		public TextView mScore = null;

		public int mIndex = -1;
	}

	private View createPinView(final int position, View convertView,
			ViewGroup parent) {

        final Holder holder;
		// A fresh row is inflated without a parent and its child views are found once and stored
		// in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mSourceLayoutId, null);
			holder = new Holder();

			holder.mUserInfoLay = (LinearLayout) convertView
					.findViewById(R.id.user_info_lay);
			holder.mPinMedia = (ImageView) convertView.findViewById(R.id.image);
			holder.mPinVideoIcon = (ImageView) convertView
					.findViewById(R.id.imageVideoIcon);
			holder.mPinInfo = (TextView) convertView.findViewById(R.id.name);
			holder.mCreateStatus = (TextView) convertView
					.findViewById(R.id.create_status);
			holder.mUserName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.mUserPic = (ImageView) convertView
					.findViewById(R.id.user_image);
			holder.mPinCreateTime = (TextView) convertView
					.findViewById(R.id.time);
			holder.mScore = (TextView) convertView.findViewById(R.id.score);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
            //设置return item的白图，是否替代由此判断。
            if( holder.mIndex != position ) {
                holder.mPinMedia.setImageBitmap(null);
                holder.mUserPic.setImageBitmap(null);
            }
		}
        convertView.setClickable(true);
        convertView.setLongClickable(true);

        if( bUserInfoShow ) {
            holder.mUserInfoLay.setVisibility(View.VISIBLE);
        } else {
            holder.mUserInfoLay.setVisibility(View.GONE);
        }

		// The listener is set only when non-null, so a row keeps any listener it already had when
		// none is registered.
		if (mOnClickListenerCallback != null) {
			convertView.setOnClickListener(mOnClickListenerCallback);
		}

		// Copied for the anonymous listener, which looks the item up again at press time.
		final int point = position;
		if (mBoardData != null && mBoardData.mRelation == 0) {
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returns true, consuming the press, for any non-null item, even when cover
					// setting is off and no dialog opens.
					final PhotoData pinData = mListData
							.get(point);
					boolean flag = false;
					if (pinData != null) {
						flag = true;
						if (mbCanSetCoverAble) {
							Log.e(TAG, "my own board adapter2");
							// show dialog
							popSetCoverDialog(pinData);
						}
					}
					return flag;
				}
			});
		}

		// Positions past the list end skip binding and leave the row as it was, apart from the
		// cleared images and the visibility set above.
		if (position < mListData.size()) {
			PhotoData pinData = mListData
					.get(position);
			if (pinData != null) {
				// A PhotoData without an owner shows an empty user name, as the avatar branch
				// below shows the default picture.
				if (pinData.mOwner == null) {
					holder.mUserName.setText("");
				} else if (!TextUtils.isEmpty(pinData.mOwner.mNickName)) {
					holder.mUserName.setText(pinData.mOwner.mNickName);
				} else {
					holder.mUserName.setText(pinData.mOwner.mUserName);
				}

				if (!TextUtils.isEmpty(pinData.mUpdateTime))
					holder.mPinCreateTime.setText(pinData.mUpdateTime);
				else {
					holder.mPinCreateTime.setText(pinData.mCreateTime);
				}

				holder.mScore.setText(String.valueOf(pinData.mIntegral));
				holder.mCreateStatus.setText(pinData.mName);
				if (!TextUtils.isEmpty(pinData.mName)) {
					holder.mCreateStatus.setVisibility(View.VISIBLE);
				} else {
					holder.mCreateStatus.setVisibility(View.GONE);
				}
				holder.mPinInfo.setVisibility(View.GONE);

				// Height keeps the photo's aspect at the column width, e.g. width 360 and a
				// 1080x1920 photo give 360*1920/1080 = 640. Multiplying first keeps integer
				// precision.
				if (mPinMediaWidth > 0) {
					int width = pinData.mWidth;
					int height = pinData.mHeight;
					if (width > 0 && height > 0) {
						int imageHeight = (mPinMediaWidth * height) / width;
						android.view.ViewGroup.LayoutParams param = holder.mPinMedia
								.getLayoutParams();
						param.height = imageHeight;
						holder.mPinMedia.setLayoutParams(param);
					}
				}

				// Both the photo and the avatar load only when idle; text fields above are bound
				// in every scroll state.
				if (mScrollStatus == OnScrollListener.SCROLL_STATE_IDLE) {
					if (pinData.mPhotoUrl != null) {
						// type 0 is a picture, anything else a video
						if (pinData.mPinType == 0) {
							holder.mPinVideoIcon.setVisibility(View.GONE);

                            if( TextUtils.isEmpty(pinData.mPhotoUrlThumnail) ) {
                                ImageLoader.getInstance().displayImage(pinData.mPhotoUrl,
                                        holder.mPinMedia, options);

                            } else {
                                ImageLoader.getInstance().displayImage(pinData.mPhotoUrlThumnail,
                                        holder.mPinMedia, options);

                            }
						} else {
							holder.mPinVideoIcon.setVisibility(View.VISIBLE);

                            if( TextUtils.isEmpty(pinData.mPhotoUrlThumnail) ) {
                                ImageLoader.getInstance().displayImage(
                                        BitmapUtil.getThumbPathFromUrl(pinData.mPhotoUrl),
                                        holder.mPinMedia, options);

                            } else {
                                ImageLoader.getInstance().displayImage(pinData.mPhotoUrlThumnail,
                                        holder.mPinMedia, options);

                            }
						}
					}
					// Without an owner or avatar URL the default picture is set directly, since
					// nothing is handed to the loader.
					if( pinData.mOwner != null && pinData.mOwner.mUserPic != null ) {
                        ImageLoader.getInstance().displayImage(pinData.mOwner.mUserPic,
                                holder.mUserPic, mOptionsUser);
                    } else {
                        holder.mUserPic.setImageResource(R.drawable.default_user_pic);
                    }

				}
			}
		}
        //记录标签
        holder.mIndex = position;

		return convertView;

	}

	/**
	 * Opens a confirm dialog that can't be dismissed by touching outside. Confirming a photo whose
	 * URL already equals the board picture only shows a toast; any other photo starts
	 * setPinAsCover with its album id and picture id as a string.
	 */
	private void popSetCoverDialog(final PhotoData pinData) {
		final GeneralTipDialog dialog = new GeneralTipDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDialogTitle("提示");
		dialog.setDialogTip("你确定要设置此图片为封面吗?");
		dialog.setOnPositiveListener(new OnClickListener() {

			public void onClick(View v) {

				if (mBoardData.mBoardPic.equals(pinData.mPhotoUrl)) {
					dialog.dismiss();
					Toast.makeText(mContext, R.string.set_cover_same,
							Toast.LENGTH_SHORT).show();
					return;
				}

				setPinAsCover(pinData.mAlbumId,
						String.valueOf(pinData.mPictureurlId), pinData);
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Posts albumId and coverUrlId through ParserSetCover. Errors post a failure toast. A result
	 * above zero posts a success toast and the callback. A missing result reads as -1, and a
	 * result of zero or below shows nothing.
	 */
	private void setPinAsCover(final String albumId, String coverUrlId,
			final PhotoData pinData) {
		ParserSetCover setBoardCover = new ParserSetCover();
		setBoardCover.start(new HttpPostAsyncCallback() {

			@Override
			public void onError(Exception e) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, R.string.set_cover_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onData(JSONObject obj) {
				int ret = obj.optInt("result", -1);
				if (ret > 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, R.string.set_cover_succeed,
									Toast.LENGTH_SHORT).show();
							coverCallBack.callBack(true, albumId, pinData);
						}
					});
				}
			}
		}, albumId, coverUrlId);

	}

	/**
	 * Binds a plain row with the owner's user name, or empty without an owner, the create time and
	 * the fixed like message; the two image views are looked up but not filled.
	 */
	private View createPinMessagePraiseView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mSourceLayoutId, null);
		}

		if (position < mListData.size()) {
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView userPic = (ImageView) convertView
					.findViewById(R.id.user_image);
			TextView userName = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			PhotoData pinData = mListData
					.get(position);

			userName.setText(pinData.mOwner == null ? "" : pinData.mOwner.mUserName);
			time.setText(pinData.mCreateTime);

			TextView msgInfo = (TextView) convertView
					.findViewById(R.id.msg_info);
			msgInfo.setText(mContext.getString(R.string.message_like_pin));
		}
		return convertView;
	}

	/**
	 * Same binding as the praise row, plus a visible reply view. Clicking it starts CommentPage
	 * with the item's mId as the pinId extra, read from the list at click time.
	 */
	private View createPinMessageCommentView(final int position,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mSourceLayoutId, null);
		}
		if (position < mListData.size()) {
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView userPic = (ImageView) convertView
					.findViewById(R.id.user_image);
			TextView userName = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			PhotoData pinData = mListData
					.get(position);
			userName.setText(pinData.mOwner == null ? "" : pinData.mOwner.mUserName);
			time.setText(pinData.mCreateTime);

			TextView msgInfo = (TextView) convertView
					.findViewById(R.id.msg_info);
			msgInfo.setText(mContext.getString(R.string.message_like_pin));

			TextView replyView = (TextView) convertView
					.findViewById(R.id.message_comment);
			replyView.setVisibility(View.VISIBLE);
			replyView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, CommentPage.class);
					intent.putExtra("pinId",
							mListData.get(position).mId);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public void setmSourceLayoutId(int id) {
		mSourceLayoutId = id;
	}

	public void setmType(int type) {
		mType = type;
	}

	/**
	 * Column width is half of the screen width minus the margin in pixels. For example, a 1080 px
	 * screen with a margin that dip2px turns into 60 px gives (1080 - 60) / 2 = 510. The width is
	 * stored and returned.
	 */
	public int setPinImageMargin(int margin) {
		int screenWidth = DeviceInfo.getInstance().getScreenWidth();
		int width = screenWidth - DensityUtil.dip2px(mContext, margin);
		Log.d(TAG, "screenwidth:" + screenWidth + "  margin:" + width);
		mPinMediaWidth = width / 2;
		return mPinMediaWidth;
	}

	public void setPinImageWidth(int width) {
		mPinMediaWidth = width;
	}

	/**
	 * With mJudgeRepeat the new item takes the index of the first item with the same mId, e.g. a
	 * match at 3 is removed and the new one is inserted at 3. With no match the loop ends at size,
	 * so the item is appended. Null data is ignored.
	 */
	private void addPinData(PhotoData data) {
		if (data != null) {
			int i = 0;
			if (mJudgeRepeat) {
				for (i = 0; i < mListData.size(); i++) {
					if (mListData.get(i).mId.equals(data.mId)) {
						mListData.remove(i);
						break;
					}
				}
				mListData.add(i, data);
			} else {
				mListData.add(data);
			}
		}
	}

}
