/*
 * Hosts a two-page ViewPager, with an exact search page and a condition search page, under a title
 * bar whose left area closes the activity. onCreate sets the layout first, then initViews binds
 * the views and attaches a TabPagerAdapter, then initTitleBar wires the title bar; both steps read
 * views that exist only after setContentView. Tapping a tab header moves the pager, and the pager
 * reports the new page back to onPageSelected, which restyles the headers through selectTab and
 * resetTabs. Each search fragment is created on first request and then kept in a field for reuse.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class AddFriendPage extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private final String tag = AddFriendPage.class.getSimpleName();

	protected RelativeLayout topNavLayout;
	protected LinearLayout leftLayout;
	protected TextView titleText;
	protected FrameLayout rightBar;
	protected ImageView rightImage;

	private ImageView exactSearchImage, conditionSearchImage;
	/**
	 * A quarter of the screen width in pixels, set in initViews; on a 1080-pixel-wide display it
	 * is 270. selectTab uses it as the x offset for the second tab.
	 */
	int tabWidth;

	private RelativeLayout exactSearchLayout, conditionSearchLayout;
	private TextView backText, exactSearchText, conditionSearchText;

	private ViewPager viewPager;
	private FragmentManager fragmentManager;
	private Fragment exactSearchFragment = null, conditionSearchFragment = null;
	private TabPagerAdapter pagerAdapter;

	private void initViews() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		tabWidth = (dm.widthPixels) / 4;
		
		topNavLayout = (RelativeLayout) findViewById(R.id.top_nav);
		leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		titleText = (TextView) findViewById(R.id.middle_text);
		rightBar = (FrameLayout) findViewById(R.id.bar_right);
		rightImage = (ImageView) rightBar.findViewById(R.id.right_img);
		exactSearchImage = (ImageView) findViewById(R.id.exact_search_img);
		conditionSearchImage = (ImageView) findViewById(R.id.condition_search_img);
		backText = (TextView) findViewById(R.id.left_back);
		
		FragmentManager fm = getSupportFragmentManager();
		fragmentManager = fm;
		
		exactSearchLayout = (RelativeLayout) findViewById(R.id.exact_search_liner);
		conditionSearchLayout = (RelativeLayout) findViewById(R.id.condition_search_liner);
		
		exactSearchText = (TextView) findViewById(R.id.exact_search_tv);
		conditionSearchText = (TextView) findViewById(R.id.condition_search_tv);

		viewPager = (ViewPager) findViewById(R.id.main_viewpager);

		exactSearchLayout.setOnClickListener(this);
		conditionSearchLayout.setOnClickListener(this);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// With two pages and a limit of one, the page beside the current one stays attached, so
		// both search pages stay alive while swiping between them.
		viewPager.setOffscreenPageLimit(1);
	}

	private void selectTab(int index) {

		// Clearing both headers first leaves exactly one highlighted tab after the switch; an
		// index other than 0 or 1 leaves both unhighlighted.
		resetTabs();

		switch (index) {
		case 0:
			exactSearchText.setTextColor(getResources().getColor(
					R.color.white));
			exactSearchText.setBackgroundColor(getResources().getColor(
					R.color.search_down));
			exactSearchLayout.setBackgroundColor(getResources().getColor(
					R.color.search_down));
			exactSearchImage.setVisibility(View.VISIBLE);

			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(100);
			animation.setFillAfter(true);
			break;
		case 1:
			conditionSearchText.setTextColor(getResources().getColor(
					R.color.white));
			conditionSearchText.setBackgroundColor(getResources().getColor(
					R.color.search_down));
			conditionSearchLayout.setBackgroundColor(getResources().getColor(
					R.color.search_down));
			conditionSearchImage.setVisibility(View.VISIBLE);

			TranslateAnimation animation2 = new TranslateAnimation(tabWidth,
					tabWidth, 0, 0);
			animation2.setInterpolator(new LinearInterpolator());
			animation2.setDuration(100);
			animation2.setFillAfter(true);
			break;
		}
	}

	private void initTitleBar(){
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBar.setVisibility(View.VISIBLE);
		titleText.setText(R.string.add_friend);
	}
	
	/**
	 * Puts both headers into the unselected style: black text, search_up backgrounds on text and
	 * layout, and hidden indicator images.
	 */
	private void resetTabs() {

		exactSearchText.setTextColor(getResources().getColor(
				R.color.black_textview));
		conditionSearchText.setTextColor(getResources().getColor(
				R.color.black_textview));
		exactSearchText.setBackgroundColor(getResources().getColor(
				R.color.search_up));
		conditionSearchText.setBackgroundColor(getResources().getColor(
				R.color.search_up));
		exactSearchImage.setVisibility(View.GONE);
		conditionSearchImage.setVisibility(View.GONE);
		exactSearchLayout.setBackgroundColor(getResources().getColor(
				R.color.search_up));
		conditionSearchLayout.setBackgroundColor(getResources().getColor(
				R.color.search_up));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exact_search_liner:
			// Changing the current item fires onPageSelected, which does the restyling; tapping
			// the tab already shown changes nothing.
			viewPager.setCurrentItem(0);
			break;
		case R.id.condition_search_liner:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_page);
		initViews();
		initTitleBar();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Only indexes 0 and 1 exist, matching getCount, so any other value is ignored.
		switch (index) {
		case 0:
			selectTab(0);
			break;
		case 1:
			selectTab(1);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				exactSearchText.setTextColor(getResources().getColor(
						R.color.white));
				exactSearchText.setBackgroundColor(getResources().getColor(
						R.color.search_down));
				exactSearchLayout.setBackgroundColor(getResources()
						.getColor(R.color.search_down));
				exactSearchImage.setVisibility(View.VISIBLE);

				// The cached field makes repeated requests for the same position return the same
				// instance.
				if (exactSearchFragment == null) {
					exactSearchFragment = new ExactSearchFragment();
				}
				fragment = exactSearchFragment;
				break;

			case 1:
				if (conditionSearchFragment == null) {
					conditionSearchFragment = new ConditionSearchFragment();
				}
				fragment = conditionSearchFragment;
				break;
			}
			return fragment;
		}
	}

}
