/*
 * Lists the user's tiny races in a pull-to-refresh multi-column list and opens a race page when an
 * item is tapped. loadRaces fetches the list in the background and passes the results to a
 * handler. The handler parses items into the adapter's shared list, stops the refresh indicators
 * and switches between the loading, empty, error and content placeholders. A broadcast receiver,
 * registered in initListView and unregistered in onDestroy, updates an edited race in place when
 * another screen reports a change. initPage sets the layout, builds the list and title bar, shows
 * the loading state and starts the first load.
 */
package com.cysanix.pai.saitu.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.HomeGalleryAdapter;
import com.cysanix.pai.saitu.api.MyAlbums;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.mine.BoardFragment;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TinyRaceActivity extends BasePage implements MultiColumnPullToRefreshListView.OnRefreshListener{
    
    private MultiColumnPullToRefreshListView raceListView = null;
    /**
     * Replaced in initListView by the adapter's own list, so items added here are what the adapter
     * shows after notifyDataSetChanged.
     */
    private ArrayList<BoardDetail> raceItems = new ArrayList<BoardDetail>();
    private HomeGalleryAdapter  raceAdapter = null;
    
    /**
     * States for setViewState; the literal 3 used elsewhere means the list has content and no
     * placeholder is shown.
     */
    private final int STATE_LOADING =0;
    private final int STATE_EMPTY =1;
    private final int STATE_ERROR =2;
    private ModifyResultReceiver resultReceiver = null;
    
    private class ModifyResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the modify action is handled; its extra carries the edited race as JSON.
            if ( "action_modfiy_tiny_race_result".equals(intent.getAction()) ) {
                String result = intent.getStringExtra("intent_modify_tiny_race_succ_key");
                BoardDetail tmpAlbumData = null;
                if ( !TextUtils.isEmpty(result) ) {
                    tmpAlbumData = new Gson().fromJson(result, BoardDetail.class);
                } else {
                    tmpAlbumData = null;
                }
                
                Log.d("BaseWindow", "tmpAlbumData :" + tmpAlbumData );
                if ( tmpAlbumData != null ) {
                    // Matches by id and copies name, description, coverUrl and status into the
                    // existing item, stopping at the first match. An item with an empty id never
                    // matches, and an unknown id changes nothing.
                    for ( int i = 0; i < raceItems.size() ; i++ ) {
                        if ( !TextUtils.isEmpty(raceItems.get(i).id) ) {
                            if ( raceItems.get(i).id.equals(tmpAlbumData.id) ) {
                                raceItems.get(i).name = tmpAlbumData.name;
                                raceItems.get(i).description = tmpAlbumData.description;
                                raceItems.get(i).coverUrl = tmpAlbumData.coverUrl;
                                raceItems.get(i).status = tmpAlbumData.status;
                                Log.d("BaseWindow", "find tmpAlbumData in boardlist ,index:" + i );
                                break;
                            }
                        }
                    }
                }
                // The adapter is refreshed and the view state recomputed even when the broadcast
                // carried no data.
                if (raceAdapter != null) {
                    raceAdapter.notifyDataSetChanged();
                }
                if (raceItems.size() <= 0) {
                    setViewState(STATE_EMPTY);
                } else {
                    setViewState(3);
                }
            }
            
        }
        
    }
    /**
     * Looks up the three placeholder views on each call; a type other than 0 to 3 changes nothing.
     */
    private void setViewState(int type) {
        RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingLay);
        TextView emptyView = (TextView) findViewById(R.id.list_empty);
        TextView reloadView = (TextView) findViewById(R.id.reload_text);

        if (type == STATE_LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (type == STATE_EMPTY) {
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_tiny_race));
        } else if (type == STATE_ERROR) {
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (type == 3) {
            // list has content: hide every placeholder
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }
    private void initListView()
    {
        raceListView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
        // Stops the parent and its ancestors from intercepting touches, so the list itself
        // receives scroll gestures.
        raceListView.getParent().requestDisallowInterceptTouchEvent(true);
        raceListView.setListViewQueueId(BoardFragment.class.getSimpleName());
        
        
        raceAdapter = new HomeGalleryAdapter(this, 0 , "");
        // Must follow adapter creation: raceItems becomes the adapter's list, so the activity and
        // the adapter read and write one list.
        raceItems = raceAdapter.getBoards();
        raceListView.setAdapter(raceAdapter);
        raceAdapter.setAccessMark(true);
        // Load-more is off and onLoadMore does nothing, so only a pull-down refresh reloads.
        raceListView.setPullLoadEnable(false);
        raceListView.setXListViewListener(this);
            
        raceAdapter.setClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tapped view's tag holds the item position; the race is sent to RacePage as
                // JSON with the create flag set.
                int pos = (Integer)v.getTag();
                Intent intent = new Intent(TinyRaceActivity.this, RacePage.class);
                BoardDetail boardData = raceItems.get(pos);
                intent.putExtra("create_tiny_race_flag", true);
                intent.putExtra("in_race_board_data", new Gson().toJson(boardData));
                startActivity(intent);
                
                
            }});
        // Registered here; onDestroy unregisters it only when non-null, so the pair stays balanced
        // even if this method never ran.
        resultReceiver = new ModifyResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_modfiy_tiny_race_result");
        registerReceiver(resultReceiver, intentFilter);
    }
    private void initTitleBar(){
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_lay);
        TextView middleText = (TextView) findViewById(R.id.middle_text);
        leftLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) { 
                finish();
            }
        });
        
        
    }
    private void loadRaces(){
        new MyAlbums().start(new RequestCallback(){

            @Override
            public void onError(Exception ex) {
                // Message 2 makes the handler stop refreshing and show the error placeholder.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                // Items are parsed only when "result" is above 0. The runnable is posted before
                // message 1 is sent on the same handler, so parsing finishes before the empty or
                // content state is chosen.
                if ( response.optInt("result") > 0 ){
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            JSONArray array = response.optJSONArray("list");
                            if ( array != null ){
                                for ( int i = 0; i < array.length() ; i++ ){
                                    BoardDetail item = new BoardDetail();
                                    JSONObject json = array.optJSONObject(i);
                                    // The server's "name" is stored in content and "coverurl" in
                                    // location, each only when its key is present; every item gets
                                    // type 5.
                                    if ( json.has("id") ) {
                                        item.id = TimeTextUtils.nullToEmpty(json.optString("id"));
                                    }
                                    if ( json.has("name") ) {
                                        item.content = TimeTextUtils.nullToEmpty(json.optString("name"));
                                    }
                                    if ( json.has("coverurl") ) {
                                        item.location = TimeTextUtils.nullToEmpty(json.optString("coverurl"));
                                    }
                                    item.type = 5;
                                    raceItems.add(item);
                                }
                            }
                        }});
                }
                Message m = new Message();
                m.what = 1;
                handler.sendMessage(m);
                
            }});
    }
    private void stopRefreshing(){
        // refresh mode: 0 none, 1 pull down, 2 load more
        if ( 1 ==refreshMode ){
            refreshMode = 0;
            raceListView.stopRefresh();
        } else if ( 2 == refreshMode ){
            refreshMode = 0;
            raceListView.stopLoadMore();
        } 
        // Even with mode 0, a list still showing its refresh header is stopped, for example after
        // the first load.
        if ( raceListView.isRefreshing() ){
            refreshMode = 0;
            raceListView.stopRefresh();
        }
    }
    @Override
    protected void releaseResources() {
        
    }
    @Override
    protected void handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        
    }
    @Override
    protected void initPage(Bundle savedInstance) {
        setContentView(R.layout.tinyraceactivity);
        initListView();
        initTitleBar();
        setViewState(STATE_LOADING);
        loadRaces();
    }
    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    /**
     * Set to 1 by onRefresh and back to 0 by stopRefreshing; nothing here sets 2.
     */
    int refreshMode = 0;
    @Override
    public void onRefresh() {
        refreshMode = 1;
        // Clears the shared list before reloading so the new items are not appended to the old
        // ones; the list shows empty until message 1 arrives.
        raceItems.clear();
        if ( raceAdapter != null ) {
            raceAdapter.notifyDataSetChanged();
        }
        loadRaces();
    }
    @Override
    public void onLoadMore() {
        
    }
    @Override
    protected void onMessage(Message msg) {
        
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 follows every successful response, including one whose "result" is 0 or
            // below, in which case the state is recomputed from the current list. Message 2
            // follows a request error.
            switch(msg.what) {
            case 1:
                stopRefreshing();
                // Zero items shows the empty text; otherwise state 3 hides all placeholders.
                if (raceItems.size() <= 0) {
                    setViewState(STATE_EMPTY);
                } else {
                    setViewState(3);
                }
                
                if ( raceAdapter != null ) {
                    raceAdapter.notifyDataSetChanged();
                }
                
                break;
            case 2:
                stopRefreshing();
                setViewState(STATE_ERROR);
                break;
            }
        }
    };
    @Override
    protected void refreshOnResume() {
        
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initListView registered the
        // receiver.
        if ( resultReceiver != null ) {
            unregisterReceiver(resultReceiver);
        }
    }

}
