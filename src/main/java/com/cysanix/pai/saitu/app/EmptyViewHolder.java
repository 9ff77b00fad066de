/*
 * Inflates the empty-state layout once, in the constructor, and lets a screen set its message and
 * show or hide the message and race-area views; GONE removes a view from layout, not only from
 * sight.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class EmptyViewHolder {
	private Activity activity = null;
	
	private View rootView = null;
	private TextView nullText = null;
	private TextView raceAreaText = null;
	
	public EmptyViewHolder(Activity activity) {
		this.activity = activity;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// With a null parent the root's layout_ attributes are not turned into layout params, so
		// the container that receives getView decides them.
		rootView = inflater.inflate(R.layout.null_image, null);
		
		nullText = (TextView) rootView.findViewById(R.id.tv_null_image);
		raceAreaText = (TextView) rootView.findViewById(R.id.race_area);
	}
	
	public View getView() {
		return rootView;
	}
	
	public void setText(String txt) {
		nullText.setText(txt);
	}

	public void setNullTextVisible(boolean isVisible) {
		if (isVisible == true)
			nullText.setVisibility(View.VISIBLE);
		else
			nullText.setVisibility(View.GONE);
	}

	public void setRaceAreaVisible(boolean isVisible) {
		if (isVisible == true)
			raceAreaText.setVisibility(View.VISIBLE);
		else
			raceAreaText.setVisibility(View.GONE);
	}
}
