/*
 * On each alarm broadcast scheduled by OnBoot, asks the AppConnect SDK to fetch a push ad.
 */
package com.bridetra.signalup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.waps.AppConnect;

/**
 * 接收定时广播.
 * 
 */
public class OnTimeup extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 推送广告
		AppConnect.getInstance(context).getPushAd();
	}

}
