/*
 * Shows a scrolling multi-column list of albums, loaded page by page either for an album series
 * or, when opened with in_from_where 8, for another user's albums. onCreate reads the launch
 * extras, initViews sets the title bar, and initListView wires up the list and adapter and starts
 * the first load. Each request callback posts a Runnable to the handler that fills dataList, then
 * sends message 0; failures send stateDone instead. The handler message then updates the loading,
 * empty and reload views and the pull-to-refresh state. refreshMode and pageIndex are shared
 * between the list callbacks, the request callbacks and the handler, and they decide whether a
 * page replaces or extends the list.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.AlbumAdapter;
import com.cysanix.pai.saitu.api.AlbumSeriesInfoRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserAlbumsRequest;
import com.cysanix.pai.saitu.app.mine.MessageFragmentPage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.HomePageStatus;
import com.cysanix.pai.saitu.data.JsonPageData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.util.DeviceInfo;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.waterfall.PLA_AbsListView;
import com.cysanix.pai.saitu.waterfall.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the list's pull listener: onRefresh reloads the first page and onLoadMore asks for the
 * next one, and both go through loadAlbums.
 */
public class AlbumFragmentPage extends FragmentActivity implements MultiColumnPullToRefreshListView.IXListViewListener {
    private final String logTag;
    
    private MultiColumnPullToRefreshListView listView = null;
    
    private boolean isSpecialFragment = false;
    
    private ArrayList<BoardDetail> dataList = null;
    
    private AlbumAdapter adapter = null;
    
    private TextView loginButton = null;
    private ImageView unreadBadge = null;
    private JsonPageData albumQuery = new JsonPageData();
    
    private boolean isLoading = false;
    /**
     * Set true in onCreate and then set back to false by initListView; onRefresh only starts a
     * load while this is false.
     */
    private boolean isInitialized = false;
    
    private final int pageMode = 3;
    private final int maxItems = 50;
    
    protected BasePreferences database = null;
   
    /**
     * 0 is a normal load, 1 a pull-down refresh and 2 a load-more. finishRefresh resets it to 0
     * once a result or failure has been handled.
     */
    private int refreshMode = 0;
    private final int stateLoading = 0;
    public final int defaultMode = 0;
    private final int pageSize =  10;
    
    private int unreadCount=0;
    protected RelativeLayout topNav;
    protected LinearLayout leftLayout;
    protected TextView middleText;
    private TextView backButton;
    
    /**
     * These codes, together with stateLoading, are the arguments showState understands; stateDone
     * is used only as the handler's failure message code.
     */
    private final int stateEmpty = 1;
    private final int stateError = 2;
    private final int stateContent = 3;
    private final int stateDone = 4;
    /**
     * Zero-based page number sent with a page size of 20. onLoadMore increments it, and the
     * handler rolls it back when a load-more fails.
     */
    private int pageIndex = 0;

    
    private String seriesId = "";
    private String seriesName = "";
    
    private BoardListData hisUserData = null;
    /**
     * The value 8 routes loading to loadHisAlbumList and disables editing in the adapter; any
     * other value loads by seriesId.
     */
    private int fromWhere = 0;
    
    private String memberPageKey = "";
    
    private Map<RequestCallback, HomePageStatus> statusMap = new HashMap<RequestCallback, HomePageStatus>();
    private Activity activity = null;

    
    public AlbumFragmentPage() {
        super();
        logTag = MessageFragmentPage.class.getSimpleName();
       
    }
    
    /**
     * Builds a BoardDetail from one JSON list entry, or returns null for a null entry so callers
     * can skip it. Each key is copied only when present, so missing keys leave the BoardDetail
     * defaults in place. The JSON keys map onto fields with unrelated names (for example "id" goes
     * into title), so any change here must match the fields that AlbumAdapter and AlbumPage read.
     */
    private BoardDetail parseAlbum(JSONObject json) {
        BoardDetail album = null;
        if (json == null) {
            return null;
        }
        album = new BoardDetail();
        
        if (json.has("id"))
            album.title =  TimeTextUtils.nullToEmpty(json.optString("id"));
         if (json.has("visit_count"))
            album.likeCount = json.optInt("visit_count");
        
        if (json.has("submit_deadline"))
            album.category =  TimeTextUtils.nullToEmpty(json.optString("submit_deadline"));
        
        if (json.has("is_obselecte"))
            album.viewCount = json.optInt("is_obselecte");
        
        if (json.has("description"))
            album.picUrl =  TimeTextUtils.nullToEmpty(json.optString("description"));
 
        if (json.has("race_starttime"))
            album.subcategory =  TimeTextUtils.nullToEmpty(json.optString("race_starttime"));
        if (json.has("race_deadline"))
            album.remark =  TimeTextUtils.nullToEmpty(json.optString("race_deadline"));
        if (json.has("update_time"))
            album.extraInfo =  TimeTextUtils.nullToEmpty(json.optString("update_time"));
        
        if (json.has("name"))
            album.content =  TimeTextUtils.nullToEmpty(json.optString("name"));
        
        if (json.has("create_time"))
            album.lastPinId =  TimeTextUtils.nullToEmpty(json.optString("create_time"));
        if (json.has("is_private"))
            album.boardType =   json.optInt("is_private");
        if (json.has("people_limit"))
            album.pageSize =   json.optInt("people_limit");
        if (json.has("is_race"))
            album.privacy =   json.optInt("is_race");
        
        if (json.has("coverurl"))
            album.location =  TimeTextUtils.nullToEmpty( json.optString("coverurl"));
        
        if (json.has("coverurl_thumbnail"))
            album.coverUrl =  TimeTextUtils.nullToEmpty( json.optString("coverurl_thumbnail"));
 
        if (json.has("coverurl_id"))
            album.maxMembers =  json.optInt( "coverurl_id");
            
          
        // A non-object "createuser_info" is ignored, which leaves album.user at its defaults.
        if (json.has("createuser_info")) {
            
            JSONObject oneItem = json.optJSONObject("createuser_info");
            if (oneItem != null) {
                if (oneItem.has("id"))
                    album.user.id =  TimeTextUtils.nullToEmpty(oneItem.optString("id"));
                if (oneItem.has("username"))
                    album.user.userName =    TimeTextUtils.nullToEmpty(oneItem.optString("username"));
                if (oneItem.has("nickname"))
                    album.user.phone =  TimeTextUtils.nullToEmpty(oneItem.optString("nickname"));
                if (oneItem.has("description"))
                    album.user.description =   TimeTextUtils.nullToEmpty(oneItem.optString("description"));
                if (oneItem.has("stnum"))
                    album.user.stNum =  TimeTextUtils.nullToEmpty(oneItem.optString("stnum"));
                if (oneItem.has("gender"))
                    album.user.gender =  oneItem.optString("gender");
                if (oneItem.has("avatarurl"))
                    album.user.avatar = TimeTextUtils.nullToEmpty( oneItem.optString("avatarurl"));
                if (oneItem.has("avatarurl_middle"))
                    album.user.avatarUrlMiddle = TimeTextUtils.nullToEmpty( oneItem.optString("avatarurl_middle"));
                if (oneItem.has("avatarurl_thumbnail"))
                    album.user.avatarUrlThumbnail = TimeTextUtils.nullToEmpty( oneItem.optString("avatarurl_thumbnail"));
                if (oneItem.has("class"))
                    album.user.className =  TimeTextUtils.nullToEmpty(oneItem.optString("class"));
            }
            
           
        }
        
        // albums created by the current user
        if(TextUtils.isEmpty(album.user.id) == false ) {
            // The creator id is compared with the logged-in user's uid, and only an exact match
            // zeroes pinCount; an empty creator id skips the check.
            if( album.user.id.equals(SaituApplication.getInstance().getCurrentUser().uid )) {
                album.pinCount = 0;
            }
         }
        
        return album;
    }

    /**
     * Switches between the loading spinner (0), the empty message (1), the tap-to-reload text (2)
     * and hiding all three (3); any other value changes nothing. The views are looked up again on
     * each call.
     */
    private void showState(int state) {
        RelativeLayout loadingLayout = ((RelativeLayout) findViewById(R.id.loadingLay));
        TextView emptyView = ((TextView) findViewById(R.id.list_empty));
        TextView reloadText = ((TextView) findViewById(R.id.reload_text));

        // show loading
        if (state == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        // show empty
        else if (state == 1) {
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_album));
        }
        // show reload
        else if (state == 2) {
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The reload listener is set again each time this state is shown. Tapping it reloads
            // from the first page with the current refreshMode.
            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pageIndex = 0;
                    loadAlbums(seriesId);
                    showState(stateLoading);
                }
            });
        }
        // gone all
        else if (state == 3) {
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Single entry point for every load, so refresh, load-more and reload all follow the same
     * source choice made by fromWhere.
     */
    private void loadAlbums( String seriesIdd) {
        if( fromWhere == 8 ) {
            loadHisAlbumList();
        }else {
            requestAlbumList(seriesIdd);
        }
    }
    
    /**
     * Requests one page of a series' albums and reports the outcome to the handler. The callback
     * never touches the views directly; it only sends messages or posts work to the handler.
     */
    private void requestAlbumList(String seriesIdd) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // something wrong..
                if (handler != null)
                    handler.sendEmptyMessage(stateDone);
            }

            @Override
            public void onSuccess(final JSONObject json) {
                // A missing or non-positive "result" counts as a failure, the same as a thrown
                // error.
                if (json == null || !json.has("result") || json.optInt("result") <= 0) {
                    Message msg = new Message();
                    msg.what = stateDone;
                    handler.sendMessage(msg);
                    return;
                }

                // The list is changed inside a Runnable on the handler's thread. Because it is
                // posted before message 0 is sent, it runs first, so the handler sees the updated
                // dataList when it counts items and refreshes the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Modes 0 and 1 replace the list with the new page, while mode 2 keeps the
                        // existing items and appends to them.
                        switch (refreshMode) {
                        case defaultMode: {
                            dataList.clear();
                            break;
                        }
                        case 1: {
                            dataList.clear();
                            break;
                        }
                        case 2: {
                            break;
                        }
                        default:
                            break;
                        }
                        
                        if( json.has("list") ) {
                            JSONArray oneTire = json.optJSONArray("list");
                            
                            // If "list" is not an array, the Runnable stops after any clearing has
                            // already happened, and message 0 is still sent, so the page can end
                            // up showing the empty state.
                            if( oneTire == null ) {
                                return;
                            }
                            
                           
                            for( int i=0;i<oneTire.length();i++) {
                                BoardDetail oneRace = parseAlbum(oneTire.optJSONObject(i) );
                                if( oneRace != null ) {
                                    dataList.add(oneRace);
                                }
                            }
                        }
                        
                    }
                });

                // arg2 carries the mode, but the handler decides only on what and reads
                // refreshMode itself.
                Message msg = new Message();
                msg.arg2 = refreshMode;
                msg.what = 0;
                handler.sendMessage(msg);
               
            }
        };
        AlbumSeriesInfoRequest request = new AlbumSeriesInfoRequest();
        // The page size of 20 must stay in step with the handler's (pageIndex + 1) * 20 check,
        // which decides whether load-more is offered.
        request.start(callback, seriesIdd, pageIndex, 20);
    }
    
    /**
     * Must run after onCreate has read seriesName and hisUserData, because it uses them for the
     * title. The left layout closes the activity.
     */
    private void initViews() {
        topNav = (RelativeLayout) findViewById(R.id.top_nav);
        leftLayout =  (LinearLayout) findViewById(R.id.left_lay);
        middleText = (TextView) findViewById(R.id.middle_text);
        backButton = (TextView) findViewById(R.id.left_back);
          
         
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        // The user's phone field is used when a user is given, otherwise the series name; outside
        // the special mode a fixed suffix is added to it.
        if( isSpecialFragment ) {
            if( hisUserData != null  ) {
                middleText.setText(hisUserData.phone);
            }else {
                middleText.setText(this.seriesName);
            }
        }else {
            
            if( hisUserData != null  ) {
                middleText.setText(hisUserData.phone+"的图册");
            }else {
                middleText.setText(this.seriesName+ "的图册");
            }
            
        }
        
    }
    
    /**
     * Shows the login button only when no one is logged in and the device reports a connection; in
     * every other case it is hidden. Returns the login state.
     */
    private boolean updateLoginState() {
        boolean loginState = SaituApplication.getInstance().isLoggedIn();
        if (loginState == false) {
            if (!DeviceInfo.getInstance().isConnected()) {
                if (loginButton != null)
                    loginButton.setVisibility(View.GONE);
            } else {
                if (loginButton != null)
                    loginButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (loginButton != null)
                loginButton.setVisibility(View.GONE);
        }
        return loginState;
    }
    
    /**
     * Loads one page of another user's albums using hisUserData.uid, with the same callback
     * pattern as requestAlbumList.
     */
    private void loadHisAlbumList () {
        
        // When no user was passed in, nothing is sent to the handler, so the views and refresh
        // indicators stay as they were.
        if( hisUserData == null  ) {
           Log.e(logTag, "getHisAlbumDataList err( hisUserData is null)");
           return;
        }
        
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // something wrong..
                if (handler != null)
                    handler.sendEmptyMessage(stateDone);
            }

            @Override
            public void onSuccess(final JSONObject json) {
                if (json == null || !json.has("result") || json.optInt("result") <= 0) {
                    Message msg = new Message();
                    msg.what = stateDone;
                    handler.sendMessage(msg);
                    return;
                }

                // In this path the list is cleared unless refreshMode is load-more (2), whose
                // pages are appended.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshMode != 2)
                            dataList.clear();
                        
                        if( json.has("list") ) {
                            JSONArray oneTire = json.optJSONArray("list");
                            
                            if( oneTire == null ) {
                                return;
                            }
                            
                            for( int i=0;i<oneTire.length();i++) {
                                BoardDetail oneRace = parseAlbum(oneTire.optJSONObject(i) );
                                if( oneRace != null ) {
                                    dataList.add(oneRace);
                                }
                            }
                        }
                    }
                });

                Message msg = new Message();
                msg.arg2 = refreshMode;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };
        
        UserAlbumsRequest request = new UserAlbumsRequest();
        request.start(callback, hisUserData.uid,this.pageIndex,20);
        
    }
    
    /**
     * Stops whichever indicator matches refreshMode (pull header for 1, load-more footer for 2)
     * and resets the mode. The final check also stops a pull header that is still showing while
     * the mode is already 0.
     */
    private void finishRefresh() {
        if (1 == refreshMode) {
            refreshMode = defaultMode;
            if (listView != null)
                listView.stopRefresh();
        } else if (2 == refreshMode) {
            refreshMode = defaultMode;
            if (listView != null)
                listView.stopLoadMore();
        }

        if (listView != null) {
            if (listView.isRefreshing()) {
                refreshMode = defaultMode;
                listView.stopRefresh();
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
       
        // Recomputes the badge and the login button each time the page returns to the foreground,
        // because either may have changed on another screen.
        updateUnreadBadge();
        updateLoginState();

    }
    
    /**
     * Does nothing while unreadBadge is null; otherwise it is shown only when the message database
     * reports a count above zero.
     */
    private void updateUnreadBadge() {
        if (unreadBadge != null) {
            int kinds[] = new int[1];

            unreadCount = MsgDatabaseHelper.getInstance().getUpdateMsgCount(kinds);

            if (unreadCount > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.INVISIBLE);

            }
        }
    }
    
    /**
     * Must run after the intent extras and initViews. It creates the adapter, binds dataList to
     * it, hooks up clicks, and ends by showing the spinner and starting the first load.
     */
    public void initListView() {
        
        listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
        // Load-more stays off until the handler sees a full page of results.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setListViewQueueId(AlbumFragmentPage.class.getSimpleName());

        listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView arg0, int state) {
                if (adapter != null) {
                    adapter.setScrollState(state);
                }

                // When the scroll state becomes 0 the adapter is refreshed, after receiving the
                // new state just above.
                switch (state) {
                case 0:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

       
        adapter = new AlbumAdapter(getApplicationContext(), 0);
        
        if( 8  == fromWhere  )  {
            adapter.setEditable(false);
        }
        
       
        // dataList is the adapter's own list, so the request Runnables change what the adapter
        // shows, and notifyDataSetChanged in the handler makes it visible.
        dataList = adapter.getDataList();

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item view carries its position as its tag, and that position is used to
                // index dataList.
                int position = (Integer) v.getTag();
                Intent intent = new Intent(activity, AlbumPage.class);
                intent.putExtra("in_from_where", 0);  
                
                // The key is forwarded only when its value is exactly "inputAlbumMemberPage"; a
                // null key, or any other value, is dropped.
                if ( "inputAlbumMemberPage".equals(memberPageKey) ) {
                   intent.putExtra("inputAlbumMemberPage", memberPageKey);
                }
                
                Log.e("get" , "position="  +  Integer.toString(position) + " data=" + dataList.get(position).title );
                
                // The whole BoardDetail is passed to AlbumPage as Gson JSON under "in_board_data";
                // request code 1 is ignored by onActivityResult.
                intent.putExtra("in_board_data", new Gson().toJson(dataList.get(position))); 

                AlbumFragmentPage.this.startActivityForResult(intent, 1);
            }
        });

        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

        });

        listView.setAdapter(adapter);

        loginButton = (TextView) findViewById(R.id.homeLoginBtn);
        loginButton.setVisibility(View.GONE);
        // Opens the login screen only when no one is logged in, with request code 0, whose result
        // onActivityResult just logs.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean login = SaituApplication.getInstance().isLoggedIn();
                if (login == false) {
                    Intent intent = new Intent(SaituApplication.getInstance(), RegisterAndLoginPage.class);
                    intent.putExtra("islogin", true);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Clearing the flag here is what allows later onRefresh calls to start a load.
        isInitialized = false;
        showState(0);
        loadAlbums(seriesId);
    }

    /**
     * 下拉刷新回调函数响应
     */
    @Override
    public void onRefresh() {
        // A pull-down always restarts from page 0. Mode 1 clears the list when the result arrives,
        // so the old items stay visible until then.
        refreshMode = 1;
        pageIndex = 0;
        if (isInitialized == false) {
            isLoading = true;
            loadAlbums(seriesId);
        }
    }

    /**
     * 上拉加载更多回调函数响应
     */
    @Override
    public void onLoadMore() {
        // Advances to the next page before loading. If the load fails, the stateDone message
        // decrements pageIndex again, so a retry asks for the same page.
        refreshMode = 2;
        pageIndex++;
        loadAlbums(seriesId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request (code 0) is handled, and only by logging; the AlbumPage request
        // (code 1) falls through.
        switch (requestCode) {

        case 0:
            Log.d(logTag, "onActivityResult resultCode:" + resultCode);
            break;
        
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_gallery_page);
        
        activity = this;
        
        // Reads all launch extras before any view setup. The series extras are read only when
        // albumseriesid is present, and the user JSON only when in_from_where is present and the
        // string is non-empty.
        Intent intent = getIntent();
        if (intent != null) {
            
            isSpecialFragment = intent.getBooleanExtra("specialFragment", false);
            memberPageKey = intent.getStringExtra("inputAlbumMemberPage");
            
            if( intent.hasExtra("albumseriesid")) {
                this.seriesId =  intent.getStringExtra("albumseriesid");
                this.seriesName =  intent.getStringExtra("albumseriesname");
            }
            
            
            if( intent.hasExtra("in_from_where")) 
            {
                fromWhere = intent.getIntExtra("in_from_where", 0);
                
                String strBoardDetail = intent.getStringExtra("intenthisraceuserdata");
                
                if( !TextUtils.isEmpty(strBoardDetail) )  {
                    this.hisUserData = new Gson().fromJson(strBoardDetail, BoardListData.class);
                }
              
            }
        }
        
        // isInitialized is set here and then set back to false inside initListView, so it is false
        // once onCreate returns.
        initViews();
        isInitialized = true;
        
        
        initListView();
        if (database == null) {
            database = BasePreferences.getInstance();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
    }
    
    /**
     * Receives the results of both request kinds on the thread it was created on, so dataList and
     * the views are only changed there. Message 0 is a success and stateDone is a failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0: {
                finishRefresh();
                if (dataList.size() <= 0) {
                    showState(stateEmpty);
                } else {
                    showState(stateContent);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Load-more is offered only when the list is at least as long as all pages so far.
                // For example, on page 0 with 20 items 20 >= 20 turns it on, while 15 items turns
                // it off.
                if (dataList.size() >= (pageIndex + 1) * 20) {
                    listView.setPullLoadEnable(true);
                }else {
                    listView.setPullLoadEnable(false);
                }
            }
                break;
            case stateDone: {
                // Undoes the increment from onLoadMore when a load-more fails, then shows the
                // reload text and stops the indicators. A failed page-0 load keeps its index at 0.
                if (refreshMode == 2 && pageIndex > 0)
                    pageIndex--;
                showState(stateError);
                finishRefresh();
            }
                break;
            }
        }
    };    

    

}
