/*
 * Checks the app's response to the boot-completed broadcast. With default preferences it must
 * start SignalService and schedule a repeating wakeup alarm whose PendingIntent, once fired, asks
 * AppConnect for a push ad. With auto-open off and ads switched off, the same broadcast must start
 * nothing and set no alarm.
 */
package com.bridetra.signalup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	private Application app;
	private AlarmManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void bootStartsServiceAndFourHourAlarmThatAsksForPushAd() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver; without it the service
		// and alarm checks would run before anything happened.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(SignalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// 4 × 60 × 60 × 1000 = 14,400,000 ms, so four hours of elapsed real time between firings.
		assertEquals(4 * 60 * 60 * 1000, alarm.interval);

		// Fires the alarm's PendingIntent by hand, then idles so its receiver runs; AppConnect
		// logs each call, so the last "AppConnect" line shows the final call made.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppConnect");
		assertEquals("getPushAd", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void bootDoesNothingWithAutoOpenOffAndAdsOff() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(MainActivity.P_AUTO_OPEN, false)
				.putBoolean(RemoveAdActivity.P_IS_CLOSE_AD, true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
