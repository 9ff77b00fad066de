/*
 * Shows a pull-to-refresh list of specials, each with a name, a cover and a list of albums, loaded
 * either from the AlbumLabels request or from a JSON copy saved in preferences. On resume it
 * restores the saved copy; when there is none, or when AppConfig.forceRefresh is set, it requests
 * fresh data instead, first clearing the list in the forced case. The request callback parses the
 * response into a new list and posts it to the handler, which appends it to specialList, saves the
 * whole list back to preferences, picks the empty or content state and redraws the adapter.
 * Failures go through the same handler as message 99 and show a reload prompt that restarts the
 * request.
 */
package com.cysanix.pai.saitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.SpecialAlbumAdapter;
import com.cysanix.pai.saitu.api.AlbumLabels;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.Special;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.ui.RefreshListView;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特辑
 */
public class SpecialFragment extends BaseFragment implements RefreshListView.OnRefreshListener {
    private RefreshListView listView;
    private SpecialAlbumAdapter adapter;
    private String TAG = SpecialFragment.class.getSimpleName();
    private RelativeLayout rootView = null;

    private boolean firstLoad = true;
    /**
     * Value that selects the no-data layout in showState.
     */
    private final int emptyState = 1;

    private ArrayList<BoardDetail> albumList = new ArrayList<BoardDetail>();
    /**
     * The list handed to the adapter; filled by the handler or from the saved copy, and cleared
     * before each full reload.
     */
    private ArrayList<Special> specialList = new ArrayList<Special>();

    /**
     * Set in onCreate, so that onResume and the handler can read and write the saved copy.
     */
    protected BasePreferences preferences = null;

    private final int MSG_ERROR = 99;
    /**
     * Receives results posted by the request callback, so the list and views are changed only in
     * handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 刷新成功
                case 1:
                    // msg.obj is null when onResume posts after filling the list from the saved
                    // copy, so nothing is appended twice.
                    if (msg.obj != null) {
                        specialList.addAll((ArrayList<Special>) msg.obj);
                    }
                    listView.onRefreshComplete();
                    // The whole list, not just the new entries, is saved as JSON under this key;
                    // onResume reads the same key.
                    preferences.setStringData("specialfragmentdata", new Gson().toJson(specialList));
                    // An empty result, such as a list array of length 0, still counts as success
                    // and shows the no-data text.
                    if (specialList.size() <= 0){
                        showState(emptyState);
                    }else{
                        showState(3);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_ERROR:
                	// An error closes the loading dialog and the pull header, offers a reload and
                	// shows a toast.
                	LoadingHelper.close();
                	listView.onRefreshComplete();
                	showState(2);
                    String info = (String) msg.obj;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };

    /**
     * showState 描述：显示加载的界面状态
     * @param state
     * 0：loading界面
     * 1: 无数据界面
     * 2：重新加载的界面状态
     * 3：加载正常数据状态
     */
    private void showState(int state) {
        // Views are looked up on every call, so this needs rootView from onCreateView.
        final RelativeLayout loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLay);
        TextView emptyView = (TextView) rootView.findViewById(R.id.list_empty);
        TextView reload_text = (TextView)rootView.findViewById(R.id.reload_text);
        if (state == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            reload_text.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (state == 1) {
            loadingLayout.setVisibility(View.GONE);
            reload_text.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.special_empty);
        } else if (state == 2){
            loadingLayout.setVisibility(View.GONE);
            reload_text.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The reload prompt restarts the request and switches to the loading layout; its
            // listener is attached again each time this state is shown.
            reload_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateNetworkView();
					showState(0);
				}
			});
        } else if (state == 3){
        	loadingLayout.setVisibility(View.GONE);
            reload_text.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNetworkChanged(boolean state) {
    }

    public void updateNetworkView() {//获取网络数据，刷新listview
        AlbumLabels albumLabels = new AlbumLabels();
        albumLabels.start(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject entity) {
                // A missing result field reads as 0 and so takes the error path.
                int statusCode = entity.optInt("result");
                // A result of zero or less is reported like a network error.
                if (statusCode <= 0) {
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = getString(R.string.get_data_failed);
                    handler.sendMessage(msg);
                    return;
                }
                final ArrayList<Special> loaded = new ArrayList<Special>();
                // A response with no list array, or an empty one, still posts an empty list as
                // success.
                if (entity.has("list")) {
                    JSONArray array = entity.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject specialObj = array.optJSONObject(i);
                            if (specialObj == null) {
                                continue;
                            }
                           Special special = new Special();
                           // Each field is copied only when its key is present; absent keys leave
                           // the Special's initial values.
                           if (specialObj.has("id")) {
                               String id = specialObj.optString("id");
                               special.id = TimeTextUtils.nullToEmpty(id);
                           }
                           if(specialObj.has("name")){
                               String titles = specialObj.optString("name");
                               special.name = TimeTextUtils.nullToEmpty(titles);
                           }
                           if(specialObj.has("coverurl")){
                           	   String coverurl = specialObj.optString("coverurl");
                           	   special.coverUrl = TimeTextUtils.nullToEmpty(coverurl);
                           }
                            // Albums reuse BoardDetail: the album id goes into title, the full
                            // cover into location, the thumbnail into coverUrl, the name into
                            // content and create_time into lastPinId.
                            if (specialObj.has("albumlist")) {
                                JSONArray albumlist = specialObj.optJSONArray("albumlist");
                                for(int j=0;j<albumlist.length();j++){
                                	JSONObject data = albumlist.optJSONObject(j);
                                    if (data == null) {
                                        continue;
                                    }
                                	BoardDetail detail = new BoardDetail();
                                	if (data.has("id")) {
                                        String id = data.optString("id");
                                        detail.title = TimeTextUtils.nullToEmpty(id);
                                    }
                                	if (data.has("coverurl")) {
                                		String coverurl = data.optString("coverurl");
                                		detail.location = TimeTextUtils.nullToEmpty(coverurl);
                                        
                                    }
                                	if (data.has("coverurl_thumbnail")) {
                                		String coverurlthumbnail = data.optString("coverurl_thumbnail");
                                		detail.coverUrl = TimeTextUtils.nullToEmpty(coverurlthumbnail);
                                        
                                    }
                                	if (data.has("name")) {
                                		String title = data.optString("name");
                                		detail.content = TimeTextUtils.nullToEmpty(title);
                                	}
                                	if (data.has("create_time")) {
                                		String createtime = data.optString("create_time");
                                		detail.lastPinId = TimeTextUtils.nullToEmpty(createtime);
                                	}
                                	special.albums.add(detail);
                                }
                            }
                           
                            // Results are appended, not replacing the list; onRefresh and a forced
                            // refresh clear the list first so they do not double the entries. They
                            // reach the list on the UI thread, in the handler.
                            loaded.add(special);
                        }
                    }
                }

                // Sent even with zero entries, so the handler ends the refresh and picks the empty
                // state.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = loaded;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Exception e) {
                // Transport failures use the network message rather than the data-failure one, but
                // reach the same error state.
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Clearing before the request stops the appended result from duplicating the old entries.
        specialList.clear();
        adapter.notifyDataSetChanged();
        updateNetworkView();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after onCreateView has set listView, and is given
        // specialList itself.
        adapter = new SpecialAlbumAdapter(getActivity(),specialList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (preferences == null) {
            preferences = BasePreferences.getInstance();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout)inflater.inflate(R.layout.special_fragment, container, false);
        LinearLayout left = (LinearLayout)rootView.findViewById(R.id.left_lay);
        left.setVisibility(View.GONE);
        TextView text = (TextView)rootView.findViewById(R.id.middle_text);
        text.setText(getString(R.string.special));

        listView = (RefreshListView)rootView.findViewById(R.id.special_list);
        listView.setOnRefreshListener(this, 18);
        listView.setRefreshEnable(true);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppConfig.forceRefresh is a shared static flag; when it is set, the next resume ignores
        // the saved copy and reloads from the network.
        if (!AppConfig.forceRefresh) {
            String data = null;
            data = preferences.getStringData("specialfragmentdata");
            // With a saved copy no request is made on resume; new data arrives only when the user
            // pulls to refresh.
            if (data != null) {
                showState(0);
                ArrayList<Special> _tempList = new Gson().fromJson(data,
                        new TypeToken<ArrayList<Special>>() {
                        }.getType());
                specialList.clear();
                specialList.addAll(_tempList);
                //更新页面
                Message msg = new Message();
                msg.what = 1;
                // Posting message 1 without obj reuses the handler's path to save the list, pick
                // the state and redraw.
                handler.sendMessage(msg);
            } else {
                showState(0);
                updateNetworkView();
            }
        } else {
            specialList.clear();
            adapter.notifyDataSetChanged();
            showState(0);
            updateNetworkView();
        }
        // Cleared after every resume, so each setting of the flag forces exactly one reload.
        AppConfig.forceRefresh = false;
    }
}
