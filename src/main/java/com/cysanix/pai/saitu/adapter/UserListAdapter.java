/*
 * Binds one friend_item row per user: nickname, a relation label chosen by friendsType (friends,
 * follow, otherwise fans), the avatar, one gender marker and a class badge. The badge is either a
 * rating bar for star classes or a VIP icon with its name. Rows are recycled, so every visibility
 * is set on each bind. The class text is set only while it is shown.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.utils.DefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends (type 5), follows (6) or fans of FriendsPage in friend_item rows. FriendsPage stores a
 * user in BoardListData as: phone = nickname, secret = avatar thumbnail URL, isOwner = gender
 * (0 secret, 1 man, 2 woman), sourceName = class ("star1".."star5", "vip1".."vip5", "expert").
 */
public class UserListAdapter extends BaseAdapter {
	/**
	 * Indexed by VIP level minus one, so levels 1 to 5 map to entries 0 to 4.
	 */
	private static final int[] VIP_NAMES = { R.string.user_class_vip1, R.string.user_class_vip2,
			R.string.user_class_vip3, R.string.user_class_vip4, R.string.user_class_vip5 };

	private final LayoutInflater inflater;
	private final int friendsType;
	/**
	 * The live list returned by getUsers; callers fill it and then call notifyDataSetChanged.
	 */
	private final List<BoardListData> users = new ArrayList<BoardListData>();

	public UserListAdapter(Context context, int friendsType) {
		this.inflater = LayoutInflater.from(context);
		this.friendsType = friendsType;
	}

	public List<BoardListData> getUsers() {
		return users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.friend_item, parent, false);
		BoardListData user = users.get(position);
		((TextView) view.findViewById(R.id.user_name)).setText(user.phone);
		((TextView) view.findViewById(R.id.user_status)).setText(friendsType == DefUtil.FRIENDS_TYPE_NORMAL ? R.string.friends
				: friendsType == DefUtil.FRIENDS_TYPE_ATTEND ? R.string.follow : R.string.friend_fans);
		ImageView icon = (ImageView) view.findViewById(R.id.user_icon_img);
		// The default portrait is set first, so a recycled row does not show the previous user's
		// avatar while the new one loads.
		icon.setImageResource(R.drawable.de_group_default_portrait);
		ImageLoader.getInstance().displayImage(user.secret, icon);

		TextView genderNull = (TextView) view.findViewById(R.id.user_gender_null);
		genderNull.setText(R.string.secrecy);
		// The "secret" marker shows for any value other than 1 or 2, for example 0 or 7. Exactly
		// one of the three gender views ends up visible.
		genderNull.setVisibility(user.isOwner == 1 || user.isOwner == 2 ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.user_gender_man).setVisibility(user.isOwner == 1 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.user_gender_woman).setVisibility(user.isOwner == 2 ? View.VISIBLE : View.GONE);

		String userClass = user.sourceName == null ? "" : user.sourceName;
		// The level is the last character as a digit, but only for class strings of four or five
		// characters. For example, "star3" gives 3, "vip5" gives 5 and "star9" is capped at 5.
		// "expert" (six characters) and "starX" give 0.
		int level = (userClass.length() == 4 || userClass.length() == 5)
				&& Character.isDigit(userClass.charAt(userClass.length() - 1))
				? Math.min(5, userClass.charAt(userClass.length() - 1) - '0') : 0;
		// Requiring level > 0 keeps the VIP_NAMES index in range. "vip0" is treated as non-VIP and
		// shows the rating bar at 0.
		boolean vip = userClass.startsWith("vip") && level > 0;
		RatingBar rating = (RatingBar) view.findViewById(R.id.user_rating_bar);
		rating.setMax(100);
		// Progress runs out of 100, so each star level is 20. For example, "star3" fills 60, three
		// fifths of the bar. Classes that are not star classes, including "expert", show an empty
		// visible bar.
		rating.setProgress(userClass.startsWith("star") ? level * 20 : 0);
		rating.setVisibility(vip ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.iv_vip).setVisibility(vip ? View.VISIBLE : View.GONE);
		TextView classText = (TextView) view.findViewById(R.id.user_class);
		classText.setVisibility(vip ? View.VISIBLE : View.GONE);
		if (vip) {
			classText.setText(VIP_NAMES[level - 1]);
		}
		return view;
	}
}
