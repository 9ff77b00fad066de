/*
 * Shows past races as a multi-column pull-to-refresh list and opens a race page when an item is
 * tapped. loadData asks PastRacesRequest for one page and posts the answer to the handler. On
 * success the handler appends one PinData to the adapter's list and one BoardDetail to raceBoards
 * per race, switches the placeholder state, and writes both lists to BasePreferences as JSON.
 * onResume shows the cached lists when both are stored, and otherwise fetches only on the view's
 * first creation. Pull-down clears both lists and loads page 0; load-more works out the next page
 * from the item count.
 */
package com.cysanix.pai.saitu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.cysanix.pai.saitu.adapter.PinListAdapter;
import com.cysanix.pai.saitu.api.PastRacesRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.waterfall.PLA_AbsListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitionFragment extends Fragment implements
		MultiColumnPullToRefreshListView.OnRefreshListener {
	private String logTag = ExhibitionFragment.class.getSimpleName();
	private boolean debugEnabled = false;
	/**
	 * Message codes the handler switches on; every outcome of loadData sends one of them.
	 */
	private final int successWhat = 0, errorWhat = 99;
	private View rootView = null;
	private MultiColumnPullToRefreshListView listView = null;
	/**
	 * Set in initView to the adapter's own list, so entries added here show in the list once the
	 * adapter is notified.
	 */
	private ArrayList<PinData> races = null;
	/**
	 * Kept index-aligned with races: entry i describes the board for list item i, which the item
	 * click relies on.
	 */
	private ArrayList<BoardDetail> raceBoards = new ArrayList<BoardDetail>();
	private PinListAdapter adapter = null;
	private int lastPage = 0;
	private String userId = "";
	/**
	 * pageIndex is zero-based and is sent together with pageSize to the request.
	 */
	private int pageIndex = 0, pageSize = 20;
	private boolean needsLoad = true, flagQ = false;
	private final int stateLoading = 0, stateEmpty = 1, stateReload = 2;
	/**
	 * 0 when idle, 1 during a pull-down refresh and 2 during a load-more; stopRefreshing uses it
	 * to end the matching animation.
	 */
	private int refreshMode = 0;
	private boolean flagV = false, flagW = true;
	protected BasePreferences cacheDatabase = null;

	/**
	 * Looks up the three views on every call, so rootView must already be inflated; state 3 hides
	 * all three so that only the list shows.
	 */
	private void setViewState(int state) {
		RelativeLayout loadingLayout = null;
		TextView listEmpty = null, reloadText = null;

		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.loadingLay);
		listEmpty = (TextView) rootView.findViewById(R.id.list_empty);
		reloadText = (TextView) rootView.findViewById(R.id.reload_text);

		if (state == stateLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			reloadText.setVisibility(View.GONE);
			listEmpty.setVisibility(View.GONE);
		} else if (state == stateEmpty) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			listEmpty.setVisibility(View.VISIBLE);
			listEmpty.setText(R.string.empty_mine_collect);
		} else if (state == stateReload) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
			listEmpty.setVisibility(View.GONE);
			// Reload starts a fetch and switches to the spinner; the handler later replaces it
			// with the empty or list state.
			reloadText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData();
					setViewState(stateLoading);

				}
			});
		} else if (state == 3) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			listEmpty.setVisibility(View.GONE);
		}

	}

	private void logDebug(String s) {
		if (debugEnabled) {
			Log.d(logTag, s);
		}
	}

	private void parseResult(JSONObject rs) {
		logDebug("begin parserResult");
		int result = -1;
		// Parses only when result is present and above 0; a missing key counts as -1, so nothing
		// is added.
		if (rs != null && (result = rs.has("result") ? rs.optInt("result") : -1) > 0) {
			JSONArray races = rs.optJSONArray("races");
			JSONObject page = null;
			if (races != null) {
				for (int i = 0; i < races.length(); ++i) {
					// Each element adds exactly one pin and one board, so the two lists grow in
					// step.
					page = races.optJSONObject(i);

					PinData pinData = new PinData();
					BoardDetail board = new BoardDetail();
					
					// Pin fields are set only for keys that are present, while board fields use
					// optString and optInt, which give an empty string and 0 for absent keys.
					if(page.has("coverurl")){
						pinData.imageUrl = TimeTextUtils.nullToEmpty(page
								.optString("coverurl"));
						pinData.imageId = BitmapUtils.parseIdFromPath(pinData.imageUrl);
						pinData.imageSecondField = BitmapUtils.parseSecondFieldFromPath(pinData.imageUrl);
					}
					if(page.has("coverurl_thumbnail")){
						pinData.thumbnailUrl = TimeTextUtils.nullToEmpty(page
								.optString("coverurl_thumbnail"));
						pinData.thumbnailId = BitmapUtils.parseIdFromPath(pinData.thumbnailUrl);
						pinData.thumbnailSecondField = BitmapUtils.parseSecondFieldFromPath(pinData.thumbnailUrl);
					}
					if(page.has("name")){
						pinData.name = TimeTextUtils.nullToEmpty(page
								.optString("name"));
					}
					
					board.id = TimeTextUtils.nullToEmpty(page
							.optString("id"));
					board.name = TimeTextUtils.nullToEmpty(page
							.optString("name"));
					board.description = TimeTextUtils.nullToEmpty(page
							.optString("description"));
					board.updateTime = TimeTextUtils.nullToEmpty(page
							.optString("update_time"));
					board.createTime = TimeTextUtils.nullToEmpty(page
							.optString("create_time"));
					board.coverUrl = TimeTextUtils.nullToEmpty(page
							.optString("coverurl"));

					board.coverThumbnailUrl = TimeTextUtils.nullToEmpty(page
							.optString("coverurl_thumbnail"));
					board.coverUrlId = page
							.optInt("coverurl_id");
					
					board.creator.userId = TimeTextUtils.nullToEmpty(page
							.optString("createuser_id"));

					board.sponsor = TimeTextUtils.nullToEmpty(page
							.optString("sponsor"));

					
					board.visitCount = page
							.optInt("visit_count");
					board.submitDeadline = TimeTextUtils.nullToEmpty(page
							.optString("submit_deadline"));
					
					board.isObsolete = page
							.optInt("is_obselete");
					
					board.raceStartTime = TimeTextUtils.nullToEmpty(page
							.optString("race_starttime"));
					
					board.raceDeadline = TimeTextUtils.nullToEmpty(page
							.optString("race_deadline"));
					
					board.updateTime = TimeTextUtils.nullToEmpty(page
							.optString("update_time"));
					
					board.isPrivate = page
							.optInt("is_private");
					
					board.submitStartTime = TimeTextUtils.nullToEmpty(page
							.optString("submit_starttime"));
					
					board.creator.userId = TimeTextUtils.nullToEmpty(page
							.optString("createuser_id"));
					
					board.peopleLimit = page
							.optInt("people_limit");
					board.isRace = page
							.optInt("is_race");

					

					this.races.add(pinData);
					raceBoards.add(board);

				}

			}

		}

	}

	private void initView() {
		Log.d(logTag, "initView");
		listView = (MultiColumnPullToRefreshListView) rootView
				.findViewById(R.id.list);
		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				if(adapter != null) {
					adapter.setDisplayMode(scrollState);	
				}
				switch (scrollState) {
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
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		adapter = new PinListAdapter(getActivity().getApplicationContext());
		adapter.computeColumnWidth(20);
		adapter.setShowOwnerActions(false);
		// The view holder's bound position indexes raceBoards, which matches the pin at that
		// position because both lists are filled together.
		adapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent detailIntent = new Intent(getActivity(),
						RacePage.class);
				int position = ((PinListAdapter.PinViewHolder) view.getTag()).boundPosition;
				BoardDetail boardDetail = raceBoards.get(position);
				// The board travels to RacePage as a JSON string under this extra key.
				detailIntent.putExtra("in_race_board_data",
						new Gson().toJson(boardDetail));
				startActivity(detailIntent);
			}
		});
		// races now aliases the adapter's list; parseResult, onRefresh and onResume change it in
		// place so that the link holds.
		this.races = adapter.getPins();
		listView.setAdapter(adapter);
		// Load-more stays off until the handler has received at least one full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setListViewQueueId(ExhibitionFragment.class.getSimpleName());
	}

	private void stopRefreshing() {
		// Each branch resets refreshMode before it stops the matching animation.
		if (1 == refreshMode) {
			refreshMode = 0;
			listView.stopRefresh();
		} else if (2 == refreshMode) {
			refreshMode = 0;
			listView.stopLoadMore();
		}
		// Also ends a pull-down animation the list still shows, whatever refreshMode was.
		if (listView.isRefreshing()) {
			refreshMode = 0;
			listView.stopRefresh();
		}
	}

	/**
	 * Built on the thread that constructs the fragment, so handleMessage runs there; the request
	 * callbacks reach the views only through this handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case successWhat:
				LoadingHelper.close();
				logDebug(":MSG_DATA");
				// A message with no obj comes from onResume's cache path; the lists are already
				// filled, so only the state, the adapter and load-more are updated.
				if (msg.obj != null) {
					parseResult((JSONObject) msg.obj);
				}
				if (races.size() <= 0) {
					setViewState(stateEmpty);
				} else {
					setViewState(3);
				}
				stopRefreshing();
				if (cacheDatabase == null) {
					cacheDatabase = BasePreferences.getInstance();
				}
				// These local strings shadow the list field, hence the qualified name used below.
				String races = cacheDatabase
						.getStringData("exhibitiondata");
				String boards = cacheDatabase
						.getStringData("exhibitionalbumdata");

				// The cache is rewritten after every network result, so it always holds the
				// current list.
				if (msg.obj != null) {
					cacheDatabase.setStringData("exhibitiondata", new Gson().toJson(ExhibitionFragment.this.races));
					cacheDatabase.setStringData("exhibitionalbumdata", new Gson().toJson(raceBoards));
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Load-more is enabled only when every page so far came back full: with pageIndex
				// 1 and pageSize 20, 40 items enable it and 35 do not.
				if (ExhibitionFragment.this.races.size() >= ((pageIndex + 1) * pageSize)) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}

				break;
			case errorWhat:
				LoadingHelper.close();
				logDebug(":MSG_ERROR");
				stopRefreshing();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				String error = (String) msg.obj;
				// The toast is skipped once the fragment is no longer attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}

		}
	};

	public void loadData() {
		String uId = userId;
		// The network error text is resolved up front; onError only posts it to the handler.
		final String networkError = getString(R.string.network_error);
		PastRacesRequest request = new PastRacesRequest();
		request.fetchRaces(new RequestCallback() {

			@Override
			public void onError(Exception error) {
				Message msg = new Message();
				msg.what = errorWhat;
				msg.obj = networkError;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject obj) {
				if (obj != null) {
					Log.d(logTag, "onData" + "：" + obj.toString());
					// A result of 0 or less is sent as an error, so the handler's success branch
					// only sees positive results.
					if (obj.optInt("result") > 0) {
						Message msg = new Message();
						msg.what = successWhat;
						msg.obj = obj;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = errorWhat;
						msg.obj = getString(R.string.get_data_failed);
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = errorWhat;
					msg.obj = getString(R.string.get_data_failed);
					handler.sendMessage(msg);
				}
			}
		}, pageIndex, pageSize);
	}

	@Override
	public void onRefresh() {
		Log.d(logTag, logTag + "set refresh");
		refreshMode = 1;
		// Page 0 with both lists emptied makes the response replace the content instead of
		// extending it.
		pageIndex = 0;
		needsLoad = true;
		races.clear();
		raceBoards.clear();
		adapter.notifyDataSetChanged();
		loadData();

	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		Log.d(logTag, logTag + "set more");
		refreshMode = 2;
		needsLoad = true;
		// With 40 items and a size of 20, this gives page 2, the next page after pages 0 and 1:
		// the division counts full pages.
		pageIndex = adapter.getCount() / pageSize;
		loadData();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(logTag, "onActivityCreated");
		Bundle bundle = getArguments();
		if (bundle != null) {
			// userid is optional; without arguments userId keeps its empty initial value.
			userId = bundle.getString("userid");
		}
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(logTag, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here because onResume reads the cache before any handler message arrives.
		if (cacheDatabase == null) {
			cacheDatabase = BasePreferences.getInstance();
		}
		Log.d(logTag, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflar, ViewGroup container,
			Bundle args) {
		// The same rootView is reused when the view is recreated, and needsLoad marks only the
		// first inflation as needing a fetch.
		if (rootView == null) {
			rootView = inflar.inflate(R.layout.exhibition_fragment, container,
					false);
			needsLoad = true;
		} else {
			needsLoad = false;
		}
		ViewGroup group = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so a reused rootView is detached from its old container
		// before it is returned.
		if (group != null) {
			group.removeView(rootView);
		}
		LinearLayout leftLay = (LinearLayout) rootView
				.findViewById(R.id.left_lay);
		leftLay.setVisibility(View.GONE);
		TextView middleText = (TextView) rootView
				.findViewById(R.id.middle_text);
		middleText.setText(getString(R.string.exhibition));
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.d(logTag, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(logTag, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(logTag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");
		
				String races = cacheDatabase
						.getStringData("exhibitiondata");
				String boards = cacheDatabase
						.getStringData("exhibitionalbumdata");
				// Both cache keys must be present; this path never fetches, and the message
				// without obj sent at its end only refreshes the state and load-more.
				if (races != null && boards != null) {
					setViewState(0);
					
					Gson gson = new Gson();
					ArrayList<PinData> pData2 = null;
					ArrayList<BoardDetail> boards2 = null;

					pData2 = gson.fromJson(
							races, new TypeToken<ArrayList<PinData>>() {}.getType());
					boards2 = gson.fromJson(
							boards, new TypeToken<ArrayList<BoardDetail>>() {}.getType());
					// The lists are replaced in place so that races stays the adapter's list.
					ExhibitionFragment.this.races.clear();
					ExhibitionFragment.this.races.addAll(pData2);
					raceBoards.clear();
					raceBoards.addAll(boards2);

					Message msg = new Message();
					msg.what = successWhat;
					handler.sendMessage(msg);
				} else {
					// Without a cache the network is asked only once per inflation, because
					// needsLoad is cleared before the fetch.
					if (needsLoad) {
						needsLoad = false;
						setViewState(0);
						loadData();
					}
				}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(logTag, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.d(logTag, "onStop");

	}

}
