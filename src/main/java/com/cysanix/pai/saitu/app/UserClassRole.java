/*
 * Shows a user's class on three views: a text label and icon for the "vip1" to "vip5" classes, or
 * a rating bar and no label for the "star1" to "star5" classes. The icon's picture is chosen by
 * level first. The switch then sets which views are visible, so the result depends on both
 * arguments.
 */
package com.cysanix.pai.saitu.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class UserClassRole {
	
	public static void doUserClass(int level , String userClass , TextView txt , ImageView img , RatingBar ratingBar) {
		
		// An empty or null class, or any null view, returns before any view is touched, so all
		// three keep whatever state they already had.
		if(TextUtils.isEmpty(userClass)) {
			return;
		}
		if(txt == null || img == null || ratingBar == null) {
			return;
		}
		
		// Level 0 selects the VIP icon but leaves its visibility alone; any other level selects
		// the launcher icon and always shows it.
		if(level == 0) {
			img.setImageResource(R.drawable.vip_icon);
		} else {
			img.setImageResource(R.drawable.ic_launcher);
			img.setVisibility(View.VISIBLE);
		}
		
		// The maximum is set before any progress, so the star values are out of 100; for example,
		// "star3" sets 60, which is three fifths of the bar.
		ratingBar.setMax(100);		
		switch(userClass){
			// Each VIP case hides the rating bar, shows the icon and label, and sets the label to
			// that class's string.
			case "vip1" :
				 ratingBar.setVisibility(View.GONE);
				 img.setVisibility(View.VISIBLE);
				 txt.setVisibility(View.VISIBLE);
				 txt.setText(R.string.user_class_vip1);
				 break;
			case "vip2" :
				ratingBar.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				txt.setVisibility(View.VISIBLE);
				txt.setText(R.string.user_class_vip2);
				break;
			case "vip3" :
				ratingBar.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				txt.setVisibility(View.VISIBLE);
				txt.setText(R.string.user_class_vip3);
				break;
			case "vip4" :
				ratingBar.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				txt.setVisibility(View.VISIBLE);
				txt.setText(R.string.user_class_vip4);
				break;
			case "vip5" :
				ratingBar.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				txt.setVisibility(View.VISIBLE);
				txt.setText(R.string.user_class_vip5);
				break;
			// "expert" changes nothing more, so the views keep the state set above or from before.
			case "expert" :
				break;
			// Star cases hide the text label, and hide the icon when level picked the VIP icon.
			case "star1" :
				txt.setVisibility(View.GONE);
				if(level == 0) img.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setProgress(20);
				break;
			case "star2" :
				txt.setVisibility(View.GONE);
				if(level == 0) img.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setProgress(40);
				break;
			case "star3" :
				txt.setVisibility(View.GONE);
				if(level == 0) img.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setProgress(60);
				break;
			case "star4" :
				txt.setVisibility(View.GONE);
				if(level == 0) img.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setProgress(80);
				break;
			case "star5" :
				txt.setVisibility(View.GONE);
				if(level == 0) img.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setProgress(100);
				break;
			// An unrecognised class behaves like "expert": only the icon picture chosen by level
			// is applied.
			default:
				break;
		}		
	}
}
