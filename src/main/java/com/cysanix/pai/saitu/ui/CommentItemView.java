/*
 * Inflates one comment row, inserts it into a LinearLayout, fills it from CommentData, and on
 * click collapses the rows below it. setData gives the row view the comment's id; the click
 * handler finds its own row by that id, hides every later sibling and reports the row's index to
 * CommentClickListener. setChildrenVisibleFrom shows those rows again, working on the static
 * container last set by a constructor or a click. A click does nothing until setData has run with
 * non-null arguments, since the listener is null before that.
 */
package com.cysanix.pai.saitu.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;

public class CommentItemView {
	private static final String TAG = CommentItemView.class.getSimpleName();

	private BasePage page = null;
	private View itemView = null;
	private CommentClickListener listener = null;
	/**
	 * Static, so every instance shares one container. Each constructor and each click overwrite
	 * it, so setChildrenVisibleFrom acts on the container of the last click (or last constructor).
	 */
	private static LinearLayout commentContainer = null;
	/** The container this item was added to; the click search acts on it. */
	private LinearLayout itemContainer = null;

	private com.cysanix.pai.saitu.data.CommentData comment = null;

	public interface CommentClickListener {
		public void onItemClick(int _position);
	}

	public DisplayImageOptions imageOptions = null;

	public TextView userNameView = null;
	public TextView byPraiseNameView = null;
	public TextView replyView = null;
	public TextView contentView = null;
	public TextView timeView = null;
	public TextView sayView = null;
	public ImageView userImageView = null;

	/**
	 * Shows only the children after fromIndex, not the one at it, e.g. fromIndex 2 with 5 children
	 * shows 3 and 4. Needs at least one constructed instance, or commentContainer is null.
	 */
	public static void setChildrenVisibleFrom(int fromIndex) {
		Log.d(TAG, "setVisible() start index = " + fromIndex);
		int _childCount = commentContainer.getChildCount();
		for (int _i = fromIndex + 1; _i < _childCount; ++_i) {
			View _child = commentContainer.getChildAt(_i);
			_child.setVisibility(View.VISIBLE);
		}
	}

	public CommentItemView(BasePage paramPage, LinearLayout paramContainer, int paramIndex) {
		Log.d(TAG, "ModifyGlSetItem() start");
		this.page = paramPage;
		commentContainer = paramContainer;
		this.itemContainer = paramContainer;
		this._initView(paramIndex);
		Log.d(TAG, "ModifyGlSetItem() end");
	}

	private void _initView(int paramIndex) {
		Log.d(TAG, "_initView() start");

		LayoutInflater localInflater = this.page.getLayoutInflater();
		this.itemView = localInflater.inflate(R.layout.comment_item_layout, null);
		itemView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					// Points the shared container at this row's container, so a later
					// setChildrenVisibleFrom restores the same list.
					commentContainer = itemContainer;
					int index = 0;
					int childCount = itemContainer.getChildCount();

					for (index = 0; index < childCount; ++index) {
						View _child = itemContainer.getChildAt(index);
						// Matches the view id setData assigned, so rows that never got setData
						// cannot match.
						if (_child.getId() == Integer.valueOf(comment.id).intValue()) {
							break;
						}
					}

					// Fall back to the first item when this comment's view is not found
					if (index >= childCount) {
						index = 0;
					}

					// Hides every row after the clicked one; rows before it stay as they are.
					for (int _i = index + 1; _i < childCount; ++_i) {
						View _child = itemContainer.getChildAt(_i);
						_child.setVisibility(View.GONE);
					}

					listener.onItemClick(index);
				}
			}
		});

		((LinearLayout) itemView.findViewById(R.id.layoutLine)).setVisibility(View.INVISIBLE);

		userNameView = (TextView) itemView.findViewById(R.id.userName);
		byPraiseNameView = (TextView) itemView.findViewById(R.id.byPraiseUserName);
		replyView = (TextView) itemView.findViewById(R.id.textReply);
		contentView = (TextView) itemView.findViewById(R.id.textCommentContent);
		timeView = (TextView) itemView.findViewById(R.id.textCommentTime);
		userImageView = (ImageView) itemView.findViewById(R.id.imageUserPic);
		sayView = (TextView) itemView.findViewById(R.id.textSay);

		commentContainer.setVisibility(View.VISIBLE);

		// A negative index appends the row at the end; otherwise it is inserted at that position,
		// shifting later rows down.
		if (paramIndex < 0) {
			commentContainer.addView(itemView);
		} else {
			commentContainer.addView(itemView, paramIndex);
		}

		commentContainer.getChildCount();
		Log.d(TAG, "_initView() end");
	}

	public void setData(com.cysanix.pai.saitu.data.CommentData data, CommentClickListener paramClickListener, DisplayImageOptions _imageOptions) {
		Log.d(TAG, "setData() start.");

		// If either argument is null nothing is stored, so the row keeps its inflated texts and
		// stays unclickable.
		if ((data != null) && (paramClickListener != null)) {
			this.comment = data;
			this.imageOptions = _imageOptions;
			this.listener = paramClickListener;

			// This id is what the click handler searches for to find the row's position.
			itemView.setId(Integer.valueOf(data.id).intValue());

			Log.d(TAG, "data.mCommentUser.mNickName:" + data.user.nickName);
			if (!TextUtils.isEmpty(data.user.nickName)) {
				userNameView.setText(data.user.nickName);
			} else {
				userNameView.setText(data.user.userName);
			}

			contentView.setText(data.text);
			timeView.setText(com.cysanix.pai.saitu.util.TimeFormatUtils.formatRelativeTime(data.createTime));

			if ((data.user.avatarUrl != null) && (data.user.avatarUrl.length() > 0)) {
				ImageLoader.getInstance().displayImage(data.user.avatarUrl, userImageView, this.imageOptions);
			}

			// Type 1 is a reply: it names the replied-to user and hides sayView; any other type
			// hides the reply label and target name instead.
			if (data.type == 1) {
				if (!TextUtils.isEmpty(data.replyToUser.nickName)) {
					byPraiseNameView.setText(data.replyToUser.nickName);
				} else {
					byPraiseNameView.setText(data.replyToUser.userName);
				}
				sayView.setVisibility(View.GONE);
			} else {
				byPraiseNameView.setVisibility(View.GONE);
				replyView.setVisibility(View.GONE);
			}
		}

		Log.d(TAG, "setData() start.");
	}
}
