/*
 * Lets the user pick or shoot photos for a race album, uploads each photo, and turns every
 * uploaded picture into a pin. Depending on the flow, it then submits the assembled board or
 * closes with a result. initPage binds the views and calls setupPage, which wires the save button
 * and the grid and at once opens the camera or the photo picker. handleActivityResult adds the
 * returned paths to photoPaths, which PhotoGridAdapter draws followed by an add tile. uploadPhotos
 * chains a PictureUpload and a PinGenerateRequest per photo; their callbacks share successCount,
 * failCount and canon5dCount and signal onMessage once every photo is settled.
 */
package com.cysanix.pai.saitu.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.AlbumJoinRaceRequest;
import com.cysanix.pai.saitu.api.PictureUpload;
import com.cysanix.pai.saitu.api.PinGenerateRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserPhotosRequest;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.PhotoExifInfo;
import com.cysanix.pai.saitu.data.PhotoGroup;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.ImageFileUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.DefUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传页面
 */
public class JoinRacePage extends BasePage {
    
    final String logTag = JoinRacePage.class.getSimpleName();
    
    private LinearLayout leftLayout;
    private TextView leftBackText;

    private TextView middleText;

    private FrameLayout rightBar;
    private TextView rightText;
    private ImageView rightImage;

    private RelativeLayout boardContainer;
    private TextView boardHint;

    private EditText pinNameEdit;
    private EditText pinDescEdit;
    private GridView photoGrid;
    /**
     * Sentinel tag set on the trailing tile's ImageView so the click listener can tell the add
     * tile apart from photo tiles, which are tagged with their own file path.
     */
    private final String addTag = "tag_add";
    private PhotoGridAdapter photoAdapter;
    private ToggleButton batchToggle;
    private ToggleButton uploadToggle;
    /**
     * Photos the user has already entered in this album, filled asynchronously by
     * loadMinePhotoCount; together with photoPaths.size() it is compared against limitBytes. It
     * stays 0 until that request answers, and is set to 0 on a non-positive result.
     */
    private int minePhotoCount = 0;
    
    
    /**
     * Request codes that handleActivityResult matches against to decide which child activity's
     * result it is handling.
     */
    private final int requestPick = 1;
    private final int requestBoard = 2;
    private final int requestEdit = 3;
    private final int requestCamera = 4;
    private final int requestUsers = 5;
    /**
     * Adapter position of the photo sent to ImageEditPage; the edit-result branch writes the new
     * path at this index and then resets it to -1.
     */
    private int editIndex = -1;
    
    /**
     * File the camera app is told to write to; a successful capture appends it to photoPaths and
     * then clears it so the same path is not added twice.
     */
    private String cameraPicPath;
    /**
     * Ordered selected file paths; grid tiles map to it by index, and uploadPhotos works on a copy
     * taken when save is pressed.
     */
    private List<String> photoPaths = new ArrayList<String>();
    /**
     * Keyed by uid, so a user returned more than once by the user picker is stored only once.
     */
    private Map<String, UserData> selectedUsers = new HashMap<String, UserData>();
    private boolean fromCamera = false;
    /**
     * Overwritten in setupPage by the intent extra, which may be null; setRaceResult treats null,
     * empty or this default value as the race-list route.
     */
    private String fromWhere="in_race_list_from_where";
    /**
     * Read only in refreshOnResume; when true the picker is offered 10 photos and both per-user
     * limit checks are skipped.
     */
    private boolean tinyRace;
    
    /**
     * Reset by uploadPhotos and incremented by its callbacks; when successCount + failCount +
     * canon5dCount reaches the photo count, every photo is settled.
     */
    int successCount = 0;
    int failCount = 0;
    String currentPageName = "";
    /**
     * Photos skipped because their EXIF camera model failed the contest's model check; they count
     * as settled without being uploaded.
     */
    int canon5dCount = 0;
    
    /**
     * EXIF of the photo the upload loop is on; each iteration copies it into a final local because
     * the field is overwritten before that photo's callbacks run.
     */
    PhotoExifInfo photoInfo = null;
    /**
     * Chooses, after uploads, between closing directly with message 2 (true) and submitting
     * through loadPinList (false); it also picks JOIN_RACE_FLAG or RESULT_OK in setRaceResult.
     */
    boolean isJoinRace = false;

    /**
     * Album parsed from the JSON extra; save refuses to proceed unless it exists with a non-empty
     * title.
     */
    BoardDetail chosenBoard;
    /**
     * Built fresh by uploadPhotos with a single PhotoGroup that collects one PinData per created
     * pin; loadPinList and setRaceResult both read tagList.get(0).
     */
    BoardDetail draftBoard = null;
    
    /**
     * 加载Pin列表数据
     */
    private void loadPinList(BoardDetail board) {

        // Joins the race with the draft's single photo group. A positive result sends message 2 to
        // close the page. A non-positive result is logged and sends message 1, which dismisses the
        // loading dialog.
        new AlbumJoinRaceRequest().send(new RequestCallback() {

            @Override
            public void onError(Exception error) {
                Log.d(logTag, "onError " + error);
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(JSONObject data) {
                Log.d(logTag, "getPinList onData " + data);
                // If data is null or has no "result" key, neither message is sent.
                if (data != null && data.has("result")) {
                    int resultCode = data.optInt("result");
                    if (resultCode <= 0) {
                        Log.e(logTag, "getPinList onData resultCode:" + resultCode);
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            }
        }, board.tagList.get(0));
    }

    /**
     * Joins brand, product and device with slashes and compares the result with a one-entry list;
     * setupPage uses a match to pick the secure capture action.
     */
    public static boolean isHuaweiH30() {
        List<String> models = new ArrayList<String>();
        models.add("Huawei/H30-T10/hwH30-T10");
        String buildModel = Build.BRAND + "/" + Build.PRODUCT + "/"
                + Build.DEVICE;
        return models.contains(buildModel);
    }

    /**
     * Inserts "_croped" before the last dot, e.g. "/sdcard/a.jpg" becomes "/sdcard/a_croped.jpg";
     * a path with no dot makes lastIndexOf return -1 and substring throw.
     */
    private String cropPath(String path) {
        String cropPath = path.substring(0, path.lastIndexOf("."))
                + "_croped" + path.substring(path.lastIndexOf("."));
        return cropPath;
    }
    
    /**
     * Returns 1 when the EXIF orientation is a 90 or 270 degree rotation, so width and height are
     * swapped, and 0 otherwise, including when the tag is absent (default 1, normal). The value is
     * passed to PictureUpload.
     */
    private int orientationFlag(String path){
        ExifInterface exifinterface = null;
        try {
            exifinterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exifinterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
            return 1;
        }else
            return 0;
        
    }
    /**
     * Reads the extras, wires the listeners and then immediately starts the camera or the picker,
     * so the page opens straight into photo selection; photoAdapter is set before either launch
     * because their results notify it.
     */
    private void setupPage() {
        Intent intent = getIntent();
        chosenBoard = new Gson().fromJson(intent.getStringExtra("in_chosed_board"), BoardDetail.class);
        fromCamera = intent.getBooleanExtra("in_from_camera", false);
        isJoinRace = intent.getBooleanExtra("isJoinRace", false);
        fromWhere = intent.getStringExtra("in_from_where");
        currentPageName = intent.getStringExtra("currentPageName");
        // The check is on title but the hint shows content.
        if (chosenBoard != null && !TextUtils.isEmpty(chosenBoard.title)) {
            boardHint.setText(chosenBoard.content);
        }

        leftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWindow(true);
            }
        });

        middleText.setText(R.string.race_data);

        boardContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        rightBar.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.save));
        rightText.setTextColor(Color.WHITE);
        rightBar.setClickable(true);
        rightBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(logTag, "upload ok onClick "
                        + batchToggle.isChecked());
                // Checks run in order: album chosen, user logged in, at least one photo. Only then
                // is the loading dialog shown, which message 1 or 2 later dismisses.
                if (chosenBoard == null || TextUtils.isEmpty(chosenBoard.title)) {
                    Toast.makeText(getApplicationContext(), "请选择图册", Toast.LENGTH_SHORT).show();
                    return;
                }
                String mKey=SaituApplication.getInstance().getUserData().uid;
                if (TextUtils.isEmpty(mKey)) {
                    Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (photoPaths.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请选择照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading(getString(R.string.committing_race));
                uploadPhotos();
            }
        });

        photoAdapter = new PhotoGridAdapter(this);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item view carries its ImageView as tag, and that ImageView carries
                // either a path or addTag, as set in getView.
                String picPath = (String) ((ImageView) view.getTag()).getTag();
                if (picPath.equals(addTag)) {
                        // Remaining allowance is the limit minus entered and selected photos, e.g.
                        // limit 10, 3 entered and 2 selected gives 5; a negative result is clamped
                        // to 0.
                        int limitPhotoCount = SaituApplication.getInstance().getUserData().limitBytes - (minePhotoCount + photoPaths.size()); 
                        if(limitPhotoCount < 0){
                            limitPhotoCount = 0;
                        }

                        Intent selectPhotoIntent = new Intent(JoinRacePage.this, SelectPhotoPage.class);
                        selectPhotoIntent.putExtra("pick_mode", 2);
                        if (tinyRace) {
                        	selectPhotoIntent.putExtra("maxbyselectedcount", 10);
						} else {
							selectPhotoIntent.putExtra("maxbyselectedcount",limitPhotoCount);
						}
                        startActivityForResult(selectPhotoIntent, requestPick);
                } else if (photoPaths.contains(picPath)){
                    editIndex = position;
                    Intent intent = new Intent(JoinRacePage.this, ImageEditPage.class);
                    intent.putExtra("IMAGE_URI", Uri.fromFile(new File(picPath)));
                    intent.putExtra("PicPath", cropPath(picPath));
                    startActivityForResult(intent, requestEdit);
                }
            }
        });
        if (fromCamera) {
            PackageManager pm = getPackageManager();
            final Intent cameraIntent = new Intent();
            // If nothing resolves the chosen capture action, it is replaced by API level: the
            // secure action on API 17 and above, the plain one below.
            if (isHuaweiH30()) {
                cameraIntent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
            } else {
                cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
            }

            List<ResolveInfo> infos = pm.queryIntentActivities(cameraIntent, 0);
            if (infos.size() == 0) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    cameraIntent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
                } else {
                    cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
                }
            }
            // Timestamp-named file in the external storage root; EXTRA_OUTPUT makes the camera
            // write its image there, and the requestCamera branch adds this path.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMDDHHmmss");
            Date currentTime = new Date();
            cameraPicPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + sdf.format(currentTime) + ".jpg";
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPicPath)));
            startActivityForResult(cameraIntent, requestCamera);
        }else {
            // loadMinePhotoCount is only called after the picker is started, so this first
            // allowance uses minePhotoCount at its initial 0; the camera branch never loads the
            // count.
            int limitPhotoCount = SaituApplication.getInstance().getUserData().limitBytes - (minePhotoCount + photoPaths.size()); 
            if(limitPhotoCount < 0){
                limitPhotoCount = 0;
            }

            Intent selectPhotoIntent = new Intent(JoinRacePage.this, SelectPhotoPage.class);
            selectPhotoIntent.putExtra("pick_mode", 2);

            if (tinyRace) {
               selectPhotoIntent.putExtra("maxbyselectedcount", 10);
            } else {
               selectPhotoIntent.putExtra("maxbyselectedcount",limitPhotoCount);
            }
            startActivityForResult(selectPhotoIntent, requestPick);
            loadMinePhotoCount(chosenBoard.title);
        }
    }

    /**
     * 查询我参加过该图册的照片个数
     */
    private void loadMinePhotoCount(String boardName) {
        // Fires the request and returns at once, so the trailing log does not mean the count has
        // arrived. Success sets minePhotoCount to the returned list's length, a non-positive
        // result sets it to 0, and an error leaves it unchanged.
        Log.d(logTag, "_getMineScorePhotos() start.");
        if (TextUtils.isEmpty(boardName)) {
            Log.e(logTag, "_getMineScorePhotos failed, albumid is null");
            return;
        }
        new UserPhotosRequest().send(new RequestCallback() {

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onSuccess(JSONObject data) {
                // Starting at -1 makes missing data or a missing "result" count as failure, which
                // resets the count to 0.
                int resultCode = -1;
                if (data != null && data.has("result")) {
                    resultCode = data.optInt("result");
                }
                if (resultCode <= 0) {
                    minePhotoCount = 0;
                } else {
                    if (data.has("list")) {
                        JSONArray list = data.optJSONArray("list");
                        if (list != null) {
                            minePhotoCount = list.length();
                        }
                    }
                }
            }
        }, boardName,0,50);
        Log.d(logTag, "_getScorePhotos() end.");
    }
    
    /**
     * Builds the result intent for the caller. The race-list route only sets a refresh flag;
     * otherwise the draft's pins and the whole draftBoard are passed as JSON, so draftBoard must
     * already be built by uploadPhotos.
     */
    private void setRaceResult(){
        Intent result = new Intent();
        if (TextUtils.isEmpty(fromWhere)||fromWhere.equals("in_race_list_from_where")) {
            result.setClassName(this, RacePage.class.getSimpleName());
            result.putExtra("intentracedatarefersh", true);
        }else {
            result.setClassName(this, RaceAlbumPage.class.getSimpleName());
            result.putExtra("in_from_where", 2);
            result.putExtra("in_pin_data", new Gson().toJson(draftBoard.tagList.get(0).pins));
            result.putExtra("in_board_data", new Gson().toJson(draftBoard));
        }
        if (isJoinRace) {
            setResult(DefUtil.JOIN_RACE_FLAG,result);
        } else {
            setResult(RESULT_OK, result);
        }
    }

    @Override
    protected void releaseResources() {
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestPick && resultCode == RESULT_OK) {
            BoardListData userData = SaituApplication.getInstance().getUserData();
            List<String> pathList = data.getStringArrayListExtra("path");
            if (pathList == null || pathList.isEmpty()) {
                return;
            }
            for (String path : pathList) {
                if (!photoPaths.contains(path)) {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    if (minePhotoCount + photoPaths.size() >= userData.limitBytes && !tinyRace) {
                        messageHandler.sendEmptyMessage(3);
                        break;
                    }
                    
                    photoPaths.add(path);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == requestBoard && resultCode == RESULT_OK) {
            chosenBoard = new Gson().fromJson(data.getStringExtra("chosed_board"), BoardDetail.class);
            if (chosenBoard != null) {
                boardHint.setText(chosenBoard.content);
            }
        } else if (requestCode == requestEdit && resultCode == RESULT_OK) {
            // getChildAt indexes the views currently laid out, while editIndex is an adapter
            // position, so the first visible position is subtracted to get the child index.
            View gridItem = photoGrid.getChildAt(editIndex - photoGrid.getFirstVisiblePosition());
            ImageView picture = (ImageView) gridItem.getTag();
            String newPath = data.getStringExtra("path");
            // A null edit result leaves "" at that position and as the tile's tag.
            if (newPath == null) {
                newPath = "";
                photoPaths.set(editIndex, "");
            }
            picture.setTag(newPath);
            photoPaths.set(editIndex, newPath);
            picture.setImageBitmap(BitmapUtils.decodeBitmapFromPath(newPath));

            editIndex = -1;
        } else if (requestCode == requestCamera && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(cameraPicPath)) {
                photoPaths.add(cameraPicPath);
                photoAdapter.notifyDataSetChanged();
                cameraPicPath = null;
            }
        } else if (requestCode == requestUsers && resultCode == RESULT_OK) {
            // Users are merged by uid; a uid already present keeps its first UserData.
            Bundle args = data.getExtras();
            List<UserData> userList = args.getParcelableArrayList("user_data_key");
            if (userList == null || userList.isEmpty()) {
                return;
            }
            for (UserData u : userList) {
                if (!selectedUsers.containsKey(u.uid)) {
                    selectedUsers.put(u.uid, u);
                }
            }
        }
    }

    /**
     * Callback that stores the loop index of the photo it belongs to; uploadPhotos subclasses it
     * anonymously and overrides both methods.
     */
    class IndexedResponseCallback implements RequestCallback {
        int index;

        public IndexedResponseCallback(int index) {
             this.index = index;
        }

        @Override
        public void onError(Exception error) {
        }

        @Override
        public void onSuccess(JSONObject data) {
        }
    }

    /**
     * 上传照片到服务器
     */
    private void uploadPhotos() {
        SaituApplication application = (SaituApplication) getApplication();
        draftBoard = new BoardDetail();

        // Works on a copy so that size stays fixed for the completion checks even if photoPaths
        // changes later.
        List<String> tempList =  new ArrayList(photoPaths);

        final int size = tempList.size();

        final String pinName = pinNameEdit.getText().toString();
        final String pinDesc = pinDescEdit.getText().toString();

        // draftBoard copies the album's fields and gets one group titled like the album; pins
        // added by pin callbacks go into this group.
        draftBoard.title = chosenBoard.title;
        draftBoard.content = chosenBoard.content;
        draftBoard.enabled = chosenBoard.enabled;
        draftBoard.user = chosenBoard.user;
        draftBoard.privacy = chosenBoard.privacy;
        draftBoard.memberList.addAll(chosenBoard.memberList);
        PhotoGroup group = new PhotoGroup();
        group.title = chosenBoard.title;
        draftBoard.tagList.add(group);

        boolean fan = batchToggle.isChecked();
        // The upload toggle's state is sent with both the picture upload and the pin request.
        final boolean original = uploadToggle.isChecked();

        draftBoard.tagList.get(0).pins.clear();

        // Counters restart on every save, since the completion tests assume they begin at 0.
        failCount = 0;
        successCount = 0;
        canon5dCount = 0;
        for (int i = 0; i < size; i++) {
            photoInfo = ImageFileUtils.readExifInfo(tempList.get(i));
            final PhotoExifInfo pinInfo = photoInfo;
            // For the contest whose page name contains this literal, photos whose EXIF model is
            // empty, null or lacks the required string are counted and skipped. The skip applies
            // only while canon5dCount < size, so when every photo fails, the last one reaches size
            // and the page toasts, dismisses and finishes with nothing uploaded. Example: 3
            // photos, the 1st and 3rd fail: counts 1 and 2, both skipped, and only the 2nd
            // uploads.
            if (currentPageName.contains("佳能5D摄影大赛")) {
                if ((photoInfo.model == "" || photoInfo.model == null)
                        || !photoInfo.model.contains("Canon EOS 5D")) {
                    canon5dCount ++;
                    if (canon5dCount < size) {
                        continue;
                    }
                }
                if (canon5dCount > 0 && canon5dCount == size) {
                    Toast.makeText(this, R.string.is_canon_eos_5d_fail_pictures, Toast.LENGTH_LONG).show();
                    dismissLoading();
                    JoinRacePage.this.finish();
                    return;
                }
            }
            // Uploads the file with its orientation flag. On success, the picture id is taken only
            // when result > 0 and is otherwise "", and pin creation is started in either case.
            new PictureUpload().start(new IndexedResponseCallback(i) {

                @Override
                public void onError(Exception error) {
                    Log.d(logTag, "onError " + error);
                    failCount++;
                    // Whichever callback settles the last photo decides the outcome; if that one
                    // is a failure, message 1 reports failure even when other photos succeeded.
                    if (successCount + failCount + canon5dCount >= size) {
                        messageHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onSuccess(JSONObject data) {
                    Log.d(logTag, "onData " + data);
                    String id = "";
                    if (data != null) {
                        int resultCode = -1;
                        if (data.has("result")) {
                            resultCode = data.optInt("result", -1);
                        }
                        if (resultCode > 0) {
                            String url = TimeTextUtils.nullToEmpty(data.optString("original_url", null));
                            id = TimeTextUtils.nullToEmpty(data.optString("id"));
                        }
                    }

                    // Creates a pin for the uploaded picture in the album, using the entered name
                    // and description and that photo's EXIF.
                    new PinGenerateRequest().start(new RequestCallback() {

                        @Override
                        public void onError(Exception e) {
                            Log.d(logTag, "xxonError " + e);
                            failCount ++;
                            Intent intent = new Intent("com.edu.mimu.ACTION_CREATE_PIN_RESULT");
                            intent.putExtra("create_pin_result", 2);
                            PinData pin = new PinData();
                            pin.desc = pinDesc;
                            pin.name = pinName;
                            if (successCount + failCount + canon5dCount >= size) {
                                messageHandler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject object) {
                            Log.d(logTag, "xxonData " + object);
                            // The counter is bumped in the callback, but the summary toast is
                            // built in a Runnable posted to messageHandler, so it reads the counts
                            // at the moment it runs and shows only when they add up to a complete
                            // combination. Example: 4 photos, 1 skipped by model, 0 failures, 3rd
                            // success gives 3 + 1 == 4 and selects the second branch.
                            successCount ++;
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (currentPageName.contains("佳能5D摄影大赛")) {
                                        if (successCount > 0 && successCount == size) {
                                            String successTip = String.format(getString(R.string.is_successd__pictures, successCount));
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        } else if (successCount > 0
                                                && (successCount + canon5dCount == size)
                                                && failCount == 0
                                                && canon5dCount > 0) {
                                            String successTip = String.format(getString(R.string.is_canon_eos_5d_race_successd_pictures, size, successCount, canon5dCount));
                                            Toast.makeText(JoinRacePage.this, successTip, 1).show();
                                        } else if (successCount > 0
                                                && failCount > 0
                                                && (successCount + failCount == size)) {
                                            String successTip = String.format(getString(R.string.is_fail_and_successd_pictures), size, successCount, failCount);
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        } else if (successCount > 0
                                                && (successCount + canon5dCount + failCount == size)
                                                && canon5dCount > 0
                                                && failCount > 0) {
                                            String successTip = String.format(getString(R.string.is_fail_and_successd_5d, size, successCount, failCount, canon5dCount));
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        } else if (successCount == 0
                                                && canon5dCount > 0
                                                && failCount > 0
                                                && (canon5dCount + failCount == size)) {
                                            String successTip = String.format(getString(R.string.is_fail_5d_fail, size, failCount, canon5dCount));
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        } else if (failCount > 0 && (failCount == size)) {
                                            String successTip = getResources().getString(R.string.is_fail_pictures);
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (successCount == size && canon5dCount == 0 && failCount == 0) {
                                            String successTip = String.format(getString(R.string.is_successd__pictures, successCount));
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        } else if (successCount > 0
                                                && failCount > 0
                                                && (successCount + failCount == size)) {
                                            String successTip = String.format(getString(R.string.is_fail_and_successd_pictures), size, successCount, failCount);
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        } else if (failCount == size) {
                                            String successTip = getResources().getString(R.string.is_fail_pictures);
                                            Toast.makeText(JoinRacePage.this, successTip, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                            int resultCode = object.optInt("result");
                            String pinurl_id = object.optString("id");
                            int pictureurl_id = object.optInt("pictureurl_id");
                            String create_time = TimeTextUtils.nullToEmpty(object.optString("create_time"));

                            // The pin is assembled from the response's pictureurl_id and
                            // create_time plus the entered text and the album's user; this list is
                            // what loadPinList submits and what setRaceResult serializes.
                            PinData draftPin = new PinData();
                            draftPin.desc = pinDesc;
                            draftPin.name = pinName;
                            draftPin.pictureId = pictureurl_id;
                            draftPin.createTime = create_time;
                            draftPin.user = chosenBoard.user;
                            draftBoard.tagList.get(0).pins.add(draftPin);
                            // Only after every photo is accounted for is the board sent via
                            // loadPinList outside the join-race flow. In that flow message 2 is
                            // sent, which closes the page with a result.
                            if ((successCount + failCount + canon5dCount) >= size && !isJoinRace) {
                                loadPinList(draftBoard);
                            } else if ((successCount + failCount + canon5dCount) >= size) {
                                messageHandler.sendEmptyMessage(2);
                            }
                        }
                    }, draftBoard.title, id, pinName, pinDesc, original, pinInfo);
                }
            }, tempList.get(i), orientationFlag(tempList.get(i)), original);
        }
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onMessage(Message message) {
        // Message 1 reports failure, message 2 finishes successfully, and message 3 is the limit
        // warning sent from the picker branch.
        switch (message.what) {
            case 1:
                dismissLoading();
                showToast(getString(R.string.commit_race_fail));
                break;
            case 2:
                dismissLoading();
                // setResult runs before closeWindow so that the caller receives this result when
                // the page finishes.
                setRaceResult();
                closeWindow(true);
                break;
            case 3:
                Toast.makeText(this,
                        "您的等级最多只能提交 " + SaituApplication.getInstance().getUserData().limitBytes + " 张参赛照片！",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Views are bound before setupPage runs, since setupPage sets text and listeners on them
        // and launches the child activities.
        setContentView(R.layout.join_race_page);

        leftLayout = (LinearLayout) findViewById(R.id.left_lay);
        middleText = (TextView) findViewById(R.id.middle_text);
        rightBar = (FrameLayout) findViewById(R.id.bar_right);
        rightText = (TextView) rightBar.findViewById(R.id.right_text);
        rightImage = (ImageView) rightBar.findViewById(R.id.right_img);
        leftBackText = (TextView) findViewById(R.id.left_back);

        boardContainer = (RelativeLayout) findViewById(R.id.chose_board_container);
        boardHint = (TextView) boardContainer.findViewById(R.id.chose_board_hint);
        pinNameEdit = (EditText) findViewById(R.id.pin_name);
        pinDescEdit = (EditText) findViewById(R.id.pin_desc);
        photoGrid = (GridView) findViewById(R.id.grid_pin_photo);
        batchToggle = (ToggleButton) findViewById(R.id.batch_toggle);
        uploadToggle = (ToggleButton) findViewById(R.id.upload_toggle);
        setupPage();
    }

    /**
     * Grid adapter whose positions 0..size-1 are photoPaths entries, followed by one add tile at
     * position size.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        @SuppressWarnings("unused")
		private Context context;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            BoardListData userData = SaituApplication.getInstance().getUserData();
            Log.d(logTag, "getCount mMineRacedPhotos + mPinList.size()):"
                    + (minePhotoCount + photoPaths.size())
                    + " userData.mRacePhotosLimit:" + userData.limitBytes);
            // The add tile is dropped once the limit is reached, unless tinyRace; e.g. limit 5, 2
            // entered and 3 selected gives 5 tiles and no add tile.
            if ((minePhotoCount + photoPaths.size()) >= userData.limitBytes &&  !tinyRace) {
                return photoPaths.size();
            }
            return photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; item data is read directly from photoPaths.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The add position is always inflated fresh instead of reusing convertView; every new
            // view stores its ImageView as the view's tag.
            if (convertView == null || position == photoPaths.size()) {
                convertView = inflater.inflate(R.layout.pin_photo_item, null);

                ImageView pic = (ImageView) convertView.findViewById(R.id.grid_item_photo);
                convertView.setTag(pic);
            }
            ImageView holder = (ImageView) convertView.getTag();
            if (position == photoPaths.size()) {
                // Clears any photo image and shows the add icon as background, centered, then tags
                // the tile with addTag for the click listener.
                holder.destroyDrawingCache();
                holder.setImageBitmap(null);
                holder.setScaleType(ScaleType.CENTER);
                holder.setImageResource(android.R.color.transparent);
                holder.setBackgroundResource(R.drawable.add_pin_icon_normal);
                holder.setTag(addTag);
            } else {
                holder.setScaleType(ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), holder);
                holder.setTag(photoPaths.get(position));
            }
            return convertView;
        }
    }

    protected void showLoading(String message) {
        // Shows a loading dialog with an empty title and the given message; dismissLoading closes
        // it through the same helper.
        LoadingHelper.showCancelable(this, "", message, false);
    }

    protected void dismissLoading() {
        LoadingHelper.close();
    }

    @Override
    protected void refreshOnResume() {
        Intent intent = getIntent();
        // tinyRace is set only here, from the intent's flag, and both picker launches and both
        // limit checks read it.
        tinyRace = intent.getBooleanExtra("create_tiny_race_flag", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
