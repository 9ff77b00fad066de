/*
 * Shows one person's avatar full screen in a zoomable pager page. initPage reads the full-size and
 * thumbnail URLs from the launching intent, sets the layout, then initViews attaches a one-page
 * adapter and makes the left bar close the page. The adapter's instantiateItem reads the outer URL
 * and option fields, inflates the item, starts both image loads and lets the loading listener swap
 * the thumbnail and progress views for the zoomable preview. The URLs must therefore be read
 * before setAdapter, which is why initPage assigns them before calling initViews.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.photopreview.PhotoPreview;
import com.cysanix.pai.saitu.photopreview.listener.OnPhotoTapListener;
import com.cysanix.pai.saitu.photopreview.listener.OnViewTapListener;
import com.cysanix.pai.saitu.ui.ZoomPhotoViewPager;

public class PersonHeadPortraitPage extends BasePage {
	/**
	 * Inner class, so each page it builds reads the activity's avatarUrl, thumbnailUrl,
	 * imageOptions and windowTop at the moment it is instantiated.
	 */
	class HeadPortraitPagerAdapter extends PagerAdapter{
		/**
		 * Both tap kinds on the preview are forwarded here only when it is non-null.
		 */
		private OnPhotoTapListener photoTapListener = null;
		private View primaryView = null;
		private LayoutInflater inflater = getLayoutInflater();

		/**
		 * The object passed in is the view that instantiateItem added and returned, so removing it
		 * undoes that add.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Exactly one page, so position is always 0.
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Not attached on inflate because the view is added to the pager explicitly near the
			// end of this method.
			View view = inflater.inflate(R.layout.preview_item, container,false);
			view.setId(position);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
			final PhotoPreview preview = (PhotoPreview) view.findViewById(R.id.imagePreview);
			final TextView progressText = (TextView) view.findViewById(R.id.progressText);
			final ImageView thumbnailView = (ImageView) view.findViewById(R.id.imageThumnail);
		
			final LinearLayout layoutPhotoExif = (LinearLayout) view.findViewById(R.id.Ll_photoExif);
			// The EXIF panel is hidden.
			layoutPhotoExif.setVisibility(View.GONE);
			ImageLoadingListener listener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// While loading, the progress bar, percentage and thumbnail are shown and the
					// zoomable preview stays hidden.
					progressBar.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.VISIBLE);
					thumbnailView.setVisibility(View.VISIBLE);
					preview.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);
					thumbnailView.setVisibility(View.GONE);
					preview.setVisibility(View.VISIBLE);
				}
				

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On OUT_OF_MEMORY the shared memory cache is cleared so later loads have
					// room; the thumbnail stays visible and the preview stays hidden, since only
					// the progress views are hidden here.
					switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							ImageLoader.getInstance().clearMemoryCache();
							break;
						default:
							break;
					}
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);
				}
			};

			ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Text is updated only while the bar is visible, so late callbacks after
					// completion leave it hidden; e.g. current 51200 of total 204800 gives 5120000
					// / 204800 = 25, shown as "25%", with integer division truncating.
					if(progressBar.isShown()){
						progressText.setVisibility(View.VISIBLE);
						progressText.setText(String.format("%d%%", current * 100 / total));
					}
				}
			};
			
			preview.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					
					// Taps on the photo and on the surrounding view go to the same listener, so
					// both behave alike.
					if (null != photoTapListener) {
						photoTapListener.onPhotoTap(view, x, y);
					}
				}
			});

			preview.setOnViewTapListener(new OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					
					if (null != photoTapListener) {
						photoTapListener.onPhotoTap(view, x, y);
					}
				}
			});
			// The thumbnail shows first; the preview loads the full-size avatarUrl and carries the
			// listener that swaps the placeholder views.
			ImageLoader.getInstance().displayImage(thumbnailUrl, thumbnailView, imageOptions);
			ImageLoader.getInstance().displayImage(avatarUrl, preview, imageOptions, listener, progressListener);
			
			// On each layout pass, if windowTop is still 0, the top of the window's visible
			// display frame is measured and stored; once a nonzero top is found, later passes skip
			// the measurement.
			preview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(windowTop == 0){
						Rect rect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						windowTop=rect.top;
					}

				}
			});
			
			LinearLayout exifRl = (LinearLayout) view.findViewById(R.id.layoutInfo);
			// INVISIBLE rather than GONE, so the panel still takes up its layout space.
			exifRl.setVisibility(View.INVISIBLE);
			((ViewPager)container).addView(view,0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			primaryView = (View) object;
		}

		@Override
		public void startUpdate(View container) {
		}
	} 
	private ZoomPhotoViewPager pager;
	private HeadPortraitPagerAdapter adapter = null;
	/**
	 * Zero means not yet measured; the layout listener fills it in.
	 */
	private int windowTop;
	private DisplayImageOptions imageOptions = null;
	private String avatarUrl ;
	private String thumbnailUrl;
	@Override
	protected void releaseResources() {
		
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		// A missing extra leaves the URL null.
		Intent intent = this.getIntent();
		if (intent != null){
			avatarUrl = intent.getStringExtra("personHeadPortraitmAvatarUrl");
			thumbnailUrl = intent.getStringExtra("personHeadPortraitmAvatarUrlThumbnail");
		}
		// The content view must be set before initViews, because findViewById there needs the
		// inflated layout.
		setContentView(R.layout.activity_person_head_portrait);
		initViews();
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Returns false so no key is consumed here.
		return false;
	}

	@Override
	protected void onMessage(Message msg) {
		
	}

	@Override
	protected void refreshOnResume() {
		
	}
	private void initViews(){
		pager = (ZoomPhotoViewPager) findViewById(R.id.pager);

		adapter = new HeadPortraitPagerAdapter();
		pager.setAdapter(adapter);
		LinearLayout left = (LinearLayout) this.findViewById(R.id.left_lay);
		// Tapping the left bar area finishes the activity.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()  
    .showImageForEmptyUri(R.drawable.default_user_pic) // 设置图片Uri为空的时候显示的图片  
    .showImageOnFail(R.drawable.default_user_pic)// 设置图片加载/解码过程中错误时候显示的图片  
    .showImageOnLoading(R.drawable.default_user_pic) // 设置图片在下载期间显示的图片  
    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中  
    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中  
    .considerExifParams(true) // 设置是否考虑JPEG图像EXIF参数（旋转，翻转）  
    .imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示  
    .bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型  
    .displayer(new RoundedBitmapDisplayer(10))
    .build(); // 构建完成  


}
