/*
 * Runs a form page where the user types a title and description, may pick a cover photo, and
 * submits a new race through CreateAlbum. The cover path is set by handleActivityResult after the
 * photo picker returns, and submitRace later reads it. submitRace builds a BoardDetail from the
 * inputs and the logged-in user's info, then uploadRace either creates the race directly or first
 * uploads the cover with PictureUpload. Network callbacks never touch views; they send message
 * code 1 or 2 through the inherited messageHandler, and onMessage acts on those codes. initPage
 * must run first, because it is what sets the layout and binds the views.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.CreateAlbum;
import com.cysanix.pai.saitu.api.PictureUpload;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;

import java.io.IOException;

import org.json.JSONObject;

public class CreateTinyRace extends BasePage {
	private EditText titleInput, descInput;
	/**
	 * An empty value means no cover was chosen, so uploadRace skips the picture upload; only
	 * handleActivityResult sets it.
	 */
	private String coverPath = "";
	/**
	 * Copied into data.boardType; nothing in this class changes it from 0.
	 */
	private int raceType = 0;
	private ImageView coverImage;
	private TextView coverHint;
	/**
	 * Progress overlay: initViews hides it, submitRace shows it, and only message code 2 hides it
	 * again.
	 */
	private FrameLayout tinyRaceLayout = null;
	private int sortOrder = 1;

	// Without a cover the race is created directly, otherwise the cover is uploaded first
	private void uploadRace(String coverpath, final BoardDetail data) {
		// One instance is shared, so the nested upload callback can reuse it for the creation
		// step.
		final CreateAlbum createAlbum = new CreateAlbum();

		if (TextUtils.isEmpty(coverpath)) {

			createAlbum.start(new RequestCallback() {
				@Override
				public void onSuccess(org.json.JSONObject resultObj) {
					// Only a positive "result" counts as success; zero or a missing key leave the
					// progress overlay showing and the page open.
					if (resultObj.optInt("result") > 0) {
						// Code 1 makes onMessage show the success toast, send a broadcast and
						// close the page.
						Message msg = new Message();
						msg.what = 1;
						messageHandler.sendMessage(msg);
					}

				}

				@Override
				public void onError(Exception e) {
					// Code 2 makes onMessage hide the overlay and show a retry toast, so the user
					// can submit again.
					Message msg = new Message();
					msg.what = 2;
					messageHandler.sendMessage(msg);
				}
			}, data);

		} else {
			PictureUpload pictureUpload = new PictureUpload();
			// The EXIF check runs before the upload starts, and its 0 or 1 result is passed as the
			// rotate argument of PictureUpload.start.
			int rotate = isPhotoRotated(coverpath);
			pictureUpload.start(new RequestCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// The upload's returned "id" replaces the 0 that submitRace put in maxMembers;
					// optInt gives 0 if the key is absent. Creation starts only inside this
					// success branch, so the two requests always run in order.
					data.maxMembers = json.optInt("id");
					createAlbum.start(new RequestCallback() {
						@Override
						public void onSuccess(org.json.JSONObject resultObj) {
							if (resultObj.optInt("result") > 0) {
								Message msg = new Message();
								msg.what = 1;
								messageHandler.sendMessage(msg);
							}

						}

						@Override
						public void onError(Exception e) {
							Message msg = new Message();
							msg.what = 2;
							messageHandler.sendMessage(msg);
						}
					}, data);
				}
				@Override
				public void onError(Exception e) {
					
					// When the cover upload fails, code 2 is reported and createAlbum is never
					// started.
					Message msg = new Message();
					msg.what = 2;
					messageHandler.sendMessage(msg);
				}
			}, coverpath, rotate, false);
		}
	}
	
	// Returns 1 when the photo is stored turned by 90 or 270 degrees, else 0
	private int isPhotoRotated(String path) {
		ExifInterface exif = null;
		int rotated = 0;
		try {
			// An unreadable path throws here; the exception is logged, exif stays null and the
			// method returns 0.
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif == null) {
			return rotated;
		}
		// A missing tag defaults to 1, the normal orientation, which matches no case and gives 0.
		// A photo tagged ORIENTATION_ROTATE_180 also gives 0, because only 90 and 270 set the
		// flag.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotated = 1;
			break;
		}
		return rotated;
	}

	private void initViews() {
		titleInput = (EditText) findViewById(R.id.input_title);
		descInput = (EditText) findViewById(R.id.input_desc);
		coverHint = (TextView) findViewById(R.id.tv_add_cover);
		tinyRaceLayout = (FrameLayout) findViewById(R.id.Fl_tiny_race);
		tinyRaceLayout.setVisibility(View.GONE);
		
		coverImage = (ImageView) findViewById(R.id.Iv_cover);
		coverImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CreateTinyRace.this, SelectPhotoPage.class);
				i.putExtra("tiny_race", true);
				// Request code 3 must match the check in handleActivityResult, or the chosen cover
				// is never picked up.
				startActivityForResult(i, 3);

			}
		});

		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.left_lay);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateTinyRace.this.finish();
			}
		});

		TextView titleBtn = (TextView) findViewById(R.id.middle_text);
		titleBtn.setText(getString(R.string.create_tiny_race));

		TextView submitBth = (TextView) findViewById(R.id.right_text);
		submitBth.setText("创建");
		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.Rl_right);
		rightLayout.setVisibility(View.VISIBLE);
		
		submitBth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is trimmed only for this check, so a title of spaces alone is
				// rejected, but submitRace stores the title untrimmed.
				if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
					Toast.makeText(CreateTinyRace.this, R.string.input_tiny_race_name, Toast.LENGTH_SHORT).show();
				} else {
					submitRace();
				}

			}
		});
	}

	private void submitRace() {
		// Shown before the network calls start; hidden again only when a request fails.
		tinyRaceLayout.setVisibility(View.VISIBLE);
		BoardDetail data = new BoardDetail();
		// The title goes in untrimmed, while the description is trimmed before it is stored in
		// picUrl.
		data.content = titleInput.getText().toString();
		data.picUrl = descInput.getText().toString().trim();
		data.boardType = raceType;
		data.enabled = 0;
		data.maxMembers = 0;
		BoardListData bean = ((SaituApplication) getApplication()).getUserInfo();

		// Fields from the application's user info are copied into data.user under the names shown.
		data.user.replies = bean.uid;
		data.user.name = bean.avatarUrl;
		data.user.cover = bean.signature;
		data.user.tag = bean.phone;
		data.privacy = 2;

		uploadRace(coverPath, data);

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// The returned Intent is not read; the cover is always expected at temp.jpg in the
			// external storage root, and the path is set whether or not decoding succeeds.
			coverPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
			Bitmap bm = BitmapFactory.decodeFile(coverPath);
			coverImage.setImageBitmap(bm);
			coverHint.setText("点击更换封面：");

		}
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.createtinyrace);
		initViews();

	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onMessage(Message msg) {
		// what == 1 is sent after a successful creation and what == 2 after a failed request;
		// other codes are ignored.
		switch (msg.what) {
		case 1:
			Toast.makeText(this, R.string.create_tiny_race_success, Toast.LENGTH_SHORT).show();
			// The "tiny_race_num" broadcast carries no extras; it only signals listeners that a
			// race was created.
			sendBroadcast(new Intent("tiny_race_num"));
			finish();
			break;
		case 2:
			tinyRaceLayout.setVisibility(View.GONE);
			Toast.makeText(this, "创建失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void refreshOnResume() {
	}

}
