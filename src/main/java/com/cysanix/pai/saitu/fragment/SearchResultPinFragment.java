/*
 * Shows the photo results of a search in a list. setResult turns the result's pin entries, found
 * through SearchResultBoardFragment.entries under "PinList" and "Pin", into ResponseData items.
 * Once the view exists, it pushes them into the adapter and shows or removes the empty view. A
 * result given before onCreateView waits in pendingResult, which onCreateView feeds back through
 * setResult.
 */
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

/** Photo (pin) tab of the search result; pendingResult is static so the host can stage it before the view exists. */
public class SearchResultPinFragment extends BaseFragment {

	/**
	 * Static, so one value is shared by every instance and outlives the view; it holds the last
	 * result passed to setResult.
	 */
	public static JSONObject pendingResult = null;
	private RelativeLayout rootLayout = null;
	private SearchPreAdapter adapter = null;
	private ArrayList<ResponseData> pins = new ArrayList<ResponseData>();

	public void setResult(JSONObject data) {
		pendingResult = data;
		pins.clear();
		try {
			JSONArray array = SearchResultBoardFragment.entries(data, "PinList", "Pin");
			for (int i = 0; i < array.length(); i++) {
				JSONObject pin = array.getJSONObject(i);
				ResponseData item = new ResponseData();
				// Each pin becomes a version 2 item that carries the whole JSON object, with
				// PinInfo in message and PinMedia in code; optString gives an empty string for an
				// absent key.
				item.version = 2;
				item.dataObject = pin;
				item.message = pin.optString("PinInfo");
				item.code = pin.optString("PinMedia");
				pins.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (adapter == null)
			return;
		adapter.setItems(pins);
		adapter.notifyDataSetChanged();
		if (pins.isEmpty())
			showEmptyView(rootLayout, getString(R.string.search_no_pin));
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
		setResult(pendingResult);
		return rootLayout;
	}
}
