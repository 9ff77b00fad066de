/*
 * Checks the app's chat side against the backend in Robolectric. After a real sign-in it verifies
 * that contacts and album groups reach ChatDataManager, that the group list fragment and the
 * HisPage and AlbumPage buttons open a conversation with the right title, that a push posts a
 * notification, and that a received message lands in MsgDatabase. Each test seeds two backend
 * users, the first following the second, and relies on AppTest's signIn, waitFor and quiet to let
 * request threads finish.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.ChatDataManager;
import com.cysanix.pai.saitu.app.ConversationActivity;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.RongCloudEvent;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.fragment.GroupListFragment;

import org.junit.Test;

import com.cysanix.pai.saitu.database.MsgDatabase;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

public class ChatTest extends AppTest {

	private int me, friend;

	/**
	 * Carol follows Dave, so after her sign-in Dave is the single type-6 user the tests count.
	 */
	private void seed() {
		me = backend.addUser("carol", "13900000001", "secret1", "Carol");
		friend = backend.addUser("dave", "13900000002", "secret2", "Dave");
		backend.addFollow(me, friend);
	}

	@Test
	public void afterLoginContactsAndGroupsAreStored() {
		seed();
		// Dave owns the album and Carol is only a member, yet the group must still appear among
		// hers.
		int album = backend.addAlbum(friend, "Lakeside", 0);
		backend.addMember(album, me);
		signIn("carol", "secret1");
		ChatDataManager chat = ChatDataManager.getInstance();
		// Waits for both syncs the sign-in starts: the contact sync and the group sync.
		waitFor(() -> chat.getUserInfosByType(6).size() == 1 && chat.getGroup(String.valueOf(album)) != null);
		assertEquals("Dave", chat.getUserInfosByType(6).get(0).getNickname());
		assertEquals("Lakeside", chat.getGroup(String.valueOf(album)).getName());
	}

	@Test
	public void groupListShowsMyGroupsAndOpensOne() {
		seed();
		int album = backend.addAlbum(me, "Harbour", 0);
		signIn("carol", "secret1");
		// A bare FragmentActivity hosts the fragment, so only GroupListFragment's own code runs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupListFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.de_group_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// the reply holds every group: load-more adds no copies, and a tap on the footer opens nothing
		list.findViewById(R.id.load_more_view).performClick();
		quiet();
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 is clicked before the real row. Since getNextStartedActivity returns the
		// earliest started intent, anything opened by this click would make the later assertions
		// fail.
		list.performItemClick(null, 2, 0);
		// Builds row 1 directly from the adapter. Its second child is the title view.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals("Harbour", ((TextView) row.getChildAt(1)).getText().toString());
		list.performItemClick(row, 1, 0);
		Intent chat = shadowOf(host).getNextStartedActivity();
		// The conversation is addressed by a URI whose targetId query parameter is the album id
		// and whose title parameter is the group name.
		assertEquals(String.valueOf(album), chat.getData().getQueryParameter("targetId"));
		assertEquals("Harbour", chat.getData().getQueryParameter("title"));
	}

	@Test
	public void privateChatFromHisPageOpensWithTheUsersName() {
		seed();
		// as() stores Carol as the signed-in user without a login request, which is enough for
		// HisPage.
		as(me);
		HisPage page = Robolectric.buildActivity(HisPage.class,
				new Intent().putExtra("userId", String.valueOf(friend)).putExtra("userName", "Dave")).setup().get();
		page.findViewById(R.id.Btn_hispage_sendmessage).performClick();
		// The intent HisPage started is launched as a real ConversationActivity to read its title.
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("Dave", ((TextView) chat.findViewById(R.id.middle_text)).getText().toString());
	}

	@Test
	public void albumGroupChatOpensWithItsMembersSaved() {
		seed();
		int fred = backend.addUser("fred", "13900000003", "secret3", "Fred");
		int album = backend.addAlbum(friend, "Meadow", 0);
		backend.addMember(album, fred);
		signIn("carol", "secret1");
		waitFor(() -> ChatDataManager.getInstance().countUsersByType(6) == 1);
		// the login's group member sync may also end after its contact syncs
		ChatDataManager.getInstance().syncGroupMembers(0);
		// quiet lets the extra member sync and every posted reply finish before the count is
		// checked.
		quiet();
		assertEquals(1, ChatDataManager.getInstance().countUsersByType(6));
		AlbumPage page = Robolectric.buildActivity(AlbumPage.class,
				new Intent().putExtra("in_board_data", "{\"title\":\"" + album + "\"}")).setup().get();
		// The chat button is tapped only after the album has loaded.
		waitFor(() -> page.findViewById(R.id.load_content).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.layoutChat).performClick();
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("Meadow", ((TextView) chat.findViewById(R.id.middle_text)).getText().toString());
		// Fred is not one of Carol's contacts, so he can only be saved by the member sync that
		// opening the group chat triggers.
		waitFor(() -> ChatDataManager.getInstance().getUserInfo(String.valueOf(fred)) != null
				&& "Fred".equals(ChatDataManager.getInstance().getUserInfo(String.valueOf(fred)).getName()));
		// Dave, saved again as the group's creator before Fred, is still one that Carol follows.
		assertEquals(1, ChatDataManager.getInstance().countUsersByType(6));
	}

	@Test
	public void pushPostsItsNotification() {
		seed();
		signIn("carol", "secret1");
		// The push is handed straight to RongCloudEvent, with no server involved.
		RongCloudEvent.getInstance().onReceivePushMessage(new PushNotificationMessage("1", new TextMessage("hello", ""), "Dave", "hello"));
		NotificationManager manager = (NotificationManager) SaituApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Dave", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void receivedAlbumMessageIsStored() {
		seed();
		signIn("carol", "secret1");
		// Runs what the sign-in posted to the main looper before any message is sent.
		ShadowLooper.idleMainLooper();
		RongIM.getInstance().getRongIMClient().sendMessage(new Message(Conversation.ConversationType.PRIVATE, String.valueOf(friend),
				new TextMessage("shared an album", "{\"msgtype\":5,\"fromuserid\":\"" + friend + "\",\"nickname\":\"Dave\"}")));
		assertEquals("shared an album", MsgDatabase.getInstance().getAllMsg().get(0).mMsgInfo);
	}
}
