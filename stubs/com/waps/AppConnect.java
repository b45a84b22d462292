/*
 * Stand-in for the waps ad and offer-wall SDK, which can't be had. No ads are fetched or shown:
 * each call leaves one Log line. As a billing stand-in the points balance is unpaid (0), and only
 * a test's own call to setPoints changes it.
 */
package com.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {

	private static final String TAG = "AppConnect";
	private static AppConnect instance;

	private int points;

	public static synchronized AppConnect getInstance(Context context) {
		Log.d(TAG, "getInstance");
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** For tests only. */
	public void setPoints(int points) {
		this.points = points;
	}

	public void setPushIcon(int icon) {
		Log.d(TAG, "setPushIcon " + icon);
	}

	public void setPushAudio(boolean audio) {
		Log.d(TAG, "setPushAudio " + audio);
	}

	public void getPushAd() {
		Log.d(TAG, "getPushAd");
	}

	public void showFeedback() {
		Log.d(TAG, "showFeedback");
	}

	public void showOffers(Context context) {
		Log.d(TAG, "showOffers");
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		Log.d(TAG, "getPoints " + points);
		notifier.getUpdatePoints("积分", points);
	}

	@Override
	public void finalize() {
		Log.d(TAG, "finalize");
	}
}
