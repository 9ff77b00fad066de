/*
 * Runs the home screen: a poster slider sits as the header of a pull-to-refresh, multi-column list
 * of races, and both are filled from cached JSON or from two network requests. Each onResume
 * updates the login button, shows the loading layout and calls loadCachedData. That method either
 * deserializes the lists saved in BasePreferences or starts requestRaceData and requestPosterData.
 * Network callbacks check the response, then post a Runnable to the handler that rebuilds raceList
 * or posterList, caches it and sends a message code. handleMessage reacts to that code by hiding
 * the loading layout, ending the refresh animation, rebuilding the dots or starting the countdown.
 * A Timer and a CountDownTimer also feed the handler, and onCreateView must build the slider
 * before updateNetworkView, which adds it as the list header.
 */
package com.cysanix.pai.saitu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.HomeGalleryAdapter2;
import com.cysanix.pai.saitu.adapter.ViewPagerAdapter;
import com.cysanix.pai.saitu.api.RaceListParser;
import com.cysanix.pai.saitu.api.RaceListRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.EmptyViewHolder;
import com.cysanix.pai.saitu.app.RegisterAndLoginPage;
import com.cysanix.pai.saitu.app.PosterPage;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.mine.MessageFragmentPage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.HomePageStatus;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.DeviceInfo;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.waterfall.PLA_AbsListView;
import com.cysanix.pai.saitu.waterfall.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MultiColumnPullToRefreshListView.OnRefreshListener {

    /**
     * Log tag comes from MessageFragmentPage's simple name, so this fragment's log lines appear
     * under that tag.
     */
    private final String logTag = MessageFragmentPage.class.getSimpleName();
    private LinearLayout rootLayout = null;
    private MultiColumnPullToRefreshListView listView = null;
    private final int pageSize = 10;
    private boolean initialized = false;
    private CountDownTimer countDownTimer = null;
    private int count = 0;
    private HomeGalleryAdapter2 raceAdapter = null;
    private RelativeLayout loadingLayout = null;
    private TextView loginButton = null;
    private LinearLayout contentLayout = null;
    private ImageView imageView = null;
    private FrameLayout slideLayout = null;
    private boolean loading = false;
    private boolean pageReady = false;
    private final int maxSlides = 3;
    private final int loadLimit = 50;
    protected BasePreferences database = null;
    // 0: idle, 1: pull-to-refresh running, 2: load-more running
    private int refreshMode = 0;
    private final int startIndex = 0;
    public final int initialIndex = 0;
    private final int itemsPerPage = 10;
    private int index = 0;
    /**
     * Message codes dispatched in handleMessage; the "posters loaded" case uses the literal 0
     * instead of a named field.
     */
    private final int msgRefreshAdapter = 13;
    private final int msgLoadError = 4;
    private final int msgSlideNext = 5;
    private final int msgRaceLoaded = 6;
    private final int msgLoadEmpty = 7;
    private final int msgReserved8 = 8;
    private final int msgReserved9 = 9;
    private ImageView coverImage = null;
    protected ArrayList<ImageView> dotViews = new ArrayList<ImageView>();
    private ArrayList<BoardDetail> raceList = null;
    private ArrayList<BoardDetail> posterList = null;
    private ViewPager slidePager = null;
    private ViewPagerAdapter slideAdapter = null;
    private LinearLayout dotLayout = null;
    private Timer slideTimer = null;
    private TimerTask slideTask = null;
    /**
     * Delay before the first automatic slide advance and between later ones (15 s); onPageSelected
     * restarts the timer, so a manual swipe also waits the full interval.
     */
    private long slideIntervalMs = 15000l;
    private EmptyViewHolder emptyViewHolder = null;
    private Map<RequestCallback, HomePageStatus> statusMap = new HashMap<RequestCallback, HomePageStatus>();
    private Activity activity = null;
    /**
     * Rewritten by the countdown's onTick every second, just before the adapter is asked to
     * redraw.
     */
    String countdownText = "";
    private ArrayList<BoardDetail> pendingList = new ArrayList<BoardDetail>();

    /**
     * Inflates the slider, sizes the pager and wires poster clicks; it must run before
     * updateNetworkView adds slideLayout as the list header.
     */
    private void setupSlideView(LayoutInflater inflater){
        slideLayout = (FrameLayout)inflater.inflate(R.layout.album_slide_lay, null);
        dotLayout = (LinearLayout)slideLayout.findViewById(R.id.dotLayout);
        slidePager = (ViewPager)slideLayout.findViewById(R.id.viewPager);
        int width = DeviceInfo.getInstance().getScreenWidth();
        if(width > 0){
            // Integer 16:9 height from the screen width, e.g. width 1080 gives 1080 * 9 / 16 =
            // 607; a non-positive width keeps the layout's own height.
            int height = width * 9 / 16;
            ViewGroup.LayoutParams params = slidePager.getLayoutParams();
            params.height = height;
            slidePager.setLayoutParams(params);
        }
        // The fragment listens to page changes so onPageSelected can move the highlighted dot and
        // restart the auto-advance timer.
        slidePager.setOnPageChangeListener(this);
        slideAdapter = new ViewPagerAdapter(getActivity());
        // posterList holds the list returned by the adapter's getItems(); poster loads clear and
        // refill it, then notify slideAdapter.
        posterList = slideAdapter.getItems();
        slideAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The poster opened is the pager's current page, sent to PosterPage as Gson JSON
                // under the "posterpage" extra.
                int index = slidePager.getCurrentItem();
                Intent intent = new Intent(activity, PosterPage.class);
                intent.putExtra("posterpage", new Gson().toJson(posterList.get(index)));
                activity.startActivity(intent);
            }
        });
        slidePager.setAdapter(slideAdapter);
    }

    /**
     * Rebuilds the page indicator from scratch, marking the pager's current page with the "in"
     * drawable and the rest with "out".
     */
    private void updateDots(ArrayList<BoardDetail> array){
        dotViews.clear();
        dotLayout.removeAllViews();
        int current = slidePager.getCurrentItem();
        int total = array.size();
        for(int i = 0; i < total; i++){
            // With one or zero posters no dots are created, and none are created before onAttach
            // has stored the activity. Example: 3 posters with page 1 current gives out, in, out.
            if(total > 1 && activity != null){
                ImageView dot = new ImageView(activity);
                if(i == current){
                    dot.setImageResource(R.drawable.guide_dot_in);
                }
                else{
                    dot.setImageResource(R.drawable.guide_dot_out);
                }
                dot.setPadding(6, 0, 6, 0);
                dotViews.add(dot);
                dotLayout.addView(dot);
            }
        }
    }

    /**
     * Swaps the full-screen loading layout with the content layout, but only while refreshMode is
     * 0. During a pull-to-refresh or load-more, the list's own indicator is shown instead and this
     * call does nothing.
     */
    private void setLoadingVisible(boolean value){
        if(2 != refreshMode && 1 != refreshMode){
            if(value){
                if(contentLayout != null){
                    contentLayout.setVisibility(View.GONE);
                }
                if(loadingLayout != null){
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
            else if(loadingLayout != null){
                if(loadingLayout != null){
                    loadingLayout.setVisibility(View.GONE);
                }
                if(contentLayout != null){
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces any running auto-advance schedule with a fresh one, so at most one Timer drives the
     * pager.
     */
    private void startSlideTimer(){
        if(slideTimer != null){
            slideTimer.cancel();
            slideTimer = null;
        }
        if(slideTask != null){
            slideTask.cancel();
            slideTask = null;
        }
        slideTimer = new Timer();
        slideTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it only sends msgSlideNext and
                // leaves the pager change to the handler.
                Message msg = new Message();
                msg.what = msgSlideNext;
                handler.sendMessage(msg);
            }
        };
        // First fire after one interval, then repeating at the same interval until cancelled in
        // onDestroyView, onDestroy or the next restart.
        slideTimer.schedule(slideTask, slideIntervalMs, slideIntervalMs);
    }

    /**
     * Shows the login button only when the user is not logged in and the device is connected; it
     * is hidden in every other case. Returns the logged-in state, or true when the content layout
     * does not exist yet.
     */
    private boolean updateLoginButton(){
        boolean anonymous = true;
        if(contentLayout != null){
            // The local flag ends up equal to isLoggedIn(): true when logged in, false otherwise.
            anonymous = !SaituApplication.getInstance().isLoggedIn() ? false : true;
            if(!anonymous){
                boolean connected = DeviceInfo.getInstance().isConnected();
                if(!connected){
                    if(loginButton != null){
                        loginButton.setVisibility(View.GONE);
                    }
                }
                else{
                    if(loginButton != null){
                        loginButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            else{
                if(loginButton != null){
                    loginButton.setVisibility(View.GONE);
                }
            }
        }
        return anonymous;
    }

    /**
     * Fills both lists from the JSON strings cached by earlier successful requests. It falls back
     * to a network request for each list whose cache is empty, fails to deserialize, or when
     * AppConfig.forceRefresh is set. It needs raceList, raceAdapter, posterList and slideAdapter,
     * which onCreateView creates before onResume runs.
     */
    private void loadCachedData(){
        if(database == null){
            database = BasePreferences.getInstance();
        }
        String json = database.getStringData("homeslidealbumdata");
        if(AppConfig.forceRefresh || TextUtils.isEmpty(json)){
            requestRaceData();
        }
        else{
            // TypeToken keeps the generic element type, so Gson builds BoardDetail objects instead
            // of maps.
            ArrayList<BoardDetail> boards = new Gson().fromJson(json, new TypeToken<ArrayList<BoardDetail>>() {}.getType());
            if(boards != null){
                raceList.clear();
                raceList.addAll(boards);
                raceAdapter.notifyDataSetChanged();
                // A cache hit follows the same path as a network success: msgRaceLoaded hides
                // loading and starts the countdown.
                Message msg = new Message();
                msg.arg2 = refreshMode;
                msg.what = msgRaceLoaded;
                handler.sendMessage(msg);
            }
            else{
                requestRaceData();
            }
        }
        String posterJson = database.getStringData("homecategoryalbumdata");
        if(AppConfig.forceRefresh || TextUtils.isEmpty(posterJson)){
            requestPosterData();
        }
        else{
            ArrayList<BoardDetail> boards2 = new Gson().fromJson(posterJson, new TypeToken<ArrayList<BoardDetail>>() {}.getType());
            if(boards2 != null){
                posterList.clear();
                posterList.addAll(boards2);
                slideAdapter.notifyDataSetChanged();
                Message msg = new Message();
                msg.arg2 = refreshMode;
                // Code 0 is the "posters loaded" message, which rebuilds the slider dots from
                // posterList.
                msg.what = 0;
                handler.sendMessage(msg);
            }
            else{
                requestPosterData();
            }
        }
        // The flag is cleared after both lists have been checked, so later resumes read the cache
        // again.
        AppConfig.forceRefresh = false;
    }

    /**
     * Fetches the race list. A success that has at least one entry is parsed on the handler's
     * thread, cached and reported with msgRaceLoaded; any other reply sends msgLoadEmpty and a
     * thrown error sends msgLoadError.
     */
    private void requestRaceData(){
        // Shows the full-screen loading layout only when refreshMode is 0; during a
        // pull-to-refresh the list's own header indicator stays instead.
        setLoadingVisible(true);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                boolean success = false;
                Log.d(logTag, "//////////////////////////getRaceData onData:" + data.toString());
                final String[] keyArray = {"result", "races"};
                if(data != null){
                    // optInt returns 0 when "result" is missing or not a number, so such a reply
                    // counts as a server error just like a non-positive code.
                    int value = data.optInt(keyArray[0]);
                    if(value <= 0){ //server error,dealByErrCode
                        success = false;
                        Log.e(logTag, "getDataList ParserSearch() error,errCode:" + value);
                    }
                    else{
                        if(data.has(keyArray[1])){
                            final JSONArray races = data.optJSONArray(keyArray[1]);
                            if(races != null && races.length() > 0){
                                success = true;
                                // The parsed array is handled inside a posted Runnable, so
                                // raceList and the adapter are changed on the handler's thread;
                                // success is set before the Runnable runs.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list is replaced, not appended to; each successful
                                        // load discards the previous races.
                                        raceList.clear();
                                        for(int i = 0; i < races.length(); i++){
                                            JSONObject obj = races.optJSONObject(i);
                                            if(obj != null){
                                                BoardDetail board = new BoardDetail();
                                                // An element without "albuminfo" still adds an empty
                                                // BoardDetail, while null elements are skipped, so
                                                // list positions match the array minus nulls.
                                                if(obj.optJSONObject("albuminfo") != null){
                                                    JSONObject jsonObj = obj.optJSONObject("albuminfo");
                                                    board.id = TimeTextUtils.nullToEmpty(jsonObj.optString("id"));
                                                    board.content = TimeTextUtils.nullToEmpty(jsonObj.optString("name"));
                                                    board.description = TimeTextUtils.nullToEmpty(jsonObj.optString("description"));
                                                    board.updateTime = TimeTextUtils.nullToEmpty(jsonObj.optString("update_time"));
                                                    board.createTime = TimeTextUtils.nullToEmpty(jsonObj.optString("create_time"));
                                                    board.location = TimeTextUtils.nullToEmpty(jsonObj.optString("coverurl"));
                                                    board.coverUrlThumbnail = TimeTextUtils.nullToEmpty(jsonObj.optString("coverurl_thumbnail"));
                                                    board.coverUrlId = jsonObj.optInt("coverurl_id");

                                                    board.user.id = TimeTextUtils.nullToEmpty(jsonObj.optString("createuser_id"));
                                                    board.sponsor = TimeTextUtils.nullToEmpty(jsonObj.optString("sponsor"));
                                                    board.visitCount = jsonObj.optInt("visit_count");
                                                    // The mapping is as written: category takes
                                                    // "submit_deadline", and later keywords takes
                                                    // "submit_starttime".
                                                    board.category = TimeTextUtils.nullToEmpty(jsonObj.optString("submit_deadline"));
                                                    board.isObsolete = jsonObj.optInt("is_obselete");
                                                    board.raceStartTime = TimeTextUtils.nullToEmpty(jsonObj.optString("race_starttime"));
                                                    board.raceDeadline = TimeTextUtils.nullToEmpty(jsonObj.optString("race_deadline"));
                                                    board.updateTime = TimeTextUtils.nullToEmpty(jsonObj.optString("update_time"));
                                                    board.isPrivate = jsonObj.optInt("is_private");
                                                    board.keywords = TimeTextUtils.nullToEmpty(jsonObj.optString("submit_starttime"));
                                                    board.user.id = TimeTextUtils.nullToEmpty(jsonObj.optString("createuser_id"));
                                                    board.peopleLimit = jsonObj.optInt("people_limit");
                                                    board.isRace = jsonObj.optInt("is_race");
                                                }
                                                raceList.add(board);
                                            }
                                        }
                                        if(raceAdapter != null){
                                            raceAdapter.notifyDataSetChanged();
                                        }
                                        if(database == null){
                                            database = BasePreferences.getInstance();
                                        }
                                        // Caches the rebuilt list under the key loadCachedData
                                        // reads back, so the next resume can skip the network.
                                        database.setStringData("homeslidealbumdata", new Gson().toJson(raceList));
                                        Message msg = new Message();
                                        msg.arg2 = refreshMode;
                                        msg.what = msgRaceLoaded;
                                        handler.sendMessage(msg);
                                    }
                                });
                            }
                            else{
                                success = false;
                            }
                        }
                        else{
                            success = false;
                        }
                    }
                }
                else{
                    success = false;
                }
                // An error code, a missing key or an empty array all end in msgLoadEmpty, which
                // only hides the loading and refresh indicators.
                if(!success){
                    Message msg = new Message();
                    msg.what = msgLoadEmpty;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if(handler != null){
                    handler.sendEmptyMessage(msgLoadError);
                }
            }
        };
        RaceListRequest request = new RaceListRequest();
        request.sendRequest(callback);
    }

    /**
     * Fetches slider posters the same way as the race list, but fills posterList from the four
     * ad/promote image URL fields of each element. Success sends code 0, while any unusable reply
     * sends msgLoadError.
     */
    private void requestPosterData(){
        setLoadingVisible(true);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                boolean success = false;
                Log.d(logTag, "//////////////////////////getAlbumsCategory onData:" + data.toString());
                // The posters are read from the "races" key as well, with the same "result" check
                // as the race request.
                final String[] keyArray = {"result", "races"};
                if(data != null){
                    int value = data.optInt(keyArray[0]);
                    if(value <= 0){ //server error,dealByErrCode
                        success = false;
                        Log.e(logTag, "getAlbumsCategory error,errCode:" + value);
                    }
                    else{
                        if(data.has(keyArray[1])){
                            final JSONArray posters = data.optJSONArray(keyArray[1]);
                            if(posters != null && posters.length() > 0){
                                success = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        posterList.clear();
                                        for(int i = 0; i < posters.length(); i++){
                                            JSONObject obj = posters.optJSONObject(i);
                                            if(obj != null){
                                                BoardDetail board = new BoardDetail();
                                                board.adImageUrl = TimeTextUtils.nullToEmpty(obj.optString("adimageurl"));
                                                board.adImageUrlThumbnail = TimeTextUtils.nullToEmpty(obj.optString("adimageurl_thumbnail"));
                                                board.promoteImageUrl = TimeTextUtils.nullToEmpty(obj.optString("promoteimageurl"));
                                                board.promoteImageUrlThumbnail = TimeTextUtils.nullToEmpty(obj.optString("promoteimageurl_thumbnail"));
                                                posterList.add(board);
                                            }
                                        }
                                        if(slideAdapter != null){
                                            slideAdapter.notifyDataSetChanged();
                                        }
                                        if(database == null){
                                            database = BasePreferences.getInstance();
                                        }
                                        // Cached under the key loadCachedData checks for posters.
                                        database.setStringData("homecategoryalbumdata", new Gson().toJson(posterList));
                                        Message msg = new Message();
                                        msg.arg2 = refreshMode;
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                    }
                                });
                            }
                            else{
                                success = false;
                            }
                        }
                        else{
                            success = false;
                        }
                    }
                }
                else{
                    success = false;
                }
                // Here an unusable reply sends msgLoadError rather than msgLoadEmpty; both are
                // handled identically in handleMessage.
                if(!success){
                    Message msg = new Message();
                    msg.what = msgLoadError;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if(handler != null){
                    handler.sendEmptyMessage(msgLoadError);
                }
            }
        };
        RaceListParser request = new RaceListParser();
        request.requestRaceList(callback);
    }

    /**
     * Ends whichever list animation refreshMode says is running and returns the mode to 0, which
     * lets setLoadingVisible act again.
     */
    private void stopRefreshing(){
        if(1 == refreshMode){
            refreshMode = 0;
            if(listView != null){
                listView.stopRefresh();
            }
        }
        else if(2 == refreshMode){
            refreshMode = 0;
            if(listView != null){
                listView.stopLoadMore();
            }
        }
        // Also catches a pull-to-refresh the list reports as running even when refreshMode was
        // already reset, for example by the other of the two parallel requests.
        if(listView != null && listView.isRefreshing()){
            refreshMode = 0;
            listView.stopRefresh();
        }
    }

    /**
     * Does nothing after onDestroyView has cleared listView, so a late message cannot touch a
     * destroyed list.
     */
    private void notifyListChanged(){
        if(listView != null){
            setLoadingVisible(false);
            if(raceAdapter != null){
                raceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Restarts a per-second ticker each time races load, cancelling the previous one so only one
     * timer drives redraws.
     */
    private void startCountdown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // A duration of Long.MAX_VALUE means onFinish is never reached in practice; the timer
        // ticks every 1000 ms until cancelled in onDestroyView.
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long time) {
                // time is the remaining milliseconds of that countdown, formatted with the
                // attached activity.
                countdownText = TimeTextUtils.formatDuration(time, activity);
                Message msg = new Message();
                msg.what = msgRefreshAdapter;
                handler.sendMessage(msg);
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * Created with the default constructor, so messages run on the looper of the thread that
     * constructs the fragment; every timer and network callback routes UI changes through it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                // Advances one page and wraps at the end: with 3 pages and current 2, current
                // becomes -1 and the pager moves to 0.
                case msgSlideNext:
                    int current = slidePager.getCurrentItem();
                    int num = slideAdapter.getCount();
                    if(current == num - 1){
                        current = -1;
                    }
                    slidePager.setCurrentItem(current + 1);
                    break;
                // Empty and error replies both just drop the loading layout and stop any refresh
                // animation, leaving existing list contents in place.
                case msgLoadEmpty:
                    setLoadingVisible(false);
                    stopRefreshing();
                    break;
                case msgLoadError:
                    setLoadingVisible(false);
                    stopRefreshing();
                    break;
                case msgRefreshAdapter:
                    raceAdapter.notifyDataSetChanged();
                    break;
                // Posters loaded: the dots are rebuilt because the page count may have changed.
                case 0:
                    setLoadingVisible(false);
                    stopRefreshing();
                    updateDots(posterList);
                    break;
                // Races loaded: after the indicators are cleared the list is redrawn and the
                // per-second countdown is (re)started.
                case msgRaceLoaded:
                    setLoadingVisible(false);
                    stopRefreshing();
                    notifyListChanged();
                    startCountdown();
                    break;
            }
        }
    };

    /**
     * Builds the page's views inside rootLayout. It sets the title bar, creates raceAdapter (whose
     * items become raceList), adds the slider as the list header, and leaves the loading layout
     * and login button hidden until onResume decides.
     */
    public void updateNetworkView(){
        super.setContainer((LinearLayout)rootLayout.findViewById(R.id.main_lay));
        ((LinearLayout)rootLayout.findViewById(R.id.left_lay)).setVisibility(View.GONE);
        ((TextView)rootLayout.findViewById(R.id.middle_text)).setText(getString(R.string.homepage_title));
        listView = (MultiColumnPullToRefreshListView)rootLayout.findViewById(R.id.list);
        listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // The adapter is told every scroll state, and the list is redrawn only once
                // scrolling has stopped.
                if(raceAdapter != null){
                    raceAdapter.setScrollStatus(scrollState);
                }
                switch (scrollState) {
                    // 当不滚动时
                    case 0:
                        if(raceAdapter != null){
                            raceAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        emptyViewHolder = new EmptyViewHolder(getActivity());
        emptyViewHolder.setRaceAreaVisible(true);
        // slideLayout must already exist, so setupSlideView runs first in onCreateView.
        listView.addHeaderView(slideLayout, listView.getHeaderViewsCount());
        raceAdapter = new HomeGalleryAdapter2(getActivity().getApplicationContext(), 0, "homeFragment");
        raceAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RacePage.class);
                // Each item view carries its position in raceList as an Integer tag, which picks
                // the board sent to RacePage as JSON.
                int index = (Integer)view.getTag();
                BoardDetail board = raceList.get(index);
                intent.putExtra("in_race_board_data", new Gson().toJson(board));
                startActivity(intent);
            }
        });
        raceList = raceAdapter.getItems();
        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setAdapter(raceAdapter);

        // Load-more is disabled, so only pull-to-refresh reaches this fragment through onRefresh.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setListViewQueueId(HomeFragment.class.getSimpleName());

        contentLayout = (LinearLayout)rootLayout.findViewById(R.id.multiListLay);
        contentLayout.setVisibility(View.VISIBLE);

        loginButton = (TextView)rootLayout.findViewById(R.id.homeLoginBtn);
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check as updateLoginButton: the login page opens only when the user is not
                // logged in.
                boolean anonymous = !SaituApplication.getInstance().isLoggedIn() ? false : true;
                if(!anonymous){
                    Intent intent = new Intent(SaituApplication.getInstance(), RegisterAndLoginPage.class);
                    intent.putExtra("islogin", true);
                    // Request code 0 comes back to onActivityResult, which only logs the result
                    // code.
                    startActivityForResult(intent, 0);
                }
            }
        });

        loadingLayout = (RelativeLayout)rootLayout.findViewById(R.id.loadingLay);
        loadingLayout.setVisibility(View.GONE);
        pageReady = false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        if(!connected){
            if(loginButton != null && loginButton.getVisibility() == View.VISIBLE){
                loginButton.setVisibility(View.GONE);
            }
        }
        else{
            updateLoginButton();
        }
    }

    @Override
    public void onRefresh() {
        refreshMode = 1;
        requestRaceData();
        requestPosterData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            case 0:
                Log.d(logTag, "onActivityResult resultCode:" + resultCode);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity){
        // Stored before super so the dots, the poster click and the countdown formatting have an
        // activity to use.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(database == null){
            database = BasePreferences.getInstance();
        }
        initialized = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("HomeFragment", "HomeFragment onCreateView " );
        // pageReady is set here and cleared again at the end of updateNetworkView.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.main_home, container, false);
        pageReady = true;
        // Order matters: the slider must exist before updateNetworkView adds it as the list
        // header, and the timer needs slidePager.
        setupSlideView(inflater);
        updateNetworkView();
        startSlideTimer();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(slideTimer != null){
            slideTimer.cancel();
            slideTimer = null;
        }
        if(slideTask != null){
            slideTask.cancel();
            slideTask = null;
        }
        Log.d(logTag, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootLayout = null;
        listView = null;
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if(slideTimer != null){
            slideTimer.cancel();
            slideTimer = null;
        }
        if(slideTask != null){
            slideTask.cancel();
            slideTask = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        for(int i = 0; i < dotViews.size(); i++){
            if(i == arg0){
                dotViews.get(i).setImageResource(R.drawable.guide_dot_in);
            }
            else{
                dotViews.get(i).setImageResource(R.drawable.guide_dot_out);
            }
        }
        startSlideTimer();
    }

    @Override
    public void onResume() {
        // Every resume reloads both lists, from the cache when it is present and not forced,
        // otherwise from the network.
        super.onResume();
        updateLoginButton();
        setLoadingVisible(true);
        loadCachedData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
