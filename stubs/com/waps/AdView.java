/*
 * Stand-in for the waps banner ad view, which can't be had: it puts a plain placeholder text
 * into the ad slot instead of an ad.
 */
package com.waps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {

	private final Context context;
	private final LinearLayout container;

	public AdView(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
		Log.d("AdView", "AdView");
	}

	public void DisplayAd(int seconds) {
		Log.d("AdView", "DisplayAd " + seconds);
		TextView placeholder = new TextView(context);
		placeholder.setText("广告");
		container.addView(placeholder);
	}
}
