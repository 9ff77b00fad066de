/*
 * Drives the screen for one photo album: a header with the creator's avatar, description and
 * member avatars, above a pull-to-refresh multi-column list of the album's photos. Photo pages of
 * 20 are requested with AlbumInfoRequest, and the callback hands the response to the main-thread
 * handler as a Message. The handler runs fillBoard, which copies the JSON into the shared board
 * object, and then refreshes the adapter, the empty state and the header. Follow, apply and quit
 * actions go through AlbumFollowRequest and AlbumQuitRequest and write a relation code back into
 * board.pinCount. Child-activity results arrive in onActivityResult, and upload results arrive
 * through receivers registered on resume and removed on pause.
 */
package com.cysanix.pai.saitu.app;

import static com.cysanix.pai.saitu.util.TimeTextUtils.nullToEmpty;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.PinListAdapter;
import com.cysanix.pai.saitu.api.AlbumFollowRequest;
import com.cysanix.pai.saitu.api.AlbumInfoRequest;
import com.cysanix.pai.saitu.api.AlbumQuitRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.MemberData;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.database.IMGroup;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.ui.BoardHeaderView;
import com.cysanix.pai.saitu.ui.ActivityManagerApplication;
import com.cysanix.pai.saitu.ui.ShareCallbacks;
import com.cysanix.pai.saitu.ui.ShareLayout;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.DeviceInfo;
import com.cysanix.pai.saitu.util.ShareUtils;
import com.cysanix.pai.saitu.utils.DefUtil;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.waterfall.PLA_AbsListView;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CoverSetListener so PinListAdapter can report a new cover through onCoverSet, and
 * OnRefreshListener so the list's pull-down and pull-up gestures call onRefresh and onLoadMore.
 */
public class AlbumPage extends Activity implements PinListAdapter.CoverSetListener, MultiColumnPullToRefreshListView.OnRefreshListener {

    private final String TAG = AlbumPage.class.getSimpleName();

    /**
     * Launch mode read from the "in_from_where" extra and compared against 0, typeNormal,
     * typeRace, fromCreate and fromPin; it decides whether a page request is made at launch, which
     * upload receiver is registered, and whether the back controls are locked.
     */
    private int fromWhere = 0;
    /**
     * The one album model every method reads and writes. After onCreate it is not null, because a
     * failed or missing JSON parse is replaced by a new BoardDetail. setupAdapter swaps its
     * comments list for the adapter's own list, so adding to or removing from board.comments
     * changes what the photo list shows.
     */
    private BoardDetail board;

    protected RelativeLayout topNav;
    protected LinearLayout leftButton;
    protected TextView titleText;
    protected FrameLayout rightBar;
    protected ImageView rightImage;
    private TextView rightText = null;

    private LinearLayout boardDescStub; // 描述信息的布局
    private TextView boardDescText;
    private TextView activityDetailText;
    private ImageView creatorIcon;
    private LinearLayout memberContainer;
    private LinearLayout moreMember;

    private ProgressBar loadProgress;
    private LinearLayout loadContent;
    protected MultiColumnPullToRefreshListView listView;
    LinearLayout headerLayout = null;

    private BoardHeaderView actionMenu = null;// 头部编辑当前划屏的操作浮层.
    private ShareLayout moreMenu = null;

    protected PinListAdapter adapter;

    private final int typeNormal = 1;
    private final int typeRace = 2;
    public final int fromCreate = 3;
    public final int fromPin = 4;
    /**
     * Zero-based page number sent with each photo request; onLoadMore raises it before the request
     * and the failure branch of the handler lowers it again.
     */
    private int pageIndex = 0;
    /**
     * One MemberData per successful fillBoard is appended and nothing here removes entries, so
     * each saveRecordsToDb pass writes every earlier entry again along with the new one.
     */
    private List<MemberData> groupItems = new ArrayList<MemberData>();
    private AlbumInfoRequest pinListLoader;
    private final int loadNone = 0;
    private final int loadRefresh = 1;
    private final int loadMore = 2;
    /**
     * Tells the handler whether a response replaces the photo list (loadRefresh or loadNone) or is
     * appended to it (loadMore); stopRefreshing resets it to loadNone once the list animation is
     * stopped.
     */
    private int loadDataType = loadNone;

    /**
     * Copied from board.remark at launch and parsed by calcRaceCountdown.
     */
    private String raceDeadline = null;
    /**
     * Relation code captured from board.pinCount at launch, replaced by the "boardrelation" extra
     * of each pin-upload broadcast, and passed to PreviewPage.
     */
    private int boardRelation;
    private String shareText = "";
    private String inputFrom = "";
    /**
     * Set from a REMOVED_USERS result and forwarded to AlbumEdit only while true.
     */
    private boolean memberDeleted;

    /**
     * Non-null only while the more-actions popup is open; each dismissal path sets it back to
     * null, which lets the nav button's click toggle between opening and closing it.
     */
    private PopupWindow actionPopup;
    // 添加划屏组空视图
    private EmptyViewHolder emptyView = null;

    private PreviewPage previewPage = new PreviewPage();
    private CreateBoardReceiver boardReceiver = null;
    private CreatePinReceiver pinReceiver = null;
    /**
     * uploadCount comes from the "userUploadImage" extra on a race launch; CreatePinReceiver
     * counts each success and failure, and when the two sum to uploadCount both counters reset and
     * the list reloads. With uploadCount 3, two successes and one failure complete the batch on
     * the third broadcast.
     */
    private int uploadCount = 0;
    private int uploadSucceeded = 0;
    private int uploadFailed = 0;
    /**
     * While true the back key and the left nav button do nothing; the handler clears it for
     * non-race pages after a load, and CreatePinReceiver clears it when an upload batch completes.
     */
    private boolean selectionMode = false;
    /**
     * Passed to AlbumMemberPage as "isFirstEnter"; it is set back to 1 on refresh and after a
     * photo edit, and otherwise takes the value a member page returns (2 when that extra is
     * absent).
     */
    private int firstEnter = 1;
    /**
     * Copied from board.privacy at launch and forwarded to PreviewPage as "intentalbumphotofrom".
     */
    private int photoFrom = 0;// 城市行走,北海道,比赛都通用的,判定是图片来源
    private Dialog signupDialog = null;
    private ImageView signupResultImage;
    private TextView signupTipText;

    /**
     * Avatar options: the default user picture is shown while loading, for an empty URI and on
     * failure; images are cached in memory and on disk, scaled exactly, and drawn with corners
     * rounded by 10.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_pic)
            .showImageForEmptyUri(R.drawable.default_user_pic).showImageOnFail(R.drawable.default_user_pic)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new RoundedBitmapDisplayer(10)).build();

    /**
     * Pins handed in as JSON under "in_pin_data" on a race launch; they are appended to
     * board.comments so they appear before any server page arrives.
     */
    private ArrayList<PinData> pinList = new ArrayList<PinData>();
    private Map<String, ActivityProperty> propertyMap = new HashMap<String, ActivityProperty>();
    private List<ActivityProperty> propertyList = new ArrayList<ActivityProperty>();

    /**
     * Created with no Looper while the activity is constructed, so it is bound to the main thread,
     * and the request callbacks reach the views only through it. what 1 carries a successful
     * JSONObject in obj; what 2 signals a failed or rejected request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // 获取图册数据成功
                loadContent.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                JSONObject json = (JSONObject) msg.obj;
                Log.d(TAG, "GET_DATA_SUCC loadDataType:" + loadDataType);

                // loadNone is handled like a refresh, so a response with no load type recorded
                // replaces the list instead of appending to it.
                if (loadRefresh == loadDataType || loadNone == loadDataType) {
                    fillBoard(json, false);
                } else if (loadMore == loadDataType) {
                    fillBoard(json, true);
                }
                stopRefreshing();
                // Empty state 1 puts the no-image text into the list's empty header view; state 3
                // hides the loading and reload views and shows the bottom menu.
                if (board.comments.size() <= 0) {
                    showEmptyState(1);
                }else{
                	showEmptyState(3);
                }

                // Relation code 1 is what updateUserRelation sets when the current user is in the
                // member list; only then does the adapter show owner actions.
                if (board.pinCount == 1) {
                    adapter.setShowOwnerActions(true);
                } else {
                    adapter.setShowOwnerActions(false);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Pull-up loading stays on only when every page so far came back full. On page
                // index 1 with 40 photos, 40 >= 40 enables it; with 35 photos it is turned off.
                // The factor 20 has to match the pageSize that loadPhotos is given.
                if (board.comments.size() >= (pageIndex + 1) * 20) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }

                loadContent.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);

                showBoardInfo();
                // Posted so the avatar rebuild, which divides memberContainer's width, runs in a
                // later main-thread turn after pending layout, instead of while the width may
                // still be zero.
                memberContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMemberAvatars();
                    }
                });
                // Race pages keep selectionMode and the disabled back control until
                // CreatePinReceiver sees the whole upload batch finish.
                if (fromWhere!=typeRace) {
                	selectionMode = false;
                	moreMenu.setBackClickable(true);
				}
                break;
            case 2: // 获取图册数据失败
                // Undoes the increment made by onLoadMore, so the next pull-up asks for the same
                // page again: a failed request for page 2 leaves pageIndex at 1, and the retry
                // requests 2.
                if (loadMore == loadDataType && pageIndex > 0)
                    pageIndex--;
                loadContent.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                stopRefreshing();
                // State 2 hides the loading layout and shows a reload text whose click runs
                // onRefresh.
                showEmptyState(2);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Bound to the popup's unfollow item in showMoreMenu; it sends unfollow action 2, which on
     * success sets the relation to -1, and then closes the popup.
     */
    private View.OnClickListener popupDismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            sendUnfollowRequest(2);
            // 隐藏PopupWindow
            if (actionPopup != null) {
                actionPopup.dismiss();
                actionPopup = null;
            }

        }

    };

    /**
     * Bound to the popup's follow item; membership action 2 on success sets the relation to 2 and
     * updates the header view.
     */
    private View.OnClickListener popupShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendMembershipRequest(2);
            if (actionPopup != null) {
                actionPopup.dismiss();
                actionPopup = null;
            }
        }

    };

    /**
     * Bound to the popup's apply item; membership action 4 on success shows the apply dialog and
     * sets the relation to 4.
     */
    private View.OnClickListener popupFollowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            sendMembershipRequest(4);
            // 隐藏PopupWindow
            if (actionPopup != null) {
                actionPopup.dismiss();
                actionPopup = null;
            }
        }

    };

    /**
     * Sends membership action 4 and closes the popup, the same steps as the apply listener.
     */
    private View.OnClickListener popupQuitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            sendMembershipRequest(4);
            // 隐藏PopupWindow
            if (actionPopup != null) {
                actionPopup.dismiss();
                actionPopup = null;
            }

        }

    };

    /**
     * Bound to the add-photo item; it opens CreatePhotoPage with the board serialised to JSON.
     */
    private View.OnClickListener popupMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startCreatePhoto();
            if (actionPopup != null) {
                actionPopup.dismiss();
                actionPopup = null;
            }
        }

    };

    /**
     * Bound to the edit item. AlbumEdit is started without a request code here, so no result comes
     * back to onActivityResult, unlike the settings entry in the share layout, which uses request
     * code 3.
     */
    private View.OnClickListener popupEditListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(AlbumPage.this, AlbumEdit.class);
            Gson gson = new Gson();
            intent.putExtra("in_board_data", gson.toJson(board));
            AlbumPage.this.startActivity(intent);
            // 隐藏PopupWindow
            if (actionPopup != null) {
                actionPopup.dismiss();
                actionPopup = null;
            }

        }

    };

    /**
     * Turns one element of the "photolist" array into a PinData. Each field is copied only when
     * its key is present, so missing keys keep PinData's defaults, and a null json yields an empty
     * PinData. String values go through nullToEmpty before assignment.
     */
    private PinData parsePhoto(JSONObject json) {

        PinData item = new PinData();

        if (json != null) {

            if (json.has("id")) {
                item.id = nullToEmpty(json.optString("id"));
            }

            if (json.has("description")) {
                item.description = nullToEmpty(json.optString("description"));
                // org.json's optString returns the text "null" for a JSON null value, so that text
                // is cleared to an empty description.
                if (!TextUtils.isEmpty(item.description) && item.description.equals("null")) {
                    item.description = "";
                }
            }
            // Besides the full URL, the photo path is split by BitmapUtils into an id and a second
            // path field, which are stored for later use; the thumbnail URL is treated the same
            // way below.
            if (json.has("photourl")) {
                item.photoUrl = nullToEmpty(json.optString("photourl"));
                // 解析pin图片的id
                item.photoPathId = BitmapUtils.parseIdFromPath(item.photoUrl);

                item.photoPathField = BitmapUtils.parseSecondFieldFromPath(item.photoUrl);
            }

            if (json.has("media_type")) {
                item.mediaType = json.optInt("media_type");
            }

            if (json.has("photourl_thumbnail")) {
                item.thumbnailUrl = nullToEmpty(json.optString("photourl_thumbnail"));
                // 解析pin图片缩略图的id
                item.thumbPathId = BitmapUtils.parseIdFromPath(item.thumbnailUrl);

                item.thumbPathField = BitmapUtils.parseSecondFieldFromPath(item.thumbnailUrl);
            }

            if (json.has("is_original")) {
                item.isOriginal = json.optInt("is_original");
            }

            if (json.has("create_time")) {
                item.createTime = nullToEmpty(json.optString("create_time"));
            }

            if (json.has("pictureurl_id")) {
                item.pictureUrlId = json.optInt("pictureurl_id");
            }
            // The nested creator object fills item.user, with keys stored in the fields named here
            // as they stand, for example description into email and avatarurl_id into region.
            JSONObject userItem = json.optJSONObject("createuser");
            if (userItem != null) {
                if (userItem.has("id")) {
                    item.user.uid = nullToEmpty(userItem.optString("id"));
                }
                if (userItem.has("description")) {
                    item.user.email = nullToEmpty(userItem.optString("description"));
                }

                if (userItem.has("username")) {
                    item.user.userName = nullToEmpty(userItem.optString("username"));
                }
                if (userItem.has("nickname")) {
                    item.user.nickname = nullToEmpty(userItem.optString("nickname"));
                }
                if (userItem.has("avatarurl")) {
                    item.user.avatar = nullToEmpty(userItem.optString("avatarurl"));
                }
                if (userItem.has("avatarurl_id")) {
                    // 解析用户图片的id
                    item.user.region = nullToEmpty(userItem.optString("avatarurl_id"));
                }

            }
            // Read after the nested object, so a top-level createuser_id overrides the nested id
            // when both are present.
            if (json.has("createuser_id")) {
                item.user.uid = nullToEmpty(json.optString("createuser_id"));
            }
            if (json.has("name")) {
                item.name = nullToEmpty(json.optString("name"));
            }
            if (json.has("islike")) {
                item.isLike = json.optInt("islike");
            }
            if (json.has("iscollect")) {
                item.isCollect = json.optInt("iscollect");
            }
            if (json.has("album_id")) {

                item.albumId = nullToEmpty(json.optString("album_id"));
            }
            if (json.has("point")) {
                item.point = json.optInt("point");
            }
            if (json.has("aperture")) {
                item.exifInfo.aperture = nullToEmpty(json.optString("aperture"));
            }
            if (json.has("focal_length")) {
                item.exifInfo.focalLength = nullToEmpty(json.optString("focal_length"));
            }
            if (json.has("shutter")) {
                item.exifInfo.shutter = nullToEmpty(json.optString("shutter"));
            }
            if (json.has("iso")) {
                item.exifInfo.iso = nullToEmpty(json.optString("iso"));
            }
            if (json.has("is_obselete")) {
                item.isObsolete = json.optInt("is_obselete");
            }
            if (json.has("camera")) {
                item.exifInfo.camera = nullToEmpty(json.optString("camera"));
            }

        }

        return item;
    }

    /**
     * Sends a membership change for the album id in board.title. Action codes 1, 2 and 4 are
     * handled on success; result > 0 counts as success. UI work is posted to the handler so the
     * callback never touches views itself. A failure reply shows the server's message.
     */
    private void sendMembershipRequest(final int action) {
        AlbumFollowRequest pinRequest = new AlbumFollowRequest();
        pinRequest.request(new RequestCallback() {

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "onError " + ex);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Only actions 4 and 2 produce an error toast; for action 1 the error is
                        // only logged.
                        if (action == 4) {
                            Toast.makeText(getApplicationContext(), "申请加入图册" + board.content + "失败", Toast.LENGTH_SHORT).show();
                        } else if (action == 2) {
                            Toast.makeText(getApplicationContext(), "关注图册" + board.content + "失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final JSONObject json) {
                Log.d(TAG, "onData " + json);

                // A null json or a missing "result" key leaves -1, which takes the failure branch.
                int resultCode = -1;
                if (json != null && json.has("result")) {
                    resultCode = json.optInt("result", -1);
                }

                if (resultCode > 0) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A local broadcast tells other screens in the app that the user's
                            // followed albums have changed.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_UPDATE_MINE_FOLLOW"));

                            if (action == 2) {
                                board.pinCount = 2;
                                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                                actionMenu.updateRelation(board.pinCount);
                            } else if (action == 1) {
                                // Action 1 appends the current user to board.memberList, copying
                                // BoardListData fields into UserData fields as written, raises
                                // board.rank by one and rebuilds the avatar row without another
                                // request.
                                board.pinCount = 1;
                                BoardListData currentUser = SaituApplication.getInstance().getCurrentUser();
                                UserData user = new UserData();
                                user.nickname = currentUser.phone;
                                user.gender = currentUser.address;
                                user.uid = String.valueOf(currentUser.uid);
                                user.email = currentUser.name;
                                user.userName = currentUser.avatarUrl;
                                user.avatar = currentUser.signature;
                                board.memberList.add(user);
                                board.rank = board.rank + 1;
                                refreshMemberAvatars();
                                actionMenu.updateRelation(board.pinCount);
                                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                            } else if (action == 4) {

                                // For action 4 the dialog is shown before the relation code is set
                                // and passed to the header view.
                                showApplySuccessDialog();
                                board.pinCount = 4;
                                actionMenu.updateRelation(board.pinCount);
                            }

                        }
                    });
                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            // With a non-null json the server's "message" replaces the default
                            // text, and optString gives an empty string when that key is missing;
                            // the default text is kept only when json is null.
                            String msg = "操作失败！";
                            if (json != null) {
                                msg = json.optString("message");
                            }
                            if (!TextUtils.isEmpty(msg)) {
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        }, board.title, action);
    }

    /**
     * Stores the request in pinListLoader and maps its outcome onto the handler: what 1 with the
     * json when "result" is above 0, what 2 for an error, a null json or a non-positive result.
     * Every caller passes board.title, pageIndex and 20.
     */
    private void loadPhotos(String groupName, int cateIdx, int pageSize) {
        pinListLoader = new AlbumInfoRequest();
        pinListLoader.request(new RequestCallback() {

            @Override
            public void onError(Exception ex) {


                Log.d(TAG, "getMineGroup error:" + ex.getMessage());
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.d(TAG, "getPinList onData " + json);
                if (json != null) {
                    if (json.optInt("result") > 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = json;
                        handler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }, groupName, cateIdx, pageSize);
    }

    /**
     * Copies an album response into board, storing keys in the fields named here as they stand
     * (description into picUrl, id into title, name into content, coverurl into location). Returns
     * false for a null json or a non-positive "result", leaving board untouched; otherwise true.
     * isMore decides whether earlier photos are kept.
     */
    private boolean fillBoard(JSONObject json, boolean isMore) {

        boolean result = false;
        if (json != null) {
            // 交互 json 协议处理不规范问题
            if (json.has("result")) {
                int resultCode = json.optInt("result");
                if (resultCode <= 0) {
                    Log.e(TAG, "getRaceUserList onData resultCode:" + resultCode);
                    return result;
                }
            }

            // The relation starts at -1, becomes 2 if "isfollowed" is 1, and updateUserRelation at
            // the end may replace it: the creator gets 0 and a listed member gets 1.
            board.pinCount = -1;
            // Because board.comments is the adapter's list, clearing it here also empties the
            // displayed list before the new page is added.
            if (!isMore) {
                board.comments.clear();
            }
            if (json.optInt("isfollowed") == 1) {
                board.pinCount = 2;
            }
            if (json.has("description")) {
                board.picUrl = nullToEmpty(json.optString("description"));
            }
            if (json.has("create_time")) {
                board.lastPinId = nullToEmpty(json.optString("create_time"));
            }
            if (json.has("update_time")) {
                board.updatedAt = nullToEmpty(json.optString("update_time"));
            }
            if (json.has("race_deadline")) {
                board.remark = nullToEmpty(json.optString("race_deadline"));
            }
            if (json.has("visit_count")) {
                board.viewCount = json.optInt("visit_count");
            }
            if (json.has("submit_deadline")) {
                board.category = nullToEmpty(json.optString("submit_deadline"));
            }
            if (json.has("is_obselete")) {
                board.obsolete = json.optInt("is_obselete");
            }
            if (json.has("visible")) {
                board.shareCount = json.optInt("visible");
            }
            if (json.has("race_starttime")) {
                board.subcategory = nullToEmpty(json.optString("race_starttime"));
            }
            if (json.has("id")) {
                board.title = nullToEmpty(json.optString("id"));
            }
            if (json.has("name")) {
                board.content = nullToEmpty(json.optString("name"));
            }
            if (json.has("is_private")) {
                board.boardType = json.optInt("is_private");
            }
            if (json.has("coverurl")) {
                board.location = nullToEmpty(json.optString("coverurl"));
            }
            if (json.has("people_limit")) {
                board.pageSize = json.optInt("people_limit");
            }
            if (json.has("is_race")) {
                board.privacy = json.optInt("is_race");
            }
            if (json.has("coverurl_id")) {
                board.maxMembers = json.optInt("coverurl_id");
            }
            if (json.has("coverurl_thumbnail")) {
                board.coverUrl = nullToEmpty(json.optString("coverurl_thumbnail"));
            }
            if (json.has("createuser_id")) {
                board.user.uid = nullToEmpty(json.optString("createuser_id"));
            }
            if (json.has("is_system")) {
                board.flag = json.optInt("is_system");
            }
            // The same response is also packed into a MemberData group record through its setters
            // (id into name, create_time into email, and so on); saveRecordsToDb reverses this
            // mapping when writing IMGroup rows.
            MemberData item = new MemberData();
            item.setName(nullToEmpty(json.optString("id")));
            item.setEmail(nullToEmpty(json.optString("create_time")));
            item.setCountry(nullToEmpty(json.optString("name")));
            item.setGender(nullToEmpty(json.optString("membercount")));
            item.setSignature(nullToEmpty(json.optString("people_limit")));
            item.setBirthday(nullToEmpty(json.optString("coverurl_thumbnail")));
            item.setToken(nullToEmpty(json.optString("is_race")));
            groupItems.add(item);

            saveRecordsToDb();
            // When "userlist" is present its creator object overwrites board.user, and a "users"
            // array replaces board.memberList entirely; without that array the previous member
            // list is kept.
            JSONObject userlist = json.optJSONObject("userlist");
            if (userlist != null) {
                if (userlist.has("createuser")) {
                    JSONObject userItem = userlist.optJSONObject("createuser");
                    if (userItem != null) {
                        if (userItem.has("id")) {
                            board.user.uid = nullToEmpty(userItem.optString("id"));
                        }
                        if (userItem.has("gender")) {
                            board.user.level = userItem.optInt("gender");
                        }
                        if (userItem.has("stnum")) {
                            board.user.createTime = nullToEmpty(userItem.optString("stnum"));
                        }
                        if (userItem.has("nickname")) {
                            board.user.nickname = nullToEmpty(userItem.optString("nickname"));
                        }

                        if (userItem.has("avatarurl")) {
                            board.user.avatar = nullToEmpty(userItem.optString("avatarurl"));
                        }

                        if (userItem.has("avatarurl_id")) {
                            // 解析用户图片的Id
                            board.user.region = nullToEmpty(userItem.optString("avatarurl_id"));
                        }
                    }

                    JSONArray users = userlist.optJSONArray("users");
                    if (users != null) {
                        board.memberList.clear();
                        for (int j = 0; j < users.length(); j++) {
                            JSONObject usersItem = users.optJSONObject(j);
                            if (usersItem != null) {
                                UserData data = new UserData();

                                if (usersItem.has("id")) {
                                    data.uid = nullToEmpty(usersItem.optString("id"));
                                }
                                if (usersItem.has("gender")) {
                                    data.level = usersItem.optInt("gender");
                                }
                                if (usersItem.has("stnum")) {
                                    data.createTime = nullToEmpty(usersItem.optString("stnum"));
                                }
                                if (usersItem.has("nickname")) {
                                    data.nickname = nullToEmpty(usersItem.optString("nickname"));
                                }

                                if (usersItem.has("avatarurl")) {
                                    data.avatar = nullToEmpty(usersItem.optString("avatarurl"));
                                }
                                if (usersItem.has("avatarurl_thumbnail")) {
                                    data.remark = nullToEmpty(usersItem.optString("avatarurl_thumbnail"));
                                }
                                board.memberList.add(data);
                            }
                        }
                    }
                }

            }

            // Each element goes through parsePhoto and is appended, so on a load-more the new page
            // lands after the photos already shown.
            JSONArray photolist = json.optJSONArray("photolist");
            if (photolist != null) {
                for (int i = 0; i < photolist.length(); i++) {
                    JSONObject clist = (JSONObject) photolist.opt(i);
                    PinData comment = parsePhoto(clist);
                    board.comments.add(comment);
                }
            }

            // Runs last because the relation depends on the creator id and member list parsed just
            // above.
            updateUserRelation();

            result = true;
        }

        return result;
    }


    /**
     * Removes the user's link to the album: action 2 unfollows and action 1 quits membership. On
     * result > 0 the relation becomes -1 and the header view is updated. Errors and non-positive
     * results are only logged, with no toast.
     */
    private void sendUnfollowRequest(final int action) {
        AlbumQuitRequest pinRequest = new AlbumQuitRequest();
        pinRequest.start(new RequestCallback() {

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "onError " + ex);
            }

            @Override
            public void onSuccess(final JSONObject json) {
                Log.d(TAG, "onData " + json);
                if (json == null) {
                    return;
                }

                int resultCode = -1;
                if (json != null) {
                    resultCode = json.optInt("result", -1);
                }

                if (resultCode > 0) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (action == 2) {
                                Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                                board.pinCount = -1;
                                actionMenu.updateRelation(board.pinCount);
                            } else if (action == 1) {
                                Toast.makeText(getApplicationContext(), "退出共建成功", Toast.LENGTH_SHORT).show();
                                board.pinCount = -1;
                                actionMenu.updateRelation(board.pinCount);
                                // A quit also removes the album's local chat groups, keyed by
                                // board.title parsed as an int, so this path needs a numeric album
                                // id.
                                ChatDataManager.getInstance().deleteGroupsByType(Integer.parseInt(board.title));
                            }

                        }
                    });
                }
            }

        }, board.title, action);
    }

    /*********************************************************************************************
     * initViews
     *********************************************************************************************/

    private void showEmptyState(int viewId) {

        // Codes: 0 shows the loading layout and hides the menu base, 1 shows the empty text in the
        // list header, 2 shows a reload prompt, and 3 shows content; other codes change nothing.
        // Code 1 leaves the loading and reload views as they were.
        RelativeLayout loadingLay = (RelativeLayout) findViewById(R.id.loadingLay);
        TextView text = (TextView) findViewById(R.id.list_empty);
        TextView textReload = (TextView) findViewById(R.id.reload_text);
        if (viewId == 0) {
            loadingLay.setVisibility(View.VISIBLE);
            moreMenu.setBaseVisibility(View.GONE);
            textReload.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

        } else if (1 == viewId) {
            emptyView.setNullTextVisible(true);
            emptyView.setText(getString(R.string.null_image));
        } else if (2 == viewId) {
            loadingLay.setVisibility(View.GONE);
            textReload.setVisibility(View.VISIBLE);
            textReload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onRefresh();
                }
            });
            text.setVisibility(View.GONE);
            moreMenu.setToolViewVisibility(View.GONE);
        }
        else if (3 == viewId) {
            loadingLay.setVisibility(View.GONE);
            textReload.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            moreMenu.setBaseVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the current board into the header view and the share layout, sets the description
     * from board.picUrl, and loads the creator avatar; a null board skips everything.
     */
    private void showBoardInfo() {
        if (board != null) {
            actionMenu.setBoardData(board, true);
            moreMenu.updateView(board);
            boardDescText.setText(board.picUrl);
            ImageLoader.getInstance().displayImage(board.user.avatar, creatorIcon, imageOptions);
        }
    }

    /**
     * Parses raceDeadline as "yyyy-MM-dd HH:mm:ss"; a parse failure prints the trace and returns
     * early.
     */
    private void calcRaceCountdown() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            d1 = df.parse(raceDeadline);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // 剩余时间只计算，未显示
        long countdown = (d1 == null ? new Date() : d1).getTime() - System.currentTimeMillis();
    }

    /**
     * Wires the top bar: the left button closes the page unless selectionMode is on, and the right
     * image toggles the action popup. rightBar is hidden here, so its share listener set in
     * onCreate only applies if it is shown again.
     */
    private void setupNavListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!selectionMode) {
                	// When this page was opened from the member page, a "returnAlbumMemberPage"
                	// broadcast is sent before finishing; onKeyDown repeats the same step for the
                	// back key.
                	if("inputAlbumMemberPage".equals(inputFrom)){
                		Intent intents = new Intent("returnAlbumMemberPage");
                		intents.putExtra("returnAlbumMemberPage", "returnAlbumMemberPage");
    					sendBroadcast(intents);
                	}
                    finish();
                }
            }
        });

        rightBar.setVisibility(View.GONE);
        rightImage.setClickable(true);
        rightImage.setImageResource(R.drawable.board_more);

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup opens only once content is visible, which happens after the first load
                // completes or the create-board broadcast arrives.
                if (loadContent.getVisibility() == View.VISIBLE) {
                    if (actionPopup != null) {
                        actionPopup.dismiss();
                        actionPopup = null;
                    } else {
                        showMoreMenu();
                    }
                }
            }
        });

    }

    /**
     * Shows board.content as the description and binds the creator avatar; showBoardInfo, called
     * after this in onCreate, later overwrites the text with board.picUrl. Tapping the avatar
     * opens SettingPage when the creator id equals the current user's uid, and HisPage with the
     * creator's name and id otherwise.
     */
    private void bindCreator() {
        if (board != null) {
            boardDescText.setText(board.content);
            ImageLoader.getInstance().displayImage(board.user.avatar, creatorIcon, imageOptions);
            creatorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SaituApplication.getInstance().getCurrentUser() != null && board.user.uid.equals(SaituApplication.getInstance().getCurrentUser().uid)) {
                        Intent intent = new Intent(AlbumPage.this, SettingPage.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AlbumPage.this, HisPage.class);
                        intent.putExtra("userName", board.user.nickname);
                        intent.putExtra("userId", board.user.uid);
                        intent.putExtra("inputAlbumMemberPage", "inputAlbumMemberPage");
                        startActivity(intent);
                    }

                }
            });
        }

    }

    /**
     * Builds a new popup each time it opens and binds its five items. Its width is the screen
     * width minus the title's right edge: on a 1080 px screen with the title ending at 780 px it
     * is 300 px wide and 153dp tall, shown below the top bar starting 10dp left of the title's
     * right edge.
     */
    private void showMoreMenu() {
        actionPopup = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.popup_board_action, null);

        actionPopup.setContentView(popupView);
        popupView.findViewById(R.id.popup_follow).setOnClickListener(popupShareListener);
        popupView.findViewById(R.id.popup_unfollow).setOnClickListener(popupDismissListener);
        popupView.findViewById(R.id.popup_apply).setOnClickListener(popupFollowListener);
        popupView.findViewById(R.id.popup_add_photo).setOnClickListener(popupMoreListener);
        popupView.findViewById(R.id.popup_edit).setOnClickListener(popupEditListener);

        int x = getResources().getDisplayMetrics().widthPixels - titleText.getRight();
        // A background drawable is set together with outside-touchable, which is what lets taps
        // outside the popup dismiss it.
        actionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionPopup.setWidth(x);
        actionPopup.setHeight(DensityUtil.dip2px(AlbumPage.this, 153));
        actionPopup.setTouchable(true);
        actionPopup.setOutsideTouchable(true);
        // 设置PopupWindow相对顶部导航栏的位置
        actionPopup.showAsDropDown(topNav, titleText.getRight() - DensityUtil.dip2px(this, 10), 0);
    }

    /**
     * Edge length, in dp, of each member avatar in the header row.
     */
    private final int memberSize = 32;

    /**
     * Rebuilds the member avatar row. It fits as many avatars as memberContainer's width allows at
     * 32dp plus an 8.5dp gap each: a row 300dp wide fits about 7 (300 / 40.5, truncated). If
     * members exceed that number, a 27dp "more" image is appended. A zero width fits no avatars.
     */
    private void refreshMemberAvatars() {

        if (memberContainer.getChildCount() > 0) {
            memberContainer.removeAllViews();
        }
        // 按容器宽度显示头像，成员多于可显示数量时追加更多按钮
        int maxMemberAvatars = memberContainer.getWidth() / (DensityUtil.dip2px(AlbumPage.this, memberSize) + DensityUtil.dip2px(this, 8.5f));
        int length = 0;
        if (board != null && board.memberList != null) {
            length = Math.min(maxMemberAvatars, board.memberList.size());
        }
        for (int i = 0; i < length && i < maxMemberAvatars; i++) {
            // 添加
            ImageView imageView = new ImageView(AlbumPage.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(AlbumPage.this, memberSize),
                    DensityUtil.dip2px(AlbumPage.this, memberSize));
            lp.gravity = Gravity.CENTER;
            if (i != 0) {
                lp.leftMargin = DensityUtil.dip2px(AlbumPage.this, 8.5f);
            }
            imageView.setLayoutParams(lp);
            memberContainer.addView(imageView);
            imageView.setClickable(true);
            // The listener is empty; the avatar takes the tap without doing anything.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // 设置显示类型
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // 显示
            ImageLoader.getInstance().displayImage(board.memberList.get(i).avatar, imageView, imageOptions);
        }
        if (board.memberList.size() > maxMemberAvatars) {
            ImageView imageView = new ImageView(AlbumPage.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(AlbumPage.this, 27),
                    DensityUtil.dip2px(AlbumPage.this, 27));
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = DensityUtil.dip2px(AlbumPage.this, 5.5f);
            imageView.setLayoutParams(lp);
            imageView.setBackgroundResource(R.drawable.btn_more);
            // 设置显示类型
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            memberContainer.addView(imageView);
        }
    }

    /**
     * Sets relation 0 when the current user created the album, 1 when the user appears in
     * board.memberList (stopping at the first match), and otherwise leaves the value fillBoard
     * set. It needs a logged-in current user.
     */
    private void updateUserRelation() {
        BoardListData user = SaituApplication.getInstance().getCurrentUser();
        if (!user.uid.equals(board.user.uid)) {
            for (int i = 0; i < board.memberList.size(); i++) {
                if (user.uid.equals(board.memberList.get(i).uid)) {
                    board.pinCount = 1;
                    return;
                }
            }
        } else {
            board.pinCount = 0;
        }
    }
    
	/**
	 * Creates a new dialog on each call, replacing the previous reference, and shows a fixed
	 * success image and tip; the window background is made transparent after show.
	 */
	private void showApplySuccessDialog() {
		signupDialog = new Dialog(this);
		signupDialog.setCanceledOnTouchOutside(true);
		signupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		signupDialog.setContentView(R.layout.apply_state);
		signupResultImage = (ImageView) signupDialog
				.findViewById(R.id.signup_result);
		signupTipText = (TextView) signupDialog.findViewById(R.id.signup_tip);

		signupResultImage.setImageResource(R.drawable.apply_success);
		signupTipText.setText("申请已提交,等待同意");

		signupDialog.show();

		signupDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}
    
    /**
     * Opens the photo creation screen with the board serialised as "in_chosed_board"; no result is
     * expected back.
     */
    private void startCreatePhoto() {
        Intent intent = new Intent(this, CreatePhotoPage.class);
        Gson gson = new Gson();
        intent.putExtra("in_chosed_board", gson.toJson(board));
        startActivity(intent);
    }

    /**
     * Stops the list animation that matches loadDataType and resets it to loadNone. The last check
     * also ends a pull-down refresh that is still running when the recorded type was something
     * else, such as loadMore on a race launch.
     */
    private void stopRefreshing() {
        if (loadRefresh == loadDataType) {
            loadDataType = loadNone;
            if (listView != null)
                listView.stopRefresh();
        } else if (loadMore == loadDataType) {
            loadDataType = loadNone;
            if (listView != null)
                listView.stopLoadMore();
        }

        if (listView != null && listView.isRefreshing()) {
            loadDataType = loadNone;
            listView.stopRefresh();
        }
    }

    // 把group存入数据库
    private void saveRecordsToDb() {
        // Writes each collected MemberData as an IMGroup through ChatDataManager. The numeric row
        // id is parsed from the album id; a non-numeric id leaves 0. The owner id is the current
        // user, not the album's creator.
        if (groupItems != null && groupItems.size() > 0) {
            for (int i = 0; i < groupItems.size(); i++) {
                MemberData item = groupItems.get(i);
                if (item == null)
                    continue;
                long id = 0;
                try {
                    id = Long.parseLong(item.getName());
                } catch (NumberFormatException e) {

                }

                IMGroup group = new IMGroup();
                group.setCoverUrlThumbnail(item.getBirthday());
                group.setCreateTime(item.getEmail());
                group.setGroupId(item.getName());
                group.setId(id);
                group.setName(item.getCountry());
                group.setPeopleLimit(item.getSignature());
                group.setMemberCount(item.getGender());
                group.setOwnerId(SaituApplication.getInstance().getCurrentUser().uid);
                group.setIsRace(item.getToken());
                ChatDataManager.getInstance().saveGroup(group);
            }
        }

    }

    /**
     * Runs after actionMenu and moreMenu exist in onCreate. setupAdapter must run here before any
     * later code relies on board.comments being the adapter's list.
     */
    protected void setupViews() {
        Log.d(TAG, "in board id=" + board.title + ",type=" + board.enabled);

        setupNavListeners();
        bindCreator();
        setupAdapter();
        setupMemberEntry();
    }

    /**
     * When the adapter reports a successful cover change, the full photo URL becomes
     * board.location, the header view is refreshed, and a broadcast limited to this app's package
     * carries the updated board as JSON. A failure is ignored.
     */
    @Override
    public void onCoverSet(boolean isSuccess, String errorMsg, PinData target) {
        if (isSuccess) {
            board.location = target.photoUrl;
            actionMenu.setBoardData(board, true);
            Intent intent = new Intent("com.cysanix.pai.saitu.ACTION_MODFIY_ALBUM_RESULT");
            intent.setPackage(getPackageName());
            Gson gson = new Gson();
            intent.putExtra("intentmodifyalbumsucckey", gson.toJson(board));
            this.sendBroadcast(intent);
        }

    }

    /**
     * Pull-down handler: resets to page 0 and firstEnter 1, and marks the load as a refresh so the
     * handler replaces the list.
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        firstEnter = 1;
        loadDataType = loadRefresh;
        pageIndex = 0;
        loadPhotos(board.title, pageIndex, 20);
    }

    /**
     * Pull-up handler: raises the page first, so after page 0 it requests page 1; a failure in the
     * handler lowers it back.
     */
    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore");
        loadDataType = loadMore;
        pageIndex++;
        loadPhotos(board.title, pageIndex, 20);
    }

    /**
     * Creates the adapter once. board.comments is replaced by the adapter's own list, so race pins
     * added to the earlier list in onCreate are dropped and must be added again from pinList.
     * Tapping a photo opens PreviewPage with request code 4, the bound position, the whole photo
     * list and the board as JSON.
     */
    protected void setupAdapter() {
        if (adapter == null) {
            adapter = new PinListAdapter(this);
            board.comments = adapter.getPins();
            if (fromWhere == typeRace) {
                board.comments.addAll(pinList);
            }
            adapter.computeColumnWidth(20);
            listView.setAdapter(adapter);
            adapter.setOwnBoard(true);
            adapter.setCoverSetListener(this);
            adapter.setBoard(board);
            adapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PinListAdapter.PinViewHolder holder = (PinListAdapter.PinViewHolder) v.getTag();

                    int index = holder.boundPosition;
                    Gson gson = new Gson();
                    Intent intent = new Intent(AlbumPage.this, PreviewPage.class);
                    intent.putExtra("boardrelation", boardRelation);
                    intent.putExtra("intentraceisvisible", board.shareCount == 1);
                    intent.putExtra("in_board_data", new Gson().toJson(board));
                    intent.putExtra("intentalbumphotofrom", photoFrom);

                    intent.putExtra("index", index);
                    intent.putExtra("list", gson.toJson(board.comments));
                    startActivityForResult(intent, 4);
                }
            });
        }
    }

    /**
     * The first avatar build may run before memberContainer has a width, in which case no avatar
     * fits; the handler's posted rebuild redraws the row after data arrives. The member-list entry
     * is blocked while board.title is empty, which is the state before the album exists on the
     * server.
     */
    protected void setupMemberEntry() {

        // 刷新成员头像
        refreshMemberAvatars();

        // 更多成员
        moreMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(board.title)) {
                    Intent intent = new Intent(AlbumPage.this, AlbumMemberPage.class);
                    Gson gson = new Gson();
                    intent.putExtra("in_board_data", gson.toJson(board));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "图册尚未创建成功，请稍等", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Closes the dialog managed by LoadingHelper; it is called when an upload batch finishes
     * successfully.
     */
    protected void clearPhotoCache() {
        LoadingHelper.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "onActivityResult resultCode:" + resultCode + " requestCode:" + requestCode + "data:" + data);
        // DEL_SUCCEED while one photo is still listed means the last one was deleted, so the empty
        // text is shown before the list itself is trimmed.
        if (resultCode == DefUtil.DEL_SUCCEED && board.comments.size() - 1 == 0) {
            emptyView.setText(getString(R.string.null_image));
            emptyView.setNullTextVisible(true);
        }
        // finish does not return, so the remaining checks still run for this result before the
        // page closes.
        if(resultCode == DefUtil.QUIT_SUCCEED){
		  finish();
		}
        // A cover chosen in a child screen updates both full and thumbnail URLs and sends the same
        // app-scoped modify broadcast as onCoverSet; this branch needs a non-null data.
        if (DefUtil.ALBUM_PAGE_SET_COVER == resultCode) {
            board.location = data.getStringExtra("mPhotoUrl");
            board.coverUrl = data.getStringExtra("mPhotoUrlThumnail");
            actionMenu.setBoardData(board, true);
            Intent intent = new Intent("com.cysanix.pai.saitu.ACTION_MODFIY_ALBUM_RESULT");
            intent.setPackage(getPackageName());
            Gson gson = new Gson();
            intent.putExtra("intentmodifyalbumsucckey", gson.toJson(board));
            this.sendBroadcast(intent);
        }
        // When members were removed, the returned list replaces board.memberList and the method
        // returns without calling super; otherwise handling falls through.
        if (DefUtil.REMOVED_USERS == resultCode) {
        	memberDeleted = data.getBooleanExtra("delMemberInputAlbumedit", false);
        	firstEnter = data.getIntExtra("isFirstEnter", 2);
            if (memberDeleted) {
				ArrayList<UserData> memberDatas = data.getExtras().getParcelableArrayList("removedUsers");
				board.memberList.clear();
                board.memberList.addAll(memberDatas);
                return;
			}
        }
        // Request code 2 is the member page opened from the share layout; its OK result replaces
        // the member list and firstEnter.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {

			ArrayList<UserData> members =  data.getExtras().getParcelableArrayList("user_data_key");
			firstEnter = data.getIntExtra("isFirstEnter", 2);

            board.memberList.clear();
            board.memberList.addAll(members);
        } else {
            // Result code 5 carries an edited photo as JSON: the first photo with the same id gets
            // the new description and name. This branch returns without calling super, whether or
            // not data was present.
            if (resultCode == 5) {
                if (data != null) {
                    String jsonPin = data.getStringExtra("modifyPhoto");
                    if (!TextUtils.isEmpty(jsonPin)) {
                        Gson gson = new Gson();
                        PinData modifyPin = gson.fromJson(jsonPin, PinData.class);
                        if (modifyPin != null && board != null && board.comments != null) {
                            for (int i = 0; i < board.comments.size(); i++) {
                                if (!TextUtils.isEmpty(board.comments.get(i).id)) {
                                    if (board.comments.get(i).id.equals(modifyPin.id)) {
                                        board.comments.get(i).description = modifyPin.description;
                                        board.comments.get(i).name = modifyPin.name;
                                        break;
                                    }
                                }
                            }
                        }
                        firstEnter = 1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
                return;
            }
            // Request code 3 is the album settings screen. A deletion broadcasts the album id and
            // closes this page; otherwise the edited content and description are copied in, shown,
            // and broadcast as a modification.
            if (requestCode != 1 && requestCode != 4) {
                if (requestCode == 3 && data != null) {
                    boolean isDelete = data.getBooleanExtra("isdelete", false);
                    Log.d(TAG, "isDelete :" + isDelete);
                    if (isDelete) {
                        Intent intent = new Intent("com.cysanix.pai.saitu.ACTION_DEL_ALBUM_RESULT");
                        intent.putExtra("intentdelalbumsucckey", board.title);

                        this.sendBroadcast(intent);
                        finish();
                    } else {
                        //获取修改后的描述信息
                        String sArticles = data.getStringExtra("albumdata");
                        BoardDetail boardDetail = null;
                        if (!TextUtils.isEmpty(sArticles)) {
                            Gson gson = new Gson();
                            boardDetail = gson.fromJson(sArticles, BoardDetail.class);
                        }
                        if (boardDetail != null) {
                            board.content = boardDetail.content;
                            board.picUrl = boardDetail.picUrl;
                        }
                        showBoardInfo();
                        Intent intent = new Intent("com.cysanix.pai.saitu.ACTION_MODFIY_ALBUM_RESULT");
                        intent.setPackage(getPackageName());
                        Gson gson = new Gson();
                        intent.putExtra("intentmodifyalbumsucckey", gson.toJson(board));
                        this.sendBroadcast(intent);
                    }
                }
            } else if (data != null && data.getBooleanExtra("isdelete", false)) {
                String photoId = data.getStringExtra("photoid");

                for (int i = 0; i < board.comments.size(); i++) {
                    PinData comment = board.comments.get(i);
                    if (!TextUtils.isEmpty(comment.id) && comment.id.equals(photoId)) {
                        board.comments.remove(i);
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (board.comments.size() <= 0) {
                    showEmptyState(1);
                } else {
                    showEmptyState(3);
                }
            }
        }

        // Reached only by the paths that did not return early above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers this activity with the application's activity list under a fixed tag.
        ActivityManagerApplication.addActivity(this, "Albumage");
        Intent intent = getIntent();
        if (intent != null) {

            inputFrom = intent.getStringExtra("inputAlbumMemberPage");
            Gson gson = new Gson();
            // photoFrom, raceDeadline and boardRelation are read before the null fallback below,
            // so a missing board leaves them at their field defaults.
            board = gson.fromJson(intent.getStringExtra("in_board_data"), BoardDetail.class);
            if (board != null) {
                photoFrom = board.privacy;
                raceDeadline = board.remark;
                boardRelation = board.pinCount;
            }

            if (board == null)
                board = new BoardDetail();
            fromWhere = intent.getIntExtra("in_from_where", 0);

            // The adapter is still null at this point in onCreate, so the notify is skipped;
            // setupAdapter later adds these pins again to the adapter's list.
            if (fromWhere == typeRace) {
                uploadCount = intent.getIntExtra("userUploadImage", 0);
                pinList = gson.fromJson(intent.getStringExtra("in_pin_data"), new TypeToken<List<PinData>>() {
                }.getType());
                board.comments.addAll(pinList);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else if(fromWhere == fromPin){
            	finish();
            	return;
            }

            setContentView(R.layout.board_page);

            topNav = (RelativeLayout) findViewById(R.id.top_nav);
            leftButton = (LinearLayout) findViewById(R.id.left_lay);
            titleText = (TextView) findViewById(R.id.middle_text);
            rightBar = (FrameLayout) findViewById(R.id.bar_right);
            rightImage = (ImageView) rightBar.findViewById(R.id.right_img);
            rightImage.setVisibility(View.GONE);
            rightText = (TextView) findViewById(R.id.right_text);
            rightText.setText(R.string.Share);

            boardDescStub = (LinearLayout) findViewById(R.id.board_desc_stub);
            creatorIcon = (ImageView) boardDescStub.findViewById(R.id.creater_icon);
            boardDescText = (TextView) boardDescStub.findViewById(R.id.board_desc);
            activityDetailText = (TextView) boardDescStub.findViewById(R.id.activity_detail);
            loadProgress = (ProgressBar) findViewById(R.id.load_progress);
            loadContent = (LinearLayout) findViewById(R.id.load_content);
            listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
            // Pull-up loading stays off until the handler sees a full page.
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setListViewQueueId(AlbumPage.class.getSimpleName());
            // Each scroll state is passed to the adapter's display mode, and state 0 also triggers
            // a rebind so items are redrawn under that mode.
            listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(PLA_AbsListView pinListView, int state) {

                    if (adapter != null) {
                        adapter.setDisplayMode(state);
                    }

                    switch (state) {
                    case 0:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onScroll(PLA_AbsListView absListView, int i, int count, int totalCount) {
                    
                }
            });
            headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            PLA_AbsListView.LayoutParams lp = new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(lp);
            // The header is sized to 16:9 of the screen width: 1080 px gives 1080 * 9 / 16 = 607
            // px after integer division. A width of 0 or less keeps wrap_content.
            int screent_width = DeviceInfo.getInstance().getScreenWidth();
            if (screent_width > 0) {
                int altitude = screent_width * 9 / 16;
                ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
                params.height = altitude;
                headerLayout.setLayoutParams(params);
            }
            
            emptyView = new EmptyViewHolder(this);
            // Passing the current header count as the index adds headerLayout first and the empty
            // view after it.
            listView.addHeaderView(headerLayout, listView.getHeaderViewsCount());
            listView.addHeaderView(emptyView.getView(), listView.getHeaderViewsCount());
            
            memberContainer = (LinearLayout) findViewById(R.id.member_container);
            moreMember = (LinearLayout) findViewById(R.id.more_member);

            pageIndex = 0;
            // Normal launches make no request here; they wait with the progress bar until
            // CreateBoardReceiver reports the new album. Race launches request page 0 as loadMore
            // so the server page is appended after the pins passed in. Modes 0 and fromCreate load
            // page 0 as a refresh. Other values start nothing.
            if (fromWhere == typeNormal) {
            	loadContent.setVisibility(View.INVISIBLE);
            	loadProgress.setVisibility(View.VISIBLE);
                registerResultReceivers();
            } else if (fromWhere == typeRace) {
                pageIndex = 0;
                loadDataType = loadMore;
                loadPhotos(board.title, pageIndex, 20);

                registerResultReceivers();
            } else if (fromWhere == 0) {
                pageIndex = 0;
                
                loadContent.setVisibility(View.INVISIBLE);
				loadProgress.setVisibility(View.VISIBLE);
                loadDataType = loadRefresh;
                loadPhotos(board.title, pageIndex, 20);
            } else if (fromWhere == fromCreate) {
                pageIndex = 0;
                loadContent.setVisibility(View.INVISIBLE);
				loadProgress.setVisibility(View.VISIBLE);
				loadDataType = loadRefresh;
				loadPhotos(board.title, pageIndex, 20);
            }

            // Created after the load above is started, which is safe because the response reaches
            // the handler as a message processed after onCreate returns. Header codes map to
            // requests: 1 follows, 2 unfollows, 3 applies, and 4 quits and closes the page at once
            // without waiting for the reply.
            actionMenu = new BoardHeaderView(this, new BoardHeaderView.RelationChangeListener() {
                @Override
                public void onRelationChanged(int action) {
                    switch (action) {
                    case 1:
                        sendMembershipRequest(2);
                        break;
                    case 2:
                        sendUnfollowRequest(2);
                        break;
                    case 3:
                        sendMembershipRequest(4);
                        break;
                    case 4:
                        sendUnfollowRequest(1);
                        finish();
                        break;
                    default:
                        break;
                    }
                }
            });

            // Bottom menu events: 1 adds a photo, 2 opens the album group chat, 3 reloads page 0,
            // 4 opens settings for result 3, and 5 opens the member list for result 2.
            moreMenu = new ShareLayout(this, new ShareCallbacks.ShareListener() {
                @Override
                public void onShareCode(int event) {
                    switch (event) {
                    case 1: // 添加图片
                        startCreatePhoto();
                        break;
                    case 2: // 群聊
                        // The album id doubles as the group chat id and its name as the chat
                        // title, so chat is unavailable until the album has an id.
                        if (!TextUtils.isEmpty(board.title)) {
                            RongIM.getInstance().startGroupChat(AlbumPage.this, board.title, board.content);
                        }
                        break;
                    case 3: // 重新加载
                        pageIndex = 0;
                        loadDataType = loadRefresh;
                        loadPhotos(board.title, pageIndex, 20);
                        break;
                    case 4: // 图册设置
                        Intent intent = new Intent(AlbumPage.this, AlbumEdit.class);
                        if (memberDeleted) {
                        	intent.putExtra("delMemberInputAlbumedit", memberDeleted);
						}
                        intent.putExtra("in_board_data", new Gson().toJson(board));
                        startActivityForResult(intent, 3);
                        break;
                    case 5: // 图册成员
                        if (!TextUtils.isEmpty(board.title)) {
                            Intent intents = new Intent(AlbumPage.this, AlbumMemberPage.class);
                            intents.putExtra("in_board_data", new Gson().toJson(board));
                            intents.putExtra("isFirstEnter", firstEnter);
                            startActivityForResult(intents, 2);
                        } else {
                            Toast.makeText(getApplicationContext(), "图册尚未创建成功，请稍等", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onShareSelected(String item) {
                    // The shared link carries the album id as a query parameter with the cover URL
                    // as image; the two WeChat entries differ only by the final 0 or 1 argument,
                    // and any other item name is passed to the generic platform share.
                    ShareSDK.initSDK(AlbumPage.this);
                    String image = board.location;
                    String url = "http://webapp.photoboard.example/webboard.php?boardid=" + board.title;
                    if (item.equals(getString(R.string.ptr_Wechat))) {
                        ShareUtils.shareToWeChat(AlbumPage.this, board.picUrl, image, url, 0);
                    } else if (item.equals(getString(R.string.ptr_Wechat_Favorite))) {
                        ShareUtils.shareToWeChat(AlbumPage.this, board.picUrl, image, url, 1);
                    } else {
                        ShareUtils.shareToPlatform(AlbumPage.this, board.picUrl, image, url, item);
                    }
                }
            });

            View actionMenuView = actionMenu.getView();
            // The header view sits inside headerLayout, the first list header, so it scrolls with
            // the photos.
            headerLayout.addView(actionMenuView, new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            if (fromWhere == typeRace) {
            	moreMenu.setBackClickable(false);
			}

            setupViews();

            // Runs after setupViews, so the description shown is board.picUrl, replacing the
            // board.content text bindCreator set.
            showBoardInfo();
            calcRaceCountdown();

            rightBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareSDK.initSDK(AlbumPage.this);
                    OnekeyShare oks = new OnekeyShare();
                    oks.setTitle("比赛" + getString(R.string.Share));
                    oks.setTitleUrl("www.photoboard.example");
                    // An empty description is replaced by a default invitation text; otherwise the
                    // description is shared with the cover thumbnail as image.
                    if (board.picUrl.equals("")) {
                        shareText = "快来参赛！";
                    } else {
                        shareText = board.picUrl;
                    }
                    oks.setText(shareText);
                    oks.setUrl("www.photoboard.example");
                    oks.setComment("我是测试评论文本");
                    oks.setSite(getString(R.string.app_name));
                    oks.setSiteUrl("www.photoboard.example");
                    oks.setImageUrl(board.coverUrl);
                    oks.show(AlbumPage.this);
                }
            });
        }
    }

    /**
     * 停止ShareSDK
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() start");
        // Pairs with the ShareSDK.initSDK calls made before each share.
        ShareSDK.stopSDK(this);
        Log.d(TAG, "onDestroy() end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In selectionMode the back key skips super.onKeyDown, so the press is not handled and the
        // page stays open.
        if (selectionMode) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back first closes the bottom menu if it is open; only a second press leaves,
                // with the same return broadcast as the left nav button.
                if (moreMenu.isMoreShown()) {
                    moreMenu.hideMenus();
                } else {
                	if("inputAlbumMemberPage".equals(inputFrom)){
                		Intent intents = new Intent("returnAlbumMemberPage");
                		intents.putExtra("returnAlbumMemberPage", "returnAlbumMemberPage");
    					sendBroadcast(intents);
                	}
                    finish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new launch into the existing instance. Pins passed in are appended to the
        // list; if the album id differs, board is replaced, its comments are rebound to the
        // adapter's list and cleared, and the pins are added again, so they appear once either
        // way. The load branch then follows onCreate, except that race mode issues no request
        // here.
        super.onNewIntent(intent);
        Gson gson = new Gson();
        BoardDetail boardNew = gson.fromJson(intent.getStringExtra("in_board_data"),
                BoardDetail.class);
        // Logs the id of the board currently shown, before any replacement below.
        Log.d(TAG, "onNewIntent in board id=" + board.title + ",type=" + board.enabled);
        // 重置，不然就老数据了。
        pinList.clear();

        fromWhere = intent.getIntExtra("in_from_where", 0);

        if (fromWhere == typeRace) {
            emptyView.setNullTextVisible(false);
            moreMenu.setBackClickable(false);
            Toast.makeText(AlbumPage.this, R.string.upload_image_loding, Toast.LENGTH_SHORT).show();
            uploadCount = intent.getIntExtra("userUploadImage", 0);

            pinList = gson.fromJson(intent.getStringExtra("in_pin_data"), new TypeToken<List<PinData>>() {
            }.getType());
        }else if(fromWhere == fromPin){
        	finish();
        	return;
        }
        if (pinList.size() > 0 && fromWhere == typeRace) {
            board.comments.addAll(pinList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        
        if (board.comments.size() <= 0) {
        	showEmptyState(1);
        }else{
        	showEmptyState(3);
        }
        if (!boardNew.title.equals(board.title)) {
            board = boardNew;
            // Reusing the adapter's list keeps the new board and the adapter sharing one list, as
            // set up in setupAdapter.
            board.comments = adapter.getPins();
            board.comments.clear();
            if (fromWhere == typeRace) {
                board.comments.addAll(pinList);
            }
            adapter.setBoard(board);
            adapter.notifyDataSetChanged();
            memberContainer.removeAllViews();
            board.rank = 0;
            board.memberList.clear();
            memberContainer.invalidate();
        }

        if (fromWhere == typeNormal) {
        	loadContent.setVisibility(View.INVISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
            registerResultReceivers();
        } else if (fromWhere == typeRace) {
            registerResultReceivers();
        } else if (fromWhere == 0) {
            pageIndex = 0;
            loadContent.setVisibility(View.INVISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
            loadDataType = loadRefresh;
            loadPhotos(board.title, pageIndex, 20);
        } else if (fromWhere == fromCreate) {
            pageIndex = 0;
            loadContent.setVisibility(View.INVISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
			loadDataType = loadRefresh;
			loadPhotos(board.title, pageIndex, 20);
        }

        headerLayout.getChildCount();
        activityDetailText.setVisibility(View.GONE);
        // Reset last, after any request above has already been sent with page 0.
        pageIndex = 0;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Receivers are unregistered and nulled so registerResultReceivers, which checks for null,
        // creates fresh ones on resume; an open popup is closed as well.
        if (boardReceiver != null) {
            unregisterReceiver(boardReceiver);
            boardReceiver = null;
        }
        if (pinReceiver != null) {
            unregisterReceiver(pinReceiver);
            pinReceiver = null;
        }
        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is guarded by null checks, so calling it again after onCreate or
        // onNewIntent does not register twice.
        registerResultReceivers();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Registers the upload result receiver for this page's kind; onPause unregisters it. */
    private void registerResultReceivers() {
        // At most one receiver is registered, chosen by fromWhere; the other launch modes get
        // none. Both use the context's global registerReceiver, not the LocalBroadcastManager used
        // for follow updates.
        if (fromWhere == typeNormal && boardReceiver == null) {
            boardReceiver = new CreateBoardReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.edu.mimu.ACTION_CREATE_BOARD_RESULT");
            registerReceiver(boardReceiver, filter);
        } else if (fromWhere == typeRace && pinReceiver == null) {
            pinReceiver = new CreatePinReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.edu.mimu.ACTION_CREATE_PIN_RESULT");
            registerReceiver(pinReceiver, filter);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    // 监听图册建立状态
    private class CreateBoardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.edu.mimu.ACTION_CREATE_BOARD_RESULT".equals(intent.getAction())) {
                // A missing extra defaults to 2, which is handled as failure.
                int result = intent.getIntExtra("create_board_result", 2);

                if (result == 2) {
                    Toast.makeText(getApplicationContext(), "创建图册 " + board.content + " 失败", Toast.LENGTH_SHORT).show();
                } else if (result == 1) {

                    Gson gson = new Gson();
                    BoardDetail boardNew = gson.fromJson(intent.getStringExtra("in_board_data"),
                            BoardDetail.class);

                    Log.d(TAG, "receive boardData=" + boardNew.title);
                    // On success only the new album id and lastPinId are copied into board; the
                    // header, menu and an app-scoped add broadcast then use the updated board.
                    board.title = boardNew.title;
                    board.lastPinId = boardNew.lastPinId;
                    Toast.makeText(getApplicationContext(), "创建图册 " + board.content + " 成功", Toast.LENGTH_SHORT).show();
                	emptyView.setNullTextVisible(true);
                	emptyView.setText(getString(R.string.null_image));
                    actionMenu.setBoardData(board, true);
                    moreMenu.updateView(board);
                    Intent intents = new Intent("com.cysanix.pai.saitu.ACTION_ADD_ALBUM_RESULT");
                    intents.setPackage(getPackageName());
                    intents.putExtra("intentaddalbumsucckey", gson.toJson(board));
                    AlbumPage.this.sendBroadcast(intents);
                	
                }
                // Content is revealed for success, failure and any other result code, ending the
                // progress shown for normal launches.
                loadContent.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.GONE);
            }
        }
    }

    private class CreatePinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "CreatePinResult onReceive intent=" + intent);

            if ("com.edu.mimu.ACTION_CREATE_PIN_RESULT".equals(intent.getAction())) {
                // Each upload result is matched to its placeholder photo by comparing photoUrl
                // with the "create_pin_url_id" extra.
                int result = intent.getIntExtra("create_pin_result", 2);
                boardRelation = intent.getIntExtra("boardrelation", 0);
                Gson gson = new Gson();
                PinData pinNew = gson.fromJson(intent.getStringExtra("create_pin_data"), PinData.class);
                String url = intent.getStringExtra("create_pin_url_id");

                pinList.size();
                if (result == 2) {
                    Toast.makeText(getApplicationContext(), "创建图片 " + pinNew.description + " 失败", Toast.LENGTH_SHORT).show();
                    int size = board.comments.size();
                    for (int position = 0; position < size; position++) {
                        PinData comment = board.comments.get(position);
                        // The loop breaks right after removing, so it never indexes past the
                        // shrunken list.
                        if (comment.photoUrl.equals(url)) {
                            board.comments.remove(comment);
                            uploadFailed++;

                            adapter.notifyDataSetChanged();
                            // A failure also counts toward the batch; once successes plus failures
                            // reach uploadCount, the back lock is lifted and the list reloads.
                            if (uploadSucceeded + uploadFailed == uploadCount) {
                                uploadSucceeded = 0;
                                uploadFailed = 0;

                                selectionMode = false;
                                moreMenu.setBackClickable(true);
                            	onRefresh();
                            }
                            break;
                        }
                    }
                } else if (result == 1) {
                    int size = board.comments.size();
                    for (int position = 0; position < size; position++) {
                        PinData comment = board.comments.get(position);
                        // Any photo already holding the new pin's pictureUrlId ends handling
                        // before counting, so a repeated broadcast for the same upload is not
                        // counted twice.
                        if (comment.pictureUrlId == pinNew.pictureUrlId) {
                            return;
                        }
                        if (comment.photoUrl.equals(url)) {

                            // The placeholder keeps its position and takes the server's id, URL,
                            // time, user, title and name.
                            comment.id = pinNew.id;
                            comment.photoUrl = pinNew.photoUrl;
                            comment.createTime = pinNew.createTime;
                            comment.user = pinNew.user;
                            comment.title = pinNew.title;
                            comment.name = pinNew.name;
                            adapter.notifyDataSetChanged();
                            uploadSucceeded++;
                            // When the batch completes, the success toast is shown, the back lock
                            // lifted, the loading dialog closed and the list reloaded from page 0.
                            if (uploadSucceeded + uploadFailed == uploadCount) {
                                uploadSucceeded = 0;
                                uploadFailed = 0;
                                Toast.makeText(AlbumPage.this, R.string.upload_image_succeed, Toast.LENGTH_SHORT).show();

                                selectionMode = false;
                                moreMenu.setBackClickable(true);
                                clearPhotoCache();
                            	onRefresh();
                            }
                            break;
                        }
                    }

                }

            }
        }

    }
}
