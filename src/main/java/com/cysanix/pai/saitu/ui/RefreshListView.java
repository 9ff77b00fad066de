/*
 * A ListView with a pull-to-refresh header and a tap-to-load-more footer. onTouchEvent routes
 * down, move and up events to onActionDown, onActionMove and onActionUp. These track the vertical
 * drag from the top of the list, move the header by changing its top padding, and step it through
 * the normal, pull, release and loading states. Releasing in the release state calls onRefresh and
 * saves the time under a preference key built from cacheKeyId, and the caller ends loading with
 * onRefreshComplete. The footer runs separately: a click in its normal state switches it to
 * loading and calls onLoadMore, and setLoadComplete sets its next state.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.database.BasePreferences;

public class RefreshListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private final String TAG = RefreshListView.class.getSimpleName();

	private View headerView;
	private View footerView;
	private TextView loadMoreText;
	private View loadingLayout;
	private View loadMoreView;
	private ImageView headerArrow;
	private TextView headerTipsText;
	private TextView headerLastUpdatedText;
	private ProgressBar headerProgress;

	private Animation pullDownAnim;
	private Animation releaseAnim;

	/**
	 * Measured once in initHeader. A top padding of -headerHeight hides the header completely.
	 */
	private int headerHeight;
	private int headerWidth;
	/**
	 * Updated by onScroll. It is -1 until the first callback, so no pull can begin before the list
	 * has reported its position.
	 */
	private int firstVisibleItem = -1;
	/**
	 * Stays -1 until setOnRefreshListener. It is appended to the preference key, so lists with
	 * different ids keep separate last-refresh times.
	 */
	private int cacheKeyId = -1;
	private int pullStartY;
	private int currentY;

	private boolean pullStarted = false;
	private boolean readyToRefresh = false;
	private boolean refreshEnabled = true;
	/**
	 * When false, onTouchEvent consumes events without letting the ListView scroll. onActionUp
	 * sets it back to true.
	 */
	private boolean scrollable = true;

	private HeaderState headerState = HeaderState.LV_NORMAL;
	private FooterState footerState = FooterState.LV_NORMAL;

	private OnRefreshListener listener;

	private enum HeaderState {
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
	}

	private enum FooterState {
		LV_NORMAL, LV_LOADING, LV_OVER
	}

	public RefreshListView(Context context) {
		super(context, null);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/** Ends the refresh a screen was asked for: hides the header again. */
	public void onRefreshComplete() {
		resetHeader();
	}

	/**
	 * Does nothing when refresh is disabled. Otherwise it hides the header behind negative padding
	 * equal to its height and returns it to the normal state.
	 */
	public void resetHeader() {
		if (!refreshEnabled) {
			return;
		}
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		setHeaderState(HeaderState.LV_NORMAL);
	}

	/**
	 * refreshEnabled is still at its initial true value while the constructor runs, so the header
	 * is always built. The footer and the scroll listener are set up unconditionally.
	 */
	public void init(Context context) {

		if (refreshEnabled) {
			initHeader(context, "2015.01.05");
		}
		initFooter(context);
		setOnScrollListener(this);
	}

	/**
	 * -1 is the default read in setHeaderState and means no time was ever saved, and a negative
	 * gap means the clock is behind the saved time. Otherwise the first unit under its limit wins.
	 * For example, 5,400,000 ms is 90 minutes, which is not under 60 minutes, so it becomes 1 hour
	 * formatted into updated_at. A month counts as 30 days and a year as 360, and those divisors
	 * use long literals.
	 */
	private String formatUpdateTime(long lastMills) {
		long nowTime = System.currentTimeMillis();
		long oftenTime = nowTime - lastMills;
		String lastTime = "";
		if (lastMills == -1) {
			lastTime = getResources().getString(R.string.not_updated_yet);
		} else if (oftenTime < 0) {
			lastTime = getResources().getString(R.string.time_error);
		} else if (oftenTime / 1000 < 60) {
			lastTime = getResources().getString(R.string.updated_just_now);
		} else if (oftenTime / (60 * 1000) < 60) {
			String minute = (oftenTime / (60 * 1000)) + "分钟";
			lastTime = String.format(getResources().getString(R.string.updated_at), minute);
		} else if (oftenTime / (60 * 60 * 1000) < 24) {
			String hour = (oftenTime / (60 * 60 * 1000)) + "小时";
			lastTime = String.format(
					getResources().getString(R.string.updated_at), hour);
		} else if (oftenTime / (24 * 60 * 60 * 1000) < 30) {
			String day = (oftenTime / (24 * 60 * 60 * 1000)) + "天";
			lastTime = String.format(getResources().getString(R.string.updated_at), day);
		} else if (oftenTime / (30L * 24 * 60 * 60 * 1000) < 12) {
			String month = (oftenTime / (30L * 24 * 60 * 60 * 1000)) + "个月";
			lastTime = String.format(
					getResources().getString(R.string.updated_at), month);
		} else {
			String year = (oftenTime / (12L * 30 * 24 * 60 * 60 * 1000)) + "年";
			lastTime = String.format(
					getResources().getString(R.string.updated_at), year);
		}
		return lastTime;
	}

	/**
	 * The header has not been laid out yet, so it is measured by hand to get its natural height.
	 * Width is unspecified, and height is exact only for a positive fixed layout height and
	 * unspecified otherwise.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * LV_OVER hides both the text and the spinner, so the finished footer shows neither.
	 */
	private void setFooterState(FooterState state) {
		switch (state) {
		case LV_NORMAL:
			loadingLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.VISIBLE);
			loadMoreText.setText("查看更多");
			break;
		case LV_LOADING:
			loadingLayout.setVisibility(View.VISIBLE);
			loadMoreText.setVisibility(View.GONE);
			break;
		case LV_OVER:
			loadingLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.GONE);
			loadMoreText.setText("加载完毕");
			break;
		default:
			break;
		}
		footerState = state;
	}

	/**
	 * LV_NORMAL only resets the arrow. The progress bar and tips are restored the next time the
	 * header enters LV_PULL_REFRESH, which also rereads the saved time on each entry.
	 * readyToRefresh is set only when a drag falls back from release to pull, so the arrow rotates
	 * back on that transition and not on the first entry from normal.
	 */
	private void setHeaderState(HeaderState state) {
		switch (state) {
		case LV_NORMAL:
			headerArrow.clearAnimation();
			headerArrow.setImageResource(R.drawable.xlistview_arrow);
			break;
		case LV_PULL_REFRESH:
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerTipsText.setText("下拉刷新");
			headerArrow.clearAnimation();

			long updatedTime = BasePreferences.getInstance()
					.getLongData("listviewupdatedtime" + cacheKeyId, -1);

			headerLastUpdatedText.setText(formatUpdateTime(updatedTime));

			if (readyToRefresh) {
				readyToRefresh = false;
				headerArrow.clearAnimation();
				headerArrow.startAnimation(releaseAnim);
			}

			break;
		case LV_RELEASE_REFRESH:
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerTipsText.setText("松开刷新数据");
			headerArrow.clearAnimation();
			headerArrow.startAnimation(pullDownAnim);
			break;
		case LV_LOADING:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_LOADING");
			headerProgress.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.GONE);
			headerTipsText.setText("正在加载...");
			break;
		default:
			return;
		}
		headerState = state;
	}

	/**
	 * Clicks on load_more_view arrive in onClick.
	 */
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.list_footer,
				null);
		loadMoreView = footerView.findViewById(R.id.load_more_view);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more_tv);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.loading_layout);
		loadMoreView.setOnClickListener(this);
		addFooterView(footerView);
	}

	/**
	 * updateTime is shown until the first pull replaces it with the formatted saved time. The
	 * padding is set from the measured height after the header is added, so it starts hidden.
	 */
	public void initHeader(Context context, String updateTime) {
		headerView = LayoutInflater.from(context).inflate(R.layout.list_head,
				null);
		headerArrow = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		headerArrow.setMinimumWidth(60);
		headerProgress = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		headerTipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		headerLastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		headerLastUpdatedText.setText("最近更新:" + updateTime);

		measureView(headerView);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();

		addHeaderView(headerView);
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		initAnimations();
	}

	/**
	 * The arrow turns 180 degrees around its center in 250 ms, and fillAfter holds the final
	 * angle. pullDownAnim plays on entering release and releaseAnim turns the arrow back.
	 */
	private void initAnimations() {
		pullDownAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		pullDownAnim.setInterpolator(new LinearInterpolator());
		pullDownAnim.setDuration(250);
		pullDownAnim.setFillAfter(true);

		releaseAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		releaseAnim.setInterpolator(new LinearInterpolator());
		releaseAnim.setDuration(250);
		releaseAnim.setFillAfter(true);
	}

	/**
	 * The time is saved only when a listener exists, and it is written after onRefresh returns, so
	 * it marks the moment of the request, not its completion.
	 */
	private void fireRefresh() {
		if (listener != null) {
			listener.onRefresh();
			BasePreferences.getInstance().setLongData(
					"listviewupdatedtime" + cacheKeyId, System.currentTimeMillis());
		}
	}

	/**
	 * A pull can start only while position 0 (the header) is the first visible item.
	 */
	void onActionDown(MotionEvent ev) {
		if (!pullStarted && firstVisibleItem == 0) {
			pullStartY = (int) ev.getY();
			pullStarted = true;
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener, int cacheKeyId) {
		this.listener = listener;
		this.cacheKeyId = cacheKeyId;
	}

	public void setLoadComplete(boolean isComplete) {
		if (isComplete) {
			setFooterState(FooterState.LV_OVER);
		} else {
			setFooterState(FooterState.LV_NORMAL);
		}
	}

	/**
	 * A pull can also start mid-gesture if the list reaches the top while the finger moves. The
	 * drag distance is halved. With a header 100 px tall, moving the finger 150 px gives diffY 75
	 * and padding -25, so 75 px of header show while it stays in pull. Past 200 px, diffY exceeds
	 * 100 and the state becomes release. setSelection(0) keeps the list pinned at the top while
	 * the header grows.
	 */
	void onActionMove(MotionEvent ev) {
		if (!refreshEnabled) {
			return;
		}
		currentY = (int) ev.getY();
		if (!pullStarted && firstVisibleItem == 0) {
			pullStartY = (int) ev.getY();
			pullStarted = true;
		}
		if (!pullStarted || headerState == HeaderState.LV_LOADING) {
			return;
		}
		int diffY = (currentY - pullStartY) / 2;
		switch (headerState) {
		case LV_NORMAL:
			if (diffY > 0) {
				headerView.setPadding(0, diffY - headerHeight, 0, 0);
				setHeaderState(HeaderState.LV_PULL_REFRESH);
			}
			break;
		case LV_PULL_REFRESH:
			setSelection(0);
			headerView.setPadding(0, diffY - headerHeight, 0, 0);
			if (diffY < 0) {
				// Dragging back above the start point stops the list from scrolling for the rest
				// of this gesture.
				scrollable = false;
				setHeaderState(HeaderState.LV_NORMAL);
				Log.e("jj", "isScroller=" + scrollable);
			} else if (diffY > headerHeight) {
				setHeaderState(HeaderState.LV_RELEASE_REFRESH);
			}
			break;
		case LV_RELEASE_REFRESH:
			setSelection(0);
			headerView.setPadding(0, diffY - headerHeight, 0, 0);
			if (diffY < 0) {
				setHeaderState(HeaderState.LV_NORMAL);
			} else if (diffY <= headerHeight) {
				readyToRefresh = true;
				setHeaderState(HeaderState.LV_PULL_REFRESH);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The per-gesture flags reset on every up event. Lifting in pull snaps the header hidden.
	 * Lifting in release shows the full header (padding 0) and stays in loading, which ignores
	 * further drags until onRefreshComplete.
	 */
	public void onActionUp(MotionEvent ev) {
		if (!refreshEnabled) {
			return;
		}
		pullStarted = false;
		scrollable = true;
		readyToRefresh = false;
		if (headerState == HeaderState.LV_LOADING) {
			return;
		}
		switch (headerState) {
		case LV_NORMAL:
			break;
		case LV_PULL_REFRESH:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			setHeaderState(HeaderState.LV_NORMAL);
			break;
		case LV_RELEASE_REFRESH:
			headerView.setPadding(0, 0, 0, 0);
			setHeaderState(HeaderState.LV_LOADING);
			fireRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Acts only in the normal footer state, so taps while loading or after LV_OVER do nothing.
		// The caller must call setLoadComplete to leave loading.
		if (listener != null && footerState == FooterState.LV_NORMAL) {
			setFooterState(FooterState.LV_LOADING);
			listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			onActionDown(ev);
			break;
		}
		case MotionEvent.ACTION_UP:
			onActionUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			onActionMove(ev);
			break;
		default:
			break;
		}
		// When scrollable is false the event is reported as handled and never reaches ListView's
		// own scrolling.
		return scrollable ? super.onTouchEvent(ev) : true;
	}

	/**
	 * Only gates the touch handlers and resetHeader. The header added at construction stays in the
	 * list.
	 */
	public void setRefreshEnable(boolean enable) {
		this.refreshEnabled = enable;
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
