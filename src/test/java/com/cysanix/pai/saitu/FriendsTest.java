/*
 * Drives the friend screens in Robolectric against the backend. It covers exact search by mobile,
 * the refusal of an empty search, condition search by gender, age field and devices, a friend
 * request that is agreed, and following then unfollowing as seen in the fans list. Users are
 * seeded with the password "secret", which signedInAs relies on. names() reads a list once its
 * first load has finished.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cysanix.pai.saitu.api.AgreeContactRequest;
import com.cysanix.pai.saitu.api.ContactFollowParser;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.friends.AddFriendPage;
import com.cysanix.pai.saitu.app.friends.ApplyToAddBuddyPage;
import com.cysanix.pai.saitu.app.friends.FriendsPage;
import com.cysanix.pai.saitu.app.friends.MyFriendsPage;
import com.cysanix.pai.saitu.app.friends.SearchPage;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.util.AppConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsTest extends AppTest {

	private int alice, bob;

	/**
	 * Both users share the password "secret", which signedInAs always types.
	 */
	private void seed() {
		alice = backend.addUser("alice", "13800000001", "secret", "Alice");
		bob = backend.addUser("bob", "13800000002", "secret", "Bob");
	}

	/** Signs in as on a fresh start of the app, and waits for the contact sync the sign-in starts. */
	private void signedInAs(int id) {
		// Raising all three reload flags makes the sign-in's contact sync run again. The wait
		// below then ends only when that sync has cleared every flag.
		AppConfig.friendsNeedReload = AppConfig.followsNeedReload = AppConfig.fansNeedReload = true;
		signIn(backend.user(id).username, "secret");
		waitFor(() -> !AppConfig.friendsNeedReload && !AppConfig.followsNeedReload && !AppConfig.fansNeedReload);
	}

	private static AddFriendPage addFriendPage() {
		AddFriendPage page = Robolectric.buildActivity(AddFriendPage.class).setup().get();
		// Runs the work the page posted while it was being set up.
		ShadowLooper.idleMainLooper();
		return page;
	}

	/** The names a list screen shows, once its first load is done. */
	private static List<String> names(Activity page, int listId, int expected) {
		ListView list = (ListView) page.findViewById(listId);
		// The list is wrapped in a HeaderViewListAdapter, so rows are counted and read from the
		// wrapped adapter, without header or footer views.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == expected);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row's phone field is what the assertions compare with the seeded display names.
			names.add(((BoardListData) rows.getItem(i)).phone);
		}
		// Sorted, so the order the server returns rows in does not matter.
		Collections.sort(names);
		return names;
	}

	/** Opens a contact list from MyFriendsPage, the way the user does. */
	private static FriendsPage contacts(String entry) {
		MyFriendsPage start = Robolectric.buildActivity(MyFriendsPage.class).setup().get();
		// tap matches by containment, so the entry's label only has to include the given text.
		tap(start, entry);
		return Robolectric.buildActivity(FriendsPage.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	@Test
	public void exactSearchFindsUserAndOpensTheirPage() {
		seed();
		signedInAs(alice);
		AddFriendPage page = addFriendPage();
		((EditText) page.findViewById(R.id.Et_ExactSearchFragment_SearchContent)).setText("13800000002");
		page.findViewById(R.id.Btn_ExactSearchFragment_Search).performClick();
		SearchPage results = Robolectric.buildActivity(SearchPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals(List.of("Bob"), names(results, R.id.board_list, 1));

		ListView list = (ListView) results.findViewById(R.id.board_list);
		// List positions count the header view, so Bob's row is at 1.
		list.performItemClick(null, 1, 0);
		Intent his = shadowOf(results).getNextStartedActivity();
		assertEquals(HisPage.class.getName(), his.getComponent().getClassName());
		assertEquals(String.valueOf(bob), his.getStringExtra("userId"));
		assertEquals("Bob", his.getStringExtra("userName"));
	}

	@Test
	public void exactSearchWithEmptyFieldIsRefused() {
		// The refusal happens in the page itself, so no user or sign-in is needed.
		AddFriendPage page = addFriendPage();
		page.findViewById(R.id.Btn_ExactSearchFragment_Search).performClick();
		assertEquals(page.getString(R.string.exactsearch_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void conditionSearchFiltersByGenderAgeFieldAndDevices() {
		seed();
		// Only Carol meets every criterion: she is a woman, in the 18-25 age field, and has
		// cameras listed. Dora is a woman with neither, and Bob's gender is 1.
		int carol = backend.addUser("carol", "13800000003", "secret", "Carol");
		backend.user(bob).gender = 1;
		backend.user(carol).gender = 2;
		backend.user(carol).agefieldString = "18-25岁";
		backend.user(carol).camera = "单反相机  手机  ";
		int dora = backend.addUser("dora", "13800000004", "secret", "Dora");
		backend.user(dora).gender = 2;
		signedInAs(alice);
		AddFriendPage page = addFriendPage();
		page.findViewById(R.id.condition_search_liner).performClick();
		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.womenRadio).performClick();
		// The age options load asynchronously, so the dialog is reopened until its list holds more
		// than one entry.
		waitFor(() -> {
			page.findViewById(R.id.ageLayout).performClick();
			return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).getAdapter().getCount() > 1;
		});
		ListView ages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
		ages.getAdapter().getView(1, null, ages).performClick();
		page.findViewById(R.id.devicesLayout).performClick();
		ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
		devices.getAdapter().getView(0, null, devices).performClick();
		devices.getAdapter().getView(3, null, devices).performClick();
		// The device dialog accepts several picks and applies them only on the positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		page.findViewById(R.id.Btn_search).performClick();
		SearchPage results = Robolectric.buildActivity(SearchPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals(List.of("Carol"), names(results, R.id.board_list, 1));
	}

	@Test
	public void agreedFriendRequestShowsInBothFriendLists() {
		seed();
		signedInAs(alice);
		BoardListData target = new BoardListData();
		target.uid = String.valueOf(bob);
		target.sourceName = "star1";
		Intent intent = new Intent(SaituApplication.getInstance(), ApplyToAddBuddyPage.class)
				.putExtra("user", new Gson().toJson(target));
		ApplyToAddBuddyPage apply = Robolectric.buildActivity(ApplyToAddBuddyPage.class, intent).setup().get();
		((EditText) apply.findViewById(R.id.mEt_msg)).setText("hi Bob");
		// bar_right sends the request. The toast below confirms that the reply came back.
		apply.findViewById(R.id.bar_right).performClick();
		waitFor(() -> apply.getString(R.string.send_request).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.has("contact", alice, bob));

		signedInAs(bob);
		// Bob agrees through the request itself rather than through a screen.
		assertEquals(1, await(cb -> new AgreeContactRequest().start(cb, String.valueOf(alice))).optInt("result"));
		assertEquals(List.of("Alice"), names(contacts("好友："), R.id.friends_list, 1));
		// Alice signs in again so her friend list is loaded fresh from the backend.
		signedInAs(alice);
		assertEquals(List.of("Bob"), names(contacts("好友："), R.id.friends_list, 1));
	}

	/** Alice follows (0) or unfollows (6) Bob, as HisPage does. */
	private void aliceToBob(int friendsType) {
		signedInAs(alice);
		// The call passes Alice's uid and the password the backend stores for her, just as the
		// signed-in app would.
		assertEquals(1, await(cb -> new ContactFollowParser().followUser(cb, String.valueOf(alice), backend.user(alice).password,
				String.valueOf(bob), friendsType)).optInt("result"));
	}

	@Test
	public void followAndUnfollowChangeTheFansList() {
		seed();
		// Carol follows Bob from the seed, so the fans list has an entry that must survive Alice's
		// unfollow.
		backend.addFollow(backend.addUser("carol", "13800000003", "secret", "Carol"), bob);
		aliceToBob(0);
		signedInAs(bob);
		FriendsPage fans = contacts("粉丝：");
		assertEquals(List.of("Alice", "Carol"), names(fans, R.id.friends_list, 2));

		aliceToBob(6);
		// Bob signs in again, and the page that is already open reloads through onRefresh rather
		// than being rebuilt.
		signedInAs(bob);
		fans.onRefresh();
		assertEquals(List.of("Carol"), names(fans, R.id.friends_list, 1));
	}
}
