/*
 * Decodes the picture named in the start intent, subsampled by a power of two toward 1024 pixels
 * on its long side. It shows the picture in a CropImageView with one square CropHighlightView, and
 * on OK writes the chosen part to the given file. The bitmap is published through CropBitmapHolder
 * while the activity lives and cleared in onDestroy. A missing extra or a file that does not
 * decode cancels at once. Cancel and a failed write return RESULT_CANCELED; a written file returns
 * RESULT_OK with its Uri.
 */
package com.cysanix.pai.saitu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "crop_image_url" (a file:// URL) to a square the user moves and
 * sizes, and saves it as JPEG to the File in extra "save_crop_image_url".
 */
public class CropImage extends Activity {
	boolean waitingToPick;
	/**
	 * Set by save, so a second OK tap does nothing.
	 */
	boolean busy;
	/**
	 * The highlight that save crops by; it is set at the end of onCreate.
	 */
	CropHighlightView selectedHighlight;

	private Bitmap bitmap;
	private File saveFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveFile = (File) getIntent().getSerializableExtra("save_crop_image_url");
		String url = getIntent().getStringExtra("crop_image_url");
		bitmap = url == null ? null : decode(Uri.parse(url).getPath());
		if (bitmap == null || saveFile == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Published here for other classes in this package; onDestroy sets it back to null.
		CropBitmapHolder.setBitmap(bitmap);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		CropImageView imageView = new CropImageView(this, null);
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);

		imageView.setImageBitmapResetBase(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The first square is four fifths of the shorter side, centred in bitmap coordinates: a
		// 1000×600 bitmap gives side 480 and the rect (260, 60, 740, 540).
		int side = Math.min(width, height) * 4 / 5;
		CropHighlightView highlight = new CropHighlightView(imageView);
		highlight.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height),
				new RectF((width - side) / 2f, (height - side) / 2f, (width + side) / 2f, (height + side) / 2f),
				false, true);
		highlight.setFocusEnabled(true);
		imageView.addHighlight(highlight);
		selectedHighlight = highlight;
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. The sample size then doubles until the longer side
		// divided by it is at most 1024; for example, 3000 px gives 4, which is 750 px.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		if (busy || selectedHighlight == null) {
			return;
		}
		busy = true;
		Rect r = selectedHighlight.getCropRect();
		// The crop rect is clipped to the bitmap before createBitmap copies that region.
		r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		try {
			FileOutputStream out = new FileOutputStream(saveFile);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// The result Intent carries the saved file as a file Uri in its data.
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(saveFile)));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		// The activity finishes whether or not the write worked.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CropBitmapHolder.setBitmap(null);
	}
}
