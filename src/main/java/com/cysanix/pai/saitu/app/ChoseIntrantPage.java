/*
 * Lets the user pick users from a paged grid and returns the picks to the calling activity. The
 * users come either from a JSON list passed in the intent (add-member mode) or from SearchUser
 * requests fetched 50 at a time. Typing a search replaces the list, and later paging then follows
 * that keyword. Each response is parsed in its callback and then appended to the shared users list
 * through a Handler post. Selection is tracked by grid position in a parallel boolean array, and
 * the OK bar sends the chosen users back as a parcelable list.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SearchUser;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoseIntrantPage extends Activity {

	private final String TAG = ChoseIntrantPage.class.getSimpleName();
	
	private LinearLayout leftContainer;
	private TextView titleText;
	private TextView backText;
	
	private GridView userGrid;
	private UserAdapter adapter;
	
	private EditText searchInput;
	private LinearLayout searchContainer;
	
	private ProgressBar loadProgress;
	private LinearLayout loadContent;
	
	private LinearLayout okContainer;
	private TextView okButton;
	
	private SearchUser searchTask;
	/**
	 * Per-position selection flags, parallel to users. They start at 1024 entries and are enlarged
	 * in onSuccess once users outgrows them.
	 */
	private boolean[] selected = new boolean[1024];
	private ArrayList<UserData> users = new ArrayList<UserData>();
	/**
	 * When true, the list comes from the intent, and scrolling never loads unfiltered pages.
	 */
	private boolean addMemberMode = false;
	
	private boolean searching = false;
	private String keyword = null;
	/**
	 * Zero-based index of the last page requested. searching and keyword decide whether scroll
	 * paging repeats the search or the plain listing.
	 */
	private int page = 0;
	private Handler handler = new Handler();

	/**
	 * Count of true entries in selected, kept in step by toggleSelection. It drives the title text
	 * and the visibility of the OK bar.
	 */
	int selectedCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_intrant);
		leftContainer = (LinearLayout) findViewById(R.id.left_lay);
		titleText = (TextView) findViewById(R.id.middle_text);
		backText = (TextView) findViewById(R.id.left_back);
		searchContainer = (LinearLayout) findViewById(R.id.search_container);
		searchInput = (EditText) searchContainer.findViewById(R.id.search_user);
		
		userGrid = (GridView) findViewById(R.id.grid_user);
		
		loadProgress = (ProgressBar) findViewById(R.id.load_progress);
		loadContent = (LinearLayout) findViewById(R.id.load_content);
		
		okContainer = (LinearLayout) findViewById(R.id.ok_container);
		okButton = (TextView) okContainer.findViewById(R.id.ok);
		setupViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any in-flight request when the activity pauses.
		if (searchTask != null) searchTask.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupViews() {
		// In add-member mode, the "in_user_list_id" extra holds a JSON array of UserData, which
		// Gson parses into users before any view is set up.
		addMemberMode = getIntent().getBooleanExtra("in_add_member", false);
		if (addMemberMode) {
			String userListData = getIntent().getStringExtra("in_user_list_id");
			Gson gson = new Gson();
			ArrayList<UserData> memberList = gson.fromJson(userListData, new TypeToken<ArrayList<UserData>>() {}.getType());
			users.clear();
			users.addAll(memberList);
		}

		leftContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText.setText(R.string.chose_create_user);
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean doEnd = false;
				Log.d(TAG, "onEditorAction actionId=" + actionId + ", event=" + event);
				// Accepts either the IME search action or an Enter key. The event is null for
				// plain IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loadContent.setVisibility(View.GONE);
					loadProgress.setVisibility(View.VISIBLE);
					// Starts a fresh search at page 0 and clears users so results replace the
					// list. Setting searching makes later scroll paging reuse keyword. Returning
					// true consumes the action.
					keyword = searchInput.getText().toString();
					page = 0;
					requestUsers(searchInput.getText().toString(), 50, page);
					searching = true;
					users.clear();
					doEnd = true;
				}
				return doEnd;
			}
		});
		
		adapter = new UserAdapter(this);
		userGrid.setAdapter(adapter);
		userGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				toggleSelection(view, position);
			}
		});
		userGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastVisibleEnd = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d(TAG, String.format("firstVisibleItem=%d, visibleItemCount=%d, totalItemCount=%d",firstVisibleItem, visibleItemCount, totalItemCount));
				Log.d(TAG, "onScroll adapter count " + view.getAdapter().getCount());
				// Index one past the last visible cell. It equals the adapter count when the
				// bottom of the grid is on screen.
				lastVisibleEnd = firstVisibleItem + visibleItemCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "onScrollStateChanged " + scrollState);
				int total = view.getAdapter().getCount();
				
				// load the next page once scrolling stops at the end of a full page
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && total == lastVisibleEnd
						&& ((page + 1) * 50 <= total)) {
					// Example: with 100 users on page 1, (1+1)*50 = 100 <= 100, so page 2 loads.
					// With 80 users, the last page came back short and paging stops.
					page++;
					if (searching) {
						requestUsers(keyword, 50, page);
					} else {
						// Add-member mode without a search has a fixed list, so nothing more is
						// fetched.
						if (!addMemberMode) {
							loadPage(50, page);
						}
					}
				}
			}
			
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK with "user_data_key" is returned only when at least one user is
				// selected; otherwise the result is RESULT_CANCELED.
				if (users != null && users.size() > 0 && selectedCount > 0) {
					ArrayList<UserData> selectedUsers = getSelectedUsers();
					
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("user_data_key", selectedUsers);
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		
		// Add-member mode shows the intent's list directly, without a request or spinner.
		if (addMemberMode) {
			page = 0;
		} else {
			loadContent.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);
			page = 0;
			loadPage(50, page);
		}	
	}
	
	private void loadPage(int size, int page) {
		// A null keyword requests the unfiltered listing.
		requestUsers(null, size, page);
	}
	
	/**
	 * Flips the flag at pos, adjusts selectedCount and updates the cell marker. On 0→1 it shows
	 * the OK bar and hides search; on 1→0 it restores the title and search bar. Otherwise only the
	 * counts change: selecting a third user gives lastCount 2 and count 3, taking the last branch.
	 */
	private void toggleSelection(View gridItem, int pos) {
		int lastCount = selectedCount;
		if (selected[pos]) {
			selected[pos] = false;
			selectedCount--;
		} else {
			selected[pos] = true;
			selectedCount++;
		}
		// gridItem must be a view built by UserAdapter.getView, whose tag is a ViewHolder.
		View flag = ((ViewHolder) gridItem.getTag()).selectFlag;
		flag.setSelected(selected[pos]);
		
		if (lastCount == 0 && selectedCount > 0) {
			titleText.setText(String.format(getResources().getString(R.string.select_user_count), selectedCount));
			okButton.setText(String.format(getResources().getString(R.string.select_ok_a), selectedCount));
			okContainer.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
		} else if (lastCount > 0 && selectedCount == 0) {
			titleText.setText(R.string.chose_create_user);
			okContainer.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(String.format(getResources().getString(R.string.select_user_count), selectedCount));
			okButton.setText(String.format(getResources().getString(R.string.select_ok_a), selectedCount));
		}
		
		
	}
	
	private void requestUsers(String keyword, int size, int page) { 
		// Cancels the previous request so one request at a time feeds users. requestedPage is
		// captured for rollback on error.
		if (searchTask != null) searchTask.cancel();
		final int requestedPage = page;
		searchTask = new SearchUser();
		searchTask.request(new RequestCallback() {
			
			@Override
			public void onError(Exception ex) {
				Log.d(TAG, "onError " + ex);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						loadContent.setVisibility(View.VISIBLE);
						loadProgress.setVisibility(View.GONE);
						// Example: if page 2 fails while page is still 2, page goes back to 1, so
						// the next idle scroll at the end requests page 2 again.
						if (requestedPage > 0 && ChoseIntrantPage.this.page == requestedPage) {
							ChoseIntrantPage.this.page = requestedPage - 1;
						}
						searchTask = null;
					}
				});
			}
			
			@Override
			public void onSuccess(JSONObject data) {
				int retCode = 0;
				final ArrayList<UserData> loaded = new ArrayList<UserData>();
				if (data != null) {
					Log.d(TAG, "onData " + data.toString());
					
					// Only a positive "result" counts as success. A missing or non-positive value
					// leaves loaded empty, but the UI is still refreshed.
					if (data.has("result")) retCode = data.optInt("result");
					
					if (retCode > 0) {
						
						JSONArray lista = null;
						if (data.has("list")) lista = data.optJSONArray("list");
						
						if (lista != null) {
							for (int i = 0; i < lista.length(); i++) {
								UserData sUser = new UserData();
								JSONObject pl = lista.optJSONObject(i);
								
								if (pl.has("id")) sUser.uid = TimeTextUtils.nullToEmpty(pl.optString("id"));
								if (pl.has("username")) sUser.nickname = TimeTextUtils.nullToEmpty(pl.optString("username"));
								if (pl.has("avatarurl")) sUser.avatar = TimeTextUtils.nullToEmpty(pl.optString("avatarurl"));
								
								// The JSON "nickname" goes into phone and "description" into
								// email. getView prefers phone, so the grid label shows this value
								// when it is present.
								if (pl.has("nickname")) sUser.phone = TimeTextUtils.nullToEmpty(pl.optString("nickname"));
								if (pl.has("description")) sUser.email = TimeTextUtils.nullToEmpty(pl.optString("description"));
								
								loaded.add(sUser);
							}	
						}				
					}
				}
				// The Handler is created with the activity on the main thread, so users, selected
				// and the adapter change on the UI thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						users.addAll(loaded);
						// grow the selection flags so they cover every loaded user
						if (users.size() > selected.length) {
							// Grows by a block of 1024. Example: when users reaches 1025, selected
							// grows from 1024 to 2048, keeping the old flags and clearing the new
							// tail.
							boolean[] newSelected = new boolean[selected.length + 1024];
							System.arraycopy(selected, 0, newSelected, 0, selected.length);
							Arrays.fill(newSelected, selected.length, newSelected.length, false);
							selected = newSelected;
						}
						adapter.notifyDataSetChanged();
						loadContent.setVisibility(View.VISIBLE);
						loadProgress.setVisibility(View.GONE);
					}
				});
				
				searchTask = null;
			}
		}, keyword, String.valueOf(0), String.valueOf(2), String.valueOf(size), String.valueOf(page));
	}
	
	private ArrayList<UserData> getSelectedUsers() {
		// Scans the whole selected array, so users come back in grid order. The capacity is only a
		// size hint.
		ArrayList<UserData> selectedUsers = new ArrayList<UserData>(selectedCount);
		int len = selected.length;
		for (int i = 0; i < len; i++) {
			if (selected[i]) {
				selectedUsers.add(users.get(i));
			}
		}
		
		return selectedUsers;
	}
	
	/**
	 * Shows the default picture while loading, for empty URIs and on failure. It caches in memory
	 * and on disk, and draws with radius-10 rounded corners in RGB_565.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_user_pic)
		.showImageOnFail(R.drawable.default_user_pic)
		.showImageOnLoading(R.drawable.default_user_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
		.build();
	
	/**
	 * Reads users and selected straight from the activity, so notifyDataSetChanged is needed after
	 * either changes.
	 */
	private class UserAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public UserAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) { 
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				// New cells store a ViewHolder in their tag; recycled cells reuse it below.
				view = inflater.inflate(R.layout.select_user, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) view.findViewById(R.id.grid_item_photo);
				holder.name = (TextView) view.findViewById(R.id.grid_item_name);
				holder.selectFlag = (ImageView) view.findViewById(R.id.grid_select_flag);
				view.setTag(holder);
			} else {
				view = convertView;
			}
			holder = (ViewHolder) view.getTag();
			UserData user = users.get(position);
			if (!TextUtils.isEmpty(user.phone)) {
				holder.name.setText(user.phone);
			} else {
				holder.name.setText(user.nickname);
			}
			ImageLoader.getInstance().displayImage(user.avatar, holder.photo, imageOptions);
			// Recycled views carry another position's state, so the marker is reset from selected
			// every time.
			holder.selectFlag.setSelected(selected[position]);
			
			return view;
		}

	}
	
	/**
	 * Caches the cell's child views so getView avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView photo;
		public TextView name;
		public ImageView selectFlag;
	}
	

}
