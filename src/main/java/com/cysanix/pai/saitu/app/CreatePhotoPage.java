/*
 * Builds a screen where the user collects photos, optionally crops each one, chooses an album and
 * uploads them. The photo picker, album chooser, editor and camera all return through
 * onActivityResult, keyed by the mode request codes, and update selectedPaths and board.
 * PhotoGridAdapter and the create button read that state. On create, uploadAllPins starts one
 * PictureUpload per path, opens AlbumPage with placeholder pins and finishes. Each upload callback
 * then calls publishPin and broadcasts a result, and once every upload has reported, submitPins
 * sends the batch.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.MultiPinCreateRequest;
import com.cysanix.pai.saitu.api.PinGenerateRequest;
import com.cysanix.pai.saitu.api.PictureUpload;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.PhotoExifInfo;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.ui.ActivityManagerApplication;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.ImageFileUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state for one upload session; the fields below are shared by the grid, the
 * result handler and the upload callbacks, which can run after the activity has finished.
 */
public class CreatePhotoPage extends Activity {
	static final String LOG_TAG = CreatePhotoPage.class.getSimpleName();

	// Views
	private LinearLayout leftBackLayout;
	private TextView middleTitle;
	private FrameLayout rightBarLayout;
	private TextView rightButtonText;

	private ImageView rightButtonIcon;

	private RelativeLayout boardSelectLayout;
	private TextView boardNameText;
	private EditText descriptionEdit;
	private EditText titleEdit;
	private GridView photoGrid;
	private ToggleButton batchToggle;
	private ToggleButton originalToggle;
	private PhotoGridAdapter photoAdapter;
	/**
	 * Album the pins go into, parsed from JSON; a null board or an empty title makes the create
	 * button stop with a toast.
	 */
	BoardDetail board;

	/**
	 * Request codes for startActivityForResult: modeOne is the photo picker, modeTwo the album
	 * chooser, modeThree the image editor, modeFour the camera and modeFive a user list handled in
	 * onActivityResult.
	 */
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;
	private final int modeFive = 5;
	/**
	 * Inserts "_croped" before the last dot, so "/sdcard/a.jpg" gives "/sdcard/a_croped.jpg"; a
	 * dot only in a folder name moves the insertion there, and a path with no dot makes
	 * lastIndexOf return -1 so substring throws.
	 */
	private String getCropPath(String origPath){
		String cropPath = origPath.substring(0,origPath.lastIndexOf("."))+"_croped"+
				origPath.substring(origPath.lastIndexOf("."));
		return cropPath;
	}

	/**
	 * Serializes every non-null entry of pinList into one JSON array, reading its exif fields,
	 * name, original flag and uploaded picture id, and sends them in a single
	 * MultiPinCreateRequest.
	 */
	final void submitPins(BoardDetail boardData, boolean isOriginal) {
		JSONArray manyPinsParams = new JSONArray();
		for (int i = 0; i < pinList.size(); i++) {
			PinData pd = pinList.get(i);
			if (pd != null) {
				JSONObject json = new JSONObject();
				try {
					json.put("focal_length", pd.exifInfo.focalLength);
					// The description key is only added when the text is non-empty; all other keys
					// are always written.
					if (!TextUtils.isEmpty(pd.description)) {
						json.put("description", pd.description);
					}
					json.put("iso", pd.exifInfo.iso);
					json.put("camera", pd.exifInfo.camera);
					json.put("aperture", pd.exifInfo.aperture);
					json.put("is_original", pd.isOriginal);
					json.put("shutter", pd.exifInfo.shutter);
					json.put("name", pd.name);
					json.put("pictureurl_id", pd.pictureUrlId);

					manyPinsParams.put(json);
				} catch (JSONException e) {
					// A JSONException drops only the pin being built; the loop continues with the
					// rest.
					e.printStackTrace();
				}
			}
		}

		MultiPinCreateRequest req = new MultiPinCreateRequest();
		// The request receives the board title, the original flag and the array as one JSON
		// string.
		req.start(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(LOG_TAG, "xxonData " + data);
				int result = data.optInt("result");
				String id = data.optString("id");
				String createTime = data.optString("create_time");
				id = TimeTextUtils.nullToEmpty(id);
				createTime = TimeTextUtils.nullToEmpty(createTime);
			}

			@Override
			public void onError(Exception e) {
				Log.d(LOG_TAG, "xxonError " + e);
				Intent data = new Intent("com.edu.mimu.ACTION_CREATE_PIN_RESULT").putExtra("create_pin_result",
						2);
				PinData pinData = new PinData();
			}
		}, boardData.title, isOriginal, manyPinsParams.toString());
	}

	/**
	 * Source of the batch that submitPins sends; uploadAllPins clears it at the start of each
	 * batch.
	 */
	ArrayList<PinData> pinList = new ArrayList<>();

	
	/**
	 * Creates one pin for a picture that is already on the server, identified by pictureUrlId, and
	 * reports the outcome to this package as a broadcast: result 1 on success and 2 on error, with
	 * the pin as JSON and the local file URL.
	 */
	final void publishPin(final PinData pd, final boolean isOriginal, final String filePath) {
		PinGenerateRequest req = new PinGenerateRequest();
		req.start(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(LOG_TAG, "xxonData " + data);
				Intent fail = new Intent("com.edu.mimu.ACTION_CREATE_PIN_RESULT");
				fail.setPackage(getPackageName());
				fail.putExtra("create_pin_result", 1);

				// On success the pin gets the user and content of the activity's board field as it
				// is when the response arrives, before it is serialized.
				pd.boardUser = board.user;
				pd.boardContent = board.content;
				fail.putExtra("create_pin_data", new Gson().toJson(pd));
				fail.putExtra("create_pin_url_id", "file://" + filePath);
				// The broadcast is sent 1000 ms later through mainHandler, so it goes out on the
				// main thread and not on the callback's thread.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(fail);
					}
				}, 1000);
			}

			@Override
			public void onError(Exception e) {
				Log.d(LOG_TAG, "xxonError " + e);
				Intent fail = new Intent("com.edu.mimu.ACTION_CREATE_PIN_RESULT").putExtra(
						"create_pin_result", 2);
				fail.setPackage(getPackageName());
				fail.putExtra("create_pin_data", new Gson().toJson(pd));
				fail.putExtra("create_pin_url_id", "file://" + filePath);
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(fail);
					}
				}, 1000);
			}

		}, pd.boardTitle, String.valueOf(pd.pictureUrlId), pd.name, pd.description, isOriginal, pd.exifInfo);
	}

	/**
	 * Tally of PictureUpload callbacks in the current batch; uploadAllPins resets both and
	 * submitWhenAllReported compares their sum with the batch size.
	 */
	int failedCount = 0;
	int successCount = 0;

	/*************** flags ******************/
	private int selectedIndex = -1;
	/**
	 * Local paths of the chosen photos in grid order; duplicates and empty paths are filtered when
	 * the picker returns.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	/**
	 * Users returned under modeFive, keyed by uid; the first entry for a uid is kept.
	 */
	private Map<String, UserData> userMap = new HashMap<String, UserData>();
	private boolean fromCamera = false;
	/**
	 * File the camera app is asked to write; cleared once it has been added to selectedPaths.
	 */
	private String cameraImagePath;

	// Callback that remembers the index of the photo it belongs to
	class IndexedCallback implements RequestCallback {
		/**
		 * Fixed at construction, so each anonymous subclass in uploadAllPins can look up its own
		 * path in originPaths when its response arrives, whatever order the responses come in.
		 */
		int idx;

		public IndexedCallback(int index) {
			idx = index;
		}

		@Override
		public void onSuccess(JSONObject data) {
		}

		@Override
		public void onError(Exception e) {
		}
	}

	/**
	 * Joins BRAND, PRODUCT and DEVICE with slashes and checks for an exact match in a one-entry
	 * list; any other combination, including a case difference, returns false.
	 */
	public static boolean isHuaweiDevice() {

		ArrayList<String> infos = new ArrayList<String>();
		infos.add("Huawei/H30-T10/hwH30-T10");
		String deviceInfo = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;

		return infos.contains(deviceInfo);

	}

	// Returns 1 when the photo is rotated by 90 or 270 degrees, else 0
	private int getExifRotation(String path) {
		// An IOException leaves exif null and the result is 0; a missing orientation tag defaults
		// to 1 (normal), which also gives 0.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}
		if (exif == null) {
			return 0;
		}
		int exiforientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		return (exiforientation == 6 || exiforientation == 8) ? 1 : 0;
	}

	/**
	 * Reads the board JSON and the camera flag from the launching intent, then wires the title
	 * bar, the album chooser, the create button and the photo grid. It needs the views that
	 * onCreate looks up first. When it was launched from the camera, it starts a capture at once.
	 */
	private void initViews() {
		Intent it = getIntent();
		board = new Gson().fromJson(it.getStringExtra("in_chosed_board"), BoardDetail.class);
		fromCamera = it.getBooleanExtra("in_from_camera", false);

		if (board != null && !TextUtils.isEmpty(board.title)) {
			boardNameText.setText(board.content);

			// pinCount 1 is checked before boardType, so a board with boardType 1 and pinCount 1
			// still shows the joint icon; boardType values other than 0 and 1 fall back to public.
			if (board.pinCount == 1) {
				boardIconView.setImageResource(R.drawable.joint_album_icon);
				boardStateText.setText(R.string.joint_board);
			} else if (board.boardType == 0) {
				boardIconView.setImageResource(R.drawable.public_album_icon);
				boardStateText.setText(R.string.public_board);
			} else if (board.boardType == 1) {
				boardIconView.setImageResource(R.drawable.private_album_icon);
				boardStateText.setText(R.string.script_board);
			} else {
				boardIconView.setImageResource(R.drawable.public_album_icon);
				boardStateText.setText(R.string.public_board);
			}
		}

		leftBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		middleTitle.setText(R.string.upload_pin);
		boardSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(LOG_TAG, "chose board onClick");
				Intent it = new Intent(CreatePhotoPage.this, ChoseAlbumPage.class);
				it.putExtra("albumisrace", false);
				// The chosen album comes back in onActivityResult under modeTwo as the
				// "chosed_board" JSON.
				startActivityForResult(it, modeTwo);
			}
		});

		rightBarLayout.setVisibility(View.VISIBLE);
		rightButtonText.setText("创建");
		rightButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		rightButtonText.setTextColor(Color.WHITE);
		rightBarLayout.setClickable(true);
		rightBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(LOG_TAG, "upload ok onClick " + batchToggle.isChecked());

				// Creation needs a board with a title and a current user whose lang is non-empty;
				// otherwise a toast is shown and nothing is uploaded.
				boolean pinValid = true;
				if (board == null || TextUtils.isEmpty(board.title)) {
					pinValid = false;
				}
				if (!pinValid) {
					Toast.makeText(getApplicationContext(), "请选择图册", Toast.LENGTH_SHORT).show();
					return;
				}
				BoardListData u = SaituApplication.getInstance().getCurrentUser();

				if (TextUtils.isEmpty(u.lang)) {
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}
				uploadAllPins();
			}
		});
		photoAdapter = new PhotoGridAdapter(this);

		photoGrid.setAdapter(photoAdapter);

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell's tag is its ImageView, and that view's tag is either a photo path or
				// the "tag_add" marker set by getView.
				ImageView photo = (ImageView) view.getTag();
				String path = (String) photo.getTag();
				if (path.equals("tag_add")) {
					Intent it = new Intent(CreatePhotoPage.this, SelectPhotoPage.class);
					it.putExtra("pick_mode", 2);
					// Passes the room left: with 3 photos chosen the picker may return up to 7
					// more.
					it.putExtra("maxbyselectedcount", 10 - selectedPaths.size());
					startActivityForResult(it, modeOne);
				} else {
					// Only paths still present in selectedPaths open the editor; the editor is
					// given the crop target from getCropPath, and its result comes back under
					// modeThree.
					if (selectedPaths.contains(path)) {
						selectedIndex = position;
						Intent it = new Intent(CreatePhotoPage.this, ImageEditPage.class);
						it.putExtra("IMAGE_URI", Uri.fromFile(new File(path)));
						String pathOfCropFile = getCropPath(path);
						it.putExtra("PicPath", pathOfCropFile);
						startActivityForResult(it, modeThree);
						int indexPhoto = selectedPaths.size();
					}
				}
			}
		});
		// The capture action is chosen by the device check; if no installed activity handles it,
		// the action is switched by SDK level, secure capture from API 17, without querying again.
		if (fromCamera) {
			PackageManager packageManager = getPackageManager();
			it = new Intent();
			if(isHuaweiDevice()){
				it.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
			} else {
				it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			}
			List<ResolveInfo> info = packageManager.queryIntentActivities(it, 0);
			if (info.size() == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//4.2及以上
					it.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
				} else {
					it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}
			// The output file is named after the formatted current time and placed at the root of
			// external storage; EXTRA_OUTPUT asks the camera to write the full image there, and
			// the result arrives under modeFour.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMDDHHmmss");
			java.util.Date date = new Date();
			cameraImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ format.format(date) + ".jpg";
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
			startActivityForResult(it, modeFour);
		}
	}

	/**
	 * Starts one PictureUpload per selected path, hands AlbumPage placeholder pins right away and
	 * finishes this activity; the upload callbacks later publish each picture, broadcast failures
	 * and trigger submitPins.
	 */
	private void uploadAllPins() {
		SaituApplication app = (SaituApplication) getApplication();

		// A copy, so that indexes used by the callbacks keep pointing at the same paths even if
		// selectedPaths changes later.
		List<String> originPaths = new ArrayList<String>(selectedPaths);
		final int count = originPaths.size();
		if (count == 0) {
			Toast.makeText(this, R.string.null_upload_image, Toast.LENGTH_SHORT).show();
			return;
		}

		// Description and title are read once here and shared by every callback in the batch.
		final String description = descriptionEdit.getText().toString();
		final String title = titleEdit.getText().toString();
		// Snapshot of the chosen board with privacy forced to 0; it is what AlbumPage and
		// submitPins receive.
		final BoardDetail board2 = new BoardDetail();
		board2.title = board.title;
		board2.content = board.content;
		board2.enabled = board.enabled;
		board2.user = board.user;
		board2.pinCount = board.pinCount;
		board2.privacy = 0;
		board2.memberList.addAll(board.memberList);
		final boolean isOriginal = originalToggle.isChecked();
		Log.d(LOG_TAG, "createPins isOriginal :" + isOriginal);

		failedCount = 0;
		successCount = 0;
		// Counters and pinList are reset before the uploads start, so results from an earlier
		// batch cannot satisfy the completion check.
		pinList.clear();
		ArrayList<PinData> localPins = new ArrayList<PinData>();
		for (int i = 0; i < count; ++i) {
			PictureUpload pu = new PictureUpload();
			pu.start(new IndexedCallback(i) {

				@Override
				public void onError(Exception e) {
					Log.d(LOG_TAG, "onError " + e);
					final Intent fail = new Intent("com.edu.mimu.ACTION_CREATE_PIN_RESULT").putExtra(
							"create_pin_result", 2);
					// The failure broadcast carries the board's pinCount as boardrelation and a
					// pin that holds only the description.
					fail.putExtra("boardrelation", board2.pinCount);
					PinData pinData = new PinData();
					pinData.description = description;
					String jsonData = new Gson().toJson(pinData);
					fail.putExtra("create_pin_data", jsonData);
					fail.putExtra("create_pin_url_id", "file://"
							+ originPaths.get(idx));
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendBroadcast(fail);
						}
					}, 1000);
					// Counts the failure before checking, so the last callback to report, whether
					// it succeeded or failed, is the one that sees the full sum.
					failedCount++;
					submitWhenAllReported();
				}

				private void submitWhenAllReported() {
					// With count 3, two successes and one failure make the sum 3 and the check
					// fires; the decision is posted to the main thread, where zero successes show
					// a toast and anything else calls submitPins.
					if (successCount + failedCount >= count) {
						mainHandler.post(new Runnable() {
							public void run() {
								if (successCount <= 0) {
									Toast.makeText(CreatePhotoPage.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
								} else {
									submitPins(board2, isOriginal);
								}
							}
						});
					}
				}

				@Override
				public void onSuccess(JSONObject data) {
					Log.d(LOG_TAG, "onData " + data);
					PinData pin = new PinData();
					PhotoExifInfo exifInfo = ImageFileUtils.readExifInfo(originPaths.get(idx));
					int authReturn = -1;

					// Only a positive result builds and publishes a pin, but successCount is
					// incremented for every onSuccess call, including one with null data or a
					// result of 0 or less.
					if (data != null) {
						if (data.has("result")) {
							authReturn = data.optInt("result", -1);
						}
						if (authReturn > 0) {
							pin.photoUrl = data.optString("original_url", null);
							pin.photoUrl = TimeTextUtils.nullToEmpty(pin.photoUrl);
							pin.pictureUrlId = data.optInt("id");
							String createTime = data.optString("create_time");
							createTime = TimeTextUtils.nullToEmpty(createTime);
							pin.createTime = createTime;
							pin.description = description;
							// With title "Trip" and 3 photos, the photo at idx 1 is named
							// "Trip-2"; a single photo or an empty title uses the title as it is.
							if (count > 1 && !TextUtils.isEmpty(title)) {
								pin.name = title + "-" + String.valueOf(idx + 1);
							} else {
								pin.name = title;
							}
							pin.applyExifInfo(exifInfo);
							// Owner and title come from the activity's board field, not from the
							// board2 snapshot.
							pin.boardUser = board.user;
							pin.boardTitle = board.title;

							publishPin(pin, isOriginal, originPaths.get(idx));
						}
					}

					successCount++;
					submitWhenAllReported();
				}
			}, originPaths.get(i), getExifRotation(originPaths.get(i)), isOriginal);
			//update ui
			PinData pinData = new PinData();

			pinData.description = description;
			// Placeholder pins are built synchronously from the local file's bounds and file URL,
			// with a fixed in-progress name, so AlbumPage can show them before any upload answers.
			Rect imageRect = ImageFileUtils.readImageBounds(originPaths.get(i));
			int imageWidth = imageRect.width();
			int imageHeight = imageRect.height();
			pinData.width = imageWidth;
			pinData.height = imageHeight;
			pinData.photoUrl = "file://" + originPaths.get(i);
			pinData.name = "图片上传中...";
			localPins.add(pinData);
		}
		// AlbumPage receives the photo count, source code 2, the placeholders and board2 as JSON;
		// the open album page is closed first, and this activity finishes while the uploads
		// continue.
		Intent intent = new Intent(this, AlbumPage.class);
		intent.putExtra("userUploadImage", count);
		intent.putExtra("in_from_where", 2);

		intent.putExtra("in_pin_data", new Gson().toJson(localPins));
		intent.putExtra("in_board_data", new Gson().toJson(board2));
		ActivityManagerApplication.closeActivity("Albumage");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; each request code updates its own part of the state.
		if (requestCode == modeOne && resultCode == RESULT_OK) {
			List<String> subPaths = data.getStringArrayListExtra("path");
			if (subPaths != null && !subPaths.isEmpty()) {
				// Adds picked paths that are new and non-empty, refreshing the grid after each
				// one.
				for (String p : subPaths) {
					if (!selectedPaths.contains(p) && !TextUtils.isEmpty(p)) {
						selectedPaths.add(p);
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == modeTwo && resultCode == RESULT_OK) {
			String dataStr = data.getStringExtra("chosed_board");
			// If parsing yields null, the labels keep their old text and board stays null, so the
			// create button will refuse until an album is chosen again.
			board = new Gson().fromJson(dataStr, BoardDetail.class);
			if (board != null) {
				boardNameText.setText(board.content);

				// Same icon and label choice as in initViews: pinCount 1 first, then boardType.
				if (board.pinCount == 1) { 
					boardIconView.setImageResource(R.drawable.joint_album_icon);
					boardStateText.setText(R.string.joint_board);
				} else if (board.boardType == 0) {
					boardIconView.setImageResource(R.drawable.public_album_icon);
					boardStateText.setText(R.string.public_board);
				} else if (board.boardType == 1) {
					boardIconView.setImageResource(R.drawable.private_album_icon);
					boardStateText.setText(R.string.script_board);
				} else {
					boardIconView.setImageResource(R.drawable.public_album_icon);
					boardStateText.setText(R.string.public_board);
				}

			}
		} else if (requestCode == modeThree && resultCode == RESULT_OK) {
			// getChildAt counts only the visible children, so the first visible position is
			// subtracted. A cell that is off screen shows the new path when it is bound again.
			View editedCell = photoGrid.getChildAt(selectedIndex - photoGrid.getFirstVisiblePosition());
			ImageView pageView = editedCell != null ? (ImageView) editedCell.getTag() : null;
			String pathOfCropFile = data.getStringExtra("path");
			if (pathOfCropFile == null) {
				pathOfCropFile = "";
				selectedPaths.set(selectedIndex, "");
			}
			selectedPaths.set(selectedIndex, pathOfCropFile);
			if (pageView != null) {
				pageView.setTag(pathOfCropFile);
				pageView.setImageBitmap(BitmapUtils.decodeBitmapFromPath(pathOfCropFile));
			}
			// Cleared so that a later editor result cannot overwrite an old position.
			selectedIndex = -1;
		} else if (requestCode == modeFour && resultCode == RESULT_OK) {
			if (!TextUtils.isEmpty(cameraImagePath)) {
				// The path is cleared after being added, so a repeated result without a new
				// capture adds nothing.
				selectedPaths.add(cameraImagePath);
				photoAdapter.notifyDataSetChanged();
				cameraImagePath = null;
			}
		} else if (requestCode == modeFive && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			List<UserData> users = bundle.getParcelableArrayList("user_data_key");
			if (users != null && !users.isEmpty()) {
				for (UserData u : users) {
					// Keeps the first UserData seen for each uid and ignores later duplicates.
					if (!userMap.containsKey(u.uid)) {
						userMap.put(u.uid, u);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public PhotoGridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			Log.d(LOG_TAG, "getCount mPinList:" + selectedPaths.size() + " PHOTO_SELECT_MAX_COUNT:10");
			return selectedPaths.size() < 10 ? (selectedPaths.size() + 1)
					: (selectedPaths.size());
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The add position is always inflated fresh, so its styling is applied to a new view;
			// other positions reuse convertView when one is given.
			if (convertView == null || position == selectedPaths.size()) {
				convertView = inflater.inflate(R.layout.pin_photo_item, null);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_photo);
				convertView.setTag(imageView);
			}

			ImageView photoView = (ImageView) convertView.getTag();
			if (position == selectedPaths.size()) {
				photoView.destroyDrawingCache();
				photoView.setImageBitmap(null);
				photoView.setScaleType(ImageView.ScaleType.CENTER);
				photoView.setImageResource(android.R.color.transparent);
				photoView.setBackgroundResource(R.drawable.add_pin_icon_normal);
				photoView.setTag("tag_add");
			} else {
				// The image is loaded from the file URL by ImageLoader, and the tag keeps the bare
				// path that the click handler compares with selectedPaths.
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imagePath = "file://" + selectedPaths.get(position);
				ImageLoader.getInstance().displayImage(imagePath, photoView);
				photoView.setTag(selectedPaths.get(position));

			}
			return convertView;
		}
	}

	/**
	 * Views must be looked up here before initViews runs, because initViews sets listeners and
	 * text on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_pin_page_new);

		leftBackLayout = (LinearLayout) findViewById(R.id.left_lay);
		middleTitle = (TextView) findViewById(R.id.middle_text);
		rightBarLayout = (FrameLayout) findViewById(R.id.bar_right);
		rightBarLayout.setVisibility(View.VISIBLE);
		rightButtonText = (TextView) rightBarLayout.findViewById(R.id.right_text);
		rightButtonText.setVisibility(View.VISIBLE);
		rightButtonIcon = (ImageView) rightBarLayout.findViewById(R.id.right_img);

		boardSelectLayout = (RelativeLayout) findViewById(R.id.chose_board_container);
		boardNameText = (TextView) boardSelectLayout.findViewById(R.id.chose_board_hint);
		boardStateText = (TextView) boardSelectLayout.findViewById(R.id.tv_album_state);
		boardIconView = (ImageView) boardSelectLayout.findViewById(R.id.iv_album_img);
		descriptionEdit = (EditText) findViewById(R.id.pin_desc);
		titleEdit = (EditText) findViewById(R.id.pin_name);
		photoGrid = (GridView) findViewById(R.id.grid_pin_photo);
		batchToggle = (ToggleButton) findViewById(R.id.batch_toggle);
		originalToggle = (ToggleButton) findViewById(R.id.upload_toggle);

		initViews();

	}

	/**
	 * Assigned in onCreate and used by initViews and onActivityResult to show the album's kind.
	 */
	private TextView boardStateText = null;
	private ImageView boardIconView = null;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity, the main thread; upload callbacks post their broadcasts and the
	 * completion check through it.
	 */
	Handler mainHandler = new Handler();

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
