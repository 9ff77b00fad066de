/*
 * Exercises the main tabbed activity under Robolectric against a local backend, one test per tab
 * behaviour. Each test seeds users, races, albums, photos or follows in the backend and opens the
 * activity on one tab through main. It then clicks or drags views and checks which page the
 * activity launches and with what extras. The controller of the last built activity is kept so
 * tests can pause and resume it to force a reload, and the helpers decode launched intents, find
 * list cells and fake network changes.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.pai.saitu.api.AlbumJoinRaceRequest;
import com.cysanix.pai.saitu.api.PhotoActionRequest;
import com.cysanix.pai.saitu.api.PhotoDeleteRequest;
import com.cysanix.pai.saitu.app.AlbumFragmentPage;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.CreateTinyRace;
import com.cysanix.pai.saitu.app.PosterPage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.app.RegisterAndLoginPage;
import com.cysanix.pai.saitu.app.SaituActivity;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.PhotoGroup;
import com.cysanix.pai.saitu.ui.HomeGalleryItemLayout;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.ui.SelfAdaptGridView;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.Utils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import backend.Backend;

public class TabsTest extends AppTest {

	/**
	 * OPEN lies far in the future and PAST long ago, so a race built with OPEN is still running
	 * while one built with PAST has ended and belongs in the exhibition tab.
	 */
	private static final String OPEN = "2099-01-01 00:00:00", PAST = "2000-01-01 00:00:00";

	/**
	 * Set by main and reused by tests that pause and resume the same activity instance.
	 */
	private ActivityController<SaituActivity> controller;

	/**
	 * Tabs are chosen by tag string; idling the main looper afterwards runs the tasks the newly
	 * shown fragment posted, before the test looks at its views.
	 */
	private SaituActivity main(String tab) {
		controller = Robolectric.buildActivity(SaituActivity.class).setup();
		((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/**
	 * Pops the next launched intent from the shadow, so successive calls check launches in the
	 * order they happened; fails if the target class differs.
	 */
	private static Intent started(Activity a, Class<?> page) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The extra carries a BoardDetail as JSON; only its id is returned, which tests compare with
	 * String.valueOf of the backend's numeric id.
	 */
	private static String boardId(Intent intent, String key) {
		return new Gson().fromJson(intent.getStringExtra(key), BoardDetail.class).id;
	}

	@Test
	public void homeListsFeaturedRacesAndOpensOne() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int race = backend.addRace(ann, "Spring Cup", OPEN, OPEN);
		SaituActivity a = main("HomeFragment");
		View item = showing(a, "Spring Cup");
		// The expected label joins the first 10 characters (the date part) of the submission
		// start, as the backend stores it, with the date part of OPEN.
		assertEquals("征稿：" + backend.album(race).submitStart.substring(0, 10) + " ~ 2099-01-01",
				showing(a, "征稿：").getText().toString());
		// The click handler sits on the enclosing gallery item, not on the title text, so the loop
		// climbs parents until it reaches that layout.
		while (!(item instanceof HomeGalleryItemLayout)) {
			item = (View) item.getParent();
		}
		item.performClick();
		assertEquals(String.valueOf(race), boardId(started(a, RacePage.class), "in_race_board_data"));
		// The home login button must open the login page with islogin set to true.
		a.findViewById(R.id.homeLoginBtn).performClick();
		assertTrue(started(a, RegisterAndLoginPage.class).getBooleanExtra("islogin", false));
	}

	@Test
	public void homePullToRefreshEndsWithoutCovers() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		backend.addRace(ann, "Spring Cup", OPEN, OPEN);
		SaituActivity a = main("HomeFragment");
		showing(a, "Spring Cup");
		MultiColumnPullToRefreshListView list = (MultiColumnPullToRefreshListView) a.findViewById(R.id.list);
		// Pulls twice to check that a second refresh also starts and ends.
		for (int pull = 0; pull < 2; pull++) {
			// y runs 0, 250, 500, 750, 1000: one DOWN at 10 and four MOVEs down to 1010, a 1000 px
			// downward drag; the UP then releases it, and the list must report refreshing until
			// the backend answers.
			for (int y = 0; y <= 1000; y += 250) {
				list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 1010, 0));
			assertTrue(list.isRefreshing());
			waitFor(() -> !list.isRefreshing());
		}
	}

	@Test
	public void posterOpensItsPage() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int race = backend.addRace(ann, "Spring Cup", OPEN, OPEN);
		backend.addPhoto(race, ann, "Dawn", 64, 48);
		SaituActivity a = main("HomeFragment");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// Pager pages appear only after the poster data arrives, so the click waits for the first
		// child.
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent intent = started(a, PosterPage.class);
		String url = new Gson().fromJson(intent.getStringExtra("posterpage"), BoardDetail.class).promoteImageUrl;
		assertTrue(url.startsWith("http"));
		// The poster page must load the intent's promoteImageUrl into its WebView unchanged.
		PosterPage page = Robolectric.buildActivity(PosterPage.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.Wv_poster)).getLastLoadedUrl());
	}

	@Test
	public void specialTabListsSeriesAndOpensAnAlbum() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int album = backend.addAlbum(ann, "Lake Views", 0);
		// Series 1 places the album in a series the special tab lists; the last click checks that
		// id comes back as "1".
		backend.album(album).series = 1;
		backend.addPhoto(album, ann, "tom", 40, 30);
		SaituActivity a = main("SpecialFragment");
		showing(a, "风光");
		ListView series = (ListView) a.findViewById(R.id.special_list);
		int count = series.getAdapter().getCount();
		// forceRefresh plus a pause and resume makes the tab reload; an unchanged count shows the
		// reload replaced the rows rather than adding to them.
		AppConfig.forceRefresh = true;
		controller.pause().resume();
		quiet();
		assertEquals(count, series.getAdapter().getCount());
		View slot = showing(a, "Lake Views");
		// The click target is the Ll_special_1 slot that holds the album title, found by climbing
		// parents.
		while (slot.getId() != R.id.Ll_special_1) {
			slot = (View) slot.getParent();
		}
		slot.performClick();
		// The album page is built from the launched intent; the wait passes once its list holds
		// more rows than headers and footers, so at least one photo loaded.
		ListView grid = Robolectric.buildActivity(AlbumPage.class, started(a, AlbumPage.class)).setup().get().findViewById(R.id.list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount());
		a.findViewById(R.id.Iv_special).performClick();
		assertEquals("1", started(a, AlbumFragmentPage.class).getStringExtra("albumseriesid"));
	}

	@Test
	public void specialTabOffersAReloadWhenOffline() throws Exception {
		// With the backend down the tab must show its reload text; finally restarts it and
		// reassigns the shared field so later tests get a live backend.
		backend.stop();
		try {
			SaituActivity a = main("SpecialFragment");
			quiet();
			assertTrue(a.findViewById(R.id.reload_text).isShown());
		} finally {
			backend = Backend.start();
		}
	}

	@Test
	public void tinyRaceTabListsAndCreatesOne() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int tiny = backend.addTinyRace(ann, "Tiny One");
		SaituActivity a = main("TinyRaceFragment");
		showing(a, "Ann");
		View row = showing(a, "Tiny One");
		ListView list = (ListView) a.findViewById(R.id.list);
		// getPositionForView gives the row's adapter position, headers included, which
		// performItemClick expects.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent race = started(a, RacePage.class);
		assertEquals(String.valueOf(tiny), boardId(race, "in_race_board_data"));
		assertTrue(race.getBooleanExtra("create_tiny_race_flag", false));
		a.findViewById(R.id.Rl_right).performClick();
		started(a, CreateTinyRace.class);
		// CreateTinyRace announces a new race with the tiny_race_num broadcast; the tab reloads on return.
		backend.addTinyRace(ann, "Tiny Two");
		// The second race is added before the broadcast so the reload on resume can find it.
		a.sendBroadcast(new Intent("tiny_race_num"));
		ShadowLooper.idleMainLooper();
		controller.pause().resume();
		showing(a, "Tiny Two");
	}

	@Test
	public void guestSeesPastRaces() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int old = backend.addRace(ann, "Old Cup", PAST, PAST);
		SaituActivity a = main("ExhibitionFragment");
		View grid = a.findViewById(R.id.list);
		// Cells render only after the page loads, so the test waits until a PinViewHolder-tagged
		// view exists.
		waitFor(() -> firstItem(grid) != null);
		firstItem(grid).performClick();
		assertEquals(String.valueOf(old), boardId(started(a, RacePage.class), "in_race_board_data"));
	}

	@Test
	public void guestLoadsMorePastRaces() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		// 41 races: 20 per page leaves a third page pending after two, so the list still offers
		// load-more.
		for (int i = 1; i <= 41; i++) {
			backend.addRace(ann, "Cup " + i, PAST, PAST);
		}
		SaituActivity a = main("ExhibitionFragment");
		MultiColumnPullToRefreshListView list = (MultiColumnPullToRefreshListView) a.findViewById(R.id.list);
		waitFor(() -> firstItem(list) != null);
		// Pulls up until the end of the first page starts the load-more; the page lands only when the looper runs.
		for (int pull = 0; !list.isLoadingMore(); pull++) {
			// Caps the pulls at 20 so a list that never starts loading fails instead of looping.
			assertTrue(pull < 20);
			// y runs 400 down to 0 in steps of 100: DOWN at 400 then four MOVEs, an upward 400 px
			// drag that scrolls toward the list end.
			for (int y = 400; y >= 0; y -= 100) {
				list.dispatchTouchEvent(MotionEvent.obtain(0, 400 - y, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 0, 0));
		}
		waitFor(() -> !list.isLoadingMore());
		// The first two pages, 40 races two to a row.
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/**
	 * Depth-first, parent before children: returns the first view whose tag is a PinViewHolder, or
	 * null when the subtree has none.
	 */
	private static View firstItem(View v) {
		if (v.getTag() instanceof com.cysanix.pai.saitu.adapter.PinListAdapter.PinViewHolder) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = firstItem(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void friendsFeedListsAFriendsNewPhoto() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int bob = backend.addUser("bob", "13800000002", "secret2", "Bob");
		int race = backend.addRace(ann, "Spring Cup", OPEN, OPEN);
		backend.addPhoto(race, bob, "Dawn", 64, 48);
		backend.addFollow(ann, bob);
		as(bob);
		// The join request is sent while the second account is active, so the first account's feed
		// should show that account joining the race.
		PhotoGroup group = new PhotoGroup();
		group.albumId = String.valueOf(race);
		await(cb -> new AlbumJoinRaceRequest().send(cb, group));
		as(ann);
		SaituActivity a = main("FriendsFragment");
		showing(a, "Bob");
		showing(a, "参加了《Spring Cup》");
		SelfAdaptGridView photos = (SelfAdaptGridView) a.findViewById(R.id.GridPhoto);
		// Exactly one photo cell is expected, the single photo in the race.
		waitFor(() -> photos.getChildCount() == 1);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		PreviewPage preview = Robolectric.buildActivity(PreviewPage.class, started(a, PreviewPage.class)).setup().get();
		waitFor(() -> "Dawn".equals(((TextView) preview.findViewById(R.id.photoName)).getText().toString()));
	}

	@Test
	public void feedTimesCountYearsInYears() {
		// 2 × 365 days is 63,072,000,000 ms; both formatters get this same value and must produce
		// the same two-year label.
		long twoYears = TimeUnit.DAYS.toMillis(2 * 365);
		assertEquals("2年前", TimeTextUtils.formatTimeAgo(twoYears, SaituApplication.getInstance()));
		assertEquals("2年前", Utils.parseTime(twoYears, SaituApplication.getInstance()));
	}

	@Test
	public void friendsFeedListsALikeOfADeletedPhoto() {
		int ann = backend.addUser("ann", "13800000001", "secret1", "Ann");
		int bob = backend.addUser("bob", "13800000002", "secret2", "Bob");
		int carl = backend.addUser("carl", "13800000003", "secret3", "Carl");
		int album = backend.addAlbum(carl, "Lake Views", 0);
		int dawn = backend.addPhoto(album, carl, "Dawn", 64, 48);
		int dusk = backend.addPhoto(album, carl, "Dusk", 64, 48);
		backend.addFollow(ann, bob);
		as(bob);
		// Votes on both photos, then the owner deletes the first, so the feed has one vote on a
		// live photo and one on a deleted photo.
		await(cb -> new PhotoActionRequest().start(cb, String.valueOf(dawn), 0));
		await(cb -> new PhotoActionRequest().start(cb, String.valueOf(dusk), 0));
		// The feed sends the like of a deleted photo without its picinfo.
		as(carl);
		await(cb -> new PhotoDeleteRequest().start(cb, String.valueOf(dawn)));
		as(ann);
		SaituActivity a = main("FriendsFragment");
		showing(a, "给您的图片投票了");
		ListView list = (ListView) a.findViewById(R.id.newsfeed_list);
		// Both votes must be listed, including the one whose photo is gone.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
	}

	@Test
	public void noNetworkBannerOpensSettings() {
		SaituActivity a = main("HomeFragment");
		View decor = a.getWindow().getDecorView();
		// The broadcast intent and the shadow's active network both report disconnection, so the
		// receiver sees the same state either way.
		a.sendBroadcast(connectivity(false));
		// 600 ms of looper time lets delayed banner updates run before the check.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		View banner = decor.findViewWithTag("NetworkStatusViewTag");
		assertTrue(banner.isShown());
		banner.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		a.sendBroadcast(connectivity(true));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Once connectivity returns, the banner is removed from the decor view, not just hidden.
		assertNull(decor.findViewWithTag("NetworkStatusViewTag"));
	}

	/**
	 * Builds one NetworkInfo for WiFi in the given state, sets it as the active network on the
	 * application's ConnectivityManager shadow and returns a CONNECTIVITY_ACTION intent carrying
	 * the same info.
	 */
	private static Intent connectivity(boolean on) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(SaituApplication.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
	}
}
