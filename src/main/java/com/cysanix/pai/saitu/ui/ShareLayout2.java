/*
 * Builds a hidden share panel that lists four platforms as a paged grid of three columns, up to
 * six per page. initView fills the platform list first, because the pager height and the page
 * count both depend on its size. Tapping a logo hides the panel and passes that platform's detail
 * string to the PlatformSelectedListener. A click on the container itself also hides the panel.
 */
package com.cysanix.pai.saitu.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MappedListAdapter;
import com.cysanix.pai.saitu.data.StatusData;
import com.cysanix.pai.saitu.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享的界面
 */
public class ShareLayout2 {
	/**
	 * 平台选中动作的监听器
	 */
	public interface PlatformSelectedListener {
		void onPlatformSelected(String name);
	}

	private final static String TAG = ShareLayout2.class.getSimpleName();
	/**
	 * Grid cells per page; also used to turn a page position and cell index back into a platform
	 * index.
	 */
	private final int itemsPerPage = 6;
	private Activity activity = null;
	private LinearLayout container = null;
	private PlatformSelectedListener listener = null;
	private ViewPager pager = null;
	private ArrayList<StatusData> platforms = new ArrayList<StatusData>();

	public ShareLayout2(Activity activity, PlatformSelectedListener listener) {
		Log.d(TAG, "ShareLayout() start");
		this.activity = activity;
		this.listener = listener;
		initView();
		Log.d(TAG, "ShareLayout() end");
	}

	/**
	 * 定制平台项（每页6项，3*2）
	 */
	private void initView() {
		Log.d(TAG, "_initView() start");
		initPlatforms();
		container = (LinearLayout) activity.findViewById(R.id.shareLayout);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				container.setVisibility(View.GONE);
			}
		});
		container.setVisibility(View.GONE);
		pager = (ViewPager) activity.findViewById(R.id.sharePager);
		pager.setCurrentItem(0);
		pager.setAdapter(new SharePagerAdapter());

		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) pager
				.getLayoutParams();

		// More than three platforms need a second grid row, so the pager gets 190 dp plus 20 px;
		// three or fewer fit in 110 dp.
		if (platforms.size() > 3) {
			final int margin = 20;
			int layoutHeight = DensityUtil.dip2px(activity, 190f) + margin;
			layout.height = layoutHeight;

		} else {
			int layoutHeight = DensityUtil.dip2px(activity, 110f);
			layout.height = layoutHeight;
		}

		pager.setLayoutParams(layout);
		Log.d(TAG, "_initView() end");
	}

	/**
	 * 初始化分享的平台
	 */
	private void initPlatforms() {
		Log.d(TAG, "_initSharePlatform() start.");
		// names are the labels shown in the grid, and titles at the same index are what the
		// listener receives. Each StatusData holds the logo in state, the label in info and the
		// title in detail.
		String[] names = new String[] { "微信好友", "微信朋友圈", "QQ", "QQ空间" };
		String[] titles = new String[] { activity.getString(R.string.ptr_Wechat),
				activity.getString(R.string.ptr_Wechat_Favorite), QQ.NAME,
				QZone.NAME };
		int[] logos = new int[] { R.drawable.btn_icon_weixin,
				R.drawable.btn_icon_frends, R.drawable.btn_icon_qq,
				R.drawable.icon_qzone };

		StatusData item = null;

		// The three arrays are read with the same index, so they must stay the same length.
		for (int i = 0; i < names.length; i++) {
			item = new StatusData();
			item.state = logos[i];
			item.info = names[i];
			item.detail = titles[i];
			platforms.add(item);
		}
		Log.d(TAG, "_initSharePlatform() end.");
	}

	public void setVisibility(int visible) {
		container.setVisibility(visible);
	}

	/**
	 * 分享界面是否正在显示
	 * 
	 * @return
	 */
	public boolean isShown() {
		Log.d(TAG, "isShown() start.");
		boolean shown = container.isShown();
		Log.d(TAG, "isShown() end.");
		return shown;
	}

	/**
	 * 页面显示适配器
	 */
	private class SharePagerAdapter extends PagerAdapter {
		SharePagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// One page for up to six platforms, two for 7 to 12 and three for 13 to 18; above 18
			// it falls back to 1. With the four platforms here there is one page.
			int count = 1;

			if (platforms.size() > itemsPerPage
					&& platforms.size() <= (itemsPerPage * 2)) {
				count = 2;

			} else if (platforms.size() > (itemsPerPage * 2)
					&& platforms.size() <= (itemsPerPage * 3)) {
				count = 3;
			}

			return count;
		}

		@Override
		/**
		 * 初始化每一选项
		 */
		public Object instantiateItem(ViewGroup container, final int position) {
			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item = null;
			int start = 0;
			int end = 0;

			// Picks the slice of platforms for this page: page 0 covers indexes 0 up to 6 and page
			// 1 covers 6 up to 12. Any other page gets an empty range, so a third page would show
			// no cells.
			switch (position) {
			case 0:
				start = 0;

				if (platforms.size() > itemsPerPage) {
					end = itemsPerPage;

				} else {
					end = platforms.size();
				}

				break;

			case 1:
				start = itemsPerPage;

				if (platforms.size() > (itemsPerPage * 2)) {
					end = (itemsPerPage * 2);

				} else {
					end = platforms.size();
				}

				break;

			default:
				start = 0;
				end = 0;
				break;
			}

			for (int i = start; i < end; i++) {
				item = new HashMap<String, Object>();
				item.put("Name", platforms.get(i).info);
				item.put("Logo", platforms.get(i).state);

				// A map with the same name and logo is added only once.
				if (!items.contains(item)) {
					items.add(item);
				}
			}

			SelfAdaptGridView view = new SelfAdaptGridView(activity);
			view.setVerticalSpacing(20);
			view.setVerticalScrollBarEnabled(false);
			view.setFadingEdgeLength(0);
			view.setNumColumns(3);
			MappedListAdapter adapter = new MappedListAdapter(activity, items,
					R.layout.share_item, new String[] { "Logo", "Name" },
					new int[] { R.id.imageLogo, R.id.name });
			HashMap<Integer, MappedListAdapter.ItemMeasuredListener> handlers = new HashMap<Integer, MappedListAdapter.ItemMeasuredListener>();
			MappedListAdapter.ItemMeasuredListener handler = new MappedListAdapter.ItemMeasuredListener() {
				@Override
				public void onItemAction(int index) {
					// Maps a cell back into the platform list; cell 2 on page 1 is platform 8.
					// Indexes outside the list are ignored.
					int itemIndex = position * itemsPerPage + index;

					if ((itemIndex < 0) || (itemIndex >= platforms.size())) {
						return;

					} else {
						// The outer class's container is named explicitly because the container
						// parameter of this method shadows the field.
						ShareLayout2.this.container.setVisibility(View.GONE);
						listener.onPlatformSelected(platforms.get(itemIndex).detail);
					}
				}
			};
			// Only the logo image reacts to taps.
			handlers.put(R.id.imageLogo, handler);

			adapter.setClickHandlers(handlers);

			view.setAdapter(adapter);
			((ViewPager) container).addView(view, 0);
			return view;

		}

		@Override
		public boolean isViewFromObject(View view, Object view2) {
			// Each page is keyed by its own grid view, the object that instantiateItem returns.
			return view.equals(view2);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
}
