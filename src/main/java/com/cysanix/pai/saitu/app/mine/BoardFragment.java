/*
 * Shows the current user's albums in a pull-to-refresh multi-column list and keeps them in step
 * with album add, delete and modify broadcasts. On first view creation it inflates the layout,
 * builds the adapter, then asks JoinedAlbumsRequest for the whole album list. The callback hands
 * results to uiHandler, whose posted Runnable rebuilds the list and whose message 0 or 4 ends the
 * pull animation and picks the loading, empty, error or content overlay through showState. The
 * albums field is the adapter's own list, so every change to it needs notifyDataSetChanged before
 * it appears on screen.
 */
package com.cysanix.pai.saitu.app.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.HomeGalleryAdapter;
import com.cysanix.pai.saitu.api.JoinedAlbumsRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoardFragment extends Fragment implements MultiColumnPullToRefreshListView.OnRefreshListener{
	private final String TAG = BoardFragment.class.getSimpleName();
	private boolean logEnabled = true;
	/**
	 * Overlay codes passed to showState, which only tests 0 to 3; stateReset and stateRetry reuse
	 * the values of stateLoading and stateEmpty.
	 */
	public final int stateLoading = 0,stateEmpty=1,stateReset=0, stateRetry = 1,stateError=2;
	private final int pageStep=1;
	public final int stateContent=3;
	private View rootView = null;
	private Activity hostActivity = null;
	private MultiColumnPullToRefreshListView listView = null;
	private HomeGalleryAdapter boardAdapter = null;
	private AlbumResultReceiver albumResultReceiver = null;
	private int pageSize = 3,pageLimit = 10;
	private boolean needsLoad = true;
	private int pageIndex = 1;
	/**
	 * Which gesture started the current request, so finishLoading knows whether to stop the header
	 * or the footer.
	 */
	private final int modeIdle=0,modeRefresh = 1,modeLoadMore = 2;
	private final int listPageLimit = 10,initialPage = 0;
	private final int columnCount = 4;
	private int loadMode = 0;
	/**
	 * albums stays null until initView points it at the adapter's list; the other three lists are
	 * scratch buckets used to group one response.
	 */
	private ArrayList<BoardDetail> albums = null,privateAlbums = new ArrayList<BoardDetail>(),publicAlbums = new ArrayList<BoardDetail>(),joinedAlbums = new ArrayList<BoardDetail>();
	private final int albumRequestCode = 11;
	/**
	 * Scratch slot that parseAlbum overwrites for each parsed node.
	 */
	private BoardDetail currentAlbum = null;
	/**
	 * Applies album changes made on other screens straight to the shown list, so no new request is
	 * needed; it is registered in onCreate.
	 */
	private class AlbumResultReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if("com.cysanix.pai.saitu.ACTION_ADD_ALBUM_RESULT".equals(arg1.getAction()))
			{
			Gson gson = new Gson();
			BoardDetail tmpAlbumData = gson.fromJson(arg1.getStringExtra("intentaddalbumsucckey"),BoardDetail.class);
			if(tmpAlbumData != null)
			{
				// New albums go at the end, outside the private, public and joined order that
				// loadData builds.
				albums.add(tmpAlbumData);
				if(boardAdapter != null)
					boardAdapter.notifyDataSetChanged();
			
				if(albums.size()<=0)
				{
				   showState(stateEmpty);
				}else{
				   showState(stateContent);
				 }
			    }
			}else if("com.cysanix.pai.saitu.ACTION_DEL_ALBUM_RESULT".equals(arg1.getAction()))
			{
			String tmpAlbumDataId = arg1.getStringExtra("intentdelalbumsucckey");
			// title holds the server id set by parseAlbum, so the id from the delete broadcast is
			// matched against it; only the first match is removed, and an unknown id leaves the
			// list unchanged.
			for(int i=0;i<albums.size();++i)
			{
				if(!TextUtils.isEmpty(albums.get(i).title) && albums.get(i).title.equals(tmpAlbumDataId))
				{
					albums.remove(i);
					break;
				}
			}
			if(boardAdapter != null)
				boardAdapter.notifyDataSetChanged();
			
			if(albums.size()<=0)
			{
			   showState(stateEmpty);
			}else{
			   showState(stateContent);
			}
			}else if("com.cysanix.pai.saitu.ACTION_MODFIY_ALBUM_RESULT".equals(arg1.getAction()))
		   {
			String tmpAlbum = arg1.getStringExtra("intentmodifyalbumsucckey");
			Gson gson = new Gson();
			BoardDetail tmpAlbumData = null;
			if(!TextUtils.isEmpty(tmpAlbum))
			 tmpAlbumData = gson.fromJson(tmpAlbum,BoardDetail.class);
            Log.d(TAG, "tmpAlbumData :"+tmpAlbumData);
			if(tmpAlbumData != null)
			{
			// Only the four edited fields are copied into the existing entry, so its type, creator
			// and grouping stay as loaded.
			for(int i=0;i<albums.size();++i)
			{
				if(!TextUtils.isEmpty(albums.get(i).title) && albums.get(i).title.equals(tmpAlbumData.title))
				{
					albums.get(i).content = tmpAlbumData.content;
					albums.get(i).description = tmpAlbumData.description;
					albums.get(i).location = tmpAlbumData.location;
                    albums.get(i).coverData = tmpAlbumData.coverData;
					Log.d(TAG, "find tmpAlbumData in boardlist ,index:"+i);
					break;
				}
			}
			}
			if(boardAdapter != null)
				boardAdapter.notifyDataSetChanged();
			
			if(albums.size()<=0)
			{
			   showState(stateEmpty);
			}else{
			   showState(stateContent);
			}
		   }
		}
	}
	/**
	 * Looks the three overlay views up on every call, so rootView must already be inflated; an
	 * unknown code leaves visibility as it was.
	 */
	private void showState(int state)
    {
    	RelativeLayout loadingLay = (RelativeLayout)rootView.findViewById(R.id.loadingLay);
        TextView emptyList = (TextView) rootView.findViewById(R.id.list_empty);
        TextView reloadButton = (TextView) rootView.findViewById(R.id.reload_text);
	    if(state==stateLoading)
	    {
	   	   loadingLay.setVisibility(View.VISIBLE);
	   	   reloadButton.setVisibility(View.GONE);
	       emptyList.setVisibility(View.GONE);
	    }else if(state == stateEmpty){
		   loadingLay.setVisibility(View.GONE);
		   reloadButton.setVisibility(View.GONE);
	       emptyList.setVisibility(View.VISIBLE);
	       emptyList.setText(R.string.empty_mine_album);
	    }else if(state == stateError){
		   loadingLay.setVisibility(View.GONE);
	       reloadButton.setVisibility(View.VISIBLE);
	       emptyList.setVisibility(View.GONE);
	    }else if(state == stateContent){
		   loadingLay.setVisibility(View.GONE);
	       reloadButton.setVisibility(View.GONE);
	       emptyList.setVisibility(View.GONE);
	    }
    }
	private void logDebug(String text)
	{
		if(logEnabled)
		Log.d(TAG, text);
	}
	/**
	 * After the mode-specific stop, the header is still stopped if it is showing, for example when
	 * a retry runs with loadMode idle.
	 */
	private void finishLoading()
	{
		if (modeRefresh == loadMode) {
			loadMode = modeIdle;
			listView.stopRefresh();
		} else if (modeLoadMore == loadMode) {
			loadMode = modeIdle;
			listView.stopLoadMore();
		}

		if (listView.isRefreshing()) {
			loadMode = modeIdle;
			listView.stopRefresh();
		}
	}
	/**
	 * Retry reloads without changing loadMode, so the response only hides the loading overlay and
	 * stops any visible header.
	 */
	private void bindRetryButton()
	{
		final RelativeLayout loadingLay = (RelativeLayout)rootView.findViewById(R.id.loadingLay);
		final TextView emptyList = (TextView) rootView.findViewById(R.id.list_empty);
	    final TextView reloadButton = (TextView) rootView.findViewById(R.id.reload_text);
		reloadButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				loadData();
				loadingLay.setVisibility(View.VISIBLE);
			   	reloadButton.setVisibility(View.GONE);
			    emptyList.setVisibility(View.GONE);
			}
			
		});
	}
	public void initView()
	{
		logDebug("begin initView");
		listView = (MultiColumnPullToRefreshListView) rootView.findViewById(R.id.list);
		// Keeps enclosing views from taking over the list's touch events.
		listView.getParent().requestDisallowInterceptTouchEvent(true);
		listView.setListViewQueueId(BoardFragment.class.getSimpleName());
		boardAdapter = new HomeGalleryAdapter(getActivity().getApplicationContext(),0,"");
		boardAdapter.setClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The adapter stores each item's position as an Integer tag on the clicked view.
				int position = (Integer)arg0.getTag();
				Gson gson= new Gson();
				Intent intent = new Intent(hostActivity,AlbumPage.class);
				intent.putExtra("in_from_where", 0);
				Log.e("get", "position="+Integer.toString(position)+" data="+albums.get(position).title);
				intent.putExtra("in_board_data", gson.toJson(albums.get(position)));
				BoardFragment.this.startActivityForResult(intent, albumRequestCode);
			}

		});
		// albums is the same list object the adapter draws from, not a copy, so the broadcast
		// receiver and loadData edit the adapter's data directly.
		albums = boardAdapter.getBoards();
		listView.setAdapter(boardAdapter);
		boardAdapter.setAccessMark(true);
		// Footer paging stays off because one request returns every album; the handler turns it
		// off again after each load.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		Log.d(TAG, TAG+"end initView");
	}
	@Override
	public void onRefresh() {
		logDebug("set refresh");
		loadMode = modeRefresh;
		pageIndex = initialPage;
		needsLoad = true;
		loadData();

	}

	@Override
	public void onLoadMore() {
		Log.d(TAG, TAG+"set more");
		loadMode = modeLoadMore;
		needsLoad = true;
		pageIndex++;
		loadData();

	}
	/**
	 * Maps one server node onto a BoardDetail: "id" goes to title, "name" to content and
	 * "coverurl" to location. pinCount marks ownership: a creator id that is empty or equal to the
	 * signed-in uid gives 0, and any other creator gives 1, which loadData treats as joined.
	 */
	private BoardDetail parseAlbum(JSONObject nodeData)
	{
		if(nodeData == null)
			return null;
		currentAlbum = new BoardDetail();
		currentAlbum.title = TimeTextUtils.nullToEmpty(nodeData.optString("id"));
		currentAlbum.isObsolete = nodeData.optInt("is_obselete");
		currentAlbum.description = TimeTextUtils.nullToEmpty(nodeData.optString("description"));
		currentAlbum.content = TimeTextUtils.nullToEmpty(nodeData.optString("name"));
		currentAlbum.createTime = TimeTextUtils.nullToEmpty(nodeData.optString("create_time"));
		currentAlbum.location = TimeTextUtils.nullToEmpty(nodeData.optString("coverurl"));
		currentAlbum.coverUrlId = nodeData.optInt("coverurl_id");
		currentAlbum.boardType = nodeData.optInt("is_private");
		currentAlbum.isRace = nodeData.optInt("is_race");
		currentAlbum.submitDeadline = TimeTextUtils.nullToEmpty(nodeData.optString("submit_deadline"));
		currentAlbum.creator.id = TimeTextUtils.nullToEmpty(nodeData.optString("createuser_id"));
		if(TextUtils.isEmpty(currentAlbum.creator.id) || currentAlbum.creator.id.equals(SaituApplication.getInstance().getUserData().uid))
		{
			currentAlbum.pinCount = 0;//created by the current user
		}else
		{
			currentAlbum.pinCount = 1;
		}
		return currentAlbum;
	}
	/**
	 * Each call starts a new request; its results reach the UI only through uiHandler, because the
	 * list and the views must be changed on that handler's thread.
	 */
	public void loadData() {
		 JoinedAlbumsRequest requset = new JoinedAlbumsRequest();
		 requset.start(new RequestCallback() {

			 @Override
			 public void onSuccess(final JSONObject response) {
				Log.d(TAG, "getJoinedData:"+response.toString());
				// A missing or non-positive "result" counts as failure and shows the error overlay
				// with a toast.
				if(response == null || !response.has("result") ||  response.optInt("result") <=0)
				{
				    Message message = new Message();
				    message.what = 4;
				    message.obj = getString(R.string.get_data_failed);
				    uiHandler.sendMessage(message);
				}else
				{
				// The rebuild is posted before message 0 is sent on the same handler, so the queue
				// runs it first and message 0 then refreshes the adapter with the new contents.
				uiHandler.post(new Runnable(){

					@Override
					public void run() {
						albums.clear();
						if(response.has("list")){
						JSONArray jsonArray = response.optJSONArray("list");
						if(jsonArray != null)
					    {
						  joinedAlbums.clear();
						  privateAlbums.clear();
						  publicAlbums.clear();
						  // Example: entries for an own private album, an own public album,
						  // another user's album and one with is_race 1 give albums = [private,
						  // public, joined], and the race entry is dropped. A missing "list"
						  // leaves albums empty, which shows the empty overlay.
						  for(int i =0; i < jsonArray.length(); ++i) {
					      JSONObject n = jsonArray.optJSONObject(i);
					      currentAlbum = parseAlbum(n);
					      if(currentAlbum.isRace == 1 || currentAlbum.isRace == 2)
							  continue;
						  if(currentAlbum.pinCount == 1)
						  {
							  joinedAlbums.add(currentAlbum);
						  }else if(currentAlbum.boardType == 1)
						  {
							  privateAlbums.add(currentAlbum);
						  }else
							  publicAlbums.add(currentAlbum);
					      }
						  albums.clear();
						  albums.addAll(privateAlbums);
						  albums.addAll(publicAlbums);
						  albums.addAll(joinedAlbums);
					 }
						}
					}
				
				});
				
				Message msg = new Message();
				msg.arg2 = loadMode;
				msg.what = 0;
				uiHandler.sendMessage(msg);
				}

			 }
						
			 @Override
						 public void onError(Exception e) {
				Message message = new Message();
				message.what = 4;
				message.obj = getString(R.string.network_error);
				uiHandler.sendMessage(message);
			 }
		});
	}
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Message 0 means success and 4 means failure, with the toast text in obj.
     */
    Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
				{
					finishLoading();
					if(albums.size()<=0)
						showState(stateEmpty);
					else
						showState(stateContent);
					if(boardAdapter!=null)
					    boardAdapter.notifyDataSetChanged();
					listView.setPullLoadEnable(false);
				}
					break;
				case 4:
				{
					finishLoading();
					showState(stateError);
					String toastMsg = (String) msg.obj;
					if (getActivity() != null)
					   Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
				}
					break;
			}
		}
	};
	public BoardFragment() {

	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, TAG + "onActivityCreated");
		if (needsLoad) {
			initView();
			hostActivity = getActivity();
			if (!SaituApplication.getInstance().isNetworkAvailable()) {
				boardAdapter.notifyDataSetChanged();
			}else if(needsLoad)
			{
				needsLoad = false;
				showState(stateLoading);
				loadData();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, TAG + "onAttach");
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG+"onCreate");
		IntentFilter intentFilter = new IntentFilter();
		albumResultReceiver = new AlbumResultReceiver();
		intentFilter.addAction("com.cysanix.pai.saitu.ACTION_DEL_ALBUM_RESULT");
		intentFilter.addAction("com.cysanix.pai.saitu.ACTION_ADD_ALBUM_RESULT");
		intentFilter.addAction("com.cysanix.pai.saitu.ACTION_MODFIY_ALBUM_RESULT");
		getActivity().registerReceiver(albumResultReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, TAG+"onCreateView");
		// The inflated view is kept across view recreation, and only the first inflation sets
		// needsLoad so that onActivityCreated builds and loads it.
		if (rootView == null) {
			Log.d(TAG, TAG+"mView is null");
			rootView = inflater.inflate(R.layout.board_fragment, container,
					false);
			needsLoad = true;
		} else
		{
			needsLoad = false;

		}
		// a reused view may still be attached to its previous parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		bindRetryButton();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG+"onDestroy");
		// Nulling the field after unregistering stops a second onDestroy from unregistering again.
		if(albumResultReceiver != null)
		{
			getActivity().unregisterReceiver(albumResultReceiver);
			albumResultReceiver = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, TAG+"onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, TAG+"onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, TAG+"onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, TAG+"onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, TAG+"onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, TAG+"onStop");
	}

}
