/*
 * Provides the exact-search screen: it inflates the exact_search layout, wires the search button
 * to itself, and on a click with non-blank input opens SearchPage with the typed text and
 * SearchType.EXACT_SEARCH.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.SearchType;

public class ExactSearchFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = ExactSearchFragment.class.getSimpleName();
	private Button searchButton;
	private EditText searchEditText; 
	private BoardListData searchData = null;
	/** 消息处理 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			default:
				break;
			}
		}
	};
	
	/**
	 * Called from onCreateView on the freshly inflated view, so both widgets exist before any
	 * click can arrive.
	 */
	private void initView(View view) { 
		searchEditText = (EditText) view.findViewById(R.id.Et_ExactSearchFragment_SearchContent);
		searchButton = (Button)view.findViewById(R.id.Btn_ExactSearchFragment_Search);
		searchButton.setOnClickListener(this);
		Log.d(TAG, "_initView() end.");
	}
	
	
	

	
	/******************* 生命周期函数 ********************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// A click from a view with the devicesLayout id falls through into the same search branch
		// as the button.
		case R.id.devicesLayout:
		case R.id.Btn_ExactSearchFragment_Search:
			// Whitespace-only input counts as empty, so a toast shows the hint and no page opens;
			// 0 is the Toast.LENGTH_SHORT duration.
			if ("".equals(searchEditText.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.exactsearch_hint,0)
						.show();
				return;
			}
			Intent intent=new Intent(getActivity(), SearchPage.class);
			// The check above trims, but the extra carries the text as typed, including any
			// surrounding spaces.
			intent.putExtra("intentsearchusermobile", searchEditText.getText().toString());
			intent.putExtra("searchType", SearchType.EXACT_SEARCH);
	        startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {  
	    super.setUserVisibleHint(isVisibleToUser); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.exact_search, container, false);
		initView(view);
		return view;
	}
}
