/*
 * Shows a chooser screen whose four action buttons each open a creation screen and then close this
 * one, while the cancel button only closes it. Two buttons open CreateAlbumPage with a
 * "board_type" extra of 0 or 1, and two open CreatePhotoPage, with "in_from_camera" set only for
 * the photo button. The other hooks that BasePage requires only log their entry and exit.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cysanix.pai.saitu.R;

public class CoreAddPage extends BasePage {
	protected static final String TAG = CoreAddPage.class.getSimpleName();

	private Button cancelButton = null;
	private Button newBoardsButton = null;
	private Button newPersonBoardsButton = null;
	private Button takePhotoButton = null;
	private Button updateButton = null;

	@Override
	protected void initPage(Bundle savedInstanceState) {
		getIntent();
		initView();
	}

	private void initView() {
		Log.d(TAG, "_initView() start.");
		setContentView(R.layout.coreadd_page);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow(true);
			}
		});
		newBoardsButton = (Button) findViewById(R.id.btnNewBoards);
		newBoardsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoreAddPage.this,
						CreateAlbumPage.class);
				// The 0 here and the 1 on the next button become CreateAlbumPage's initial
				// boardType, which that page treats as public and private.
				intent.putExtra("board_type", 0);
				// The new screen is started before this one is closed, so each click replaces this
				// chooser with its target.
				startWindow(intent, false);
				closeWindow(true);
			}
		});
		newPersonBoardsButton = (Button) findViewById(R.id.btnNewPersonBoards);
		newPersonBoardsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoreAddPage.this,
						CreateAlbumPage.class);
				intent.putExtra("board_type", 1);
				startWindow(intent, false);
				closeWindow(true);
			}
		});
		takePhotoButton = (Button) findViewById(R.id.btnTakePhoto);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoreAddPage.this,
						CreatePhotoPage.class);
				// Only this button sets the camera flag; the update button below opens the same
				// page without it.
				intent.putExtra("in_from_camera", true);
				startWindow(intent, false);
				closeWindow(true);
			}
		});
		updateButton = (Button) findViewById(R.id.btnUpdate);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoreAddPage.this,
						CreatePhotoPage.class);
				startWindow(intent, false);
				closeWindow(true);
			}
		});

		Log.d(TAG, "_initView() end.");
	}

	@Override
	protected void releaseResources() {
		Log.d(TAG, "_finish() start.");
		Log.d(TAG, "_finish() end.");
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "_onWindowResult() start.");
		Log.d(TAG, "_onWindowResult() end.");
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start.");
		switch (keyCode) {
		}
		Log.d(TAG, "_onKeyDown() end");
		// The switch has no cases, so every key code reaches this false return.
		return false;
	}

	@Override
	protected void onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start.");
		Log.d(TAG, "_onMessage() end.");
	}

	@Override
	protected void refreshOnResume() {
		Log.d(TAG, "_resume() start.");
		Log.d(TAG, "_resume() end.");
	}

}
