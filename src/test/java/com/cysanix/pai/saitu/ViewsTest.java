/*
 * Exercises MultiColumnPullToRefreshListView and PhotoPreview inside a plain Activity by laying
 * them out at exact sizes and dispatching synthetic MotionEvents. Event times come from the time
 * field, and each gesture leaves that field advanced, so later gestures always carry later times.
 * Listener callbacks append strings to calls. The tests compare calls.toString() with the expected
 * sequence, which also shows that no other callback fired.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysanix.pai.saitu.photopreview.PhotoPreview;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The waterfall list and the zoom view, driven through their own touch handling. */
public class ViewsTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity, clock
	 * and call list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Down time of the current gesture. Each event's time is this value plus the event's offset.
	 */
	private long time = SystemClock.uptimeMillis();
	private final List<String> calls = new ArrayList<String>();

	private static void layOut(View view, int w, int h) {
		// EXACTLY specs force the view to w by h, whatever its content asks for.
		view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
	}

	/** Sends one event at the given time offset from the gesture's start. */
	private void touch(View view, int action, long at, float x, float y) {
		// Every event of one gesture shares the same down time, with meta state 0.
		MotionEvent ev = MotionEvent.obtain(time, time + at, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		// The event goes back to the pool after dispatch and is not used again here.
		ev.recycle();
	}

	/** A drag from y0 to y1 in 20 moves 16 ms apart; the next gesture starts a second later. */
	private void drag(View view, float y0, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, 0, 50, y0);
		for (int i = 1; i <= 20; i++) {
			// Move i lies i twentieths of the way. From 10 to 390, move 5 is at 10 + 380*5/20 =
			// 105, and move 20 reaches 390 at 320 ms; the up follows at 336 ms.
			touch(view, MotionEvent.ACTION_MOVE, 16 * i, 50, y0 + (y1 - y0) * i / 20);
		}
		touch(view, MotionEvent.ACTION_UP, 16 * 21, 50, y1);
		time += 1000;
	}

	private MultiColumnPullToRefreshListView waterfall(int items, int columns) {
		MultiColumnPullToRefreshListView list = new MultiColumnPullToRefreshListView(activity, null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items; i++) {
			texts.add("item" + i);
		}
		list.setColumn(columns);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = new TextView(getContext());
				cell.setText(getItem(position));
				// Each cell is 100 px high and fills its column's width, which the layout test
				// relies on.
				cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				return cell;
			}
		});
		list.setXListViewListener(new MultiColumnPullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		activity.setContentView(list);
		return list;
	}

	@Test
	public void waterfallLaysItemsIntoColumns() {
		// Seven items in 3 columns across 300 px give 100 px per column. Cell c therefore starts
		// at 100*c, and the rows hold 3, 3 and 1 items.
		MultiColumnPullToRefreshListView list = waterfall(7, 3);
		layOut(list, 300, 2000);
		List<String> shown = new ArrayList<String>();
		// Rows are the children between the header and footer views, and row numbers in the output
		// count from the first child after the headers.
		for (int r = list.getHeaderViewsCount(); r < list.getChildCount() - list.getFooterViewsCount(); r++) {
			ViewGroup row = (ViewGroup) list.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView cell = (TextView) row.getChildAt(c);
				assertEquals(100 * c, cell.getLeft());
				assertEquals(100, cell.getWidth());
				shown.add(cell.getText() + "@" + (r - list.getHeaderViewsCount()) + "," + c);
			}
		}
		// Items fill the rows left to right, so item6 sits alone in row 2, column 0.
		assertEquals("[item0@0,0, item1@0,1, item2@0,2, item3@1,0, item4@1,1, item5@1,2, item6@2,0]", shown.toString());
	}

	@Test
	public void waterfallRefreshesWhenPulledAndLoadsMoreAtTheEnd() {
		// 20 items in 2 columns make 10 rows of 100 px, which is 1000 px of content in a 400 px
		// view.
		MultiColumnPullToRefreshListView list = waterfall(20, 2);
		layOut(list, 200, 400);
		// A 50 px pull from the top must not trigger a refresh. The 380 px pull after it must
		// trigger one.
		drag(list, 10, 60);
		assertEquals("a short pull only shows the header", "[]", calls.toString());
		drag(list, 10, 390);
		assertEquals("[refresh]", calls.toString());
		// Ends the refresh state and lays the list out again before dragging toward the end.
		list.stopRefresh();
		layOut(list, 200, 400);
		// An upward drag of 190 px must not yet reach the last row.
		drag(list, 390, 200);
		assertEquals("not at the end yet", "[refresh]", calls.toString());
		// Makes up to six upward drags of 380 px, 2280 px in all, stopping as soon as the second
		// callback arrives. layOut after each drag runs the layout pass that no looper step
		// supplies in this test.
		for (int i = 0; i < 6 && calls.size() < 2; i++) {
			drag(list, 390, 10);
			layOut(list, 200, 400);
		}
		assertEquals("[refresh, more]", calls.toString());
	}

	@Test
	public void photoZoomsOnDoubleTapAndReportsTaps() {
		PhotoPreview view = new PhotoPreview(activity, null);
		activity.setContentView(view);
		// The bitmap is 100 by 20, five times wider than it is tall.
		view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
		// Runs the pending layout so that getWidth and getHeight are non-zero.
		ShadowLooper.idleMainLooper();
		int w = view.getWidth();
		int h = view.getHeight();
		view.setOnPhotoTapListener((v, x, y) -> calls.add("photo " + x + "," + y));
		view.setOnViewTapListener((v, x, y) -> calls.add("view " + x + "," + y));
		// Scale of the image matrix right after loading, used as the base for the zoom check.
		float fit = scale(view);

		// A tap inside the picture. Photo coordinates come back as fractions of the image: 0.25
		// across and 0.5 down.
		tap(view, w / 4f, h / 2f);
		assertEquals("the tap waits for a possible second one", "[]", calls.toString());
		// Advancing 400 ms of looper time lets the deferred single tap be delivered.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// Per the assertion below, a tap at y = 1 reaches only the view listener, with raw view
		// coordinates.
		tap(view, w / 2f, 1);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals("[photo 0.25,0.5, view " + w / 2f + ",1.0]", calls.toString());

		calls.clear();
		// Two taps with down times 100 ms apart form a double tap, expected to zoom to 1.75 times
		// the fit scale. waitFor keeps polling, since the scale may not change at once.
		tap(view, w / 2f, h / 2f);
		tap(view, w / 2f, h / 2f);
		waitFor(() -> Math.abs(scale(view) / fit - 1.75f) < 0.01f);
		// Once the zoom has settled, another 400 ms must still produce no single-tap callback.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals("a double tap is no single tap", "[]", calls.toString());
	}

	/** Down and up 30 ms apart; the next tap starts 100 ms after this one. */
	private void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, 0, x, y);
		touch(view, MotionEvent.ACTION_UP, 30, x, y);
		// Successive taps therefore have down times 100 ms apart.
		time += 100;
	}

	private static float scale(PhotoPreview view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		// Horizontal scale factor of the image matrix, read as the zoom level.
		return v[Matrix.MSCALE_X];
	}
}
