/*
 * Full-screen viewer for a chat image, passed as Uri extras and loaded through ImageLoader.
 * Tapping the image closes the page.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cysanix.pai.saitu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 聊天图片全屏查看：显示原图 "photo"（没有时显示缩略图 "thumbnail"）；点击关闭。
 */
public class ChatPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_photo);
		ImageView view = (ImageView) findViewById(R.id.chat_photo);
		Uri photo = getIntent().getParcelableExtra("photo");
		if (photo == null) {
			// Falls back to the thumbnail when no full photo was passed. If neither exists, the
			// view stays empty but can still be tapped to close.
			photo = getIntent().getParcelableExtra("thumbnail");
		}
		if (photo != null) {
			ImageLoader.getInstance().displayImage(photo.toString(), view);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
