package com.cysanix.pai.saitu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.SearchPreAdapter;
import com.cysanix.pai.saitu.data.ResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Album (board) tab of the search result; pendingResult is static so the host can stage it before the view exists. */
public class SearchResultBoardFragment extends BaseFragment {

	/**
	 * Static so the host can stage a result before the view exists; a later instance of this tab
	 * starts from the last result set.
	 */
	public static JSONObject pendingResult = null;
	private RelativeLayout rootLayout = null;
	private SearchPreAdapter adapter = null;
	private ArrayList<ResponseData> boards = new ArrayList<ResponseData>();

	/** The entries under data[list][item]: the XML reply holds a single entry as an object, several as an array. */
	static JSONArray entries(JSONObject data, String list, String item) throws JSONException {
		// A null reply or a missing list gives an empty array, so callers need no null checks.
		JSONObject holder = data == null ? null : data.optJSONObject(list);
		if (holder == null || !holder.has(item))
			return new JSONArray();
		Object value = holder.get(item);
		// A present entry that is not an object still lands in the array and makes getJSONObject
		// throw in the caller.
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
	}

	public void setResult(JSONObject data) {
		pendingResult = data;
		// Cleared first, so a malformed reply never mixes in boards from the previous result.
		boards.clear();
		try {
			JSONArray array = entries(data, "BoardList", "Board");
			for (int i = 0; i < array.length(); i++) {
				JSONObject board = array.getJSONObject(i);
				ResponseData item = new ResponseData();
				item.extraObject = board;
				item.message = board.optString("BoardName");
				item.code = board.optString("BoardPic");
				JSONArray pins = entries(board, "PinList", "Pin");
				// At most the first three pin images of each board are kept for the preview row.
				for (int j = 0; j < pins.length() && j < 3; j++)
					item.list.add(pins.getJSONObject(j).optString("PinMedia"));
				boards.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Before onCreateView the result is only staged; onCreateView applies it.
		if (adapter == null)
			return;
		adapter.setItems(boards);
		adapter.notifyDataSetChanged();
		if (boards.isEmpty())
			showEmptyView(rootLayout, getString(R.string.search_no_board));
		else
			removeEmptyView(rootLayout);
	}

	@Override
	protected void onNetworkChanged(boolean networkFlag) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.search_result_list, container, false);
		adapter = new SearchPreAdapter(getActivity());
		((ListView) rootLayout.findViewById(R.id.resultList)).setAdapter(adapter);
		// Applies whatever was staged; null shows the empty view with the "no board" text.
		setResult(pendingResult);
		return rootLayout;
	}
}
