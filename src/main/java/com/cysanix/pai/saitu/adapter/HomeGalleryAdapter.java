/*
 * Supplies a list or grid widget with one HomeGalleryItemLayout per BoardDetail in the boards
 * list, reusing recycled layouts where it can. Callers fill the list obtained from getBoards. The
 * widget then calls getCount and getView. Each view gets its position as its tag, the shared click
 * listener, the access mark, the scroll status and, when it applies, the home flag before its
 * board data is set.
 */
package com.cysanix.pai.saitu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.ui.HomeGalleryItemLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeGalleryAdapter extends BaseAdapter{
	private final String tag = HomeGalleryAdapter.class.getSimpleName();
	private int scrollStatus = 0;
	private int mode = 0;

	private Context context = null;
	private View.OnClickListener clickListener = null;

	private LayoutInflater inflater = null;

	/**
	 * Only callers that go through getBoards fill this list; getCount and getView read it as it is
	 * at the time they are called.
	 */
	private ArrayList<BoardDetail> boards = new ArrayList<BoardDetail>();
	private boolean loaded = false;
	private boolean accessMark = false;

	private HashMap<String,Integer> positions = new HashMap<String,Integer>();

	private JSONObject jsonData = null;

	private String homeFlag = "";

	public HomeGalleryAdapter(Context context,int mode, String homeFlag) {
		this.context = context;
		this.mode = mode;
		this.homeFlag = homeFlag;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Returns the adapter's own list rather than a copy, so items added here are what the widget
	 * will show.
	 */
	public ArrayList<BoardDetail> getBoards() {
		return boards;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	// 사진 접근모드
	public void setAccessMark(boolean accessMark) {
		this.accessMark = accessMark;
	}

	public int getCount() {
		return boards == null ? 0 : boards.size();
	}

	public Object getItem(int position) {
		return 0;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		HomeGalleryItemLayout layout =(HomeGalleryItemLayout) convertView;

		if (layout == null) {
			layout = new HomeGalleryItemLayout(context, null);
			layout.setClickable(true);

		} else { 
			// The cast relies on every layout this adapter returns having had setTag(position)
			// applied below; this local shadows the tag field.
			int tag = (Integer) layout.getTag();
			// a recycled view that showed another position is cleared first
			if (tag != position) {
				layout.resetImage();
			}
		}

		// Recording the position here is what lets the next reuse of this layout tell whether it
		// showed a different row.
		layout.setTag(position);
		
		layout.setAccessMark(accessMark);
		layout.setOnClickListener(clickListener);
		layout.setScrollStatus(scrollStatus);
		
		// Only the exact value "homeFragment" is passed to the layout; any other flag, including
		// the empty default, is never handed on.
		if("homeFragment".equals(homeFlag)){
			layout.setHomeFlag(homeFlag);
		}

		// 보드정보를 GalleryItemLayout에 보냄
		layout.setBoardData(boards.get(position));
		return layout;

	}

}
