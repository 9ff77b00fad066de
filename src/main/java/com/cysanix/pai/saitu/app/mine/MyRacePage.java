/*
 * Shows a pull-to-refresh list of races: the signed-in user's own, or, when the launching intent
 * carries a non-empty hisPage extra, those of the user named by hisId. onCreate reads the extras,
 * builds the title bar and list, then starts one of two network loaders. Each loader turns the
 * reply's list array into races through parseRace on the main thread and then sends a success
 * message; any failure sends an error message carrying a failure string. The handler closes the
 * refresh indicator and switches the overlay among loading, empty, error and content via
 * showState. refreshMode, set by the pull callbacks, decides which indicator stopRefreshing closes
 * and whether the other-user loader keeps earlier rows.
 */
package com.cysanix.pai.saitu.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.HomeGalleryAdapter;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.api.MyRaceAlbumsRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserRaceRequest;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.MemberData;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRacePage extends Activity implements MultiColumnPullToRefreshListView.OnRefreshListener {
	private MultiColumnPullToRefreshListView listView = null;
	/**
	 * Overwritten by every parseRace call, so it only ever holds the race parsed last.
	 */
	private BoardDetail currentRace = null;
	/**
	 * State codes for showState; the content state is written as the literal 3 where it is used.
	 */
	private final int stateLoading = 0;
	private final int stateEmpty = 1;
	private final int stateError = 2;
	private final int successMessage = 0;
	private final int errorMessage = 4;
	/**
	 * Request code passed to startActivityForResult when a race is opened.
	 */
	private final int raceRequestCode = 5;

	/**
	 * 0 is the initial load, 1 a pull-down refresh and 2 a load-more; stopRefreshing resets it to
	 * 0.
	 */
	private int refreshMode = 0;
	private ArrayList<BoardDetail> races = null;
	private HomeGalleryAdapter adapter = null;
	/**
	 * parseRace appends one entry per parsed race, and only while showing the user's own races.
	 */
	private List<MemberData> raceSummaries = new ArrayList<MemberData>();
	/**
	 * Only tested for emptiness: null or "" means the user's own races, anything else another
	 * user's.
	 */
	private String hisPage = "";
	private String hisId = "";
	private String hisNickName = "";

	private boolean firstLoad = true;// 第一次加载

	/**
	 * Created on the activity's main thread, so its messages and posted runnables run there, one
	 * at a time.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case errorMessage:
				stopRefreshing();
				showState(stateError);
				String errorMessage = (String) msg.obj;
				Toast.makeText(MyRacePage.this, errorMessage, Toast.LENGTH_SHORT)
						.show();
				break;
			case successMessage:
				stopRefreshing();
				// By now the loader's posted runnable has filled races, so its size picks between
				// the empty text and the content view.
				if (races.size() <= 0) {
					showState(stateEmpty);
				} else {
					showState(3);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private BoardDetail parseRace(JSONObject race) {
		if (race == null) {
			return null;
		}

		// JSON keys land in fields of different names, e.g. "id" goes to title, "name" to content
		// and "coverurl" to location; optInt gives 0 for a missing key and each string passes
		// through nullToEmpty.
		currentRace = new BoardDetail();
		currentRace.title = TimeTextUtils.nullToEmpty(race.optString("id"));
		currentRace.viewCount = race.optInt("is_obselete");
		currentRace.picUrl = TimeTextUtils.nullToEmpty(race
				.optString("description"));
		currentRace.content = TimeTextUtils.nullToEmpty(race.optString("name"));
		currentRace.lastPinId = TimeTextUtils.nullToEmpty(race
				.optString("create_time"));
		currentRace.location = TimeTextUtils.nullToEmpty(race
				.optString("coverurl"));
		currentRace.maxMembers = race.optInt("coverurl_id");
		currentRace.boardType = race.optInt("is_private");
		currentRace.privacy = race.optInt("is_race");
		currentRace.remark = TimeTextUtils.nullToEmpty(race
				.optString("submit_deadline"));
		currentRace.user.users = TimeTextUtils.nullToEmpty(race
				.optString("createuser_id"));
		
		
		// The summary entry is built from the same race object, with membercount and people_limit
		// kept as strings.
		if(TextUtils.isEmpty(hisPage)) {
			// 大赛只保留自己的
			MemberData memberData = new MemberData();
			memberData
					.setName(TimeTextUtils.nullToEmpty(race.optString("id")));
			memberData.setEmail(TimeTextUtils.nullToEmpty(race
					.optString("create_time")));
			memberData
					.setCountry(TimeTextUtils.nullToEmpty(race
							.optString("name")));
			memberData.setGender(TimeTextUtils.nullToEmpty(race
					.optString("membercount")));
			memberData.setSignature(TimeTextUtils.nullToEmpty(race
					.optString("people_limit")));
			memberData.setBirthday(TimeTextUtils.nullToEmpty(race
					.optString("coverurl_thumbnail")));
			memberData.setToken(TimeTextUtils.nullToEmpty(race
					.optString("is_race")));
			raceSummaries.add(memberData);

		}
			
 
		return currentRace;
	}

	// 显示当前状态
	private void showState(int state) {
		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		TextView emptyText = (TextView) findViewById(R.id.list_empty);
		TextView reloadText = (TextView) findViewById(R.id.reload_text);
		if (state == stateLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		} else if (state == stateEmpty) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.empty_mine_race));
		}  else if (state == stateError) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		} else if (state == 3) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
 
	}

	// 当前状态出错时，bind重新加载按钮事件
	private void bindReloadButton() {
		final RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		final TextView emptyText = (TextView) findViewById(R.id.list_empty);
		final TextView reloadText = (TextView) findViewById(R.id.reload_text);

		// The click picks the same loader as onCreate and shows the loading view directly;
		// refreshMode keeps whatever value it had.
		reloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(hisPage)) {
					loadMyRaces();
				} else {
					loadRacesFor(hisId);
				}
				
				loadingLayout.setVisibility(View.VISIBLE);
				reloadText.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
		});
	}

	private void initListView() {
		listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		// Keeps the parent from intercepting touches so the list receives its own scroll gestures.
		listView.getParent().requestDisallowInterceptTouchEvent(true);
		listView.setListViewQueueId(BoardFragment.class.getSimpleName());

		adapter = new HomeGalleryAdapter(this, 0, "");
		races = adapter.getBoards();
		listView.setAdapter(adapter);

		adapter.setAccessMark(true);
		// Pull-up loading is switched off here, and the shown code never switches it back on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		adapter.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag must be an Integer position into races; any other tag type throws
				// ClassCastException.
				int position = (Integer) v.getTag();
				Intent intent = new Intent(MyRacePage.this, RacePage.class);
				intent.putExtra("in_from_where", 0);
				Log.e("get", "position=" + Integer.toString(position) + " data="
						+ races.get(position).title);
				// The whole race is handed to RacePage as a Gson JSON string, not as an id.
				intent.putExtra("in_race_board_data", new Gson()
						.toJson(races.get(position)));
				startActivityForResult(intent, raceRequestCode);
			}
		});
	}

	private void initTitleBar() {
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		TextView middleText = (TextView) findViewById(R.id.middle_text);
		
		if(TextUtils.isEmpty(hisPage)) {
			middleText.setText(R.string.mine_my_race);
		} else {
			middleText.setText(hisNickName + "的大赛");
		}
		
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void stopRefreshing() {
		// 停止刷新
		if (1 == refreshMode) {
			refreshMode = 0;
			listView.stopRefresh();
		} else if (2 == refreshMode) {
			refreshMode = 0;
			listView.stopLoadMore();
		}
		// Also closes an indicator still showing when the mode was 0, so a pull that raced the
		// initial load is not left spinning.
		if (listView.isRefreshing()) {
			refreshMode = 0;
			listView.stopRefresh();
		}
	}

	// 加载自己的大赛列表
	public void loadMyRaces() {
		new MyRaceAlbumsRequest()
				.start(new RequestCallback() {

					@Override
					public void onSuccess(final JSONObject data) {
						// A missing "result" key, or a value of 0 or less, counts as failure just
						// like a null reply.
						if (null == data || !data.has("result")
								|| data.optInt("result") <= 0) {
							Message message = new Message();
							message.what = errorMessage;
							message.obj = getString(R.string.get_data_failed);
							handler.sendMessage(message);
						} else {
							// The list is filled on the main thread; because this runnable is
							// queued on the same handler before the success message below, it runs
							// first and the handler sees the filled list.
							handler.post(new Runnable() {

								@Override
								public void run() {
							// Clears on every mode, so a load-more replaces the list instead of
							// extending it.
							races.clear();
							
							if (data.has("list")) {
								JSONArray arr = data.optJSONArray("list");
								if (null != arr) {
									for (int i = 0; i < arr.length(); i++) {
										BoardDetail board = parseRace(arr
												.optJSONObject(i));
										if (null != board) {
											races.add(board);
										}
									}
								}
							}
								}
							});
							Message message = new Message();
							message.arg2 = refreshMode;
							message.what = successMessage;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onError(Exception e) {
						Message message = new Message();
						message.what = errorMessage;
						message.obj = getString(R.string.get_data_failed);
						handler.sendMessage(message);
					}
				});
	}
	
	
	// 加载他人的大赛列表
	public void loadRacesFor(String userId) {
		new UserRaceRequest().start(new RequestCallback() {

			@Override
			public void onSuccess(final JSONObject data) {
				if (null == data || !data.has("result")
						|| data.optInt("result") <= 0) {
					Message message = new Message();
					message.what = errorMessage;
					message.obj = getString(R.string.get_data_failed);
					handler.sendMessage(message);
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Earlier rows survive only in mode 2 (load-more); the initial load
							// and pull-down refresh start from an empty list.
							if (refreshMode == 1
									|| refreshMode == 0) {
								races.clear();
							}

							 
							if (data.has("list")) {
								JSONArray arr = data.optJSONArray("list");
								if (null != arr) {
									for (int i = 0; i < arr.length(); i++) {
										BoardDetail board = parseRace(arr
												.optJSONObject(i));
										if (null != board) {
											races.add(board);
										}
									}
								}
							}
						}
					});

					Message message = new Message();
					message.arg2 = refreshMode;
					message.what = successMessage;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(Exception e) {
				Message message = new Message();
				message.what = errorMessage;
				message.obj = getString(R.string.get_data_failed);
				handler.sendMessage(message);
			}
		}, userId);
	}

	
	@Override
	public void onRefresh() {
		// Set before the request so that stopRefreshing closes the pull-down indicator when the
		// reply arrives.
		refreshMode = 1;
		if(TextUtils.isEmpty(hisPage)) {
			firstLoad = false;
			loadMyRaces();
		} else {
			firstLoad = false;
			loadRacesFor(hisId);
		}
	}

	@Override
	public void onLoadMore() {
		refreshMode = 2;
		if(TextUtils.isEmpty(hisPage)) {
			loadMyRaces();
		} else {
			loadRacesFor(hisId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_my_race);
		
		Intent intent = getIntent();
		// getStringExtra returns null for an absent extra, which TextUtils.isEmpty treats as
		// empty, so a plain launch shows the user's own races.
		hisPage = intent.getStringExtra("hisPage");
		hisId = intent.getStringExtra("hisId");
		hisNickName =  intent.getStringExtra("hisNickName");
		
		initTitleBar();
		initListView();
		bindReloadButton();

		// The loading view stays up until the handler receives the first success or error message.
		showState(stateLoading);
		if(TextUtils.isEmpty(hisPage)) {
			loadMyRaces();
		} else {
			loadRacesFor(hisId);
		}
	}
}
