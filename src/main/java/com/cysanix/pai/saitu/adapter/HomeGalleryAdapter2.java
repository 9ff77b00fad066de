/*
 * Supplies grid cells for a list of BoardDetail entries. getView reuses a recycled
 * HomeGalleryItemLayout or creates a new one, then tags it with its position. It then pushes the
 * adapter's current scroll status, access mark and click listener into the cell and binds the
 * BoardDetail at that position. Callers fill the list through getItems() and set the scroll status
 * and listener, and each cell takes the values current when it is bound.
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

/**
 * Grid adapter whose rows are HomeGalleryItemLayout views, each bound to one BoardDetail.
 */
@SuppressLint("NewApi")
public class HomeGalleryAdapter2 extends BaseAdapter{

	private final String logTag = HomeGalleryAdapter.class.getSimpleName();
	
	/**
	 * Copied into every cell on each getView, so a change reaches only cells bound after it, for
	 * example after the list is redrawn.
	 */
	private int scrollStatus = 0;
	private int columnCount = 0; 
	private Context context = null;
	private View.OnClickListener itemClickListener = null;
	
	private LayoutInflater inflater = null;
	
	private ArrayList<BoardDetail> items = new ArrayList<BoardDetail>();

	private boolean pendingFlag = false;
	private boolean accessMark  = false;
	private HashMap<String, Integer> indexes = new HashMap<String, Integer>();
	private JSONObject extras = null;
	private String source = "";
	
	public HomeGalleryAdapter2(Context context, int columnCount ,String source) {
		this.context = context;
		this.columnCount = columnCount;
		this.source = source;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	 /**
	  * Returns the live backing list, not a copy; getCount follows its size, so additions show
	  * once the adapter is told the data changed.
	  */
	 public ArrayList<BoardDetail> getItems() { 
	        return items; 
	    }

	 
	public void setScrollStatus(int scrollStatus) {
		this.scrollStatus = scrollStatus; 
	}

	
	
	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public int getCount() {
		return  ( null == this.items ) ? 0 : this.items.size();
	}


	@Override
	public Object getItem(int position) {
		
		return 0;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = new HomeGalleryItemLayout(this.context, null);
			convertView.setClickable(true);

		} else {

			// The tag holds the position this recycled cell last showed. The image is cleared only
			// when that position differs, so rebinding the same position keeps its picture instead
			// of blanking it.
			Integer itemPosition = (Integer) (((HomeGalleryItemLayout) convertView)
					.getTag());
			if (itemPosition.intValue() != position) {
				((HomeGalleryItemLayout) convertView).resetImage();
				
			}
		}

		// This tag is what the recycling check above compares against on the next reuse. The
		// shared click listener can also read it from the clicked view.
		convertView.setTag(position);
		((HomeGalleryItemLayout) convertView).setAccessMark(this.accessMark);
		convertView.setOnClickListener(this.itemClickListener);

		((HomeGalleryItemLayout) convertView)
				.setScrollStatus(this.scrollStatus);
		// Only the "homeFragment" source marks cells; cells recycled from another source are not
		// reset here.
		if("homeFragment".equals(source)){
			((HomeGalleryItemLayout) convertView).setHomeFlag(source);
		}
		
	    ((HomeGalleryItemLayout) convertView).setBoardData(items.get(position));

		return convertView;
		
	}

}
