/*
 * Forwards the image to CropImage, which saves the cropped result at the given path. It then
 * returns that same path as "path" on RESULT_OK, and any other outcome as RESULT_CANCELED.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysanix.pai.saitu.ui.CropImage;

import java.io.File;

/**
 * 裁剪图片：extra "IMAGE_URI" 为原图，裁剪结果写入 extra "PicPath" 的路径，并以 "path" 返回。
 */
public class ImageEditPage extends Activity {

	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picPath = getIntent().getStringExtra("PicPath");
		Uri uri = getIntent().getParcelableExtra("IMAGE_URI");
		if (uri == null || picPath == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (savedInstanceState == null) {
			Intent crop = new Intent(this, CropImage.class);
			crop.putExtra("crop_image_url", uri.toString());
			crop.putExtra("save_crop_image_url", new File(picPath));
			startActivityForResult(crop, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The returned path is the one passed in, not data from CropImage. The request code is
			// not checked.
			setResult(RESULT_OK, new Intent().putExtra("path", picPath));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
