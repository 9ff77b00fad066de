/*
 * Shows search results as three tabs (board, pin, user), each hosting a child fragment through a
 * FragmentTabHost whose tags "0", "1" and "2" serve as tab indices, as keys in tabIndicatorViews
 * and as child fragment tags. onCreateView inflates the layout, builds the tabs and calls refresh,
 * which writes the counts into the indicators and restyles them. On every tab change,
 * updateTabViews highlights the chosen indicator and hands tabData or userData to the visible
 * child. If that child does not exist yet, the data is parked in the child class's static field
 * instead. Horizontal flings passed in through onTouchEvent step between tabs.
 */
package com.cysanix.pai.saitu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultFragment extends Fragment {

	private final String logTag = SearchResultFragment.class.getSimpleName();
	private View rootView = null;
	/**
	 * Given to every tab fragment as the "data" argument string, and later passed to the board and
	 * pin fragments by updateTabViews.
	 */
	private JSONObject tabData = null;
	/**
	 * Delivered only to the user tab, either through setUserData or through the static field of
	 * SearchResultUserFragment.
	 */
	private JSONObject userData = null;
	/**
	 * Shown in the num text of tab indicators 0, 1 and 2 respectively.
	 */
	private int boardCount = 0;
	private int pinCount = 0;
	private int userCount = 0;
	private FragmentTabHost tabHost = null;
	private LayoutInflater inflater = null;
	/**
	 * Fling thresholds: distance and vertical drift are in pixels, velocity in pixels per second;
	 * they are used by the gesture detector below.
	 */
	final int flingMinDistance = 100;
	final int flingMaxYOffset = 50;
	final int flingMinVelocity = 200;
	/**
	 * Index of the selected tab, kept in step with the tab host by the change listener and used to
	 * choose which child receives data.
	 */
	private int currentTab = 0;
	/**
	 * Indicator views keyed by tab tag, so updateCounts can rewrite the numbers without searching
	 * the tab widget.
	 */
	private Map<String, View> tabIndicatorViews = new HashMap<String, View>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(logTag, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");
		rootView = inflater.inflate(R.layout.search_result, container, false);
		// Kept because createTabIndicator, called from setupTabs just below, inflates each
		// indicator with it.
		this.inflater = inflater;

		setupTabs();
		refresh();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(logTag, "onDestroyView");
		// With these references dropped, updateTabViews returns early if reached after the view is
		// gone, and the cleared map stops updateCounts from touching stale indicators.
		tabHost = null;
		inflater = null;
		tabIndicatorViews.clear();
		rootView = null;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(logTag, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(logTag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(logTag, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(logTag, "onStop");
	}

	/**
	 * Builds one indicator from the mine_tab_sub layout and fills in its name and count; an index
	 * outside 0 to 2 leaves both texts as the layout defines them.
	 */
	private View createTabIndicator(int index) {
		final View view = inflater.inflate(R.layout.mine_tab_sub, null);

		final TextView name = (TextView) view.findViewById(R.id.name);
		final TextView num = (TextView) view.findViewById(R.id.num);

		switch (index) {
		case 0:
			name.setText(getString(R.string.board));
			num.setText(String.valueOf(boardCount));
			break;
		case 1:
			name.setText(getString(R.string.pin));
			num.setText(String.valueOf(pinCount));
			break;
		case 2:
			name.setText(getString(R.string.user));
			num.setText(String.valueOf(userCount));
			break;
		}
		return view;
	}

	private void setupTabs() {
		// find tabHost and setup
		tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		// FragmentTabHost places each tab's fragment in the search_result_fragment container under
		// the tab spec tag, which findFragmentByTag in updateTabViews relies on.
		tabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.search_result_fragment);

		// One Bundle is shared by all three tabs; it stays empty when tabData is null.
		Bundle args = new Bundle();
		if(tabData != null)
			args.putString("data", tabData.toString());

		// 게시판 tab
		{
			View view = createTabIndicator(0);
			tabIndicatorViews.put(String.valueOf(0), view);
			tabHost.addTab(
					tabHost.newTabSpec(String.valueOf(0)).setIndicator(view),
					SearchResultBoardFragment.class, args);
		}
		// 핀 tab
		{
			View view = createTabIndicator(1);
			tabIndicatorViews.put(String.valueOf(1), view);
			tabHost.addTab(
					tabHost.newTabSpec(String.valueOf(1)).setIndicator(view),
					SearchResultPinFragment.class, args);
		}
		// 사용자 tab
		{
			View view = createTabIndicator(2);
			tabIndicatorViews.put(String.valueOf(2), view);
			tabHost.addTab(
					tabHost.newTabSpec(String.valueOf(2)).setIndicator(view),
					SearchResultUserFragment.class, args);
		}

		// Registered after the tabs are added, so adding them does not reach it; the tag string
		// parses back to the tab index, e.g. "2" becomes 2.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				int index = Integer.valueOf(tabId);

				Log.d(logTag, "tabhost: tab changed id :" + index);
				currentTab = index;
				updateTabViews();
			}
		});
		currentTab = 0;
		// Only the tab widget's selection is set here; styling and data delivery follow from
		// refresh in onCreateView.
		tabHost.getTabWidget().setCurrentTab(currentTab);
	}

	private void updateTabViews() {
		
		if(tabHost == null)
			return;
		
		// Assumes exactly three indicator children at positions 0 to 2, matching setupTabs.
		for (int i = 0; i <= 2; i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView numView = (TextView) view.findViewById(R.id.num);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			View lineView = view.findViewById(R.id.line);
			// The selected tab gets blue text and a blue underline; the others get black text and
			// a white line.
			if (i == currentTab) {
				numView.setTextColor(getResources().getColor(R.color.text_blue));
				nameView.setTextColor(getResources().getColor(R.color.text_blue));
				lineView.setBackgroundResource(R.color.line_blue);
			} else {
				numView.setTextColor(getResources().getColor(R.color.black1));
				nameView.setTextColor(getResources().getColor(R.color.black1));
				lineView.setBackgroundResource(R.color.white);
			}
		}
		
		// Child fragments live in this fragment's child manager, under the tags "0" to "2".
		FragmentManager fm = getChildFragmentManager();
		
		if(currentTab == 0) {  
			SearchResultBoardFragment boardFragment = (SearchResultBoardFragment)fm.findFragmentByTag(String.valueOf(0));
			// A tab whose fragment has not been created yet receives the result through the
			// class's static field instead.
			if(boardFragment != null)
				boardFragment.setResult(tabData);
			else
				SearchResultBoardFragment.pendingResult = tabData;
		}
		
		if( 1 == currentTab) {
			SearchResultPinFragment pinFragment = (SearchResultPinFragment)fm.findFragmentByTag(String.valueOf(1));
			if(pinFragment != null)
				pinFragment.setResult(tabData);
			else
				SearchResultPinFragment.pendingResult = tabData;
		}
		
		if( 2 == currentTab ) {
			SearchResultUserFragment userFragment = (SearchResultUserFragment)fm.findFragmentByTag(String.valueOf(2));
			Log.d(logTag, "UpdateTabView userFragment = " + userFragment );
			// When the fragment is absent, SearchResultUserFragment reads this static field once
			// its view is built.
			if(userFragment != null)
				userFragment.setUserData(userData);
			else
				SearchResultUserFragment.userData = userData;
		}
	}

	// update the counts, then switch to the current tab or just refresh the tab views
	private void refresh() {
		
		updateCounts();
		
		// Falls back to 0 when the tab host is not set up.
		int tab = 0;
		if(tabHost != null)
			tab = tabHost.getCurrentTab();
	
		// If the host shows a different tab than currentTab, only the widget selection is moved;
		// otherwise the indicators are restyled and the data delivered at once.
		if(tabHost != null && tab != currentTab)
			tabHost.getTabWidget().setCurrentTab(currentTab);
		else 
			updateTabViews();
	}
	
	/**
	 * Does nothing on the first tab; from tab 1, for example, it moves to tab 0.
	 */
	private void selectPreviousTab() {
		int currenttab = tabHost.getCurrentTab();

		if (currenttab != 0) {
			tabHost.setCurrentTab(currenttab - 1);
		}
	}

	private void selectNextTab() {
		int currenttab = tabHost.getCurrentTab();

		// With three tabs the last index is 2, so a fling on tab 2 changes nothing.
		if (currenttab != tabHost.getTabWidget().getChildCount() - 1) {
			tabHost.setCurrentTab(currenttab + 1);
		}
	}
	
	private void updateCounts() {
		// Missing indicators, before setupTabs or after onDestroyView, are skipped. The pin and
		// user steps also depend on the board indicator being present, because view is tested
		// before it is reassigned.
		View view = tabIndicatorViews.get(String.valueOf(0));
		if(view != null) {
			final TextView num = (TextView) view.findViewById(R.id.num);
			num.setText(String.valueOf(boardCount));
		}
		
		if(view != null)
		{
			view = tabIndicatorViews.get(String.valueOf(1));
			final TextView num = (TextView) view.findViewById(R.id.num);
			num.setText(String.valueOf(pinCount));
		}
		
		if(view != null)
		{
			view = tabIndicatorViews.get(String.valueOf(2));
			final TextView num = (TextView) view.findViewById(R.id.num);
			num.setText(String.valueOf(userCount));
		}
	}
	
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// A leftward swipe selects the next tab, e.g. from x 400 to x 250 (150 > 100),
					// with under 50 px of vertical drift and speed above 200 px/s; the mirrored
					// rightward swipe selects the previous tab.
					if (e1.getX() - e2.getX() > flingMinDistance
							&& Math.abs(e1.getY() - e2.getY()) < flingMaxYOffset
							&& Math.abs(velocityX) > flingMinVelocity) {
						selectNextTab();
					}
					if (e2.getX() - e1.getX() > flingMinDistance
							&& Math.abs(e2.getY() - e1.getY()) < flingMaxYOffset
							&& Math.abs(velocityX) > flingMinVelocity) {
						selectPreviousTab();
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	/**
	 * Fragments get no touch events of their own, so the host must forward events here for fling
	 * tab switching to work.
	 */
	public void onTouchEvent(MotionEvent event) {
		// Let the gesturedetector look at the event
		gestureDetector.onTouchEvent(event);
	}
}
