/*
 * Shows a ranking board of photos for one album. initPage builds the views and adapter from intent
 * extras, shows a loading state and requests up to 50 ranked entries through PhotoRankList. The
 * request callback parses each JSON entry into a PinData and puts the logged-in user's photos into
 * myPhotoList and every photo with an owner into otherPhotoList. It then sorts and numbers the
 * ranked ones and posts a message instead of touching views. onMessage turns that message into
 * updateView, which adds group header entries and refills the adapter's list with mine first and
 * others after, or into the reload state on failure. Pull-to-refresh and the reload text both
 * rerun the same request, which first clears both lists.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.RankingAdapter;
import com.cysanix.pai.saitu.api.PhotoRankList;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.ui.RefreshListView;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DescendingComparator;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the list item click callback and the refresh callbacks of RefreshListView; only
 * onRefresh does work, reloading the board for the current albumId.
 */
public class ScoreBoardPage extends BasePage implements AdapterView.OnItemClickListener,
        RefreshListView.OnRefreshListener {
    protected static final String TAG = ScoreBoardPage.class.getSimpleName();

    // list view show rank rects.
    private ListView listView = null;
    private boolean refreshing = false;

    /**
     * Member count from the last successful response; passed to the adapter as the others count,
     * not as the number of ranked photos.
     */
    private int memberCount = 0;
    /**
     * Text from the photoCount extra, handed to the adapter unchanged in updateView.
     */
    private String photoCountText = "";
    /**
     * Next rank number handed out while numbering otherPhotoList; it starts at 1 and only the
     * numbering loop in loadScorePhotos changes it.
     */
    private int rankCounter = 1;
    /**
     * Copied from the intentraceisvisible extra and forwarded to the preview page only when true.
     */
    private boolean raceVisible = false;

    /**
     * Draws the board; after initView, displayList points to the list this adapter returns from
     * getItems.
     */
    private RankingAdapter adapter = null;
    private DisplayImageOptions imageOptions = null;

    private int retryCount = 0;

    /**
     * Rows in display order. initView replaces this initial list with the adapter's getItems list
     * and updateView refills it in place, so the row positions used by the click listeners index
     * into the list updateView last filled.
     */
    protected ArrayList<PinData> displayList = new ArrayList<PinData>();
    /**
     * The logged-in user's photos: ranked ones taken from list, then unranked ones from
     * myphotolist. It shares PinData objects with otherPhotoList, so rankings set there show here
     * too.
     */
    protected ArrayList<PinData> myPhotoList = new ArrayList<PinData>();
    /**
     * Every ranked entry with a non-empty owner id, the user's own included, sorted and numbered;
     * updateView prepends a header entry.
     */
    protected ArrayList<PinData> otherPhotoList = new ArrayList<PinData>();

    private final int pageSize = 20;
    private final int pageOffset = 0;
    /**
     * Count sent as the last argument of the rank request; the unranked label 50+ uses the same
     * number as a literal.
     */
    private final int pageLimit = 50;

    /**
     * Album whose board is shown; set from the intent and read by every load, including refresh
     * and reload.
     */
    private String albumId = "";
    /**
     * Taken from intentalbumphotofrom (0 when an intent exists but lacks the extra) and forwarded
     * to the preview page.
     */
    public int albumPhotoFrom = 1;

    /**
     * Only logs; no state of the page is released here.
     */
    @Override
    protected void releaseResources() {
        Log.d(TAG, "_finish() start.");

        Log.d(TAG, "_finish() end.");
    }

    /**
     * Results from started activities are ignored; the method only logs.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        Log.d(TAG, "_onWindowResult() start.");

        Log.d(TAG, "_onWindowResult() end.");
    }

    /**
     * All setup, including the first load, happens in initView.
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Returns true only for back, which closes the page through closeWindow(true); any other key
     * returns false so it is left to other handling.
     */
    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start.");

        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            closeWindow(true);
            break;
        default:
            ret = false;
            break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // not used in this page.

    }

    /**
     * Pull-to-refresh reruns the same request for albumId; onLoadMore below does nothing, so there
     * is no paging past that one request.
     */
    @Override
    public void onRefresh() {
        loadScorePhotos(albumId);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Ignores null messages and messages that arrive while the activity is finishing, so views are
     * not updated on a closing page. arg1 3 means parsed data is ready and 4 means the request
     * failed; other values do nothing.
     */
    @Override
    protected void onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start.");

        if (msg != null && !isFinishing()) {
            switch (msg.arg1) {
            case 3:
                updateView();
                break;
            case 4:
                showState(2);
                break;
            }
        }
        Log.d(TAG, "_onMessage() end.");
    }

    /**
     * Only logs, so returning to the page does not reload the board; refresh or reload must be
     * used.
     */
    @Override
    protected void refreshOnResume() {
        Log.d(TAG, "_resume() start.");

        Log.d(TAG, "_resume() end.");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause() start");

        Log.d(TAG, "onPause() end");
    }

    /**
     * Copies each known key present in one ranked JSON entry into a new PinData and leaves absent
     * keys at PinData's defaults; a null jobj yields an empty PinData, never null.
     */
    private PinData parseScorePhoto(JSONObject jobj) {
        Log.d(TAG, "_parserScorePhotosData() start.");

        PinData pin = new PinData();

        if (jobj != null) {
            if (jobj.has("id")) {
                pin.id = TimeTextUtils.nullToEmpty(jobj.optString("id"));
            }

            // Owner fields come from the nested createuserinfo object when it is present.
            JSONObject user = jobj.optJSONObject("createuserinfo");
            if (user != null) {
                if (user.has("id")) {
                    pin.user.userId = TimeTextUtils.nullToEmpty(user.optString("id"));
                }

                if (user.has("username")) {
                    pin.user.userName = TimeTextUtils.nullToEmpty(user
                            .optString("username"));
                }

                if (user.has("description")) {
                    pin.user.description = TimeTextUtils.nullToEmpty(user
                            .optString("description"));
                }

                // username is read a second time with the same result, so either block alone gives
                // the same userName.
                if (user.has("username")) {
                    pin.user.userName = TimeTextUtils.nullToEmpty(user
                            .optString("username"));
                }

                if (user.has("nickname")) {
                    pin.user.nickName = TimeTextUtils.nullToEmpty(user
                            .optString("nickname"));
                }

                if (user.has("avatarurl")) {
                    pin.user.avatarUrl = TimeTextUtils.nullToEmpty(user
                            .optString("avatarurl"));
                }

                if (user.has("avatarurl_id")) {
                    pin.user.avatarUrlId = TimeTextUtils.nullToEmpty(user
                            .optString("avatarurl_id"));
                }
            }

            if (jobj.has("focal_length")) {
                pin.exifInfo.focalLength = TimeTextUtils.nullToEmpty(jobj
                        .optString("focal_length"));
            }

            if (jobj.has("iso")) {
                pin.exifInfo.iso = TimeTextUtils.nullToEmpty(jobj.optString("iso"));
            }

            if (jobj.has("camera")) {
                pin.exifInfo.camera = TimeTextUtils.nullToEmpty(jobj.optString("camera"));
            }

            if (jobj.has("aperture")) {
                pin.exifInfo.aperture = TimeTextUtils.nullToEmpty(jobj.optString("aperture"));
            }

            if (jobj.has("shutter")) {
                pin.exifInfo.shutter = TimeTextUtils.nullToEmpty(jobj.optString("shutter"));
            }

            if (jobj.has("is_obselete")) {
                pin.obsolete = jobj.optInt("is_obselete");
            }

            if (jobj.has("name")) {
                pin.name = TimeTextUtils.nullToEmpty(jobj.optString("name"));
            }

            if (jobj.has("description")) {
                pin.description = TimeTextUtils
                        .nullToEmpty(jobj.optString("description"));

                // optString renders a JSON null as the text null, so that text is turned into an
                // empty description; only description gets this check here.
                if (!TextUtils.isEmpty(pin.description) && pin.description.equals("null")) {
                    pin.description = "";
                }
            }

            // The middle and thumbnail URLs are also split by BitmapUtils into an id and a second
            // path field, stored next to each URL.
            if (jobj.has("pictureurl_middle")) {
                pin.middleUrl = TimeTextUtils.nullToEmpty(jobj
                        .optString("pictureurl_middle"));
                pin.middleId = BitmapUtils.parseIdFromPath(pin.middleUrl);
                pin.middleSecondField = BitmapUtils.parseSecondFieldFromPath(pin.middleUrl);
            }

            if (jobj.has("pictureurl_thumbnail")) {
                pin.thumbnailUrl = TimeTextUtils.nullToEmpty(jobj
                        .optString("pictureurl_thumbnail"));
                pin.thumbnailId = BitmapUtils.parseIdFromPath(pin.thumbnailUrl);
                pin.thumbnailSecondField = BitmapUtils.parseSecondFieldFromPath(pin.thumbnailUrl);
            }

            if (jobj.has("is_original")) {
                pin.original = jobj.optInt("is_original");
            }

            if (jobj.has("album_id")) {
                pin.albumId = TimeTextUtils.nullToEmpty(jobj.optString("album_id"));
            }

            // id is read again here with the same value as at the top.
            if (jobj.has("id")) {
                pin.id = TimeTextUtils.nullToEmpty(jobj.optString("id"));
            }

            if (jobj.has("point")) {
                pin.point = jobj.optInt("point");
            }

            // integral becomes sortValue, the value the rank numbering compares to detect ties.
            if (jobj.has("integral")) {
                pin.sortValue = jobj.optInt("integral");
            }

            if (jobj.has("create_time")) {
                pin.createTime = TimeTextUtils.nullToEmpty(jobj.optString("create_time"));
            }

            if (jobj.has("pictureurl_id")) {
                pin.pictureUrlId = jobj.optInt("pictureurl_id");
            }

            // createuser_id is applied after createuserinfo, so when both exist this top-level id
            // wins as the owner id used for the mine test and for user clicks.
            if (jobj.has("createuser_id")) {
                pin.user.userId = TimeTextUtils.nullToEmpty(jobj
                        .optString("createuser_id"));
            }

            if (jobj.has("islike")) {
                pin.isLike = jobj.optInt("islike");
            }

            if (jobj.has("iscollect")) {
                pin.isCollect = jobj.optInt("iscollect");
            }
        }

        return pin;
    }

    // 0: loading, 1: empty, 2: reload, 3: hide all.
    private void showState(int state) {
        // Views are looked up on every call; a state outside 0 to 3 changes nothing.
        RelativeLayout loadingLay = (RelativeLayout) findViewById(R.id.loadingLay);
        TextView emptyText = (TextView) findViewById(R.id.list_empty);
        TextView reloadText = (TextView) findViewById(R.id.reload_text);

        if (state == 0) {
            loadingLay.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else if (state == 1) {
            loadingLay.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.empty_rank_photos));
        } else if (state == 2) { // network
                                 // error
            loadingLay.setVisibility(View.GONE);
            reloadText.setVisibility(View.VISIBLE);
            // The reload text shows the loading state again and reruns the load for the current
            // albumId; the listener is set anew each time state 2 is shown.
            reloadText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showState(0);
                    loadScorePhotos(albumId);
                }

            });
            emptyText.setVisibility(View.GONE);
        } else if (state == 3) {
            loadingLay.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * get the ranked photo list of the album.
     * 
     * @param id the album id sent with the request
     */
    private void loadScorePhotos(final String id) {
        Log.d(TAG, "_getScorePhotos() start.");

        // The guard checks the albumId field, not the id parameter. An empty or null field stops
        // here with no request, so no message is posted and the shown state stays as it was.
        if (TextUtils.isEmpty(albumId)) {
            Log.e(TAG, "_getScorePhotos failed, albumid is null");
            return;
        }

        // Clearing here also drops the header entries updateView added to these lists on the
        // previous load.
        otherPhotoList.clear();
        myPhotoList.clear();

        PhotoRankList rankRequest = new PhotoRankList();
        // Fills only fields and lists, then posts a message so that view changes happen in
        // onMessage.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    Log.d(TAG, "_getScorePhotos data:" + response.toString());

                    // A missing result key counts as 0, and any value of 0 or less is treated as
                    // failure.
                    int result = 0;
                    if (response.has("result")) {
                        result = response.optInt("result");
                    }

                    if (result > 0) { // request success.

                        // get the number of members.
                        memberCount = response.optInt("membercount");

                        // parser the album data.
                        JSONArray rankPhotosJarray = null;
                        if (response.has("list")) {
                            rankPhotosJarray = response.optJSONArray("list");

                            if (rankPhotosJarray != null) {
                                for (int i = 0; i < rankPhotosJarray.length(); i++) {
                                    // Each element is cast to JSONObject, so every list entry must
                                    // be a JSON object.
                                    JSONObject jobj = (JSONObject) rankPhotosJarray
                                            .opt(i);
                                    PinData pin = parseScorePhoto(jobj);

                                    // Entries without an owner id are dropped from both lists. A
                                    // photo owned by the logged-in user goes into both lists as
                                    // the same object; with no login user, everything goes only to
                                    // otherPhotoList.
                                    if (pin != null
                                            && !TextUtils
                                                    .isEmpty(pin.user.userId)) {
                                        if (SaituApplication.getInstance().getLoginUser() != null
                                                && pin.user.userId
                                                        .equals(SaituApplication
                                                                .getInstance().getLoginUser().uid)) {
                                            myPhotoList.add(pin);
                                        }

                                        otherPhotoList.add(pin);
                                    }
                                }

                                // sort the ranked photos.
                                try {
                                    // A ClassCastException from the comparator is printed, and
                                    // numbering goes on with the list as it stands.
                                    Collections.sort(otherPhotoList,
                                            new DescendingComparator());
                                } catch (ClassCastException e) {
                                    e.printStackTrace();
                                }

                                // initialize the rank counters.
                                for (int i = 0; i < otherPhotoList.size(); i++) {
                                    if (i == 0) {
                                        // not repeadly occur.
                                        otherPhotoList.get(i).ranking = String
                                                .valueOf(rankCounter);
                                        rankCounter++;
                                    } else {
                                        // The decrement and increment cancel out, leaving
                                        // rankCounter one past the shared number.
                                        if (i > 0
                                                && otherPhotoList.get(i).sortValue == otherPhotoList
                                                        .get(i - 1).sortValue) {
                                            rankCounter--;
                                            otherPhotoList
                                                    .get(i).ranking = String
                                                    .valueOf(rankCounter);
                                            rankCounter++;
                                        } else {
                                            otherPhotoList
                                                    .get(i).ranking = String
                                                    .valueOf(rankCounter);
                                            rankCounter++;
                                        }
                                    }
                                }
                            }
                        }

                        // fetch uploaded photos.
                        JSONArray mineArray = null;
                        // myphotolist holds the user's photos; those not already taken from the
                        // ranked list get the label 50+.
                        if (response.has("myphotolist")) {
                            mineArray = response
                                    .optJSONArray("myphotolist");

                            if (mineArray != null) {
                                // add to user's uploaded area.
                                for (int i = 0; i < mineArray
                                        .length(); i++) {
                                    PinData newPin = parseScorePhoto(
                                            (JSONObject) mineArray
                                                    .opt(i));

                                    // Photos already taken from the ranked list are skipped by id,
                                    // so no photo shows twice in the mine group.
                                    // Duplicates inside myphotolist itself are also skipped,
                                    // because each added pin joins myPhotoList.
                                    boolean isRepeated = false;
                                    for (int j = 0; j < myPhotoList
                                            .size(); j++) {
                                        // A newPin whose id is null never matches, so it is always
                                        // added.
                                        if (newPin.id != null
                                                && newPin.id
                                                        .equals(myPhotoList
                                                                .get(j).id)) {
                                            // already in the list.
                                            isRepeated = true;
                                            break;
                                        }

                                    }

                                    if (!isRepeated) {
                                        // 50 is written literally and equals pageLimit, marking
                                        // photos that were not in the ranked list.
                                        newPin.ranking = String
                                                .valueOf(50)
                                                + "+";

                                        myPhotoList.add(newPin);
                                    }
                                }
                            }
                        }

                        // Success is posted with arg1 3 and returns before the failure message
                        // below.
                        Message msg = new Message();
                        msg.arg1 = 3;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                }

                // request failed
                Message msg = new Message();
                msg.arg1 = 4;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception e) {
                // Request errors also post arg1 4, which shows the reload state.
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 4;
                messageHandler.sendMessage(msg);
            }
        };

        // Sends id, 0 and pageLimit (50); results reach the page only through callback.
        rankRequest.start(callback, id, 0, pageLimit);

        Log.d(TAG, "_getScorePhotos() end.");
    }

    private void initView() {
        Log.d(TAG, "_initView() start.");

        setContentView(R.layout.scoreboard_page);

        // Reads the album id, photo count text, race flag and photo source from the intent. A
        // missing string extra leaves its field null, and a null albumId makes loadScorePhotos
        // return without a request.
        Intent intent = getIntent();
        if (intent != null) {
            albumId = intent
                    .getStringExtra("intentalbumid");
            photoCountText = intent
                    .getStringExtra("photoCount");
            raceVisible = intent.getBooleanExtra(
                    "intentraceisvisible", false);
            albumPhotoFrom = intent
                    .getIntExtra("intentalbumphotofrom", 0);
        }

        LinearLayout leftTopLay = (LinearLayout) findViewById(R.id.left_lay);
        // The top-left area closes the page like the back key.
        leftTopLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow(true);
            }
        });

        TextView leftButton = (TextView) findViewById(R.id.left_back);

        TextView middleText = (TextView) findViewById(R.id.middle_text);
        middleText.setText("排行榜");

        listView = (ListView) findViewById(R.id.list);
        // Items don't take focus, and item clicks go to the empty onItemClick; row actions come
        // from the adapter's own click listeners below.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(this);

        adapter = new RankingAdapter(this, "");
        // From here on displayList is the list the adapter returns, which updateView refills.
        displayList = adapter.getItems();
        adapter.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag carries the row position; positions outside displayList
                // are ignored.
                int position = (Integer) v.getTag();
                if (position >= 0 && position < displayList.size()) {
                    PinData album = displayList.get(position);
                    if (null != album) {
                        // forward to the preview page.
                        ArrayList<PinData> tmp = new ArrayList<PinData>();
                        tmp.add(album);

                        Gson gson = new Gson();
                        Intent intent = new Intent(ScoreBoardPage.this,
                                PreviewPage.class);

                        if (raceVisible) {
                            intent.putExtra(
                                    "intentraceisvisible",
                                    raceVisible);
                        }

                        intent.putExtra("index", 0);
                        intent.putExtra(
                                "intentalbumphotofrom",
                                albumPhotoFrom);
                        intent.putExtra("list", gson.toJson(tmp));
                        startActivity(intent);
                    }
                }
            }
        });

        // 排行版列表中的其他人的详情页见面请求．
        adapter.setUserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                if (position >= 0 && position < displayList.size()) {
                    PinData album = displayList.get(position);
                    if (null != album) {
                        // A row owned by the logged-in user opens that user's own info page; any
                        // other owner opens HisPage with nickname and id. With no login user,
                        // every row goes to HisPage.
                        if (SaituApplication.getInstance().getLoginUser() != null
                                && album.user.userId
                                        .equals(SaituApplication.getInstance().getLoginUser().uid)) {
                            Intent infoIntent = new Intent(ScoreBoardPage.this,
                                    UserInfoActivity.class);
                            startActivity(infoIntent);
                        } else {
                            Intent infoIntent = new Intent(ScoreBoardPage.this,
                                    HisPage.class);

                            infoIntent.putExtra(
                                    "userName",
                                    album.user.nickName);
                            infoIntent.putExtra(
                                    "userId", album.user.userId);
                            startActivity(infoIntent);
                        }
                    }
                }
            }
        });

        adapter.setOwnerClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The owner click always opens the logged-in user's info page, with no position
                // check.
                Intent infoIntent = new Intent(ScoreBoardPage.this,
                        UserInfoActivity.class);
                startActivity(infoIntent);
            }

        });

        listView.setAdapter(adapter);

        // Avatar display options: a default picture while loading or for an empty URI, memory and
        // disk caching, exact scaling, RGB_565 and corners rounded by 8.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_pic)
                .showImageForEmptyUri(R.drawable.default_user_pic)
                .showImageOnFail(0).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(8)).build();

        // The loading state shows until onMessage hides it or swaps in the empty or reload state.
        showState(0);

        loadScorePhotos(albumId);

        Log.d(TAG, "_initView() end.");
    }

    /**
     * Builds the display rows from both lists after a successful load; runs from onMessage on arg1
     * 3.
     */
    private void updateView() {
        Log.d(TAG, "_updateView() start.");

        // Emptiness is judged before header entries are added; with at least one photo, all state
        // views are hidden.
        if (otherPhotoList.size() + myPhotoList.size() <= 0) {
            showState(1);
        } else {
            showState(3);
        }

        if (otherPhotoList.size() > 0) {
            // Header entries are bare PinData objects marked only by tag, placed first in each
            // non-empty group.
            PinData othersTag = new PinData();
            othersTag.tag = "tagothers";
            otherPhotoList.add(0, othersTag);
        }

        if (myPhotoList.size() > 0) {
            // Fist Entry is tag.
            PinData mineTag = new PinData();
            mineTag.tag = "tagmine";
            myPhotoList.add(0, mineTag);
        }

        // Rows run mine first, then others; with 2 own photos and 5 ranked ones the list has 3
        // plus 6 entries.
        displayList.clear();
        displayList.addAll(myPhotoList);
        displayList.addAll(otherPhotoList);

        // The mine count includes its header entry, so 2 own photos give 3; the others count is
        // memberCount from the response, not the ranked list size.
        adapter.setMineCount(myPhotoList.size());
        adapter.setOthersCount(memberCount);
        adapter.setWorkCount(photoCountText);
        adapter.notifyDataSetChanged();

        Log.d(TAG, "_updateView() end.");
    }
}
