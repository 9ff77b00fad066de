/*
 * Collects an album's name, description, public or private state and a set of member users, then
 * creates the album on the server and broadcasts the outcome. onCreate binds the views and reads
 * "board_type" before setupViews wires the toggles, the member grid and the save button. Saving
 * runs submitBoard, which fills a BoardDetail and passes it to createBoard, then opens AlbumPage
 * and finishes this screen without waiting for the server. createBoard either uploads the picture
 * first and creates the album with the returned URL, or creates the album at once, and each
 * outcome is broadcast one second later through the handler.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.AlbumCreateRequest;
import com.cysanix.pai.saitu.api.PictureUpload;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.util.ImageFileUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateAlbumPage extends Activity {
	public final String TAG = CreateAlbumPage.class.getSimpleName();

	private RelativeLayout topNavLayout;
	private LinearLayout leftLayout;
	private FrameLayout rightBar;

	private TextView titleText;
	private TextView rightText;
	private ImageView rightImage;
	private EditText titleInput;
	private EditText descInput;

	private GridView gridView;
	private GridAdapter adapter;

	private LinearLayout openStateLayout;
	private ImageView openIcon;
	private LinearLayout privateStateLayout;
	private ImageView privateIcon;

	private final int REQUEST_PICK_PHOTO = 3;
	private final int REQUEST_PICK_USERS = 2;

	private final int REQUEST_CROP_PHOTO = 4;
	private final int REQUEST_TAKE_PHOTO = 5;

	private final String TAG_ADD = "tag_add";

	/**
	 * Camera output path that becomes photoPath only when a REQUEST_TAKE_PHOTO result comes back
	 * with RESULT_OK.
	 */
	private String pendingPhotoPath = null;
	/**
	 * Picture to upload with the album; null or empty makes createBoard skip the upload and create
	 * the album without a picture.
	 */
	private String photoPath = null;

	/**
	 * selectedUserIds keeps the order used for grid positions, while selectedUsers maps each uid
	 * to its data and rejects duplicates; both are added to and removed from together, so each id
	 * at a grid position has an entry in the map.
	 */
	private List<String> selectedUserIds = new ArrayList<String>();
	private Map<String, UserData> selectedUsers = new HashMap<String, UserData>();

	/**
	 * 0 means public and 1 private; set from the intent and the toggles, and read both by
	 * submitBoard and by the delayed success broadcast.
	 */
	private int boardType = 0;
	/**
	 * Created on the thread that builds the activity, so the delayed broadcasts run there; queued
	 * runnables are not dropped when the activity finishes.
	 */
	private Handler handler = new Handler();

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

	/**
	 * Reduces the file's EXIF orientation to a flag for PictureUpload: 1 when the image is tagged
	 * as rotated 90 or 270 degrees, 0 for every other tag, for a missing tag, or for a file
	 * ExifInterface cannot open.
	 */
	private int getExifRotation(String path) {
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ei == null) {
			return 0;
		}

		int code = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		if ((code == ExifInterface.ORIENTATION_ROTATE_90)
				|| (code == ExifInterface.ORIENTATION_ROTATE_270)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Success is broadcast with result 1 and the board as JSON, limited to this app's package,
	 * after a 1000 ms delay; the runnable then also sends a local broadcast picked by the
	 * activity's boardType field at that moment, public for 0, private for 1 and none otherwise.
	 */
	private void noticeCreateSuccess(final BoardDetail data) {

		Log.d(TAG, "enter noticeCreateSuccess");
		((SaituApplication) getApplication()).getLoginInfo();

		final Intent broadcastIntent = new Intent("com.edu.mimu.ACTION_CREATE_BOARD_RESULT");
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra("create_board_result", 1);
		broadcastIntent.putExtra("in_board_data", new Gson().toJson(data));
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Log.d("createboardPage", "create private" + boardType);
				sendBroadcast(broadcastIntent);
				if (boardType == 0) {
					Log.d("createboardPage", "send public");
					LocalBroadcastManager
							.getInstance(getApplicationContext())
							.sendBroadcast(
									new Intent("ACTION_UPDATE_MINE_PUBLIC"));
				} else if (boardType == 1) {
					Log.d("createboardPage", "send private");
					LocalBroadcastManager
							.getInstance(getApplicationContext())
							.sendBroadcast(
									new Intent("ACTION_UPDATE_MINE_PRIVATE"));
				}
			}
		}, 1000);

	}

	/**
	 * With a picture the calls nest: the upload must report a positive result before its
	 * original_url becomes boardData.location and the album request starts, so no album request is
	 * made when the upload fails. Without a picture the album request starts directly and also
	 * copies the returned name into content. On success both paths copy the returned id into title
	 * and create_time into lastPinId before calling noticeCreateSuccess.
	 */
	private void createBoard(String picPath, final BoardDetail boardData) {

		final AlbumCreateRequest albumCreateRequest = new AlbumCreateRequest();
		Log.d(TAG, "boardName=" + boardData.content + ",boardType="
				+ boardData.enabled + ",picPath=" + photoPath);

		if (!TextUtils.isEmpty(picPath)) {
			boardData.info = ImageFileUtils.readExifInfo(picPath);
			PictureUpload pictureUpload = new PictureUpload();
			pictureUpload.start(new RequestCallback() {
				@Override
				public void onError(Exception e) {
					Log.d(TAG, "onError " + e);
					noticeCreateFailed();

				}

				@Override
				public void onSuccess(JSONObject data) {
					Log.d(TAG, "createMiBoardInternal onData " + data);
					// An upload with no data or a result of 0 or less stops here and sends a
					// failure notice.
					if (data != null && data.optInt("result") > 0) {
						String picUrl = data.optString("original_url", null);
						picUrl = TimeTextUtils.nullToEmpty(picUrl);

						boardData.location = picUrl;
						albumCreateRequest.start(new RequestCallback() {

							@Override
							public void onError(Exception e) {
								Log.d(TAG, "xxxx onError " + e);
								noticeCreateFailed();
							}

							@Override
							public void onSuccess(JSONObject data) {
								Log.d(TAG, "xxxx onData " + data);

								// As in the branch without a picture, only a positive result counts
								// as success.
								int result = data.optInt("result");
								if (result > 0) {
									boardData.title = String.valueOf(data.optInt("id"));
									boardData.lastPinId = TimeTextUtils.nullToEmpty(data.optString("create_time"));
									noticeCreateSuccess(boardData);
								} else {
									noticeCreateFailed();
								}

							}
						}, boardData);

					} else {
						noticeCreateFailed();
					}

				}

			}, picPath, getExifRotation(picPath), false);
		} else {
			albumCreateRequest.start(new RequestCallback() {

				@Override
				public void onError(Exception e) {
					Log.d(TAG, "222 onError " + e);
					noticeCreateFailed();
				}

				@Override
				public void onSuccess(JSONObject data) {
					Log.d(TAG, "222 onData " + data);

					int result = data.optInt("result");
					if (result > 0) {
						boardData.title = String.valueOf(data.optInt("id"));
						boardData.lastPinId = TimeTextUtils.nullToEmpty(data.optString("create_time"));
						boardData.content = TimeTextUtils.nullToEmpty(data.optString("name"));
						noticeCreateSuccess(boardData);
					} else {
						noticeCreateFailed();
					}
				}
			}, boardData);
		}
	}

	/**
	 * Inserts "_croped" before the last dot, so "/sdcard/a.b/pic.jpg" gives
	 * "/sdcard/a.b/pic_croped.jpg". The path must contain a dot, because lastIndexOf returns -1
	 * otherwise and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private String getCropPath(String path) {
		String prePath = path.substring(0, path.lastIndexOf("."));
		String cropPath = prePath + "_croped"
				+ path.substring(path.lastIndexOf("."));
		return cropPath;
	}

	private void setPublicState() {
		openIcon.setVisibility(View.VISIBLE);
		privateIcon.setVisibility(View.INVISIBLE);
		boardType = 0;
	}

	private void setPrivateState() {
		openIcon.setVisibility(View.INVISIBLE);
		privateIcon.setVisibility(View.VISIBLE);
		boardType = 1;
	}

	/**
	 * Builds the board from the form, with content from the title input, picUrl from the trimmed
	 * description and user fields from the login info. Opening AlbumPage does not depend on
	 * createBoard's outcome: the title and photoPath are cleared, and the screen finishes right
	 * after the call.
	 */
	private void submitBoard() {

		final BoardDetail boardDetail = new BoardDetail();
		boardDetail.content = titleInput.getText().toString();
		boardDetail.picUrl = descInput.getText().toString().trim();
		boardDetail.boardType = boardType;
		boardDetail.enabled = 0;
		boardDetail.pinCount = 0;
		SaituApplication sa = (SaituApplication) getApplication();
		BoardListData boardListData = sa.getLoginInfo();
		boardDetail.user.uid = boardListData.uid;
		boardDetail.user.avatar = boardListData.signature;
		boardDetail.user.signature = boardListData.signature;
		boardDetail.user.phone = boardListData.phone;
		boardDetail.open = 0;

		// rank ends equal to the number of selected members, for example 3 after three users are
		// picked.
		for (Map.Entry<String, UserData> entry : selectedUsers.entrySet()) {
			boardDetail.memberList.add(entry.getValue());
			boardDetail.rank++;
		}
		createBoard(photoPath, boardDetail);
		titleInput.setText(null);
		photoPath = null;
		Intent intent = new Intent(CreateAlbumPage.this, AlbumPage.class);
		intent.putExtra("in_from_where", 1);
		intent.putExtra("in_board_data",
				new Gson().toJson(boardDetail));
		startActivity(intent);
		finish();

	}

	/**
	 * Failure carries result 2 and no board data, and is sent after the same 1000 ms delay as
	 * success.
	 */
	private void noticeCreateFailed() {
		final Intent broadcastIntent = new Intent(
				"com.edu.mimu.ACTION_CREATE_BOARD_RESULT");
		broadcastIntent.putExtra("create_board_result", 2);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				sendBroadcast(broadcastIntent);
			}
		}, 1000);
	}

	/**
	 * Called from onCreate after every view is bound, since each listener here dereferences them.
	 * The initial toggle comes from the boardType read from the intent; a value other than 0 or 1
	 * leaves both icons as the layout defines them.
	 */
	protected void setupViews() {

		if (boardType == 0) {
			setPublicState();
		} else if (boardType == 1) {
			setPrivateState();
		}

		openStateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPublicState();
			}

		});

		privateStateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPrivateState();
			}

		});

		titleText.setText(R.string.create_album);
		rightBar.setVisibility(View.VISIBLE);

		rightText.setText(R.string.save);
		rightText.setVisibility(View.VISIBLE);
		rightText.setTextColor(Color.WHITE);
		rightBar.setClickable(true);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "create btn onClick");
				// Saving needs a non-empty title and a logged-in user, checked by a non-empty uid;
				// either failure shows a toast and leaves the form as it is.
				if (TextUtils.isEmpty(titleInput.getText().toString())) {
					Toast.makeText(getApplicationContext(),
							R.string.input_ablum_name, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String accessToken = SaituApplication.getInstance()
						.getLoginInfo().uid;
				if (TextUtils.isEmpty(accessToken)) {
					Toast.makeText(getApplicationContext(), "请先登录",
							Toast.LENGTH_SHORT).show();
					return;
				}
				submitBoard();
			}
		});

		adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The photo view's tag tells the tiles apart: TAG_ADD opens the member picker, and
				// any other non-empty tag is a uid whose user is removed from both collections
				// before the grid redraws.
				ItemHolder holder = (ItemHolder) view.getTag();
				String tag = (String) holder.photoView.getTag();
				if (tag.equals(TAG_ADD)) {
					Intent intent = new Intent(CreateAlbumPage.this,
							ChoseIntrantPage.class);
					startActivityForResult(intent, REQUEST_PICK_USERS);
				} else {
					if (!TextUtils.isEmpty(tag)) {
						selectedUserIds.remove(tag);
						selectedUsers.remove(tag);
						adapter.notifyDataSetChanged();
					}
				}

			}
		});

	}

	private class GridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// One tile per selected member plus the trailing add tile, so an empty selection still
			// shows a single add tile at position 0.
			return selectedUsers.size() + 1;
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
			ItemHolder holder = null;
			// The add tile always gets a freshly inflated view, while member tiles may reuse any
			// recycled view, including a former add tile; for this reason the member branch
			// clears, with setBackgroundColor(0), the background that the add branch sets.
			if (convertView == null || position == selectedUsers.size()) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.select_creater_item,
						null);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.grid_item_photo);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.grid_item_name);
				convertView.setTag(holder);
			}

			holder = (ItemHolder) convertView.getTag();
			if (position == selectedUsers.size()) {
				holder.photoView.destroyDrawingCache();
				holder.photoView.setImageBitmap(null);
				holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
				holder.photoView.setImageResource(android.R.color.transparent);
				holder.photoView
						.setBackgroundResource(R.drawable.add_pin_icon_normal);
				holder.photoView.setTag(TAG_ADD);
				holder.nameView.setText("");
			} else {
				holder.photoView.setBackgroundColor(0);
				holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Positions below the member count index selectedUserIds in insertion order, and
				// the uid then looks up the avatar and nickname in selectedUsers.
				String uid = selectedUserIds.get(position);
				ImageLoader.getInstance().displayImage(
						selectedUsers.get(uid).avatar,
						holder.photoView);
				holder.nameView.setText(selectedUsers.get(uid).nickname);
				holder.photoView.setTag(uid);
			}

			return convertView;
		}

	}

	static class ItemHolder {
		ImageView photoView;
		TextView nameView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult rquestCode=" + requestCode
				+ ", resultCode=" + resultCode);
		Log.d(TAG, "intent=" + data);

		// Only RESULT_OK results are handled; a cancelled request leaves photoPath and the members
		// unchanged.
		if ((requestCode == REQUEST_CROP_PHOTO)
				&& (resultCode == Activity.RESULT_OK)) {
			// A crop result swaps photoPath for its "_croped" sibling from getCropPath, so
			// photoPath must already hold a path with an extension.
			photoPath = getCropPath(photoPath);
		} else if ((requestCode == REQUEST_PICK_PHOTO)
				&& (resultCode == Activity.RESULT_OK)) { // 选取照片
			String path = data.getStringExtra("path");
			if (path != null) {
				photoPath = path;
			}
		} else if ((requestCode == REQUEST_PICK_USERS)
				&& (resultCode == Activity.RESULT_OK)) { // 选取人后
			Bundle bundle = data.getExtras();
			List<UserData> resultUsers = bundle
					.getParcelableArrayList("user_data_key");
			Log.d(TAG, "paths len=" + resultUsers.size());
			if (resultUsers != null) {
				if (!resultUsers.isEmpty()) {
					// Users already present by uid are skipped, so picking the same person twice
					// adds only one tile; the grid is refreshed after each new user.
					for (UserData user : resultUsers) {
						if (!selectedUsers.containsKey(user.uid)) {
							selectedUsers.put(user.uid, user);
							selectedUserIds.add(user.uid);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if ((requestCode == REQUEST_TAKE_PHOTO)
				&& (resultCode == Activity.RESULT_OK)) { // 照相后

			// An empty pending path keeps the previous photoPath, and the pending value is cleared
			// so that it is used only once.
			if (!TextUtils.isEmpty(pendingPhotoPath)) {
				photoPath = pendingPhotoPath;
				pendingPhotoPath = null;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_create_board_page);
		// Read before setupViews so the matching toggle is shown; a missing extra means public.
		boardType = getIntent().getIntExtra("board_type", 0);
		topNavLayout = (RelativeLayout) findViewById(R.id.top_nav);
		leftLayout = (LinearLayout) topNavLayout.findViewById(R.id.left_lay);
		titleText = (TextView) topNavLayout.findViewById(R.id.middle_text);
		rightBar = (FrameLayout) topNavLayout.findViewById(R.id.bar_right);
		rightText = (TextView) rightBar.findViewById(R.id.right_text);
		rightImage = (ImageView) rightBar.findViewById(R.id.right_img);

		titleInput = (EditText) findViewById(R.id.input_title);
		descInput =  (EditText) findViewById(R.id.input_desc);
		gridView = (GridView) findViewById(R.id.creater_grid);

		openStateLayout = (LinearLayout) findViewById(R.id.open_state);
		openIcon = (ImageView) findViewById(R.id.open_icon);
		privateStateLayout = (LinearLayout) findViewById(R.id.private_state);
		privateIcon = (ImageView) findViewById(R.id.private_icon);

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

}
