/*
 * On the boot broadcast, starts SignalService unless the auto-open preference is false. It then
 * refreshes MainActivity.isCloseAd and, while ads are on, schedules a repeating alarm that
 * delivers a broadcast to OnTimeup.
 */
package com.bridetra.signalup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * 接收开机启动广播.
 * 
 */
public class OnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.P_AUTO_OPEN, true)) {
			context.startService(new Intent(context, SignalService.class));
		}

		MainActivity.isCloseAd = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("P_IS_CLOSE_AD", false);
		if (!MainActivity.isCloseAd) {
			Intent intentup = new Intent(context, OnTimeup.class);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentup, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The interval is 4*60*60*1000 = 14,400,000 ms, or four hours. Trigger time 0 on the
			// elapsed clock has already passed, so the first alarm fires at once and wakes the
			// device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 4 * 60 * 60 * 1000, pendingIntent);
		}

	}

}
