/*
 * Runs a user search and shows the results in a pull-to-refresh list, 50 per page. initPage reads
 * from the launching Intent which of two searches to run (condition filters or a mobile keyword)
 * and its inputs, builds the views, shows the loading state and starts the first request. Each
 * request callback posts a Runnable to messageHandler that rebuilds or extends the shared users
 * list, then sends a message whose what code onMessage switches on: 1 or 3 for success, 2 or 4 for
 * failure. The fields loadType and pageIndex carry the state of refresh and load-more between the
 * listener calls, the requests and onMessage.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.FriendAdapter;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserKeywordSearchRequest;
import com.cysanix.pai.saitu.api.UserSearchRequest;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.UserInfoActivity;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.SearchType;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.ui.RefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPage extends BasePage implements RefreshListView.OnRefreshListener {
    protected LinearLayout leftLay;
    protected TextView middleText;
    protected FrameLayout barRight;
    protected RefreshListView boardList;
    private TextView leftBack;
    private FriendAdapter resultAdapter;
    /**
     * Taken from the adapter's getItems in initViews; the request Runnables fill it and onMessage
     * then calls notifyDataSetChanged on the adapter, so it stays null until initViews has run.
     */
    private List<BoardListData> users = null;
    /**
     * True when the last reply filled every requested page; the list is marked load-complete
     * whenever this is false.
     */
    private boolean hasMore = false;
    private RelativeLayout loadingLayout = null;
    private TextView reloadText = null;
    private TextView listEmpty = null;
    private String genderFilter = "";
    private String cameraFrequencyFilter = "";
    private String locationFrequencyFilter = "";
    private String ageFieldFilter = "";
    private String mobileFilter = "";
    private int pageSize = 50;
    /**
     * Zero-based page number sent with condition searches; onRefresh and the reload tap reset it
     * to 0 and onLoadMore raises it.
     */
    private int pageIndex = 0;
    private final int STATE_LOADING = 0;
    private final int STATE_EMPTY = 1;
    private final int STATE_ERROR = 2;

    /**
     * Looks the three state views up by id on each call and shows at most one of them; states 1
     * and 2 also set the empty text or the reload listener.
     */
    private void showState(int state) {

        RelativeLayout loadingLay = (RelativeLayout) findViewById(R.id.loadingLay);
        TextView listEmpty = (TextView) findViewById(R.id.list_empty);
        TextView reloadText = (TextView) findViewById(R.id.reload_text);
        if (state == STATE_LOADING) {
            loadingLay.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.GONE);
            listEmpty.setVisibility(View.GONE);

        } else if (state == STATE_EMPTY) {
            loadingLay.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            listEmpty.setVisibility(View.VISIBLE);
            listEmpty.setText(getString(R.string.empty_search_result));

        } else if (state == STATE_ERROR) {
            loadingLay.setVisibility(View.GONE);
            reloadText.setVisibility(View.VISIBLE);
            listEmpty.setVisibility(View.GONE);
            // A new listener is set each time the error state is shown, replacing the last one. A
            // tap reloads the first page with the current searchType.
            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pageIndex = 0;
                    loadData();
                    showState(STATE_LOADING);
                }
            });
        } else if (state == 3) {
            loadingLay.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            listEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Holds 1 during a refresh and 2 during a load-more; resetListState sets it back to 0 once a
     * reply has been handled.
     */
    private int loadType = 0;
    private int searchType = SearchType.CONDITION_SEARCH;

    // 5: condition search, 4: mobile search
    private void loadData() {
        if (SearchType.CONDITION_SEARCH == searchType) {
            requestConditionSearch();
        } else if (SearchType.EXACT_SEARCH == searchType) {
            requestMobileSearch();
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
    protected void refreshOnResume() {
    }

    /**
     * Reads the search inputs before building views, because the adapter and the title both depend
     * on searchType.
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.search_page);
        Intent intent = this.getIntent();
        if (intent != null) {
            searchType = intent.getIntExtra("searchType", SearchType.CONDITION_SEARCH);
            if (SearchType.CONDITION_SEARCH == searchType) {
                // getStringExtra returns null for an absent extra, so each filter left out of the
                // Intent replaces its "" default with null and is passed to the request as is.
                genderFilter = intent
                        .getStringExtra("intentsearchusergender");
                cameraFrequencyFilter = intent
                        .getStringExtra("intentsearchuserfrequencecamera");
                locationFrequencyFilter = intent
                        .getStringExtra("intentsearchuserfrequencelocation");
                ageFieldFilter = intent
                        .getStringExtra("intentsearchuseragefield");
            } else if (SearchType.EXACT_SEARCH == searchType) {
                mobileFilter = intent
                        .getStringExtra("intentsearchusermobile");
            }
        }

        initViews();
        initBar();
        // The loading state is shown before the request starts, so it is visible until onMessage
        // replaces it.
        showState(STATE_LOADING);
        loadData();
    }

    /**
     * Back closes the window and counts as handled; any other key returns false.
     */
    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWindow(true);
        } else {
            handled = false;
        }
        return handled;
    }

    private void initViews() {
        leftBack = (TextView) findViewById(R.id.left_back);
        leftLay = (LinearLayout) findViewById(R.id.left_lay);
        middleText = (TextView) findViewById(R.id.middle_text);
        barRight = (FrameLayout) findViewById(R.id.bar_right);
        boardList = (RefreshListView) findViewById(R.id.board_list);
        boardList.setVisibility(View.VISIBLE);
        boardList.setOnRefreshListener(SearchPage.this, 15);
        boardList.setLoadComplete(!hasMore);
        resultAdapter = new FriendAdapter(this, searchType);
        boardList.setAdapter(resultAdapter);
        // Built after searchType is known, because FriendAdapter takes it in its constructor.
        users = resultAdapter.getItems();
        boardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int postion, long long1) {
                BoardListData uuser = SaituApplication.getInstance().getCurrentUser();
                // Position minus one is the index into users, so a click at position 1 opens the
                // first result.
                BoardListData user = users.get(postion - 1);
                // Tapping the current user's own row opens UserInfoActivity; any other row opens
                // HisPage with that user's phone and uid as extras.
                if (uuser.uid.equals(user.uid)) {
                    Intent profileIntent = new Intent(
                            SearchPage.this,
                            UserInfoActivity.class);
                    startActivity(profileIntent);
                } else {
                    Intent intent = new Intent(SearchPage.this,
                            HisPage.class);
                    intent.putExtra("friendstype", 9);
                    intent.putExtra("userName", user.phone);
                    intent.putExtra("userId", user.uid);
                    startActivity(intent);
                }

            }
        });
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
        listEmpty = (TextView) findViewById(R.id.list_empty);
        reloadText = (TextView) findViewById(R.id.reload_text);
    }

    private void initBar() {
        leftLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWindow(true);
            }
        });

        // The title text depends on searchType: exact_search for EXACT_SEARCH, condition_search
        // for every other value.
        barRight.setVisibility(View.VISIBLE);
        if (searchType == SearchType.EXACT_SEARCH) {
            middleText.setText(R.string.exact_search);
        } else {
            middleText.setText(R.string.condition_search);
        }
    }

    /**
     * 请求条件查询
     */
    private void requestConditionSearch() {
        // Sends the four condition filters with pageIndex and pageSize as they are when the call
        // starts, so onLoadMore must raise pageIndex before calling this.
        new UserSearchRequest().start(new RequestCallback() {
            @Override
            public void onError(Exception e) {
                Message message = new Message();
                message.what = STATE_ERROR;
                message.obj = SearchPage.this
                        .getString(R.string.network_error);
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                String errMsg = SearchPage.this
                        .getString(R.string.get_data_failed);
                // 请求成功 根据返回的JSONObject更新UI
                if (response != null) {
                    // A result above zero means success; zero, a negative value or a missing key
                    // (optInt gives 0) falls through to the error message below.
                    int resultCode = response.optInt("result");
                    if (resultCode > 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray array = response.optJSONArray("list");
                                // A refresh or first load (0 or 1) replaces the list; a load-more
                                // (2) keeps the old rows and appends the new page after them.
                                if (1 == loadType
                                        || loadType == 0) {
                                    users.clear();
                                }
								// If the response has no "list" array, optJSONArray returns null
								// and the count is taken as zero.
								int count = array == null ? 0 : array.length();
								for (int i = 0; i < count; i++) {
									JSONObject obj = array.optJSONObject(i);
									if (obj != null) {
										// Maps id to uid, nickname to phone, avatarurl to
										// signature, avatarurl_thumbnail to secret, class to
										// sourceName and the integer gender to isOwner; optString
										// gives "" and optInt gives 0 for a missing key.
										BoardListData user = new BoardListData();
										user.uid = TimeTextUtils.nullToEmpty(obj.optString("id"));
										user.phone = TimeTextUtils.nullToEmpty(obj.optString("nickname"));
										user.signature = TimeTextUtils.nullToEmpty(obj.optString("avatarurl"));
										user.secret = TimeTextUtils.nullToEmpty(obj.optString("avatarurl_thumbnail"));
										user.sourceName = TimeTextUtils.nullToEmpty(obj.optString("class"));
										user.isOwner = obj.optInt("gender");
										users.add(user);
									}
								}
                                messageHandler
                                        .sendEmptyMessage(1);
                            }
                        });

                        // The success path returns here, so the error message below is sent only
                        // for a null response or a non-positive result.
                        return;

                    } else {
                        // On a failed result the server's message field replaces the default
                        // get_data_failed text; a null response keeps that default.
                        errMsg = TimeTextUtils.nullToEmpty(response
                                .optString("message"));
                    }
                }
                // 失败时友好提示
                Message message = new Message();
                // Uses STATE_ERROR (2) as the message code, which onMessage handles in case 2.
                message.what = STATE_ERROR;
                message.obj = errMsg;
                messageHandler.sendMessage(message);
            }
        }, genderFilter, cameraFrequencyFilter, locationFrequencyFilter,
                ageFieldFilter, pageIndex, pageSize);
    }

    private void requestMobileSearch() {
        // Sends only mobileFilter; unlike the condition search, pageIndex and pageSize are not
        // passed, though onMessage still compares the row count against them.
        new UserKeywordSearchRequest().start(new RequestCallback() {
            @Override
            public void onError(Exception e) {
                Message message = new Message();
                // Code 4 marks a mobile-search failure; onMessage handles it the same way as code
                // 2.
                message.what = 4;
                message.obj = SearchPage.this
                        .getString(R.string.network_error);
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                String errMsg = SearchPage.this
                        .getString(R.string.get_data_failed);
                // 请求成功 根据返回的JSONObject更新UI
                if (response != null) {
                    int resultCode = response.optInt("result");
                    if (resultCode > 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SaituApplication.getInstance().getCurrentUser();
                                JSONArray array = response.optJSONArray("list");
                                if (1 == loadType
                                        || loadType == 0) {
                                    users.clear();
                                }
								int count = array == null ? 0 : array.length();
								for (int i = 0; i < count; i++) {
									JSONObject obj = array.optJSONObject(i);
									if (obj != null) {
										BoardListData user = new BoardListData();
										user.uid = TimeTextUtils.nullToEmpty(obj.optString("id"));
										user.phone = TimeTextUtils.nullToEmpty(obj.optString("nickname"));
										user.signature = TimeTextUtils.nullToEmpty(obj.optString("avatarurl"));
										user.secret = TimeTextUtils.nullToEmpty(obj.optString("avatarurl_thumbnail"));
										user.sourceName = TimeTextUtils.nullToEmpty(obj.optString("class"));
										user.isOwner = obj.optInt("gender");
										// Rows are added only when uid is not null.
										if (user.uid != null) {
											users.add(user);
										}
									}
								}
                                // Code 3 marks a mobile-search success; onMessage handles it the
                                // same way as code 1.
                                messageHandler
                                        .sendEmptyMessage(3);
                            }
                        });

                        return;

                    } else {
                        errMsg = TimeTextUtils.nullToEmpty(response
                                .optString("message"));
                    }
                }
                // 失败时友好提示
                Message message = new Message();
                message.what = 4;
                message.obj = errMsg;
                messageHandler.sendMessage(message);
            }
        }, mobileFilter);
    }

    @Override
    protected void onMessage(Message message) {
        // The cast is on message.obj, which holds the error text for codes 2 and 4; the success
        // codes come from sendEmptyMessage.
        String obj = (String) message.obj;
        switch (message.what) {
            case 1:
                resetListState();
                // An empty list shows the empty-result text; otherwise state 3 hides every state
                // view.
                if (users.size() <= 0) {
                    showState(STATE_EMPTY);
                } else {
                    showState(STATE_EMPTY + 2);
                }
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
                // Example: on page 0 with pageSize 50, 50 rows give 50 >= 50, so hasMore is true;
                // 30 rows give false. On page 1, 100 rows are needed.
                if (users.size() >= (pageIndex + 1) * pageSize) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                boardList.setLoadComplete(!hasMore);
                break;
            case 2:
                // The decrement must come before resetListState, which sets loadType to 0; called
                // afterwards, this check would never match and the failed page number would stay.
                if (2 == loadType) {
                    pageIndex--;
                }
                resetListState();
                showState(STATE_ERROR);
                Toast.makeText(SearchPage.this, obj, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3:
                resetListState();
                if (users.size() <= 0) {
                    showState(STATE_EMPTY);
                } else {
                    showState(STATE_EMPTY + 2);
                }
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
                if (users.size() >= (pageIndex + 1) * pageSize) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                boardList.setLoadComplete(!hasMore);
                break;
            // Same handling as case 2 for a mobile-search failure: undo the load-more page step,
            // then show the error state and a toast.
            case 4:
                if (2 == loadType) {
                    pageIndex--;
                }
                resetListState();
                showState(STATE_ERROR);
                Toast.makeText(SearchPage.this, obj, Toast.LENGTH_SHORT)
                        .show();
                break;

            default:
                break;
        }

    }

    // loadType: 0 none, 1 refresh, 2 load more
    private void resetListState() {
        Log.d("BaseWindow", "resetListState mLoadDataType:"
                + loadType);
        // Only a refresh needs onRefreshComplete to close the pull header; a load-more just clears
        // loadType.
        if (loadType == 1) {
            loadType = 0;
            boardList.onRefreshComplete();
        } else if (2 == loadType) {
            loadType = 0;
        }
        // In the success cases this runs before hasMore is recomputed, so onMessage calls
        // setLoadComplete again with the new value.
        boardList.setLoadComplete(!hasMore);
    }

    @Override
    public void onRefresh() {
        // Page 0 with loadType 1 makes the success Runnable clear users before adding the new
        // rows.
        loadType = 1;
        pageIndex = 0;
        if (SearchType.CONDITION_SEARCH == searchType) {
            requestConditionSearch();
        } else if (SearchType.EXACT_SEARCH == searchType) {
            requestMobileSearch();
        }
    }

    @Override
    public void onLoadMore() {
        // pageIndex goes up before the request, so the request asks for the next page. It goes
        // back down if that request fails.
        loadType = 2;
        pageIndex++;
        if (SearchType.CONDITION_SEARCH == searchType) {
            requestConditionSearch();
        } else if (SearchType.EXACT_SEARCH == searchType) {
            requestMobileSearch();
        }
    }

}
