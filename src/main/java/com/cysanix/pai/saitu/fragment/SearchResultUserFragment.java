/*
 * Shows the user part of a search result as a list. JSON arrives either through setUserData or
 * through the static userData field, which can be written before the fragment exists.
 * registerConnectivityReceiver turns that JSON into ResponseData items in users.
 * updateNetworkView, run from onCreateView, binds them to a SearchPreAdapter and shows an
 * empty-state message when there are none. The root layout is inflated once and reused across view
 * recreation.
 */
package com.cysanix.pai.saitu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.SearchPreAdapter;
import com.cysanix.pai.saitu.data.ResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultUserFragment extends BaseFragment {

	private final String logTag = SearchResultUserFragment.class.getSimpleName();
	/**
	 * Static so a value can be stored before an instance has a view; it is shared by all instances
	 * of this class.
	 */
	public static JSONObject userData = null;
	private final int pageIndex = 0;
	
	private RelativeLayout rootLayout = null;
	private ListView userListView = null;
	private final int pageSize = 6;
	/**
	 * Updated by the scroll listener and passed to the adapter only when scrolling comes to rest.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	private SearchPreAdapter adapter = null;
	private ArrayList<ResponseData> users = new ArrayList<ResponseData>();
	
	/**
	 * Rebuilds users from the static userData; the list is cleared first, so missing data or keys
	 * leave it empty. Expected shape: UserList holding User, with an optional UserCount beside
	 * UserList.
	 */
	private void registerConnectivityReceiver() {
		
		users.clear();
		
		if(userData == null)
			return;
		
		if(!userData.has("UserList"))
			return;
		
		try {
			JSONObject userObject = userData.getJSONObject("UserList");
			if (userObject == null)
				return;
			
			if (userObject.has("User")) {
				
				JSONArray userArray = null;
				
				// With UserCount exactly 1, User is read as a single object and wrapped in a
				// one-element array. Any other value, including 0 when the key is missing,
				// requires User to be an array, e.g. UserCount 3 with three objects.
				int userCount = 0;
				if(userData.has("UserCount"))
					userCount = userData.getInt("UserCount");
				
				if(userCount == 1) {
					JSONObject userInfo = userObject.getJSONObject("User");
					userArray = new JSONArray();
					userArray.put(userInfo);
				} else {
					userArray = userObject.getJSONArray("User");
				}
				
				if(userArray == null || userArray.length() == 0)
					return;
				
				for (int i = 0; i < userArray.length(); i++) {

					JSONObject user = userArray.getJSONObject(i);
					if(user == null)
						return;
					
					// This local variable hides the static userData field inside the loop.
					ResponseData userData = new ResponseData();
					userData.metaObject = user;
					
					// Nickname goes into message and UserPic into code; a missing key leaves that
					// field unset.
					if(user.has("Nickname"))
						userData.message = user.getString("Nickname");
					
					if(user.has("UserPic"))
						userData.code = user.getString("UserPic");
					
					userData.version = 3;
					users.add(userData);
				}
			}
		} catch (JSONException e) {

			// On a parse error, users keeps the entries added before the failure.
			e.printStackTrace();
		}
	}
	
	public void updateNetworkView() {
		userListView = (ListView) rootLayout.findViewById(R.id.userList);
		userListView.setSelector(R.color.transparent);

		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrolleState) {

				// Only the idle state is forwarded to the adapter; touch scrolling and flinging
				// are just recorded.
				switch (scrolleState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
					if (adapter != null)
						adapter.setMode(scrollState);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
					break;
				}
			}
		});

		// The adapter is created once and reused whenever the view is rebuilt.
		if (adapter == null)
			adapter = new SearchPreAdapter(getActivity());
		
		if(userListView != null) {
			
			registerConnectivityReceiver();
			adapter.setItems(users);
			userListView.setAdapter(adapter); 
			
			// When parsing produced no items, the BaseFragment empty-state view is shown with the
			// no-user text.
			if(adapter.getCount() > 0)
				removeEmptyView(rootLayout);
			else
				showEmptyView(rootLayout, getString(R.string.search_no_user));
		}
	}
	
	public void setUserData(JSONObject data) {
		// Before onCreateView the adapter is null, so only the static field and the list change,
		// and onCreateView binds them later.
		userData = data;
		registerConnectivityReceiver();
		if(adapter != null) {
			
			adapter.setItems(users);
			adapter.notifyDataSetChanged();
			
			if(adapter.getCount() > 0)
				removeEmptyView(rootLayout);
			else
				showEmptyView(rootLayout, getString(R.string.search_no_user));
		}
	}
	
	@Override
	protected void onNetworkChanged(boolean networkFlag) {
		
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout survives onDestroyView in this field, so later calls reuse it and only rebind
		// the data.
		if (rootLayout == null) {
			rootLayout = (RelativeLayout) inflater.inflate(R.layout.search_result_user_fragment, container, false);
		}
		
		updateNetworkView();
		
		ViewGroup parent = (ViewGroup) rootLayout.getParent();
		// A reused layout may still be attached to its previous container; a view can have only
		// one parent, so it is removed before being returned.
		if (parent != null)
			parent.removeView(rootLayout);
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
