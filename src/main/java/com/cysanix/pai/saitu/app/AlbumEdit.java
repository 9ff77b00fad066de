/*
 * An Android screen for editing one album: it changes the name, the description, the cover picture
 * and the access type, and it can delete the album. The album arrives as JSON in the launching
 * intent. Every edit is written into that one in-memory object, and the whole object is then sent
 * back through BoardUpdateParser. To change the cover, the user picks or takes a photo, which sets
 * coverPath; confirming uploads the file and then updates the album with the returned URL. Network
 * callbacks show toasts, send refresh broadcasts and close the screen only through handler.post.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.AlbumDeleteRequest;
import com.cysanix.pai.saitu.api.BoardUpdateParser;
import com.cysanix.pai.saitu.api.PictureUpload;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.dialog.TipDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AlbumEdit extends Activity {
	public final String tag = AlbumEdit.class.getSimpleName();
	private LinearLayout leftLayout;
	private TextView middleText;
	private FrameLayout rightBar;
	private ImageView rightImage;
	private TextView rightText;
	private EditText nameEdit, descEdit;
	private TextView coverText;
	private TextView accessText;
	private ToggleButton accessToggle;
	private TextView deleteText;
	/**
	 * Parsed from the "in_board_data" extra. onCreate closes the screen while this is still null,
	 * so every later method may dereference it.
	 */
	private BoardDetail board = null;
	/**
	 * Created when the activity is built, so it posts to the main thread's looper and the
	 * Runnables below may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Local file picked or captured for the new cover. While it is null or empty, the cover dialog
	 * shows the current board.location instead.
	 */
	private String coverPath = null;
	private Dialog coverDialog;

	private ImageView coverImage;

	/**
	 * Second stage of a cover change. board.location is set before the request so the sent board
	 * carries the new URL, and it stays set locally even if the request fails. Unlike saveBoard,
	 * this does not close the screen on success.
	 */
	private void updateCover(final String original){
		board.location = original;
		new BoardUpdateParser().request(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				Log.d(tag, "onError " + e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "更新失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(tag, "onData " + data);
				int result = -1;
				try {
					if (data != null) {
						// A missing or non-integer "result" leaves -1, and only a positive value
						// counts as success; for example {"result":0} ends in the failure toast.
						result = data.has("result") ? data.optInt(
								"result", result) : result;
						if (result > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Type 2 refreshes the public list and any other type
									// refreshes the private one.
									if(board.boardType==2){
										LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("ACTION_UPDATE_MINE_PUBLIC"));
									}else{
										LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("ACTION_UPDATE_MINE_PRIVATE"));
									}
									Toast.makeText(getApplicationContext(), "更新成功",
											Toast.LENGTH_SHORT).show();
								}
							});
							// Skips the shared failure toast below, which is reached on null data,
							// a non-positive result or an exception.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "更新失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		},board);
	}
	
	/**
	 * Read from the "delMemberInputAlbumedit" extra in onCreate, defaulting to false. It decides
	 * whether an album that has members may still be switched to type 1.
	 */
	private boolean delMemberInput = false;
	
	private void setupViews() {
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		middleText.setText(R.string.edit);
		rightBar.setVisibility(View.VISIBLE);
		rightText.setText(R.string.save);
		rightText.setTextColor(0xffffffff);
		rightBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed first, so a value made only of spaces counts as empty
				// and the save is refused with a toast.
				String name = nameEdit.getText().toString().trim();
				String desc = descEdit.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					Toast.makeText(getApplicationContext(), "请输入图册名称",
							Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(desc)){
					Toast.makeText(getApplicationContext(), "请输入图册描述",
							Toast.LENGTH_SHORT).show();
				}else{
					// The description is kept in picUrl and the name in content; setupViews reads
					// the same two fields back into the inputs.
					board.picUrl = desc;
					board.content = name;
					saveBoard();
				}
			}
		});
		
		nameEdit.setText(board.content);
		nameEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		descEdit.setText(board.picUrl);
		descEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		coverText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCoverDialog();
			}
		});
		deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteConfirm();
			}
		});
		
		// Type 0 shows as checked and type 1 as unchecked. Any other type, such as 2, leaves the
		// toggle in its layout default.
		if(board.boardType==0){
			accessToggle.setChecked(true);
		}else if(board.boardType==1){
			accessToggle.setChecked(false);
		}
		// the listener is attached after the initial state has been set
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Every change by the user saves the board at once, with no press of the save
				// button needed.
				accessToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							board.boardType = 0;
							saveBoard();
						}else{
							// With members present, unchecking is accepted only when
							// delMemberInput is true and exactly one member remains. For size 1
							// with the flag, size-1 is 0, so the type becomes 1 and is saved; for
							// size 2 it shows the toast. A refused change leaves boardType as it
							// was while the toggle stays unchecked.
							if( board.memberList.size() >= 1){
								if(delMemberInput){
					        		if(board.memberList.size()-1 >= 1){
					        			Toast.makeText(AlbumEdit.this, R.string.del_member, Toast.LENGTH_SHORT).show();
					        		}else {
						        		board.boardType = 1;
										saveBoard();
					        		}
					        	}else {
					        		Toast.makeText(AlbumEdit.this, R.string.del_member, Toast.LENGTH_SHORT).show();
					        	}
							}else{
								board.boardType = 1;
								saveBoard();
							}
						}
					}
				});
			}
		}, 100);
	}
	
	/**
	 * The confirm button starts the delete and closes the dialog at once, without waiting for the
	 * server's answer.
	 */
	private void showDeleteConfirm(){
		final TipDialog dialog = new TipDialog(this);
		dialog.setTitleText("提示");
		dialog.setTipText("你确定要删除此图册吗?");
		dialog.setSubscribeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteBoard();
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

	// devices that get the secure image capture action
	public  static boolean isHuaweiH30(){
		ArrayList<String > h30 = new ArrayList<String>();
		h30.add("Huawei/H30-T10/hwH30-T10");
		String fullModel = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;
		if(h30.contains(fullModel)){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Output file handed to the camera. onActivityResult moves it into coverPath and clears it
	 * when the capture returns RESULT_OK.
	 */
	private String capturePath;

	/**
	 * The dialog is built again on each call, and requestFeature comes before setContentView as
	 * Android requires. coverImage is reassigned here, and onActivityResult later draws the chosen
	 * picture into it.
	 */
	private void showCoverDialog() {
		coverDialog = new Dialog(this);
		coverDialog.setCanceledOnTouchOutside(true);
		coverDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		coverDialog.setContentView(R.layout.board_cover_edit);
		coverDialog.show();
		coverImage = (ImageView) coverDialog.findViewById(R.id.cover);
		if(TextUtils.isEmpty(coverPath)){
			ImageLoader.getInstance().displayImage(board.location, coverImage);
		}else{
			ImageLoader.getInstance().displayImage("file://" + coverPath, coverImage);
		}
		
		Button camera = (Button) coverDialog.findViewById(R.id.camera);
		Button album = (Button) coverDialog.findViewById(R.id.album);
		Button cancel = (Button) coverDialog.findViewById(R.id.cancel);
		Button subscribe = (Button) coverDialog.findViewById(R.id.subscribe);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager pm = getPackageManager();
				Intent intent = new Intent();
				if(isHuaweiH30()){
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
				} else {
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				}
				// If no activity handles the chosen action, the action is replaced: the secure
				// capture on API 17 and above, otherwise the plain capture. The intent is launched
				// either way.
				List<ResolveInfo> ric = pm.queryIntentActivities(intent,0);
				if (ric.size() == 0) {
					if (Build.VERSION.SDK_INT >= 17) {
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
					}else {
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}
				// The file name comes from the current time and the file is placed at the root of
				// external storage.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMDDHHmmss");
				Date date=new Date();
				  
				capturePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/"+sdf.format(date)+".jpg";
				File file = new File(capturePath);
				Uri fileUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				// Request code 2 marks a camera capture in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AlbumEdit.this, SelectPhotoPage.class);
				it.putExtra("pick_mode", 1);
				// Request code 1 marks a pick from SelectPhotoPage in onActivityResult.
				startActivityForResult(it, 1);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coverDialog.dismiss();
			}
		});
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload reads coverPath as it stands now, and the dialog closes without
				// waiting for the result.
				uploadCoverImage();
				coverDialog.dismiss();
			}
		});
		Window window = coverDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Sends the whole board. On a positive result it refreshes both the public and private lists
	 * whatever the type, returns the board as JSON under "albumdata" with RESULT_OK, and closes.
	 * On failure the screen stays open and keeps the edited values in memory.
	 */
	private void saveBoard() {
		new BoardUpdateParser().request(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				Log.d(tag, "onError " + e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "更新失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(tag, "onData " + data);
				int result = -1;
				if (data != null) {
					result = data.has("result") ? data.optInt("result",
							result) : result;
					if(result > 0){
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Both broadcasts go out because the type may have just changed,
								// so either list may hold the album.
								LocalBroadcastManager.getInstance(getApplicationContext())
								.sendBroadcast(new Intent("ACTION_UPDATE_MINE_PUBLIC"));
								LocalBroadcastManager.getInstance(getApplicationContext())
								.sendBroadcast(new Intent("ACTION_UPDATE_MINE_PRIVATE"));
								Toast.makeText(getApplicationContext(), "更新成功",
										Toast.LENGTH_SHORT).show();
								Intent data=new Intent();
								data.setClassName(AlbumEdit.this,AlbumEdit.class.getSimpleName());
								data.putExtra("albumdata", new Gson().toJson(board));

								setResult(RESULT_OK,data);
								finish();
							}
						});
					}else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "更新失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else{
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "更新失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		},board);
	}

	/**
	 * First stage of a cover change: coverPath is uploaded with PictureUpload. Only a positive
	 * result with a non-empty "original_url" goes on to updateCover; any other outcome shows the
	 * upload failure toast.
	 */
	private void uploadCoverImage(){
		new PictureUpload().start(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				Log.d(tag, "onError " + e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(tag, "onData " + data);
				int result = -1;
				if (data != null) {
					result = data.has("result") ? data.optInt("result",
							result) : result;
					if (result > 0) {
						String original = data.optString("original_url", null);
						if (!TextUtils.isEmpty(original)) {
							// The response's "id" is stored in maxMembers before updateCover sends
							// the board, so it goes out in the same request.
							board.maxMembers = data.optInt("id");
							updateCover(original);
							return;
						}
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, coverPath, 0,false);
	}

	/**
	 * The album is identified to the server by board.title.
	 */
	private void deleteBoard() {
		new AlbumDeleteRequest().request(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				Log.d(tag, "onError " + e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(tag, "onData " + data);
				int result = -1;
				try {
					if (data != null) {
						result = data.has("result") ? data.optInt(
								"result", result) : result;
						if (result > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if(board.boardType==2){
										LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("ACTION_UPDATE_MINE_PUBLIC"));
									}else{
										LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("ACTION_UPDATE_MINE_PRIVATE"));
									}
									Toast.makeText(getApplicationContext(), "删除成功",
											Toast.LENGTH_SHORT).show();

									// Removes the chat groups whose key is board.title read as an
									// integer.
									ChatDataManager.getInstance().deleteGroupsByType(Integer.parseInt(board.title));

									Intent data = new Intent();
									data.setClassName(AlbumEdit.this,AlbumEdit.class.getSimpleName());
									// Tells the caller the album is gone through the "isdelete"
									// flag instead of returning album data.
									data.putExtra("isdelete",true);

									setResult(RESULT_OK,data);
									finish();
								}
							});
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		},board.title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns a list under "path" and only its first entry is used. The new file is
		// shown in the dialog but is uploaded only when the user confirms.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = data.getStringArrayListExtra("path").get(0);
			if(path!=null){
				coverPath = path;
				ImageLoader.getInstance().displayImage("file://"+path, coverImage);
			}
		}else if(requestCode == 2 && resultCode == RESULT_OK){
			// The camera returns no path itself, so the path saved before launch is used, then
			// cleared so a later result cannot reuse it.
			if(!TextUtils.isEmpty(capturePath)){
				coverPath = capturePath;
				capturePath = null;
				ImageLoader.getInstance().displayImage("file://"+coverPath, coverImage);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default false, so without the extra an album that has members cannot be made type 1.
		delMemberInput = getIntent().getBooleanExtra("delMemberInputAlbumedit", false);
		String json = getIntent().getStringExtra("in_board_data");
		if(!TextUtils.isEmpty(json)){
			board = new Gson().fromJson(json, BoardDetail.class);
		}
		// Closes before setContentView when the extra is missing or empty, so no view is built for
		// a missing album.
		if(board==null){
			finish();
			return;
		}
		setContentView(R.layout.board_edit);
		leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		middleText = (TextView) findViewById(R.id.middle_text);
		rightBar = (FrameLayout) findViewById(R.id.bar_right);
		rightImage = (ImageView) rightBar.findViewById(R.id.right_img);
		rightText = (TextView) rightBar.findViewById(R.id.right_text);
		nameEdit = (EditText) findViewById(R.id.board_name);
		descEdit = (EditText) findViewById(R.id.board_desc);
		coverText = (TextView) findViewById(R.id.board_cover);
		accessText = (TextView) findViewById(R.id.board_access);
		accessToggle = (ToggleButton) findViewById(R.id.toggle);
		deleteText = (TextView) findViewById(R.id.delete_board);
		// Runs last because it reads board and every view looked up above.
		setupViews();
	}
}
