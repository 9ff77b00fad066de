/*
 * Loads a race from the "in_race_board_data" JSON, shows it at once and then refreshes it from
 * AlbumInfoRequest. It groups the returned photos by uploader into PhotoGroups for the entrant
 * list. race is shared state: onRace overwrites its fields, and the intents, rankingArgs and the
 * countdown read them, so screens opened before the load finishes get the intent's values. The
 * countdown ticks every second on the main-thread Handler until onDestroy.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.RaceUserAdapter;
import com.cysanix.pai.saitu.api.AlbumInfoRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.PhotoGroup;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.dialog.RuleDialog;
import com.cysanix.pai.saitu.fragment.ExpertReviewFragment;
import com.cysanix.pai.saitu.utils.DefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Race hub: the race's info and submission countdown, the expert ranking, the entrants, the rules,
 * joining (JoinRacePage), the vote ranking (ScoreBoardPage) and the entries (RaceAlbumPage).
 */
public class RacePage extends FragmentActivity {
	private static final int REQUEST_JOIN = 1;

	private BoardDetail race = null;
	/**
	 * The current user's entries, replaced on every load. Before the first load, the "mine" button
	 * opens an empty group.
	 */
	private PhotoGroup mine = new PhotoGroup();
	private RaceUserAdapter userAdapter = null;
	private TextView countdownText = null;
	/**
	 * The total number of photos across all entrants from the last load, passed on as a string.
	 */
	private int photoCount = 0;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		public void run() {
			showCountdown();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		race = new Gson().fromJson(getIntent().getStringExtra("in_race_board_data"), BoardDetail.class);
		if (race == null) {
			race = new BoardDetail();
		}
		// Callers fill either id/name or, in the older form, title/content; the screens opened here read title/content.
		if (TextUtils.isEmpty(race.id)) {
			race.id = race.title;
		}
		// The title is overwritten with the id even when both are set. For example, id "42" with
		// title "Spring" leaves title "42".
		race.title = race.id;
		setContentView(R.layout.race_page);
		countdownText = (TextView) findViewById(R.id.race_countdown);
		findViewById(R.id.race_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.race_rule).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final RuleDialog dialog = new RuleDialog(RacePage.this, "http://webapp.photoboard.example/webboard.php?boardid=" + race.id);
				View.OnClickListener close = new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				dialog.setCancelListener(close);
				dialog.setSubscribeListener(close);
				dialog.show();
			}
		});
		findViewById(R.id.race_join).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guests get a toast only. Joining needs a logged-in user.
				if (!SaituApplication.getInstance().isLoggedIn()) {
					Toast.makeText(RacePage.this, R.string.race_login_first, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(RacePage.this, JoinRacePage.class);
				intent.putExtra("in_chosed_board", new Gson().toJson(race));
				intent.putExtra("isJoinRace", true);
				intent.putExtra("in_from_where", "in_race_list_from_where");
				intent.putExtra("currentPageName", race.name);
				intent.putExtra("create_tiny_race_flag", getIntent().getBooleanExtra("create_tiny_race_flag", false));
				startActivityForResult(intent, REQUEST_JOIN);
			}
		});
		findViewById(R.id.race_mine).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openEntries(mine, 7);
			}
		});
		findViewById(R.id.race_vote).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RacePage.this, ScoreBoardPage.class);
				intent.putExtras(rankingArgs());
				startActivity(intent);
			}
		});
		ListView users = (ListView) findViewById(R.id.race_users);
		userAdapter = new RaceUserAdapter(this);
		userAdapter.setRankPhotoVisible(false);
		users.setAdapter(userAdapter);
		View.OnClickListener entrant = new View.OnClickListener() {
			public void onClick(View v) {
				// The clicked view's tag is read as an Integer index into the adapter's list.
				openEntries(userAdapter.getListData().get((Integer) v.getTag()), 6);
			}
		};
		userAdapter.setOnClickListenerCallback(entrant);
		userAdapter.setUserIconClickListenerCallback(entrant);
		showRace();
		loadRace();
	}

	private Bundle rankingArgs() {
		Bundle args = new Bundle();
		args.putString("intentalbumid", race.id);
		args.putString("photoCount", String.valueOf(photoCount));
		// True while submissions are open, and also when the deadline is missing or cannot be
		// parsed.
		args.putBoolean("intentraceisvisible", !submissionClosed());
		args.putInt("intentalbumphotofrom", 1);
		return args;
	}

	private void openEntries(PhotoGroup group, int fromWhere) {
		Intent intent = new Intent(this, RaceAlbumPage.class);
		intent.putExtra("in_board_data", new Gson().toJson(race));
		// Passes 7 for the user's own entries and 6 for another entrant's.
		intent.putExtra("in_from_where", fromWhere);
		intent.putExtra("intenthisraceuserdata", new Gson().toJson(group));
		intent.putExtra("create_tiny_race_flag", getIntent().getBooleanExtra("create_tiny_race_flag", false));
		startActivity(intent);
	}

	private void showRace() {
		((TextView) findViewById(R.id.race_title)).setText(race.name);
		((TextView) findViewById(R.id.race_name)).setText(race.name);
		((TextView) findViewById(R.id.race_sponsor)).setText(race.sponsor);
		((TextView) findViewById(R.id.race_description)).setText(race.description);
		// Removing pending ticks first keeps exactly one tick chain alive, since showRace runs on
		// create and again after each load. Without this, each call would add another tick per
		// second.
		handler.removeCallbacks(tick);
		tick.run();
	}

	private long deadline() {
		try {
			// Parsed in the device's default time zone. Null or malformed text lands in the catch,
			// and 0 then means "no deadline known".
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(race.submitDeadline).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private boolean submissionClosed() {
		long end = deadline();
		return end != 0 && end <= System.currentTimeMillis();
	}

	private void showCountdown() {
		long end = deadline();
		if (end == 0) {
			countdownText.setText("");
		} else if (submissionClosed()) {
			countdownText.setText(R.string.race_closed);
		} else {
			long s = (end - System.currentTimeMillis()) / 1000;
			// Splits the remaining seconds into days, hours, minutes and seconds. For example,
			// 90061 s gives 1 day, 1 h, 1 min, 1 s.
			countdownText.setText(getString(R.string.race_countdown, s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
		}
	}

	private void loadRace() {
		new AlbumInfoRequest().request(new RequestCallback() {
			public void onSuccess(final JSONObject json) {
				// onRace touches views and the adapter, so both the success and the error path are
				// moved to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						onRace(json);
					}
				});
			}

			public void onError(Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(RacePage.this, R.string.race_load_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, race.id, 0, 200);
	}

	private void onRace(JSONObject json) {
		// A missing or non-positive "result" counts as a failure. A load that returns after finish
		// also only toasts.
		if (json == null || json.optInt("result") <= 0 || isFinishing()) {
			Toast.makeText(this, R.string.race_load_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		race.name = json.optString("name");
		race.content = race.name;
		race.picUrl = race.description = json.optString("description");
		race.sponsor = json.optString("sponsor");
		race.submitDeadline = json.optString("submit_deadline");
		race.raceDeadline = json.optString("race_deadline");
		race.isRace = json.optInt("is_race");
		// Redraws the new fields and restarts the countdown from the new submit deadline.
		showRace();
		// For a guest, me is "". Photos whose createuser_id is missing or empty (optString gives
		// "") therefore land in mine.
		String me = SaituApplication.getInstance().isLoggedIn() ? SaituApplication.getInstance().getCurrentUser().uid : "";
		// Insertion order keeps entrants in the order of their first photo in photolist.
		Map<String, PhotoGroup> groups = new LinkedHashMap<String, PhotoGroup>();
		mine = new PhotoGroup();
		JSONArray photos = json.optJSONArray("photolist");
		photoCount = photos == null ? 0 : photos.length();
		for (int i = 0; i < photoCount; i++) {
			JSONObject p = photos.optJSONObject(i);
			String uid = p.optString("createuser_id");
			PhotoGroup group = groups.get(uid);
			if (group == null) {
				// The current user's group is the mine object itself, so the "mine" button and the
				// list entry share one PhotoGroup.
				group = uid.equals(me) ? mine : new PhotoGroup();
				JSONObject u = p.optJSONObject("createuser");
				group.albumId = race.id;
				group.user.id = uid;
				group.user.uid = uid;
				group.user.userId = uid;
				group.user.nickName = u == null ? "" : u.optString("nickname");
				group.user.userName = group.user.nickName;
				group.user.avatarUrl = u == null ? "" : u.optString("avatarurl");
				groups.put(uid, group);
			}
			PinData pin = new PinData();
			pin.id = p.optString("id");
			pin.albumId = race.id;
			pin.photoUrl = p.optString("photourl");
			pin.thumbnailUrl = p.optString("photourl_thumbnail");
			pin.user = group.user;
			group.photos.add(pin);
			// Sums per entrant; for example, photos with integral 3 and 5 give likeCount 8.
			group.likeCount += p.optInt("integral");
			group.commentCount += p.optInt("commentcount");
		}
		userAdapter.getListData().clear();
		userAdapter.getListData().addAll(groups.values());
		userAdapter.notifyDataSetChanged();
		// The expert ranking is added only once, with the arguments of the first successful load.
		// commitAllowingStateLoss lets a load that finishes after the state was saved still add it
		// without throwing.
		if (getSupportFragmentManager().findFragmentById(R.id.race_expert) == null) {
			ExpertReviewFragment expert = new ExpertReviewFragment();
			expert.setArguments(rankingArgs());
			getSupportFragmentManager().beginTransaction().add(R.id.race_expert, expert).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when JoinRacePage returns JOIN_RACE_FLAG and asks for a refresh.
		if (requestCode == REQUEST_JOIN && resultCode == DefUtil.JOIN_RACE_FLAG && data != null && data.getBooleanExtra("intentracedatarefersh", false)) {
			loadRace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the self-posting tick so it does not keep running against a destroyed page.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
