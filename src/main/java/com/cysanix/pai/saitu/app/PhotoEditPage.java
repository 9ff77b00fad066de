/*
 * Edits one photo. initPage reads the album and the photo as JSON from the launching intent, along
 * with several flags, and initView builds the screen from them, sizes the image by its original
 * aspect ratio and loads it. The save, set-cover and delete actions each show a loading dialog and
 * start a request whose callback posts a Message. onMessage switches on arg1 (1 toast, 2 text
 * edit, 5 scroll) and then on what (3 delete, 6 cover, 7 update) to close the dialog, set the page
 * result and close. pinData is the shared state: the text fields and the save handler write into
 * it, and the result intents read from it.
 */
package com.cysanix.pai.saitu.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MappedListAdapter;
import com.cysanix.pai.saitu.api.PhotoDeleteRequest;
import com.cysanix.pai.saitu.api.PhotoRotateRequest;
import com.cysanix.pai.saitu.api.PhotoUpdateRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SetAlbumCover;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.PhotoExifInfo;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.dialog.TipDialog;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.utils.BitmapUtil;
import com.cysanix.pai.saitu.utils.DefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhotoEditPage extends BasePage {

	/**
	 * 打印日志用的标识
	 */
	protected final static String TAG = PhotoEditPage.class.getSimpleName();

	private FrameLayout rightBar;
	private TextView rightText;
	private ImageView rightImage;

	/**
	 * 图片加载监听
	 */
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			loadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			loadingBar.setVisibility(View.GONE);

			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = "图片下载失败！";
			messageHandler.sendMessage(msg);
			Log.e(TAG, "ImageLoadingListener onLoadingFailed uri = "
					+ imageUri);
		}

		@Override
		public void onLoadingCancelled(String imageUri,
				View view) {
		}
	};

	/**
	 * 图册信息
	 */
	private BoardDetail boardData = null;

	private ScrollView scrollView = null;
	private ProgressBar loadingBar = null;

	/**
	 * Display width in pixels, set in initView and used as the fallback image width; it is -1
	 * until initView runs.
	 */
	private int screenWidth = -1;

	/**
	 * 图片显示选项
	 */
	public DisplayImageOptions displayOptions = null;

	protected LinearLayout leftLayout = null;
	protected TextView setCoverButton = null;
	protected TextView deleteButton = null;
	protected ImageView posterImage = null;
	protected TextView introText = null;
	protected TextView boardNameText = null;
	/**
	 * Name and description as last saved; updatePin sends these two fields, so the save handler
	 * sets them before calling it.
	 */
	protected String pinName = "";
	protected String pinIntro = "";
	protected PinData pinData = new PinData();

	private int pageNumber = 1;

	private ArrayList<HashMap<String, Object>> photoDataList = new ArrayList<HashMap<String, Object>>();
	private MappedListAdapter photoAdapter = null;

	/**
	 * 可选图册列表
	 */
	private List<BoardDetail> boardList = new ArrayList<BoardDetail>();
	/**
	 * 大家爱看界面更多图册跳转标志
	 */
	private int boardRelation = 0;
	
	/** 个人相册跳入标志*/
	private int albumPhotoFrom = 0;

	// 旋转按钮
	private TextView rotateButton = null;
	// 旋转角度
	private int rotation = 0;

	// 是否显示删除标志
	private boolean deleteFlag = false;
	// 是否是创建小赛率
	private boolean createTinyRaceFlag = false;

	/**
	 * Copies each EXIF field of pinData.exifInfo into a new PhotoExifInfo, so exifInfo must not be
	 * null, and sends it with pinData.id, pinName and pinIntro. Both callbacks post a toast
	 * message with what = 7, so onMessage sets the update result and closes the page on error as
	 * well as on success.
	 */
	private void updatePin(String boardName, int position) {
		Log.d(TAG, "_updatePin() start.");

		startLoadingDialog("修改中，请稍候...");

		PhotoExifInfo photoInfo = new PhotoExifInfo();
		photoInfo.camera = pinData.exifInfo.camera;
		photoInfo.focalLength = pinData.exifInfo.focalLength;
		photoInfo.aperture = pinData.exifInfo.aperture;
		photoInfo.iso = pinData.exifInfo.iso;
		photoInfo.shutter = pinData.exifInfo.shutter;
		photoInfo.cameraModel = pinData.exifInfo.cameraModel;
		photoInfo.flash = pinData.exifInfo.flash;
		photoInfo.shootTime = pinData.exifInfo.shootTime;
		PhotoUpdateRequest updateRequest = new PhotoUpdateRequest();
		/*
		 * 修改成功发送通知
		 */
		updateRequest.startUpdate(new RequestCallback() {

			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = "修改失败！";
				msg.what = 7;

				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Message msg = new Message();
				msg.arg1 = 1;
				// The failure text is the default and is replaced only when result > 0; a missing
				// result reads as -1. onMessage compares this exact string to tell failure from
				// success, and only success broadcasts ACTION_UPDATE_MINE_PIN.
				msg.obj = "修改失败！";

				int result = response.optInt("result", -1);
				if (result > 0) {
					msg.obj = "修改成功！";
					LocalBroadcastManager
							.getInstance(getApplicationContext()).sendBroadcast(
									new Intent("ACTION_UPDATE_MINE_PIN"));
				}
				msg.what = 7;

				messageHandler.sendMessage(msg);

			}
		}, pinData.id, pinName, pinIntro, photoInfo);

		Log.d(TAG, "_updatePin() end.");
	}

	/**
	 * Sets RESULT_OK with the delete flag and the photo's current description, id and name, then
	 * closes. It is called with true after a delete succeeds, and with false from the back key and
	 * the left bar.
	 */
	private void closePage(boolean isDelete) {
		Log.d(TAG, "_closePage() start.");

		/**
		 * 数据回传
		 */
		Intent intent = new Intent();
		intent.setClassName(PhotoEditPage.this,
				PhotoEditPage.class.getSimpleName());

		intent.putExtra("IsDelete", isDelete);
		intent.putExtra("PhotoInfo", pinData.description);
		intent.putExtra("PhotoId", pinData.photoId);
		intent.putExtra("PhotoName", pinData.name);
		this.setResult(RESULT_OK, intent);

		closeWindow(true);

		Log.d(TAG, "_closePage() end.");
	}

	/**
	 * 调整布局
	 */
	private void initView() {
		Log.d(TAG, "_initView() start.");

		// Must run after initPage has filled pinData and the flags, because the button visibility,
		// the initial texts and the image load all read them.
		setContentView(R.layout.pinedit_page);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.edu.mimu.app.height");

		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		screenWidth = display.widthPixels;

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		/**
		 * 保存
		 */
		rightBar = (FrameLayout) findViewById(R.id.bar_right);
		rightImage = (ImageView) rightBar.findViewById(R.id.right_img);
		rightText = (TextView) rightBar.findViewById(R.id.right_text);

		leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		rightBar.setVisibility(View.VISIBLE);
		rightText.setText(R.string.save);
		rightText.setTextColor(Color.WHITE);
		// Leaving by the left bar returns IsDelete false and does not save the edited text.
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closePage(false);
			}
		});

		// 返回
		TextView backLabel = (TextView) findViewById(R.id.left_back);
		TextView titleLabel = (TextView) findViewById(R.id.middle_text);
		titleLabel.setText(R.string.edit);

		/**
		 * 一键设置封面
		 */
		if ((boardRelation == 0 && albumPhotoFrom == 0)
				|| (boardRelation == 0 && createTinyRaceFlag)) {
			// Shown only when boardRelation is 0 and either albumPhotoFrom is 0 or
			// createTinyRaceFlag is set; otherwise setCoverButton stays null and has no listener.
			setCoverButton = (TextView) findViewById(R.id.btnSetCover);
			setCoverButton.setVisibility(View.VISIBLE);
			setCoverButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final TipDialog dialog = new TipDialog(
							PhotoEditPage.this);
					dialog.setTitleText("提示");
					dialog.setTipText("您确定设置此图片为图册封面吗？");

					dialog.setSubscribeListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// If the album cover location already equals this photo's URL, no
							// request is sent. The same success message that setCover posts is
							// sent instead, so the page still returns ALBUM_PAGE_SET_COVER.
							if (boardData.location.equals(pinData.photoUrl)) {
								dialog.dismiss();

								Message msg = new Message();
								msg.arg1 = 1;
								msg.obj = "设置成功！";
								msg.what = 6;
								messageHandler.sendMessage(msg);
							} else {
								setCover();
								dialog.dismiss();
							}
						}
					});

					dialog.setCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});
		}

		/**
		 * "删除"
		 */
		deleteButton = (TextView) findViewById(R.id.btnDelete);

		// A true deleteFlag from the caller hides the button; the click listener is attached
		// either way.
		if (deleteFlag) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TipDialog dialog = new TipDialog(
						PhotoEditPage.this);
				dialog.setTitleText("提示");
				dialog.setTipText("您确定要删除此图片吗？");

				dialog.setSubscribeListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						deletePin();
						dialog.dismiss();
					}
				});

				dialog.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		/**
		 * "图片"
		 */
		posterImage = (ImageView) findViewById(R.id.imgePinPoster);

		// 旋转照片
		rotateButton = (TextView) findViewById(R.id.Tv_rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!(posterImage.getDrawable() instanceof BitmapDrawable)) {
					return;
				}
				// rotation counts degrees in 90-degree steps and wraps to 0. For example, four
				// taps go 90, 180, 270, 0, so after a full turn no rotate request is sent on save.
				// The preview turns by -90 on each tap while the counter rises by 90.
				rotation = rotation + 90;
				if (rotation == 360) {
					rotation = 0;
				}
				Log.i("------------------", rotation + "");
				posterImage.buildDrawingCache();
				Bitmap bitmap = posterImage.getDrawingCache();
				// This overwrites the drawing-cache bitmap just fetched. A tap before the image
				// loader has set a BitmapDrawable returns early above.
				bitmap = ((BitmapDrawable) posterImage.getDrawable())
						.getBitmap();
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postRotate(-90);
					// createBitmap with the matrix returns a new rotated bitmap whose width and
					// height are swapped, so 400x300 becomes 300x400. The view height set earlier
					// from the original ratio is left unchanged.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
							height, matrix, true);
					posterImage.setImageBitmap(bitmap);
				}
			}
		});

		/**
		 * 加载进度条
		 */
		loadingBar = (ProgressBar) findViewById(R.id.loading);

		/**
		 * "填写描述"
		 */
		introText = (TextView) findViewById(R.id.textPinIntroduce);

		/**
		 * 图片名称
		 */
		boardNameText = (TextView) findViewById(R.id.textBoardName);

		rightBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both fields are trimmed and must not be empty. At the first empty field a toast
				// is shown and nothing is saved or sent.
				String boardName = boardNameText.getText().toString().trim();
				String intro = introText.getText().toString().trim();
				if (TextUtils.isEmpty(boardName)) {
					Toast.makeText(
							PhotoEditPage.this.getApplicationContext(),
							"请输入图片名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(intro)) {
					Toast.makeText(
							PhotoEditPage.this.getApplicationContext(),
							"请输入图片描述", Toast.LENGTH_SHORT).show();
					return;
				}
				// pinData is updated first so the result intents built in onMessage carry the new
				// text. pinName and pinIntro are set because updatePin sends those.
				pinData.description = intro;
				pinData.name = boardName;

				pinIntro = intro;
				pinName = boardName;

				// 更新图片信息
				updatePin("", 0);

				// Sent right after updatePin without waiting for its result, and both callbacks
				// ignore the outcome. rotation goes as a degree string such as "270".
				if (rotation > 0) {
					new PhotoRotateRequest().startRotate(new RequestCallback() {

						@Override
						public void onError(Exception exception) {
						}

						@Override
						public void onSuccess(JSONObject response) {
						}

					}, pinData.id, String.valueOf(rotation));
				}
			}
		});

		/**
		 * imageOption初始化
		 */
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Fills the fields from the parsed pinData so that saving without edits sends the current
		// values.
		introText.setText(pinData.description);
		boardNameText.setText(pinData.name);

		// 按原图宽高比设置图片控件高度
		int imageWidth = BitmapUtil.getImageWidthFromUrl(pinData.photoUrl); // 大图原图片宽度
		int imageHeight = BitmapUtil.getImageHeightFromUrl(pinData.photoUrl); // 大图原图片高度
		posterImage.setImageBitmap(null);
		// The height is set only when both original sizes are positive. Before layout getWidth()
		// is 0, so the width falls back to the screen width minus 11.5 dp on each side. For
		// example, 1080 px at density 3 gives 1080 - 2*35 = 1010, and a 2000x1500 image gets a
		// height of 1010*1500/2000 = 757 after integer division.
		if (imageWidth > 0 && imageHeight > 0) {
			int width = posterImage.getWidth();
			if (width == 0) {
				width = screenWidth - (dpToPx(11.5) * 2);
				Log.d(TAG, "read imageWidth by window width and pandding width = " + width);
			}
			int height = width * imageHeight / imageWidth;
			ViewGroup.LayoutParams lp = posterImage.getLayoutParams();
			lp.height = height;
			posterImage.setLayoutParams(lp);

		}

		// 加载pin图片
		if (pinData.imageSource == 0) {

			// imageSource 0 loads photoUrl as given; any other value loads the path that
			// BitmapUtils.getPathAfterHash returns for it.
			ImageLoader.getInstance().displayImage(pinData.photoUrl, posterImage,
					displayOptions, imageLoadingListener);
		} else {
			String processedUrl = BitmapUtils.getPathAfterHash(pinData.photoUrl);
			ImageLoader.getInstance().displayImage(processedUrl, posterImage,
					displayOptions, imageLoadingListener);
		}

		// 滚到最底端
		Message msg = new Message();
		// arg1 5 is the scroll-to-bottom case in onMessage, and the 50 ms delay lets it run after
		// initView has returned.
		msg.arg1 = 5;
		messageHandler.sendMessageDelayed(msg, 50);

		Log.d(TAG, "_initView() end.");
	}

	/**
	 * 设置图册封面
	 */
	private void setCover() {
		Log.d(TAG, "_setCover() start.");

		startLoadingDialog(getString(R.string.set_loading));

		SetAlbumCover imageRequest = new SetAlbumCover();

		// Sends the album id and the photo id as a string. Success posts what = 6, so onMessage
		// returns ALBUM_PAGE_SET_COVER with the photo and thumbnail URLs; failure leaves what at 0
		// and only shows a toast.
		imageRequest.start(new RequestCallback() {

			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = "设置失败！";
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = "设置失败！";

				int result = response.optInt("result", -1);
				if (result > 0) {
					msg.obj = "设置成功！";
					msg.what = 6;
				}

				messageHandler.sendMessage(msg);
			}
		}, pinData.boardId, String.valueOf(pinData.photoId));
	}

	/**
	 * 删除pin
	 */
	private void deletePin() {
		Log.d(TAG, "_deletePin() start.");

		startLoadingDialog("删除中，请稍候...");

		// When result > 0, what = 3 makes onMessage call closePage(true). An error or any other
		// result only shows a toast, and the page stays open.
		new PhotoDeleteRequest().start(new RequestCallback() {

			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = "删除失败！";
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject json) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = "删除失败！";

				int result = json.optInt("result", -1);
				if (result > 0) {
					msg.obj = "删除成功！";
					msg.what = 3;
				}

				messageHandler.sendMessage(msg);
			}
		}, pinData.id);

		Log.d(TAG, "_deletePin() end.");
	}
	/**
	 * dp 转像素
	 * @param dp 长度，单位 dp
	 * @return int 对应像素大小
	 */
	public int dpToPx(double dp){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Adds 0.5 before truncating so the value rounds to the nearest pixel; for example, 11.5
		// dp at density 3.0 gives (int)(34.5 + 0.5) = 35.
		return (int)((metrics.density * dp) + 0.5);
	}
	@Override
	protected void releaseResources() {
		Log.d(TAG, "_finish() start.");

		Log.d(TAG, "_finish() end.");
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "_onWindowResult() start.");

		Log.d(TAG, "_onWindowResult() end.");
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {

		/**
		 * 获取数据
		 */
		Intent intent = getIntent();
		// The album, the flags and pinData are all replaced from the intent extras before initView
		// runs. With no intent, initView never runs and no content view is set.
		if (intent != null) {
			String bkData = intent.getStringExtra("in_board_data");
			boardData = new Gson().fromJson(bkData, BoardDetail.class);
			createTinyRaceFlag = intent.getBooleanExtra("create_tiny_race_flag",
					false);
			boardRelation = intent.getIntExtra("boardrelation", 0);
			albumPhotoFrom=intent.getIntExtra("intentalbumphotofrom", 0);
			// 是否显示删除标志
			deleteFlag = intent.getBooleanExtra("deleteFlag", false);

			// 添加展示数据
			String photoData = intent.getStringExtra("intentkeyphotodata");
			pinData = new Gson().fromJson(photoData, new TypeToken<PinData>() {
			}.getType());
			initView();
		} else {
			Log.e(TAG, "_init() pindata is null");
		}
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		Log.d(TAG, "_onKeyDown() start.");

		switch (keyCode) {
		// Back closes the page with IsDelete false and returns true so the key counts as handled;
		// any other key returns false.
		case KeyEvent.KEYCODE_BACK: {
			closePage(false);

			flag = true;
		}
			break;

		default:
			break;
		}

		Log.d(TAG, "_onKeyDown() end");

		return flag;
	}

	/**
	 * 停止加载动画
	 */
	protected void stopLoadingDialog() {
		Log.d(TAG, "_stopLoadingDialog() start");

		LoadingHelper.close();

		Log.d(TAG, "_stopLoadingDialog() end");
	}

	@Override
	protected void onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start.");

		// Messages that arrive once the page is finishing are dropped, because request callbacks
		// can complete after the page has closed.
		if (msg != null && !isFinishing()) {
			switch (msg.arg1) {
			// Toast
			case 1: {
				// Closes the loading dialog opened by save, cover or delete before the outcome is
				// shown.
				stopLoadingDialog();
				String obj = (String) msg.obj;
				// An update failure is recognised by its exact text and shows
				// R.string.name_consistent instead. With what = 7 it then sets
				// UPDATA_PHOTO_SUCCEED with pinData as JSON and closes.
				if ("修改失败！".equals(obj)) {
					Toast.makeText(this, R.string.name_consistent,
							Toast.LENGTH_SHORT).show();

					if (msg.what == 7) {
						Intent intent = new Intent();
						intent.putExtra("updataPhoto", new Gson().toJson(pinData));
						intent.putExtra("PhotoInfo", pinData.description);
						intent.putExtra("PhotoName", pinData.name);
						setResult(DefUtil.UPDATA_PHOTO_SUCCEED, intent);
						closeWindow(true);
					}
				} else {
					Toast.makeText(this, obj, Toast.LENGTH_SHORT).show();

					// what selects the follow-up: 3 after a delete, 6 after a cover change and 7
					// after an update. Other values, such as an image load failure, only show the
					// toast.
					if (msg.what == 3) {
						closePage(true);
					} else if (msg.what == 6) {

						Log.d(TAG, "_closePage() start.");

						/**
						 * 数据回传
						 */
						Intent intent = new Intent();
						intent.setClassName(PhotoEditPage.this,
								PhotoEditPage.class.getSimpleName());

						intent.putExtra("mPhotoUrl",pinData.photoUrl);
						intent.putExtra("mPhotoUrlThumnail",pinData.thumbnailUrl);
						PhotoEditPage.this.setResult(DefUtil.ALBUM_PAGE_SET_COVER, intent);
						closeWindow(true);

						Log.d(TAG, "_closePage() end.");
					} else if (msg.what == 7) {
						Intent intent = new Intent();
						intent.putExtra("updataPhoto", new Gson().toJson(pinData));
						intent.putExtra("PhotoInfo", pinData.description);
						intent.putExtra("PhotoName", pinData.name);
						setResult(DefUtil.UPDATA_PHOTO_SUCCEED, intent);
						closeWindow(true);
					}
				}
			}
				break;

			/**
			 * 选择图片描述以及图册
			 */
			case 2: {
				// arg2 picks the field: 1 sets the description and 2 sets the name, in both
				// pinData and the matching text view; any other value changes nothing.
				int type = msg.arg2;
				String showValue = (String) msg.obj;

				// 图片描述
				if (type == 1) {
					pinData.description = showValue;
					introText.setText(showValue);
				} else if (type == 2) {
					// 图片名称
					boardNameText.setText(showValue);
					pinData.name = showValue;
				}
			}
				break;

			/**
			 * 滚到最底端
			 */
			case 5: {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
				break;

			default:
				break;
			}
		}

		Log.d(TAG, "_onMessage() end.");
	}

	/**
	 * 加载动画
	 */
	protected void startLoadingDialog(String showStr) {
		Log.d(TAG, "_startLoadingDialog() start");

		LoadingHelper.show(this, "", showStr);

		Log.d(TAG, "_startLoadingDialog() end");
	}

	@Override
	protected void refreshOnResume() {
		Log.d(TAG, "_resume() start.");

		Log.d(TAG, "_resume() end.");
	}
}
