package com.cysanix.pai.saitu.app.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;

/**
 * Message tab of the main screen: one entry per message page with the unread count of the kinds
 * that page shows, recounted on resume and whenever a page or the message manager sends
 * ACTION_MESSAGE_NUM (messages read or stored) or ACTION_MESSAGE_VIRTUAL_PIN_UPDATE.
 */
public class MessageFragmentPage extends Fragment {

	/**
	 * pages, titles and kinds are parallel arrays read by the same index, so they must keep one
	 * length and order.
	 */
	private final Class<?>[] pages = { MessageCommentPage.class, MessageLikePage.class, MessageFollowPage.class,
			MessageJointApplyPage.class, MessageVerificationAddBuddy.class, MessageVirtualPinPage.class };
	private final int[] titles = { R.string.comment, R.string.like, R.string.follow, R.string.joint_apply,
			R.string.attention_mg, R.string.virtual_pin };
	/**
	 * The kinds each page lists. The virtual pin page lists updates (msgupdate, counted by
	 * getUnreadMsgCount); the others list messages (msg, counted by getMsgCount).
	 */
	private final int[][] kinds = { { 8, 9 }, { 6 }, { 4 }, { 0, 1, 3, 2, 10, 12, 11, 13 }, { 14 }, { 1 } };
	/**
	 * Filled in onCreateView; updateCounts writes every entry.
	 */
	private TextView[] counts = new TextView[pages.length];
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCounts();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("ACTION_MESSAGE_NUM");
		filter.addAction("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE");
		// Registered in onCreate and unregistered in onDestroy, so counts also update while the
		// tab is not resumed.
		getActivity().registerReceiver(countReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.message_fragment_page, container, false);
		rootView.findViewById(R.id.left_lay).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.middle_text)).setText(R.string.message_tab);
		LinearLayout entries = (LinearLayout) rootView.findViewById(R.id.entries);
		for (int i = 0; i < pages.length; i++) {
			// Copied to a final local for the click listener.
			final Class<?> page = pages[i];
			View entry = inflater.inflate(R.layout.message_entry_item, entries, false);
			((TextView) entry.findViewById(R.id.entry_title)).setText(titles[i]);
			counts[i] = (TextView) entry.findViewById(R.id.entry_num);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), page));
				}
			});
			entries.addView(entry);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateCounts();
	}

	private void updateCounts() {
		MsgDatabaseHelper dbHelper = MsgDatabaseHelper.getInstance();
		for (int i = 0; i < pages.length; i++) {
			// Status 0 counts messages the pages have not yet set to 1 when shown.
			int count = pages[i] == MessageVirtualPinPage.class ? dbHelper.getUnreadMsgCount(kinds[i])
					: dbHelper.getMsgCount(kinds[i], 0);
			counts[i].setText(String.valueOf(count));
			// A zero count hides the badge instead of showing "0".
			counts[i].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(countReceiver);
	}
}
