/*
 * Builds rows for a search list whose layout depends on mSearchStates: states 0 and 1 use
 * SearchPreItemLayout, filled from the whole data list and the row position, while state 2 uses an
 * empty View. The caller sets the state, the scroll status and the data list before the list is
 * drawn, and in state 0 a row is rebound only while the scroll status is 0. Each item row stores
 * itself as its own tag, which bindView reads back to reach the item layout.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.ResponseData;
import com.cysanix.pai.saitu.ui.SearchPreItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchPreListAdapter extends BaseAdapter {
    private final String TAG = SearchPreListAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater = null;
    /**
     * Checked only in state 0, where a nonzero value skips binding.
     */
    private int mScrollStatus = 0;
    private int mSearchStates = 0;
    private List<ResponseData> mDataList = new ArrayList<ResponseData>();
    private Context context = null;

    public SearchPreListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than copying it; null gives a count of 0.
     */
    public void setDataList(List<ResponseData> dataList) {
        mDataList = dataList;
    }

    public void setSearchType(int state) {
        mSearchStates = state;
    }

    public void setScrollStatus(int status) {
        mScrollStatus = status;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    /**
     * Rows read mDataList directly in bindView rather than going through this method.
     */
    @Override
    public Object getItem(int arg0) {
        return 0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // State 2 gets a plain empty view; for any other value no view is created and convertView
        // stays null, which is then handed to bindView.
        if (convertView == null) {
            if (mSearchStates == 0) {
                convertView = new SearchPreItemLayout(context, null);
                // The view is its own tag, so bindView can recover the layout through getTag and
                // an instanceof check.
                convertView.setTag(convertView);
            } else if (mSearchStates == 1) {
                convertView = new SearchPreItemLayout(context, null);
                convertView.setTag(convertView);
            } else if (mSearchStates == 2) {
                // No tag is set here, so the instanceof checks in bindView skip this view.
                convertView = new View(context);
            }
        }

        // Binding runs for both new and recycled views, using the view's tag to reach the layout.
        bindView(position, convertView, mDataList.get(position));
        return convertView;
    }

    private void bindView(int position, View view, ResponseData itemData) {
        if (mSearchStates == 0) {
            // While the scroll status is nonzero, the row keeps showing whatever it was last bound
            // to.
            if (mScrollStatus == 0) {
                Object obj = view.getTag();
                SearchPreItemLayout searchItem = null;

                if (obj instanceof SearchPreItemLayout) {
                    searchItem = (SearchPreItemLayout) obj;
                    // The layout receives the full list plus the position rather than only this
                    // row's entry.
                    searchItem.setData(mDataList, position);

                    // An entry with type 1 gets content type 1; every other entry gets type 0.
                    if (mDataList.get(position).type == 1) {
                        searchItem.setContentType(1);
                    } else {
                        searchItem.setContentType(0);
                    }
                }
            }
        } else if (mSearchStates == 1) {
            Object obj = view.getTag();
            SearchPreItemLayout searchItem = null;

            if (obj instanceof SearchPreItemLayout) {
                searchItem = (SearchPreItemLayout) obj;
                searchItem.setData(mDataList, position);
                // State 1 always uses content type 3, whatever the entry's type.
                searchItem.setContentType(3);
            }
        } else if (mSearchStates == 2) {

        }

    }

    /**
     * Inflates the header layout without a parent and sets its title text; returns null when there
     * is no inflater.
     */
    @SuppressWarnings("unused")
    private LinearLayout createHeader(String title) {
        LinearLayout header = null;

        if (layoutInflater != null) {
            header = (LinearLayout) layoutInflater.inflate(
                    R.layout.search_pre_item_header, null);
            TextView textView = (TextView) header.findViewById(R.id.headerView);
            textView.setText(title);
        }

        return header;
    }
}
