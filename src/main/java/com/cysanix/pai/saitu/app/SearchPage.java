/*
 * Runs a search screen that shows hot-word suggestions while idle and, once a search starts, a
 * three-tab host of board, pin and user results. onCreate must look up the layouts and call
 * initViews and initTabs before requestHotWords and the first updateView, because later steps use
 * searchEdit, tabHost and the inflater. A search fires two requests at once: board/pin data and
 * user data. Each stores its JSON result in a field, sets searchState to 3 and posts a message to
 * uiHandler. handleMessage records the message code in pendingMessage and calls updateView, which
 * refreshes the tab counts. switchTab and refreshTabViews then hand the stored results to the
 * matching fragment, or to that fragment class's static field while the fragment does not exist
 * yet.
 */
package com.cysanix.pai.saitu.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.SearchPreAdapter;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserSearchRequest2;
import com.cysanix.pai.saitu.api.SearchHotword;
import com.cysanix.pai.saitu.data.ResponseData;
import com.cysanix.pai.saitu.fragment.SearchResultBoardFragment;
import com.cysanix.pai.saitu.fragment.SearchResultPinFragment;
import com.cysanix.pai.saitu.fragment.SearchResultUserFragment;
import com.cysanix.pai.saitu.ui.SearchHotWord;
import com.cysanix.pai.saitu.dialog.LoadingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPage extends FragmentActivity{
	private final String tag = SearchPage.class.getSimpleName();
	
	private FrameLayout contentLayout = null;
	private LinearLayout searchBarLayout = null;
	private FrameLayout tabContentLayout = null;
	
	//UI states
	private ListView listView = null;
	/**
	 * Holds 0 (idle), 1 (input) or 2 (result) from the constants below. Both search callbacks also
	 * set it to 3, which tells updateView to refresh the tab counts.
	 */
	public int searchState = 0;
	
	/**
	 * These tags are checked with findViewWithTag to see whether a view is still attached to
	 * contentLayout before it is removed.
	 */
	private final String recommendTag = "RecommandSearchListViewTag";//推荐热词列表标识
	private final String resultTag = "SearchResultViewTag";//搜索结果列表标识
	private final String emptyTag = "SearchResultEmptyViewTag";//空列表标识
	
	private EditText searchEdit = null; //搜索框
	private String keyword = "";
	/**
	 * Passed as a string to the hot-word request; maxPageSize below is the page size sent with
	 * both searches.
	 */
	private String  pageSize = "50";
	private int sort = 3;
	private final int maxPageSize = 50;
	private final int tabLimit = 2;
	private SearchPreAdapter adapter = null;
	
	private JSONObject hotWordJson = null;
	private JSONObject boardResult = null;
	private JSONObject userResult = null;
	
	 private int unusedCount = 0;
		 
	 private Context context = null;
	
	 private List<ResponseData> dataList = new ArrayList<ResponseData>();
	    

	
	/**
	     * UI及其管理相关变量。

	     */
	    private static final int MSG_UPDATE_UI = 1;
	    /**
	     * Code 1 is shared by the hot-word request and the board request; code 2 comes only from
	     * the user request.
	     */
	    private static final int MSG_UPDATE_USER = 2;
	    
	    private final int stateIdle = 0;
	    private final int stateInput = 1;
	    private final int stateResult = 2;

	    /**
	     * Holds the what of the last handled message. In state 3 it decides which counts
	     * updateView refreshes, and 0 means both.
	     */
	    private int pendingMessage = 0;
	    
	    // 三个Tab（board、pin、user）上显示的数量
	    private int boardCount = 0;//盒子；
	    private int pinCount = 0;//贴子；
	    private int userCount = 0;//用户；
	    
	    private FragmentTabHost tabHost = null;
	    private LayoutInflater inflater = null;
	    private ViewGroup rootView = null;
	    /**
	     * Index 0, 1 or 2 of the selected tab. The same digit, as a string, is the tab id and the
	     * fragment tag.
	     */
	    private int currentTab = 0;
	    /**
	     * Keyed "0", "1" and "2", so counts can be rewritten without looking through the tab
	     * widget.
	     */
	    private Map<String, View> tabViews = new HashMap<String, View>(); //存放所有tab以方便刷新界面

	    
	    public ArrayList<String> hotWords = new ArrayList<String>();
	    private SearchHotWord hotWordView = null;

	    private SearchResultBoardFragment boardFragment = null;
	    private SearchResultPinFragment pinFragment = null;
	    private SearchResultUserFragment userFragment = null;
	    
	    private RelativeLayout emptyView = null;
	    
	    /**
	     * Type 0 is board, 1 is pin and 2 is user. Any other value returns the inflated indicator
	     * with its layout's default text.
	     */
	    private View createTabView(int type){
	    	View view = inflater.inflate(R.layout.mine_tab_sub, null);
	    	TextView name = (TextView)view.findViewById(R.id.name);
	        TextView num = (TextView)view.findViewById(R.id.num);
	    	switch (type){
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
	    
	    /**
	     * "Word" may hold an array or a single object; a single object is wrapped into a
	     * one-element array. A null json or a missing "Word" leaves hotWords empty.
	     */
	    private void parseHotWords(JSONObject json){
			hotWords.clear();
			if (json != null) {
				JSONArray array = new JSONArray();
				if (json.has("Word")) {
					JSONArray array1 = json.optJSONArray("Word");
					if (array1 == null) {
						JSONObject obj1 = json.optJSONObject("Word");
						if (obj1 != null) {
							array.put(obj1);
						}
					} else {
						array = array1;
					}
				}
				for (int i = 0; i < array.length(); i++) {
					String word = "";
					try {
						word = array.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Added even when getString failed, with an empty string, so hotWords keeps
					// one entry for each array element.
					hotWords.add(word);
				}
			}
		}
	    
	    /**
	     * The views switch first, then both requests go out together. Each reads the keyword
	     * field, so callers must set keyword before calling.
	     */
	    private void doSearch() {
			showResults();
			requestBoardData();
			requestUserData();
		}
	    
	    private void showResults(){
	    	if(contentLayout != null){
	    		// The view is removed only if it is still attached. Nulling it makes showHotWords
	    		// build a fresh one next time.
	    		if (hotWordView != null && contentLayout.findViewWithTag(recommendTag) != null) {
	        		contentLayout.removeView(hotWordView);
	        		contentLayout.invalidate();
	        		hotWordView = null;
	        	}
	    		contentLayout.setVisibility(View.GONE);
	    	}
	    	
	    	if (tabHost != null) {
				tabHost.setVisibility(View.VISIBLE);
			}
	    	if(tabContentLayout != null){
	    		tabContentLayout.setVisibility(View.VISIBLE);
	    	}
	    }
	    
	    private void showHotWords(){
	    	if (contentLayout != null) {
				
	    		// Clearing both results before switchTab passes null to the current tab's
	    		// fragment, so old results don't show on return. The count fields are not reset
	    		// here.
	    		boardResult = null;
	    		userResult = null;
				switchTab();
				if(tabHost != null){
					tabHost.setVisibility(View.GONE);
				}
				
				if(tabContentLayout != null){
					tabContentLayout.setVisibility(View.GONE);
				}
				contentLayout.setVisibility(View.VISIBLE);
			}
		 
	    	if (hotWordView == null) {
				hotWordView = new SearchHotWord(context);
				hotWordView.setTag(recommendTag);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				 hotWordView.setLayoutParams(params);
				 // A tapped word becomes the keyword and the search text, and searches right away
				 // without needing stateInput.
				 hotWordView.setOnItemClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v instanceof TextView) {
								String  key = ((TextView) v).getText().toString();
								keyword = key;
								if (searchEdit != null) {
									searchEdit.setText(keyword);
								}
								doSearch();
							}
						}
					});
				 
				if (contentLayout != null) {
					contentLayout.addView(hotWordView);
				}
			}
	    }
	    
	    private void showEmptyView() {
			// Built only once while attached. bringChildToFront places it above the hot-word view,
			// which shares the same FrameLayout.
			if (emptyView == null) {
				emptyView = (RelativeLayout) inflater.inflate(R.layout.search_empty, null, false);
				emptyView.setTag(emptyTag);
				ImageView imageView = (ImageView)emptyView.findViewById(R.id.imageInfoView);
				TextView textView = (TextView)emptyView.findViewById(R.id.textInfoView);
				if (contentLayout != null) {
					contentLayout.addView(emptyView);
					contentLayout.bringChildToFront(emptyView);
				}
			}

		}
	    
	    private void hideEmptyView() {
			// Nulling the view after removal lets the next showEmptyView inflate and attach a new
			// one.
			if (contentLayout != null && contentLayout.findViewWithTag(emptyTag) != null) {
				contentLayout.removeView(emptyView);
				contentLayout.invalidate();
				emptyView = null;
			}
		}
	    private void updateView(){
	    	// In state 2 only onEmptyState runs. In state 3 the message code picks the work: the
	    	// board callback sends 1 and refreshes board and pin counts, the user callback sends 2
	    	// and refreshes the user count, and a direct call with pendingMessage 0 refreshes
	    	// both.
	    	switch (searchState) {
			case stateIdle:
			case stateInput:
				updateHotWords();
				break;
			case stateResult:
				onEmptyState();
				break;
			case 3:
				if(MSG_UPDATE_UI == pendingMessage){
					updateBoardCount();
				}else if(MSG_UPDATE_USER == pendingMessage){
					updateUserCount();
				}else {
					updateBoardCount();
					updateUserCount();
				}
				break;
			}
	    	// Needs searchEdit, so initViews must run before any updateView.
	    	searchEdit.requestFocus();
	    }
	    
	    private void updateHotWords(){
	    	// Does nothing while results are shown, because showResults nulls hotWordView.
	    	if(hotWordView != null){
	    		 hotWordView.setDuration(800);
	    		 hotWordView.clearWords();
	    		 int count = hotWords.size();

 				// With no words the empty view replaces the list and the method returns early.
 				// This is what the first updateView in onCreate shows before the hot-word response
 				// arrives.
 				if (count > 0) {
 					hideEmptyView();
 				} else {
 					
 					showEmptyView();
 					return;
 				}
 				
 				count = hotWords.size();
 				int num = 20;
 				// Caps the list at 20: 35 cached words show the first 20, while 7 show all 7.
 				count = Math.min(num , count);

 				for (int i = 0; i < count; i++) {
 					String topic = hotWords.get(i);
 					hotWordView.addWord(topic);
 				}
 				hotWordView.showWords(1);
	    	}
	    }
	    
	    private void requestHotWords(){
	    	SearchHotword hotWordReq = new SearchHotword();
	    	hotWordReq.start(new RequestCallback() {
				
				@Override
				public void onSuccess(JSONObject data) {
					JSONObject result = null;
					if(data != null){
						try {
							// Returns early when Result or ResultCode is missing or the code is
							// not zero. On a JSONException, result stays null and the null branch
							// below only logs.
							if(!data.has("Result") || !data.getJSONObject("Result").has("ResultCode")){
								Log.e(tag, "getHotKeyword ParserSearchHotWord error,not find errCode");
								return;
							}else{
								result = data.getJSONObject("Result");
								int errCode = data.getJSONObject("Result").getInt("ResultCode");
								if(errCode!=0){
									Log.e(tag, "getHotKeyword ParserSearchHotWord error,errCode:"+errCode);
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						
						if(result == null){
							Log.e(tag, "getHotKeyword ParserSearchHotWord search result is null");
						}else{
							Log.d(tag, "getHotKeyword ParserSearchHotWord is ok："+result.toString());
							JSONObject words = null;
							if(result.has("Hotwords")){
								try {
									words = result.getJSONObject("Hotwords");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							parseHotWords(words);
							// Posts only while still idle, so a response that arrives after the
							// user starts typing or searching doesn't redraw the hot words. The
							// message makes updateView run on the thread that created uiHandler.
							if (searchState == stateIdle) {
								Log.d(tag, "ParserSearch mSearcRecmdObj send HANDLE_MSG_UPDATE_UI");
								uiHandler.sendMessage(Message.obtain(uiHandler,MSG_UPDATE_UI));
							}
						}
					}
				}
				
				@Override
				public void onError(Exception e) {
					e.printStackTrace();
				}
			}, pageSize);
	    }
	    
	    private void requestBoardData() {
	    	// This loading dialog is closed in requestUserData's callbacks, not here.
	    	LoadingHelper.show(this, getString(R.string.tips), getString(R.string.loading));
			UserSearchRequest2 request = new UserSearchRequest2();
			request.search(new RequestCallback() {
		
				@Override
				public void onSuccess(JSONObject data) {
					JSONObject result = null;
					if(data != null){
						Log.d(tag, "getSearchData onData:" + data.toString());
					
						try {
							if(!data.has("Result") || !data.getJSONObject("Result").has("ResultCode")){
								Log.e(tag, "getDataList ParserSearch() error,not find errCode");
							}else{
								JSONObject json = data.getJSONObject("Result");
								int errCode = data.getJSONObject("Result").getInt("ResultCode");
								if(errCode!=0){
									Log.e(tag, "getDataList ParserSearch() error,errCode:"+errCode);
								}else{
									result = json;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(tag, "getDataList ParserSearch() search result is null");
						}
					}
					
					// Assigned even when null (missing key, non-zero code or parse error), so an
					// earlier search's result is replaced and the counts fall to 0.
					boardResult = result;
					searchState = 3;
					uiHandler.sendMessage(Message.obtain(uiHandler,MSG_UPDATE_UI));
				}
				@Override
				public void onError(Exception e) {
					e.printStackTrace();
				}
			}, keyword, String.valueOf(0), String.valueOf(0), String.valueOf(""), String.valueOf(0), String.valueOf(0), String.valueOf(0), String.valueOf(sort), String.valueOf(1), String.valueOf(maxPageSize), String.valueOf(1));
		}
	    
	    private void requestUserData() {
			UserSearchRequest2 request = new UserSearchRequest2();
			request.search(new RequestCallback() {
		
				@Override
				public void onSuccess(JSONObject data) {
					JSONObject result = null;
					if(data != null){
						Log.d(tag, "getSearchUserData onData:" + data.toString());
					
						try {
							if(!data.has("Result") || !data.getJSONObject("Result").has("ResultCode")){
								Log.e(tag, "getDataList ParserSearchUserResult() error,not find errCode");
							}else{
								JSONObject json = data.getJSONObject("Result");
								int errCode = data.getJSONObject("Result").getInt("ResultCode");
								if(errCode!=0){
									Log.e(tag, "getDataList ParserSearchUserResult() error,errCode:"+errCode);
								}else{
									result = json;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(tag, "getDataList ParserSearchUserResult() search result is null");
						}
					}
					
					userResult = result;
					searchState = 3;
					uiHandler.sendMessage(Message.obtain(uiHandler,MSG_UPDATE_USER));
					// Closed on both success and error, ending the dialog shown in
					// requestBoardData.
					LoadingHelper.close();
				}
				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					LoadingHelper.close();
				}
			}, keyword, String.valueOf(0), String.valueOf(3), String.valueOf(""), String.valueOf(0), String.valueOf(0), String.valueOf(0), String.valueOf(sort), String.valueOf(1), String.valueOf(maxPageSize), String.valueOf(1));
		}
	    
	    private void onEmptyState() {
		}
	    
	    /**
	     * 执行数据刷新
	     */
	    
	    private void updateBoardCount(){
	    	// Board and pin counts both come from boardResult. A missing key or null result gives
	    	// 0, while a JSONException keeps the previous count.
	    	if(boardResult != null && boardResult.has("BoardListCount")){
	    		try {
					boardCount = boardResult.getInt("BoardListCount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}else{
	    		boardCount = 0;
	    	}
	    	
	    	if(boardResult != null && boardResult.has("PinListCount")){
	    		try {
					pinCount = boardResult.getInt("PinListCount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}else{
	    		pinCount = 0;
	    	}
	    	
	    	// The user tab shows userResult, so a board update redraws the tabs only when a
	    	// board-based tab is selected.
	    	if(currentTab != 2){
	    		switchTab();
	    	}
	    }
	    private void updateUserCount(){
	    	if(userResult != null && userResult.has("UserCount")){
	    		try {
					userCount = userResult.getInt("UserCount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}else{
	    		userCount = 0;
	    	}
	    	
		    		// Writes the user number directly, because switchTab, which also rewrites all
		    		// counts, runs only when the user tab is current.
		    		View tabView = tabViews.get(String.valueOf(2));
		            if(tabView != null) {
		                TextView num = (TextView)tabView.findViewById(R.id.num);
		                num.setText(String.valueOf(userCount));
		            }
	
		    if(currentTab == 2){
		    	switchTab();
		    }
	    }
	    
	    /**
	     * 切换tab
	     */
	    private void switchTab() {
			
	    	// Counts are written first so both branches show current numbers. If the widget's
	    	// selection differs from currentTab, only the widget selection is moved; otherwise the
	    	// colours and fragment content are refreshed.
	    	updateTabCounts();
			int touchTab = 0;
			if (null != tabHost) {
				touchTab = tabHost.getCurrentTab();
			}
			if (null != tabHost && touchTab != currentTab) {
				tabHost.getTabWidget().setCurrentTab(currentTab);
			}else {
				refreshTabViews();
			}
		}
	    
	    /**
	     * 初始化tab
	     */
	    private void initTabs(){
	    	
	    	// FragmentTabHost adds each fragment under its tab's tag, which is why the ids "0" to
	    	// "2" are used with findFragmentByTag in refreshTabViews.
	    	tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);

	        FragmentManager fm = getSupportFragmentManager();
	        tabHost.setup(this, fm, android.R.id.tabcontent);

	        tabViews.clear();
	        View tabBoardView = createTabView(0);
	        tabViews.put(String.valueOf(0), tabBoardView);
	        tabHost.addTab(tabHost.newTabSpec(String.valueOf(0)).setIndicator(tabBoardView), SearchResultBoardFragment.class, null);
	        
	        View tabPinView = createTabView(1);
	        tabViews.put(String.valueOf(1), tabPinView);
	        tabHost.addTab(tabHost.newTabSpec(String.valueOf(1)).setIndicator(tabPinView), SearchResultPinFragment.class, null);
	        
	        View tabUserView = createTabView(2);
	        tabViews.put(String.valueOf(2), tabUserView);
	        tabHost.addTab(tabHost.newTabSpec(String.valueOf(2)).setIndicator(tabUserView), SearchResultUserFragment.class, null);
	        
	        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		            @Override
		            public void onTabChanged(String tabId) {
	                // Tab ids are only the digits added above, so the parse gives 0, 1 or 2.
	                int id = Integer.valueOf(tabId);
	                Log.d(tag, "tabhost: tab changed id :" + id);
	                currentTab = id;

	                Log.d(tag, "UpdateTabView from setOnTabChangedListener");
	                refreshTabViews();
		            }
		        });
	        currentTab = 0;
	        tabHost.getTabWidget().setCurrentTab(currentTab);
	    }
	    
	    /**
	     * 刷新TAB的颜色和TAB下面的内容
	     */
		private void refreshTabViews() {
			// 刷新颜色
			if (null != tabHost) {
				// Assumes exactly three indicators, each with num, name and line views from
				// mine_tab_sub.
				for (int i = 0; i <= 2; i++) {
					View view = tabHost.getTabWidget().getChildAt(i);

					TextView num = (TextView)view.findViewById(R.id.num);
					TextView name = (TextView)view.findViewById(R.id.name);
					View v = view.findViewById(R.id.line);

					if (i == currentTab) {
						num.setTextColor(getResources().getColor(R.color.text_blue));
						name.setTextColor(getResources().getColor(R.color.text_blue));
						v.setBackgroundResource(R.color.line_blue);
					} else {
						num.setTextColor(getResources().getColor(R.color.black1));
						name.setTextColor(getResources().getColor(R.color.black1));
						v.setBackgroundResource(R.color.white);
					}

				}
				
				//刷新tab里面的内容
				FragmentManager fm = getSupportFragmentManager();
				
				if(currentTab == 0){
					//search result board
					boardFragment = (SearchResultBoardFragment)fm.findFragmentByTag(String.valueOf(0));
					if(boardFragment != null){
						boardFragment.setResult(boardResult);
					}else{
						SearchResultBoardFragment.pendingResult = boardResult;
					}
				}
				
				if(1 == currentTab){
					//search result pin
					pinFragment = (SearchResultPinFragment)fm.findFragmentByTag(String.valueOf(1));
					if(pinFragment != null){
						// The pin tab also receives boardResult, the same response its
						// PinListCount is read from.
						pinFragment.setResult(boardResult);
					}else{
						SearchResultPinFragment.pendingResult = boardResult;
					}
				}
				
				if(2 == currentTab){
					//search result user
					userFragment = (SearchResultUserFragment)fm.findFragmentByTag(String.valueOf(2));
					if(userFragment != null){
						userFragment.setUserData(userResult);
					}else{
						SearchResultUserFragment.userData = userResult;
					}
				}
				

			}
		}
	    
		/**
		 * 刷新tab数字显示
		 */
		private void updateTabCounts() {
			// Missing entries are skipped, so this is harmless before initTabs fills tabViews.
			View view = tabViews.get(String.valueOf(0));
			if (view != null) {
				TextView num = (TextView)view.findViewById(R.id.num);
				num.setText(String.valueOf(boardCount));
			}
			view = tabViews.get(String.valueOf(1));
			if (view != null) {
				TextView num = (TextView)view.findViewById(R.id.num);
				num.setText(String.valueOf(pinCount));
			}
			view = tabViews.get(String.valueOf(2));
			if (view != null) {
				TextView num = (TextView)view.findViewById(R.id.num);
				num.setText(String.valueOf(userCount));
			}
		}
		
		/**
	     * UI Instance and Initate Method.
	     */
	    public void initViews(){
	    	
	    	LinearLayout mainLay = (LinearLayout)findViewById(R.id.main_lay);
	    	searchBarLayout = (LinearLayout)findViewById(R.id.searchBarLay);
			searchBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchEdit != null) {
						searchEdit.requestFocus();
					}
				}
			});
	    	
	    	searchEdit = (EditText) findViewById(R.id.search_edit_btn);
    		searchEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEdit.requestFocus();
				}
			});
			
			// Returning true consumes the touch, so focus, selection and the soft keyboard are all
			// handled here and typing switches searchState to input.
			searchEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {  
					if (v.getId() == R.id.search_edit_btn) {
						searchEdit.requestFocus();
						searchState = stateInput;
						int editStart = searchEdit.getSelectionEnd();
						int editEnd = searchEdit.getSelectionStart();
						// Because editStart holds the selection end, a range of one or more
						// characters collapses to a caret at its end. For example, "cat" selected
						// 0 to 3 becomes caret 3, while a bare caret selects all the text.
						if (editStart - editEnd >= 1) {
							searchEdit.setSelection(editStart, editStart);
						} else {
							searchEdit.selectAll();
						}
						InputMethodManager inputMgr = (InputMethodManager) (context).getSystemService(INPUT_METHOD_SERVICE);
						inputMgr.showSoftInput(v, 0);
					}
					return true;
				}
			});
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean isBack = false;
					// Searches only in input state and then consumes the action; otherwise it
					// returns false so default handling applies.
					if (searchState == stateInput) {
						InputMethodManager inputMgr = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						keyword = v.getEditableText().toString();
						doSearch();
						isBack = true;
					}
					return isBack;
				}
			});
	    	
	    	ImageView searchIcon = (ImageView)findViewById(R.id.searchIconId);
			searchIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// Outside input state a toast is shown, even when the box already holds text.
					if (searchState == stateInput) {
						InputMethodManager inputMgr = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (searchEdit != null) {
							keyword = searchEdit.getEditableText().toString();
							doSearch();
						}
					} else {
						Toast tost = Toast.makeText(SearchPage.this,getString(R.string.input_empty), Toast.LENGTH_SHORT);
						tost.show();
					}
				}
			});
	    	
	    }
	    
	    public boolean handleBack(){
	    	// Only acts while the result tabs are visible. It rebuilds the hot-word view, sets
	    	// idle state and clears pendingMessage, so updateView refills the list from the cached
	    	// hotWords.
	    	if(tabHost != null && tabHost.getVisibility() == View.VISIBLE){
	    		showHotWords();
	    		searchState = stateIdle;
	    		pendingMessage = 0;
	    		updateView();
	    		return true;
	    	}else{
	    		return false;
	    	}
	    }
	    
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.main_search);
	        
	        contentLayout = (FrameLayout)findViewById(R.id.searchContentLay);
	        tabContentLayout = (FrameLayout)findViewById(android.R.id.tabcontent);
	        // context must be set before the touch listener runs, since it fetches the input
	        // method service through it.
	        context = this;
	        inflater = getLayoutInflater();
	        initViews();
	        // initTabs must come before showHotWords, whose switchTab call reads tabHost and its
	        // indicators.
	        initTabs();
	        
	        if(hotWords.size()<=0){
	        	requestHotWords();
	        }
	        
	        // A new instance starts with searchState 0, so this takes the hot-word branch.
	        if (searchState != stateIdle && searchState != stateInput) {
				showResults();
			} else {
				showHotWords();
			}
	        
	        pendingMessage = 0;
	        updateView();
	    }
	    
	    /**
	     * Created without a looper, so it binds to the thread that builds the activity. Both codes
	     * do the same work, and only the stored pendingMessage tells updateView which counts to
	     * refresh.
	     */
	    Handler uiHandler = new Handler(){
	    	 @Override
	    	 public void handleMessage(Message hdMsg) {
	             super.handleMessage(hdMsg);
	             pendingMessage = hdMsg.what;
	             switch (hdMsg.what) {
	             case MSG_UPDATE_UI:
	                 updateView();
	                 break;
	             case MSG_UPDATE_USER:
		                 updateView();
		                 break;
	            }
	    	 }
	    };

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        listView = null;
	        // Fragments are detached only when a view tagged resultTag is attached.
	        // commitAllowingStateLoss is used because the state may already have been saved.
	        if(this.contentLayout != null && this.contentLayout.findViewWithTag(resultTag) != null){
	        	try{
	        		FragmentManager fm = getSupportFragmentManager();
		        	FragmentTransaction ft = fm.beginTransaction();
		            
		            if(boardFragment != null){
		            	ft.detach(boardFragment);
		            }
		            
		            if(pinFragment != null){
		            	ft.detach(pinFragment);
		            }
		            
		            if(userFragment != null){
		            	ft.detach(userFragment);
		            }
		            ft.commitAllowingStateLoss();
	        	}catch(Exception e){
	    			e.printStackTrace();
	        	}
	        	
	            boardFragment = null;
	            pinFragment = null;
	            userFragment = null;
	            tabHost.clearAllTabs(); 
		    	tabHost = null;
	        }
	        
	        adapter = null;
	        hotWordView = null;
	    }	      

	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Back while results are showing returns to hot words and is consumed. Every other
	    	// key, and back otherwise, goes through the default handling.
	    	if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
	    		return true;
	    	}
			return super.onKeyDown(keyCode, event);
		}
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        Log.d(tag, "onResume");
	    }

	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }
	   
}
