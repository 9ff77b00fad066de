/*
 * Shows a paged list of races fetched with NewsFeed and keeps a JSON copy of the list in
 * BasePreferences. onCreateView inflates the layout and calls initViews, which sets up the header,
 * list and adapter and registers a broadcast receiver. onResume then either restores the cached
 * list or requests the first page. loadRaces parses the response into BoardDetail objects and
 * posts them to the handler, which replaces or appends according to loadMode and then updates the
 * cache, the empty state and the load-more footer. A "tiny_race_num" broadcast only sets
 * needReload, which onResume acts on.
 */
package com.cysanix.pai.saitu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.TinyRaceAdapter;
import com.cysanix.pai.saitu.api.NewsFeed;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.CreateTinyRace;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.ui.RefreshListView;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TinyRaceFragment extends Fragment implements
        RefreshListView.OnRefreshListener{
    /**
     * Which kind of request is in flight; the handler reads it to choose between replace and
     * append, and onLoadFinished sets it back to MODE_NONE.
     */
    private final int MODE_NONE = 0;
    private final int MODE_REFRESH = 1;
    private final int MODE_LOAD_MORE = 2;
    private int loadMode = MODE_NONE;

    /**
     * True only while the list holds at least (page + 1) full pages; it decides whether the list
     * offers load-more.
     */
    private boolean hasMore = false;
    /**
     * Zero-based page index sent to NewsFeed together with pageSize; onRefresh resets it,
     * onLoadMore raises it and a failed load-more lowers it again.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Message codes for the handler; MSG_ERROR, MSG_REFRESH and MSG_NEW_COUNT must stay distinct.
     */
    private final int MSG_ERROR = 99;
    private ArrayList<BoardDetail> races = new ArrayList<BoardDetail>();
    private View rootView;
    private RefreshListView listView;
    private TinyRaceAdapter raceAdapter;
    private final int MSG_REFRESH = 1;
    /**
     * Also the first state code accepted by showState.
     */
    public final int STATE_LOADING = 0;
    private RaceNumReceiver raceNumReceiver;
    private final int MSG_NEW_COUNT = 2;
    /**
     * Set by the broadcast and consumed by the next onResume.
     */
    private boolean needReload = false;

    /**
     * A Handler built without a Looper binds to the thread that creates it; request callbacks and
     * the receiver post here so that list and views change only on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH: {
                    // msg.obj is null when onResume has already filled races from the cache; then
                    // only the views and the cache are updated.
                    if (msg.obj != null) {
                        // A refresh or the first load replaces the list; load-more appends to it.
                        // Both happen here, on the UI thread.
                        if (MODE_REFRESH == loadMode || MODE_NONE == loadMode)
                            races.clear();
                        races.addAll((ArrayList<BoardDetail>) msg.obj);
                    }
                    onLoadFinished();
                    // The whole list, appended pages included, is cached after every update so
                    // onResume can show it without a request.
                    BasePreferences.getInstance().setStringData("tiny_race_data", new Gson().toJson(races));
                    if (races.size() <= 0) {
                        showState(1);
                    } else {
                        showState(3);
                    }
                    if (raceAdapter != null)
                        raceAdapter.notifyDataSetChanged();
                    // Example with pageSize 20: on page 0, 20 items gives true and 15 gives false;
                    // after a load-more to page 1, 35 items is below 40 and gives false.
                    if (races.size() >= (page + 1) * pageSize)
                        hasMore = true;
                    else
                        hasMore = false;
                    listView.setLoadComplete(hasMore ? false : true);// 只有hasmore为true的时候才开启加载更多
                }
                    break;
                case MSG_NEW_COUNT: {
                    // No request is made here; the list is reloaded at the next onResume.
                    needReload = true;
                }
                    break;
                case MSG_ERROR:
                    LoadingHelper.close();
                    // Undoes the increment from onLoadMore so a retry asks for the same page
                    // again.
                    if (loadMode == MODE_LOAD_MORE)
                        page--;
                    onLoadFinished();
                    String msgString = (String) msg.obj;
                    Toast.makeText(getActivity(), msgString, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Forwards only the "tiny_race_num" action, and only by posting to the handler, so the flag
     * changes on the handler's thread.
     */
    private class RaceNumReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String actionString = intent.getAction();
                if (!TextUtils.isEmpty(actionString) && actionString.equals("tiny_race_num")) {
                    Message message = new Message();
                    message.what = MSG_NEW_COUNT;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Hides the left header item, sets the title, and turns the right header item into a button
     * that opens CreateTinyRace; then wires the list and its adapter, shows the loading state and
     * registers the receiver.
     */
    private void initViews() {
        ((LinearLayout)rootView.findViewById(R.id.left_lay)).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.middle_text)).setText(getString(R.string.tiny_race));
        ((ImageView)rootView.findViewById(R.id.right_img)).setImageResource(R.drawable.little_plus);
        RelativeLayout rightLayout = (RelativeLayout)rootView.findViewById(R.id.Rl_right);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateTinyRace.class);
                // Started through the activity, so the result goes to the activity's
                // onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, 0);
            }
        });
        listView = (RefreshListView) rootView.findViewById(R.id.list);
        listView.setOnRefreshListener(this, 18);
        listView.setLoadComplete(hasMore ? false : true);
        // The adapter shares the races list itself, so the handler changes the list in place and
        // only calls notifyDataSetChanged.
        raceAdapter = new TinyRaceAdapter(getActivity(), races);
        listView.setAdapter(raceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                Intent intent = new Intent(getActivity(), RacePage.class);
                // The list position is one ahead of the races index: position 1 opens
                // races.get(0).
                BoardDetail data = races.get(position-1);
                intent.putExtra("create_tiny_race_flag", true);
                // The chosen race travels to RacePage as a JSON string, along with the flag.
                intent.putExtra("in_race_board_data", new Gson().toJson(data));
                startActivity(intent);
            }
        });
        // The loading view stays until the first MSG_REFRESH picks state 1 or 3.
        showState(STATE_LOADING);
        registerRaceNumReceiver();
    }

    // 0: loading, 1: empty, 2: reload, 3: list content
    private void showState(int state) {
        RelativeLayout loadingLayout = (RelativeLayout) rootView
                .findViewById(R.id.loadingLay);
        TextView loadingTextView = (TextView) rootView
                .findViewById(R.id.list_empty);
        TextView reloadTextView = (TextView) rootView.findViewById(R.id.reload_text);

        // Each state shows at most one of the three views; any other value leaves the visibilities
        // as they are.
        if (state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            reloadTextView.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
        } else if (state == 1) {
            loadingLayout.setVisibility(View.GONE);
            reloadTextView.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.VISIBLE);
            loadingTextView.setText(getString(R.string.newsfeed_empty));
        } else if (state == 2) {
            loadingLayout.setVisibility(View.GONE);
            reloadTextView.setVisibility(View.VISIBLE);
            loadingTextView.setVisibility(View.GONE);
        } else if (state == 3) {
            loadingLayout.setVisibility(View.GONE);
            reloadTextView.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
        }
    }

    private void registerRaceNumReceiver() {
        if (raceNumReceiver == null)
            raceNumReceiver = new RaceNumReceiver();

        IntentFilter filter = new IntentFilter();
        // Priority changes the delivery order only for ordered broadcasts.
        filter.setPriority(1000);
        filter.addAction("tiny_race_num");
        // Registered on the activity, so onDestroy has to unregister from the activity as well.
        getActivity().registerReceiver(raceNumReceiver, filter);
    }

    /**
     * Requests the current page and pageSize; the callbacks hand their results to the handler
     * rather than touching the list. On success with a result at or below zero, or with no "list"
     * array, no message is posted and the list stays as it was.
     */
    private void loadRaces() {
        new NewsFeed().start(new RequestCallback() {
            @Override
            public void onError(Exception e) {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
            }
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("result") > 0
                        && !"list".equals(response.optString("list"))) {

                    JSONArray array = response.optJSONArray("list");
                    if (array != null) {
                        ArrayList<BoardDetail> loaded = new ArrayList<BoardDetail>();
                        for (int idx = 0; idx < array.length(); idx++) {
                            // Entries that are not JSON objects are skipped, so loaded can be
                            // shorter than the array.
                            JSONObject object = array.optJSONObject(idx);
                            if(object != null) {
                                BoardDetail detail = new BoardDetail();
                                detail.id = TimeTextUtils.nullToEmpty(object.optString("id"));
                                detail.name = TimeTextUtils.nullToEmpty(object.optString("name"));
                                detail.description = TimeTextUtils.nullToEmpty(object.optString("description"));
                                detail.updateTime = TimeTextUtils.nullToEmpty(object.optString("update_time"));
                                detail.time = TimeTextUtils.nullToEmpty(object.optString("create_time"));

                                detail.imageUrl = TimeTextUtils.nullToEmpty(object.optString("coverurl"));
                                // The cover id is derived from the cover URL by BitmapUtils.
                                detail.coverImageId = BitmapUtils.parseIdFromPath(detail.imageUrl);
                                detail.coverThumbnailUrl = TimeTextUtils.nullToEmpty(object.optString("coverurl_thumbnail"));
                                detail.coverUrlId =  object.optInt("coverurl_id");
                                detail.user.id = TimeTextUtils.nullToEmpty(object.optString("createuser_id"));
                                detail.sponsor = TimeTextUtils.nullToEmpty(object.optString("sponsor"));
                                detail.visitCount = object.optInt("visit_count");
                                detail.submitDeadline = TimeTextUtils.nullToEmpty(object.optString("submit_deadline"));
                                detail.isObsolete = object.optInt("is_obselete");

                                detail.raceStartTime = TimeTextUtils.nullToEmpty(object.optString("race_starttime"));
                                detail.raceDeadline = TimeTextUtils.nullToEmpty(object.optString("race_deadline"));
                                detail.updateTime = TimeTextUtils.nullToEmpty(object.optString("update_time"));
                                detail.isPrivate = object.optInt("is_private");
                                detail.submitStartTime = TimeTextUtils.nullToEmpty(object.optString("submit_starttime"));

                                detail.user.id = TimeTextUtils.nullToEmpty(object.optString("createuser_id"));
                                detail.peopleLimit = object.optInt("people_limit");
                                detail.isRace = object.optInt("is_race");

                                // When present, the nested user object overrides the top-level
                                // createuser_id, and each field is set only if its key exists, so
                                // a missing "id" keeps the earlier value.
                                if(object.optJSONObject("createuserinfo") != null) {
                                    JSONObject userObj = object.optJSONObject("createuserinfo");
                                    // optJSONObject returns null when "createuserinfo" is present
                                    // but not an object, and the check above then skips this block.
                                    if(userObj.has("id"))
                                        detail.user.id = TimeTextUtils.nullToEmpty(userObj.optString("id"));
                                    if(userObj.has("nickname"))
                                        detail.user.nickName = TimeTextUtils.nullToEmpty(userObj.optString("nickname"));
                                    if(userObj.has("avatarurl"))
                                        detail.user.avatarUrl = TimeTextUtils.nullToEmpty(userObj.optString("avatarurl"));
                                    if(userObj.has("avatarurl_thumbnail"))
                                        detail.user.avatarThumbUrl = TimeTextUtils.nullToEmpty(userObj.optString("avatarurl_thumbnail"));
                                }
                                loaded.add(detail);
                            }
                        }
                        // Whether this page replaces or extends the list is decided in the handler
                        // from the loadMode that was set before the request.
                        Message message = new Message();
                        message.what = MSG_REFRESH;
                        message.obj = loaded;
                        handler.sendMessage(message);
                    }
                }
            }
        }, page, pageSize);
    }

    /**
     * Only a refresh needs onRefreshComplete to close the pull header. Inside MSG_REFRESH this
     * runs before hasMore is recomputed, so the handler sets the footer once more afterwards.
     */
    private void onLoadFinished() {
        if (loadMode == MODE_REFRESH) {
            loadMode = MODE_NONE;
            listView.onRefreshComplete();
        } else if (loadMode == MODE_LOAD_MORE) {
            loadMode = MODE_NONE;
        }
        listView.setLoadComplete(hasMore ? false : true);
    }

    @Override
    public void onRefresh() {
        loadMode = MODE_REFRESH;
        // A refresh always starts again from the first page; because loadMode is MODE_REFRESH, the
        // handler clears the old list before adding it.
        page = 0;
        loadRaces();
    }

    @Override
    public void onLoadMore() {
        loadMode = MODE_LOAD_MORE;
        // The page number rises before the request and is rolled back if it fails.
        page++;
        loadRaces();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to be set before initViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.tinyrace, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity the receiver was registered on.
        if(raceNumReceiver != null)
            getActivity().unregisterReceiver(raceNumReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no pending refresh flag and a cached list, the cache is shown by posting
        // MSG_REFRESH without obj; otherwise the first page is requested.
        if(!AppConfig.needRefresh) {
            String dataString = BasePreferences.getInstance().getStringData("tiny_race_data");
            if(dataString != null) {
                Gson gson = new Gson();
                // Reads back the JSON the handler wrote, using the same element type.
                ArrayList<BoardDetail> data = gson.fromJson(dataString, new TypeToken<ArrayList<BoardDetail>>(){}.getType());

                races.clear();
                races.addAll(data);

                Message msg = new Message();
                msg.what = MSG_REFRESH;
                handler.sendMessage(msg);
            } else {
                page = 0;
                loadRaces();
            }
        } else {
            page = 0;
            loadRaces();
        }

        // A broadcast received since the last resume forces a first-page request, which can come
        // after the one above.
        if(needReload) {
            needReload = false;
            page = 0;
            loadRaces();
        }

        // Cleared here, so later resumes use the cache until something sets it again.
        AppConfig.needRefresh = false;
    }
}
