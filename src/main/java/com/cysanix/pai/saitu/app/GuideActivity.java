/*
 * Shows the first-run guide: six full-screen images in a ViewPager, and leaves for login or the
 * main page. onCreate decodes every image once, sampled to the screen size, and keeps the views in
 * guideImages; the pager adapter adds and removes those same views. A page-change listener notices
 * when scrolling settles on the last page a second time and then leaves. The register button and
 * the skip layout also leave the guide.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class GuideActivity extends Activity implements
		View.OnClickListener {

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	public final int startPage = 0;
	protected ViewPager viewPager = null;
	protected List<ImageView> guideImages = new ArrayList<ImageView>();
	protected int[] guideImageIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("GuideWindow", "onCreate() start");
		setContentView(R.layout.guide_page);

		guideImageIds = new int[] { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5,
				R.drawable.guide_6 };

		// The screen size is passed as the target size for sampling, so each bitmap is decoded
		// close to the display size.
		int screenwidth = DeviceInfo.getInstance().getScreenWidth();
		int screenHeight = DeviceInfo.getInstance().getScreenHeight();

		for (int i = 0; i < guideImageIds.length; i++) {
			ImageView imageview = new ImageView(this);
			imageview.setImageBitmap(BitmapUtils.decodeSampledBitmap(this,
					guideImageIds[i], screenwidth, screenHeight));
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			guideImages.add(imageview);
		}

		((Button) findViewById(R.id.registeBtn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// It is started from the application context, which is why
						// FLAG_ACTIVITY_NEW_TASK is set; islogin is false on this path.
						Intent intent = new Intent(SaituApplication.getInstance(),
								RegisterAndLoginPage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("islogin", false);
						SaituApplication.getInstance().startActivity(intent);
						GuideActivity.this.finish();
					}
				});

		((LinearLayout) findViewById(R.id.throughLay)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				enterMainPage();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.vp);
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				// Each id has exactly one view in guideImages, so this count matches that list.
				return guideImageIds.length;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Parcelable saveState() {
				// Returns no state, so the pager saves nothing for this adapter.
				return null;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(GuideActivity.this.guideImages
						.get(position));
				// The view itself is returned as the page key, which the identity check in
				// isViewFromObject relies on.
				return guideImages.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					// selectedPosition is the page most recently selected; settledPosition is
					// where scrolling last went idle.
					protected int selectedPosition = 0;
					protected int settledPosition = 0;

					@Override
					public void onPageSelected(int arg0) {
						selectedPosition = arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int i) {
						if (i == ViewPager.SCROLL_STATE_IDLE) {
							// Both must reach the last index, 5 for six images. Swiping to page 5
							// sets selected to 5, but at idle settled is still 4, so settled
							// becomes 5 and nothing happens; one more swipe attempt on page 5 that
							// ends idle then leaves the guide.
							if (settledPosition >= (guideImageIds.length - 1)
									&& selectedPosition >= (guideImageIds.length - 1)) {
								if (!SaituApplication.getInstance().isLoggedIn()) {
									Intent intent = new Intent(
											SaituApplication.getInstance(),
											RegisterAndLoginPage.class);
									// On this path islogin is true, and the activity is started
									// from this activity's context without a new-task flag.
									intent.putExtra("islogin", true);
									startActivity(intent);
									GuideActivity.this.finish();
								} else {
									enterMainPage();
								}
							} else {
								settledPosition = selectedPosition;
							}
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
	}

	private void enterMainPage() {
		Intent intent = new Intent(SaituApplication.getInstance(), SaituActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SaituApplication.getInstance().startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back closes the guide without opening another page, and returning true consumes the key.
		case KeyEvent.KEYCODE_BACK: {
			finish();
			result = true;
		}
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
