/*
 * Shows the current user's chat groups in a pull-to-refresh list and opens a group chat when a row
 * is tapped. Each fetch goes through requestMineGroups. Its callback posts work to the handler,
 * which parses the reply into the adapter's shared group list, stores the rows through
 * ChatDataManager and then sends message 1 to update the list state and views. Refresh, load-more,
 * the reload text and a broadcast with action action_demo_group_message all start this same fetch.
 * loadDataType is set before the fetch and decides whether the reply replaces or extends the list.
 * The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.cysanix.pai.saitu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.GroupAdapter;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.ChatDataManager;
import com.cysanix.pai.saitu.api.MineGroupRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.MemberData;
import com.cysanix.pai.saitu.database.IMGroup;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.ui.RefreshListView;

import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
    private static final String TAG = GroupListFragment.class.getSimpleName();

    private final String groupMapKey = "chatgroupmapkey";

    private RefreshListView listView = null;
    private GroupAdapter adapter = null;
    /**
     * This is the same list object the adapter renders, taken in onCreate. parseGroups changes it
     * in place, and updateViewState then tells the adapter to redraw.
     */
    private List<MemberData> groups = null;

    private GroupUpdateReceiver receiver = null;
    private MemberData selectedGroup = null;

    private Activity activity = null;

    private RelativeLayout loadingLayout = null;
    private TextView reloadText = null;
    private TextView emptyView = null;

    private int pageSize = 20;
    private boolean initialLoad = true;
    private int pageIndex = 0;
    private final int TYPE_NONE = 0;
    private final int TYPE_REFRESH = 1;
    private final int TYPE_LOAD_MORE = 2;

    /**
     * onRefresh or onLoadMore sets this before a fetch, and it is read when the reply arrives.
     * TYPE_NONE and TYPE_REFRESH make parseGroups clear the list first, while TYPE_LOAD_MORE
     * appends. resetListState returns it to TYPE_NONE.
     */
    private int loadDataType = TYPE_NONE; // 0:default；1：refresh； 2：loadmore;

    /**
     * Starts false and becomes true only when message 1 is handled; resetListState passes it to
     * listView.setLoadComplete.
     */
    private boolean noMoreData = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and its list are built here, before any view exists, so the same list backs
        // every view this fragment instance creates.
        adapter = new GroupAdapter(getActivity());
        groups = adapter.getGroups();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.de_fr_group_list, container, false);

        listView = (RefreshListView) view.findViewById(R.id.de_group_list);
        listView.setItemsCanFocus(false);
        listView.setOnRefreshListener(this, 15);
        listView.setLoadComplete(noMoreData);
        listView.setOnItemClickListener(this);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLay);
        emptyView = (TextView) view.findViewById(R.id.list_empty);
        reloadText = (TextView) view.findViewById(R.id.reload_text);
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload text is shown only after a failed fetch; clicking it starts a new
                // fetch and shows the loading layout until a result message arrives.
                requestMineGroups();
                loadingLayout.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });

        IntentFilter filterGp = new IntentFilter();
        filterGp.addAction("action_demo_group_message");
        // The receiver is created once per fragment, but it is registered with the activity on
        // every onCreateView call.
        if (receiver == null) {
            receiver = new GroupUpdateReceiver();
        }
        activity = getActivity();
        activity.registerReceiver(receiver, filterGp);

        bindListAdapter();
        resetListState();
        // Both branches fetch from the server. Only when keepGroupCache is false are the groups
        // stored in ChatDataManager cleared first. The flag is reset to false here, so the next
        // view creation clears the store unless the flag is set again.
        if (AppConfig.keepGroupCache) {
            AppConfig.keepGroupCache = false;
            requestMineGroups();

            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

        } else {
            ChatDataManager.getInstance().clearGroups();
            requestMineGroups();
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    public void onDestroy() {

        if (adapter != null) {
            adapter = null;
        }

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row positions include the list's header views, so those are subtracted to get the
        // adapter index; with one header, position 3 maps to group 2. The name slot holds the
        // server id and the country slot holds the display name, as parseGroups fills them.
        selectedGroup = adapter.getGroup(position - listView.getHeaderViewsCount());
        if (selectedGroup != null) {
            Log.e(TAG, "position:" + position + " result:" + selectedGroup.getCountry() + " result.getId:" + selectedGroup.getName());
            RongIM.getInstance().startGroupChat(getActivity(), selectedGroup.getName(), selectedGroup.getCountry());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // 1: groups loaded, 2: loading failed, 3: group joined ("id:name"), 4: joining failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e(TAG, "GET_GROUP_SUCC ....................");
                    // The reply holds every group, so there is no further page to load.
                    noMoreData = true;
                    // This runs after the reply has been parsed and saved, so the load-complete
                    // flag and the empty view reflect the new contents.
                    resetListState();
                    updateViewState();
                    break;

                case 2:
                    // A failed fetch still closes a pending refresh header, then swaps the loading
                    // layout for the reload text.
                    resetListState();
                    loadingLayout.setVisibility(View.GONE);
                    reloadText.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    break;

                case 3:
                    final String groupInfo = (String) msg.obj;
                    int index = groupInfo.indexOf(":");
                    if (index < groupInfo.length()) {
                        Log.d(TAG, "index:" + index + " groupId:" + groupInfo.substring(0, index - 1) + " groupName:" + groupInfo.substring(index, groupInfo.length() - 1));
                        RongIM.getInstance().startGroupChat(getActivity(), groupInfo.substring(0, index - 1), groupInfo.substring(index, groupInfo.length() - 1));
                    }
                    break;

                case 4:
                    Toast.makeText(activity, "加入群组失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Reads the reply's list array into groups, clearing it first unless isLoadMore is set. A
     * reply without a list array leaves groups untouched, and entries that are not objects are
     * skipped. Group fields go into MemberData slots: id into name, create_time into email, name
     * into country, membercount into gender, people_limit into signature, coverurl_thumbnail into
     * birthday, and is_race into token.
     */
    private void parseGroups(JSONObject jsonObject, boolean isLoadMore) {
        if (jsonObject != null) {
            JSONArray mineGroupsArray = jsonObject.optJSONArray("list");
            if (mineGroupsArray != null) {
                Log.e(TAG, " start parse groupdata");
                if (!isLoadMore) {
                    groups.clear();
                }
                for (int i = 0; i < mineGroupsArray.length(); i++) {
                    JSONObject mineGroupsObject = mineGroupsArray.optJSONObject(i);
                    if (mineGroupsObject != null) {
                        MemberData member = new MemberData();
                        member.setName(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("id")));
                        member.setEmail(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("create_time")));
                        member.setCountry(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("name")));
                        member.setGender(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("membercount")));
                        member.setSignature(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("people_limit")));
                        member.setBirthday(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("coverurl_thumbnail")));
                        member.setToken(TimeTextUtils.nullToEmpty(mineGroupsObject.optString("is_race")));
                        groups.add(member);
                    }
                }

            }

        }
    }

    private void bindListAdapter() {
        listView.setAdapter(adapter);
    }

    private void updateViewState() {
        loadingLayout.setVisibility(View.GONE);
        reloadText.setVisibility(View.GONE);
        // A null or empty list shows the empty view; the loading and reload views are hidden
        // either way.
        if (groups != null && groups.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void requestMineGroups() {
        Log.d(TAG, "getMineGroup start...");
        // onError and a reply without a positive result both send message 2, so every failure ends
        // in the same reload state.
        new MineGroupRequest().start(new RequestCallback() {

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "getMineGroup error:" + e.getMessage());
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                Log.d(TAG, "getMineGroup ParserGetMineGroup data:"
                                + response.toString());
                // optInt yields 0 when result is absent or not numeric, so such replies count as
                // failures.
                if (response != null && response.optInt("result") > 0) {
                    // Parsing and saving are posted to the handler, so groups, which the adapter
                    // reads, is changed on the same thread that later handles message 1.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // A reply that arrives while loadDataType is TYPE_NONE, as on the
                            // first load, a reload click or a broadcast, replaces the list just
                            // like a refresh does.
                            if (TYPE_REFRESH == loadDataType || loadDataType == TYPE_NONE) {
                                parseGroups(response, false);
                            } else if (TYPE_LOAD_MORE == loadDataType) {
                                parseGroups(response, true);
                            }

                            saveGroupsToDb();

                            // Message 1 is queued only after the list has been parsed and saved,
                            // so the view update sees the final data.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            Log.e(TAG, "getMineGroup GET_GROUP_SUCC:");
                        }
                    });
                } else {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        });
        Log.d(TAG, "getMineGroup end...");
    }


    private void resetListState() {
        Log.d(TAG, "resetListState mLoadDataType:" + loadDataType);
        // Only a refresh needs the list's refresh header closed; load-more just clears the type.
        // setLoadComplete runs in every case, so it picks up noMoreData once message 1 has set it.
        if (TYPE_REFRESH == loadDataType) {
            loadDataType = TYPE_NONE;
            listView.onRefreshComplete();
        } else if (TYPE_LOAD_MORE == loadDataType) {
            loadDataType = TYPE_NONE;
        }
        listView.setLoadComplete(noMoreData);
    }

    private class GroupUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_demo_group_message")) {
                requestMineGroups();
                Log.e(TAG, "---push----UpdateGroupBroadcastReciver---");
            }
        }
    }

    /**
     * Writes one IMGroup per non-null entry through ChatDataManager, mapping the MemberData slots
     * back to group fields.
     */
    private void saveGroupsToDb() {
        if (groups.size() != 0) {
            IMGroup g;
            for (int i = 0; i < groups.size(); i++) {
                MemberData memberData = groups.get(i);
                if (memberData != null) {
                    long id = 0;
                    // A group id such as "123" gives 123, while a non-numeric one such as "abc"
                    // leaves id at 0. The text form is still stored through setGroupId.
                    try {
                        id = Long.parseLong(memberData.getName());
                    } catch (NumberFormatException e) {
                    }
                    // The info slots follow the parseGroups mapping, and ownerId tags each row with
                    // the current user's id.
                    g = new IMGroup();
                    g.setCoverUrlThumbnail(memberData.getBirthday());
                    g.setCreateTime(memberData.getEmail());
                    g.setGroupId(memberData.getName());
                    g.setId(Long.valueOf(id));
                    g.setName(memberData.getCountry());
                    g.setPeopleLimit(memberData.getSignature());
                    g.setMemberCount(memberData.getGender());
                    g.setOwnerId(SaituApplication.getInstance().getCurrentUser().uid);
                    g.setIsRace(memberData.getToken());
                    ChatDataManager.getInstance().saveGroup(g);
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // Marks the fetch as a refresh, so the reply replaces the list and resetListState later
        // closes the refresh header.
        loadDataType = TYPE_REFRESH;
        initialLoad = false;
        pageIndex = 1;
        requestMineGroups();
    }

    @Override
    public void onLoadMore() {
        // Marks the fetch as load-more, so the reply is appended to the list instead of replacing
        // it.
        loadDataType = TYPE_LOAD_MORE;
        initialLoad = false;
        pageIndex = adapter.getCount() / pageSize + 1;
        requestMineGroups();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws the rows when the fragment becomes visible, so changes made to groups while it
        // was hidden show up.
        if (isVisibleToUser) {
            adapter.notifyDataSetChanged();
        }
    }
}
