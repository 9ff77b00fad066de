/*
 * Inflates the null_image layout into a standalone view and exposes visibility toggles for its two
 * text views, plus a setter for the first one's text. The view is built in the constructor, so
 * getView and the setters work straight after construction.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class NullImageLayout {
	private Activity mWindow = null;
	private View mNullImageView = null;
	private TextView mTvNullImg = null;
	private TextView mTvRaceArea = null;

	public NullImageLayout(Activity classActivity) {
		mWindow = classActivity;
		_initView();
	}

	public View getView() {
		return mNullImageView;
	}

	/**
	 * Switches between VISIBLE and GONE, so a hidden text takes no layout space.
	 */
	public void setTvNullImg(boolean bShow) {
		if (bShow == true) {
			mTvNullImg.setVisibility(View.VISIBLE);
		} else {
			mTvNullImg.setVisibility(View.GONE);
		}

	}

	public void setTvNullImgText(String string) {
		mTvNullImg.setText(string);
	}

	public void setTvRaceArea(boolean bShow) {
		if (bShow == true) {
			mTvRaceArea.setVisibility(View.VISIBLE);
		} else {
			mTvRaceArea.setVisibility(View.GONE);
		}
	}

	private void _initView() {
		// Inflated with no parent, so the caller must add the returned view to its own container.
		mNullImageView = mWindow.getLayoutInflater().inflate(R.layout.null_image, null);
		mTvNullImg = (TextView) mNullImageView.findViewById(R.id.tv_null_image);
		mTvRaceArea = (TextView) mNullImageView.findViewById(R.id.race_area);
	}
}
