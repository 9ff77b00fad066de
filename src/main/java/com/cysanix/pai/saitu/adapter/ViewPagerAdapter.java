/*
 * Shows one full-bleed image page per BoardDetail. instantiateItem creates a fresh ImageView, adds
 * it to the container and returns the view itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem only removes the view. Callers change the live list from
 * getItems and call notifyDataSetChanged, which rebuilds every page.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanix.pai.saitu.data.BoardDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Poster slideshow: one image page per BoardDetail, showing its adImageUrl. */
public class ViewPagerAdapter extends PagerAdapter {
	private final Context context;
	private final ArrayList<BoardDetail> items = new ArrayList<BoardDetail>();
	/**
	 * Shared by all pages as their click listener. Read from each page's view to tell which page
	 * was tapped.
	 */
	private View.OnClickListener itemClickListener;

	public ViewPagerAdapter(Context context) {
		this.context = context;
	}

	public ArrayList<BoardDetail> getItems() {
		return items;
	}

	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The listener is captured when the page is created. Pages built before
		// setItemClickListener keep the earlier listener until a notifyDataSetChanged rebuilds
		// them.
		view.setOnClickListener(itemClickListener);
		ImageLoader.getInstance().displayImage(items.get(position).adImageUrl, view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after every notifyDataSetChanged, since the list is replaced as a whole.
		return POSITION_NONE;
	}
}
