/*
 * Main screen: a FragmentTabHost with one tab per top-level fragment. It also starts SaituService
 * and routes the tab from the launching intent. The login state is read once in onCreate, so it
 * decides both the fourth tab's fragment and whether a message tab exists until the page is
 * recreated. tags mirrors the tabs in the order they are added, and it is used both to find the
 * message tab's index and to forward activity results.
 */
package com.cysanix.pai.saitu.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Window;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.mine.MessageFragmentPage;
import com.cysanix.pai.saitu.service.SaituService;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部标签承载各个顶层 Fragment，并启动消息服务。
 */
public class SaituActivity extends FragmentActivity {

	private static final String logTag = SaituActivity.class.getSimpleName();

	private FragmentTabHost tabHost;
	/**
	 * Tab tags in the order they are added, so an index here equals the tab index.
	 */
	private final List<String> tags = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.saitu_main);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// 每个标签一行：addTab(标题, Fragment 类)。
		addTab(R.string.homepage_title, com.cysanix.pai.saitu.fragment.HomeFragment.class);
		addTab(R.string.special, com.cysanix.pai.saitu.fragment.SpecialFragment.class);
		addTab(R.string.tiny_race, com.cysanix.pai.saitu.fragment.TinyRaceFragment.class);
		addTab(R.string.exhibition, SaituApplication.getInstance().isLoggedIn() ? com.cysanix.pai.saitu.app.friends.FriendsFragment.class : com.cysanix.pai.saitu.fragment.ExhibitionFragment.class);
		if (SaituApplication.getInstance().isLoggedIn()) {
			addTab(R.string.message_tab, MessageFragmentPage.class);
		}
		startService(new Intent(this, SaituService.class));
		handleIntent(getIntent());
	}

	private void addTab(int title, Class<? extends Fragment> fragment) {
		// The tag is the fragment's simple class name, so each fragment class must appear in only
		// one tab.
		String tag = fragment.getSimpleName();
		tags.add(tag);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(title)), fragment, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent, not the one that first
		// created the page.
		setIntent(intent);
		handleIntent(intent);
	}

	// 从通知（msgGet/msgUpdate）进入时打开消息标签；从推送（pushnotificationmsg）或注册完成（userinfofromregister）进入时回到第一个标签。来自通知或推送时清除通知栏。
	private void handleIntent(Intent intent) {
		boolean fromMessages = intent.getBooleanExtra("msgGet", false) || intent.getBooleanExtra("msgUpdate", false);
		boolean fromNotice = fromMessages || intent.getStringExtra("pushnotificationmsg") != null;
		Log.d(logTag, "notice:" + fromNotice + " register:" + intent.getBooleanExtra("userinfofromregister", false));
		if (fromNotice) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
		if ((fromNotice || intent.getBooleanExtra("userinfofromregister", false)) && !tags.isEmpty()) {
			// 未登录时没有消息标签，indexOf 为 -1，仍回到第一个标签。
			tabHost.setCurrentTab(fromMessages ? Math.max(0, tags.indexOf(MessageFragmentPage.class.getSimpleName())) : 0);
		}
	}

	// TinyRaceFragment 用 getActivity().startActivityForResult 启动页面，结果转给各标签的 Fragment。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (String tag : tags) {
			// Tabs never opened have no fragment yet and are skipped. Every existing tab fragment
			// receives each result, so each must check the request code itself.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
