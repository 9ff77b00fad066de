/*
 * Runs the message flow end to end: bob acts on alice's photo, album or contacts through the app's
 * request classes, SaituService's scheduled alarm is fired for alice, and the messages it stores
 * in MsgDatabaseHelper are checked on the message pages, on the main screen's message tab and in
 * the notification. Before every test, seed resets the message singletons and creates two users,
 * an album and a photo. Helpers open a page and give it a little over a second to settle, search a
 * view tree by id and text, and read the posted notification and the intent a tap on it would
 * start.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.pai.saitu.api.AlbumFollowRequest;
import com.cysanix.pai.saitu.api.CommentCreateParser;
import com.cysanix.pai.saitu.api.PhotoActionRequest;
import com.cysanix.pai.saitu.app.SaituActivity;
import com.cysanix.pai.saitu.app.VirtualPinPage;
import com.cysanix.pai.saitu.app.mine.MessageCommentPage;
import com.cysanix.pai.saitu.app.mine.MessageJointApplyPage;
import com.cysanix.pai.saitu.app.mine.MessageLikePage;
import com.cysanix.pai.saitu.app.mine.MessageVerificationAddBuddy;
import com.cysanix.pai.saitu.app.mine.MessageVirtualPinPage;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.service.SaituMessageManager;
import com.cysanix.pai.saitu.service.SaituService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class MessagesTest extends AppTest {

	/**
	 * Backend ids of the two users, of alice's album and of the photo in it, set again by seed
	 * before each test.
	 */
	private int alice, bob, album, photo;

	@Before
	public void seed() {
		// The message store and manager are singletons that would outlive this test's application.
		new MsgDatabaseHelper(RuntimeEnvironment.getApplication());
		SaituMessageManager.instance = null;
		alice = backend.addUser("alice", "13800000001", "secret1", "Alice");
		bob = backend.addUser("bob", "13800000002", "secret2", "Bob");
		album = backend.addAlbum(alice, "Trip", 0);
		photo = backend.addPhoto(album, alice, "Sea", 40, 30);
	}

	/** SaituService's two-hourly alarm fires for Alice and her messages arrive in her store. */
	private void fetch() throws Exception {
		as(alice);
		// Creating the service schedules its alarm, and the test sends the alarm's PendingIntent
		// itself rather than letting time pass.
		Robolectric.buildService(SaituService.class).create();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		// The fetch runs asynchronously, so the wait ends only when the store's count, asked with
		// no kind array and -1, equals the number of messages the backend keeps for alice; on a
		// second fetch this also waits for the new rows.
		waitFor(() -> MsgDatabaseHelper.getInstance().getMsgCount(null, -1) == backend.messages(alice).size());
	}

	/**
	 * Builds the activity through its full start-up and then advances the main looper by 1100 ms,
	 * so work posted with a delay of up to that long has run before the caller inspects the page.
	 */
	private static <T extends Activity> T open(Class<T> page) {
		T activity = Robolectric.buildActivity(page).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return activity;
	}

	/**
	 * Depth-first search for the first view with the given id whose text contains text; a null
	 * text matches on id alone, and a view that is not a TextView can match only then. Children
	 * are visited in index order, so when several rows match, the first one in layout order is
	 * returned.
	 */
	private static View find(View v, String text, int id) {
		if (v.getId() == id && (text == null || v instanceof TextView && ((TextView) v).getText().toString().contains(text))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text, id);
				if (hit != null) return hit;
			}
		}
		return null;
	}

	/**
	 * Starts at the activity window's decor view, so views in dialogs, which have windows of their
	 * own, are not searched.
	 */
	private static View find(Activity a, String text, int id) {
		return find(a.getWindow().getDecorView(), text, id);
	}

	@Test
	public void commentReachesCommentPageAndIsMarkedRead() throws Exception {
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", "Nice light", "", ""));
		fetch();
		// One unread comment is counted for the kind array {8, 9} with 0 after the fetch; the same
		// count drops to zero once the comment page has been shown, which is how marking as read
		// is observed.
		assertEquals(1, MsgDatabaseHelper.getInstance().getMsgCount(new int[] { 8, 9 }, 0));
		Activity page = open(MessageCommentPage.class);
		assertNotNull(find(page, "Bob", R.id.user_name));
		assertNotNull(find(page, "Nice light", R.id.msg_info));
		assertEquals(0, MsgDatabaseHelper.getInstance().getMsgCount(new int[] { 8, 9 }, 0));
	}

	@Test
	public void likeReachesLikePage() throws Exception {
		as(bob);
		await(cb -> new PhotoActionRequest().start(cb, String.valueOf(photo), 0));
		fetch();
		assertNotNull(find(open(MessageLikePage.class), "Bob", R.id.user_name));
	}

	@Test
	public void joinRequestIsAgreed() throws Exception {
		as(bob);
		await(cb -> new AlbumFollowRequest().request(cb, String.valueOf(album), 4));
		fetch();
		Activity page = open(MessageJointApplyPage.class);
		// The single application row is bob's, so the first agree button found belongs to it.
		find(page, null, R.id.agree).performClick();
		// The agree request is sent asynchronously, so the test polls until the backend lists bob
		// as a member of the album.
		waitFor(() -> backend.has("member", album, bob));
	}

	@Test
	public void friendRequestIsAgreed() throws Exception {
		// The contact request is written straight into the backend, so bob never acts through the
		// app here.
		backend.addContactRequest(bob, alice, "hello");
		fetch();
		Activity page = open(MessageVerificationAddBuddy.class);
		assertNotNull(find(page, "hello", R.id.user_msg));
		find(page, null, R.id.agree).performClick();
		// Agreeing must create the follow in both directions.
		waitFor(() -> backend.has("follow", alice, bob) && backend.has("follow", bob, alice));
		// The agreed status has to be present and actually shown, not only set on a hidden view.
		waitFor(() -> find(page, "已同意", R.id.status_text) != null && find(page, "已同意", R.id.status_text).isShown());
	}

	/** A request that arrives later lists first, in the row that showed the agreed one; it gets its buttons back. */
	@Test
	public void laterFriendRequestInAnAgreedRowShowsItsButtons() throws Exception {
		backend.addContactRequest(bob, alice, "hello");
		backend.addContactRequest(backend.addUser("carol", "13800000003", "secret3", "Carol"), alice, "hi");
		fetch();
		Activity page = open(MessageVerificationAddBuddy.class);
		// With bob and carol both listed, this clicks the agree button of the first row in layout
		// order.
		find(page, null, R.id.agree).performClick();
		waitFor(() -> find(page, "已同意", R.id.status_text) != null && find(page, "已同意", R.id.status_text).isShown());
		backend.addContactRequest(backend.addUser("dave", "13800000004", "secret4", "Dave"), alice, "hey");
		// Dave's request is added and fetched while the page stays open, so the list must take in
		// a message that arrives after the page was built.
		fetch();
		((View) find(page, "hello", R.id.user_msg).getParent()).findViewById(R.id.agree).performClick();
		// Rows are looked up again after the refresh, because the row view holding a given text
		// can change when the list rebinds.
		waitFor(() -> find(page, "hey", R.id.user_msg) != null);
		View row = (View) find(page, "hey", R.id.user_msg).getParent();
		assertTrue(row.findViewById(R.id.agree).isShown());
		assertTrue(row.findViewById(R.id.refuse).isShown());
	}

	@Test
	public void photoMessageNotificationOpensItsThreadAndStoresAReply() throws Exception {
		backend.photo(photo).picture = 0; // a photo with no picture comes as a photo message (the virtual-pin kind)
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", "Nice light", "", ""));
		fetch();
		// tapped gives the intent the notification would start, so the thread page opens exactly
		// as a tap on it would.
		Activity page = Robolectric.buildActivity(VirtualPinPage.class, tapped()).setup().get();
		showing(page, "Nice light");
		((EditText) page.findViewById(R.id.Edit)).setText("Thanks");
		page.findViewById(R.id.buttonSend).performClick();
		// Bob's comment is the first stored comment, so the reply becomes the second and must
		// carry the typed text.
		waitFor(() -> backend.comments(photo).size() == 2);
		assertEquals("Thanks", backend.comments(photo).get(1).text);
	}

	/** Each reply keeps its own comment id, so reloading the thread shows the same reply text twice, not three times. */
	@Test
	public void sameReplySentTwiceIsShownTwiceAfterReload() throws Exception {
		backend.photo(photo).picture = 0;
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", "Nice light", "", ""));
		fetch();
		Activity page = Robolectric.buildActivity(VirtualPinPage.class, tapped()).setup().get();
		showing(page, "Nice light");
		// sent is the comment count expected after each send: bob's comment makes 1, so the two
		// replies bring it to 2 and then 3.
		for (int sent = 2; sent <= 3; sent++) {
			((EditText) page.findViewById(R.id.Edit)).setText("Thanks");
			page.findViewById(R.id.buttonSend).performClick();
			// The lambda needs an effectively final copy of the loop counter.
			int stored = sent;
			waitFor(() -> backend.comments(photo).size() == stored);
			quiet();
		}
		// The service's update for a new comment reloads the open thread, matching its rows by comment id.
		LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE"));
		// Local broadcasts are delivered on the main looper, so it is idled before the reloaded
		// list is read.
		ShadowLooper.idleMainLooper();
		quiet();
		ListView list = (ListView) page.findViewById(R.id.list);
		int thanks = 0;
		// Each position is bound to a fresh view through the adapter, so rows outside the visible
		// part of the list are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), "Thanks", R.id.to_info) != null) {
				thanks++;
			}
		}
		// Two sends must give exactly two rows with the reply text; a third would mean a reply row
		// was added again on reload.
		assertEquals(2, thanks);
	}

	/**
	 * Returns the notification the service posted under id 1, which these tests read for its
	 * number and its intents.
	 */
	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	/**
	 * Extracts the intent saved in the notification's content PendingIntent, which is what a tap
	 * would start, without sending it.
	 */
	private static Intent tapped() {
		return shadowOf(notification().contentIntent).getSavedIntent();
	}

	/** The unread count beside the message tab's entry titled title. */
	private static TextView count(Activity main, String title) {
		// Goes from the entry's title view up to its parent and finds that entry's own number
		// view, so each entry's count is read separately.
		return (TextView) ((View) find(main, title, R.id.entry_title).getParent()).findViewById(R.id.entry_num);
	}

	@Test
	public void messageTabCountsUnreadMessagesAndOpensTheirPages() throws Exception {
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", "Nice light", "", ""));
		await(cb -> new PhotoActionRequest().start(cb, String.valueOf(photo), 0));
		// Signs in by phone number rather than by user name before the main screen is built.
		signIn("13800000001", "secret1");
		SaituActivity main = Robolectric.buildActivity(SaituActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("MessageFragmentPage");
		// Idling lets the tab switch take effect before the messages are fetched.
		ShadowLooper.idleMainLooper();
		fetch();
		// The count views stay hidden until there are unread messages, so the wait is for the
		// comment count to be shown.
		waitFor(() -> count(main, "评论").isShown());
		assertEquals("1", count(main, "评论").getText().toString());
		assertEquals("1", count(main, "赞").getText().toString());
		((View) count(main, "评论").getParent()).performClick();
		// The click only records the start, so the test builds the comment page itself from that
		// recorded intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageCommentPage.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MessageCommentPage.class, next).setup();
		ShadowLooper.idleMainLooper();
		// Opening the comment page marks only the comments as read, so the comment count hides
		// while the like count is still shown.
		assertFalse(count(main, "评论").isShown());
		assertTrue(count(main, "赞").isShown());
	}

	@Test
	public void secondAndThirdNotificationTapsOpenTheMessageTab() throws Exception {
		// The first notification opens the page of its kind; later ones open the main screen with msgGet.
		backend.addContactRequest(bob, alice, "hello");
		fetch();
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", "Nice light", "", ""));
		fetch();
		// This is the second notification tap, so its intent opens SaituActivity, which has to
		// select the message tab.
		ActivityController<SaituActivity> main = Robolectric.buildActivity(SaituActivity.class, tapped()).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		assertEquals("MessageFragmentPage", tabs.getCurrentTabTag());
		// The first tab is selected here, so the third tap has to switch back to the message tab.
		tabs.setCurrentTab(0);
		as(bob);
		await(cb -> new PhotoActionRequest().start(cb, String.valueOf(photo), 0));
		fetch();
		// newIntent delivers the third tap to the main activity that already exists instead of
		// building a new one.
		main.newIntent(tapped());
		assertEquals("MessageFragmentPage", tabs.getCurrentTabTag());
	}

	@Test
	public void dismissingTheNotificationStartsItsCountAgain() throws Exception {
		backend.addContactRequest(bob, alice, "hello");
		fetch();
		// Sending the delete intent does what swiping the notification away does; after it, the
		// next notification counts from 1 again and opens the page for its own kind, the comment
		// page.
		notification().deleteIntent.send();
		ShadowLooper.idleMainLooper();
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", "Nice light", "", ""));
		fetch();
		assertEquals(1, notification().number);
		assertEquals(MessageCommentPage.class.getName(), tapped().getComponent().getClassName());
	}

	@Test
	public void commentOnCollectedPhotoIsListedUnderVirtualPhotos() throws Exception {
		int bobs = backend.addPhoto(backend.addAlbum(bob, "Hills", 0), bob, "Ridge", 40, 30);
		as(alice);
		// Alice's action on bob's photo comes before bob's comment, so that the comment reaches
		// her messages.
		await(cb -> new PhotoActionRequest().start(cb, String.valueOf(bobs), 1));
		as(bob);
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(bobs), "", "Second light", "", ""));
		signIn("13800000001", "secret1");
		fetch();
		SaituActivity main = Robolectric.buildActivity(SaituActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("MessageFragmentPage");
		// The entry is found by its title text and tapped, which records a start of
		// MessageVirtualPinPage.
		tap(main, "虚拟照片");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageVirtualPinPage.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(MessageVirtualPinPage.class, next).setup().get();
		assertNotNull(find(page, "Second light", R.id.msg_info));
		assertNotNull(find(page, "Bob", R.id.name));
	}

	@Test
	public void alarmStoresNewMessagesOnceAndNotifies() throws Exception {
		backend.addContactRequest(bob, alice, "hello");
		fetch();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the first fetch exactly one notification has been posted.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		backend.addContactRequest(backend.addUser("carol", "13800000003", "secret3", "Carol"), alice, "hi");
		fetch();
		// The second fetch updates the same notification, so its number counts both stored
		// messages, 1 + 1 = 2, which also shows the first message was not stored twice.
		assertEquals(2, shadowOf(manager).getAllNotifications().get(0).number);
	}
}
