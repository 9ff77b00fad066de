/*
 * Shows a list of ResponseData items, each drawn by a SearchPreItemLayout that receives the whole
 * list plus its own position. getView creates the layout, which tags itself, and bindView recovers
 * it through that tag to pass data and a content type. The content type comes from viewType, from
 * mode (set through setMode) and from the item's type field.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanix.pai.saitu.data.ResponseData;
import com.cysanix.pai.saitu.ui.SearchPreItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchPreAdapter extends BaseAdapter {
	private final String TAG = SearchPreAdapter.class.getSimpleName();

	private LayoutInflater inflater = null;	

	private int mode = 0;
	
	private int viewType = 0;
	
	private List<ResponseData> items = new ArrayList<ResponseData>();
	
	private Context context = null;

	public SearchPreAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The view's tag is the layout itself, so the instanceof check recovers the
	 * SearchPreItemLayout.
	 */
	private void bindView(int pos, View view, ResponseData item) {
	

		if (viewType == 0){
			if(mode == 0)
			{
				
				Object viewObj = view.getTag();
				if (viewObj instanceof SearchPreItemLayout) {
					SearchPreItemLayout v = (SearchPreItemLayout) viewObj;
					v.setData(items, pos);
					
					// Item type 1 selects content type 1; any other type selects 0.
					if(items.get(pos).type == 1)
						v.setContentType(1);
					else 
						v.setContentType(0);
				}
			}
		
		}
		else if (viewType == 1){
	
		
				Object viewObj = view.getTag();
				if (viewObj instanceof SearchPreItemLayout) {
					SearchPreItemLayout v = (SearchPreItemLayout) viewObj;
					v.setData(items, pos);
					// In this view type every row gets content type 3, whatever the mode.
					v.setContentType(3);
				}

		}
		
		else if (viewType == 2) {

		}

	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	

	/**
	 * The list reference is stored as given; null is accepted, and getCount then reports zero
	 * rows.
	 */
	public void setItems(List<ResponseData> items) {
		this.items = items;
	}
	

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		if (layout == null) {
			if (viewType == 0) {
	
					layout = new SearchPreItemLayout(context, null);
					// The layout tags itself so bindView can find it through getTag.
					layout.setTag(layout);
	
			} else if (viewType == 1) {
				
					layout = new SearchPreItemLayout(context, null);
					layout.setTag(layout);

			} else if (viewType == 2) {
				

			}
		}

		bindView(position, layout, items.get(position));

		return layout;
	}
}
