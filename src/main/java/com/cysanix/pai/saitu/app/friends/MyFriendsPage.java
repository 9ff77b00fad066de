/*
 * Shows the contacts hub: a title bar with a back area, the counts of friends, follows and fans,
 * and four entries that open AddFriendPage or FriendsPage. The counts come from
 * ChatDataManager.countUsersByType and are read again in refreshOnResume, so they reflect what
 * FriendsPage has stored locally, with no server request. refreshOnResume writes to the count
 * views that initPage looks up, so it needs initPage to have run first.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.ChatDataManager;
import com.cysanix.pai.saitu.utils.DefUtil;

/**
 * 联系人分类
 */
public class MyFriendsPage extends BasePage implements View.OnClickListener {
	protected final String TAG = MyFriendsPage.class.getSimpleName();
	private TextView friendNumText = null;
	private TextView attendedNumText = null;
	private TextView fansNumText = null;
	/**
	 * Set to this page in initPage; used to start the entry pages.
	 */
	private Context context = null;

	/**
	 * Tapping the left area closes the page. The right bar is made visible but gets no click
	 * handler here.
	 */
	private void initTopNav() {
		LinearLayout lLayout;
		TextView middleText;

		RelativeLayout topNavLayout = (RelativeLayout) findViewById(R.id.top_nav);
		lLayout = (LinearLayout) findViewById(R.id.left_lay);
		middleText = (TextView) findViewById(R.id.middle_text);
		middleText.setText(getString(R.string.my_friend));
		FrameLayout rBarLayout = (FrameLayout) findViewById(R.id.bar_right);

		lLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow(true);
			}
		});
		rBarLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * This page is the one click listener for all four entries; onClick tells them apart by view
	 * id.
	 */
	private void initEntryClicks() {
		View addFriendLay = findViewById(R.id.addFriendLay);
		View friendsLay = findViewById(R.id.friendsLay);
		View attendLay = findViewById(R.id.attendLay);
		View fansLay = findViewById(R.id.fansLay);

		friendNumText = (TextView) findViewById(R.id.friendNumTv);
		attendedNumText = (TextView) findViewById(R.id.attendedNumTv);
		fansNumText = (TextView) findViewById(R.id.fansNumTv);

		addFriendLay.setOnClickListener(this);
		friendsLay.setOnClickListener(this);
		attendLay.setOnClickListener(this);
		fansLay.setOnClickListener(this);

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
	        Intent data) {

	}

	@Override
	protected void onMessage(Message msg) {

	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.main_friends);
		context = this;
		initTopNav();
		initEntryClicks();

	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so none is reported as handled here.
		return false;
	}

	@Override
	protected void refreshOnResume() {
		// Counts are read again on every resume, so coming back from a FriendsPage that saved new
		// rows shows the new totals.
		long friendCount = ChatDataManager.getInstance().countUsersByType(DefUtil.FRIENDS_TYPE_NORMAL);
		friendNumText.setText(String.valueOf(friendCount));
		long attendedCount = ChatDataManager.getInstance().countUsersByType(DefUtil.FRIENDS_TYPE_ATTEND);
		attendedNumText.setText(String.valueOf(attendedCount));
		long fansCount = ChatDataManager.getInstance().countUsersByType(DefUtil.FRIENDS_TYPE_FANS);
		fansNumText.setText(String.valueOf(fansCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addFriendLay: {
				Intent intent = new Intent(context, AddFriendPage.class);
				context.startActivity(intent);
				break;
			}
			case R.id.friendsLay: {
				Intent intent = new Intent(context, FriendsPage.class);
				// Each list entry opens FriendsPage with the friendstype extra that its initPage
				// reads. If that extra is missing, initPage falls back to the normal type.
				intent.putExtra("friendstype", DefUtil.FRIENDS_TYPE_NORMAL);
				context.startActivity(intent);
				break;
			}
			case R.id.attendLay: {
				Intent intent = new Intent(context, FriendsPage.class);
				intent.putExtra("friendstype", DefUtil.FRIENDS_TYPE_ATTEND);
				context.startActivity(intent);
				break;
			}
			case R.id.fansLay: {
				Intent intent = new Intent(context, FriendsPage.class);
				intent.putExtra("friendstype", DefUtil.FRIENDS_TYPE_FANS);
				context.startActivity(intent);
				break;
			}
			// Clicks on any other view are ignored.
			default:
				break;
		}

	}
}
