/*
 * Builds each group row in code rather than from a layout: a cover image, the group name
 * stretching across the row, then a "members/limit" count. getView creates the three children only
 * for a new row. When it reuses a row it finds them by index 0, 1 and 2, so the order of the
 * addView calls must match those reads. Callers fill the live list from getGroups and then call
 * notifyDataSetChanged.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.MemberData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Album chat groups. GroupListFragment stores a group in MemberData as: country = name,
 * birthday = thumbnail URL, gender = member count, signature = people limit.
 */
public class GroupAdapter extends BaseAdapter {
	private final Context context;
	private final List<MemberData> groups = new ArrayList<MemberData>();

	public GroupAdapter(Context context) {
		this.context = context;
	}

	public List<MemberData> getGroups() {
		return groups;
	}

	public MemberData getGroup(int position) {
		// Returns null for an out-of-range position such as -1 or getCount(), so callers must
		// check for null.
		return position >= 0 && position < groups.size() ? groups.get(position) : null;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// The padding is 10 dp in pixels; for example, density 1.5 gives 15 px. The cover is
			// five paddings square, which is 50 dp (75 px here).
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			ImageView cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(cover, new LinearLayout.LayoutParams(pad * 5, pad * 5));
			TextView name = new TextView(context);
			name.setPadding(pad, 0, pad, 0);
			// A width of 0 with weight 1 gives the name all leftover space, which pushes the count
			// text to the row's right edge.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(new TextView(context));
		}
		MemberData group = groups.get(position);
		ImageView cover = (ImageView) row.getChildAt(0);
		// The default portrait is set before the load, so a recycled row does not keep the
		// previous group's cover while the new one loads.
		cover.setImageResource(R.drawable.de_group_default_portrait);
		ImageLoader.getInstance().displayImage(group.getBirthday(), cover);
		((TextView) row.getChildAt(1)).setText(group.getCountry());
		((TextView) row.getChildAt(2)).setText(group.getGender() + "/" + group.getSignature());
		return row;
	}
}
