/*
 * Drives MainActivity through Robolectric and checks its screen, buttons, menu and ad slot against
 * preferences, values set on the shadow TelephonyManager, and the SignalService it starts and
 * stops. Each check opens a fresh activity through open(), and the menu checks read the popup's
 * items through openMenu and collectTexts. The ads-off preference RemoveAdActivity.P_IS_CLOSE_AD
 * decides three things here: whether the auto-open choice is stored, whether the menu offers ad
 * removal, and whether an ad is placed.
 */
package com.bridetra.signalup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private TelephonyManager tm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// SignalService.instance is static, so it is cleared so that each test starts with no
		// running service recorded; the start and stop tests assert on it.
		SignalService.instance = null;
	}

	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void showsReadmeCellServiceStateAndAutoOpen() {
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(4101, 12345);
		shadowOf(tm).setCellLocation(location);
		// Operator "46001" is expected to show as MCC 460 and MNC 1: the first three digits, then
		// the remaining "01" as a number.
		shadowOf(tm).setNetworkOperator("46001");

		MainActivity activity = open();

		assertEquals(app.getString(R.string.readme), ((TextView) activity.findViewById(R.id.TextView)).getText().toString());
		assertEquals("CID:12345, LAC:4101,MCC:460, MNC:1", ((TextView) activity.findViewById(R.id.textViewLocal)).getText());
		assertEquals("开启基站锁定", ((Button) activity.findViewById(R.id.Button01)).getText());
		assertTrue(((CheckBox) activity.findViewById(R.id.chkAutoOpen)).isChecked());
	}

	@Test
	public void withoutGsmCellShowsFallback() {
		// No cell location is set on the shadow, so the location line must fall back to its fixed
		// text.
		assertEquals("暂不支持CDMA手机", ((TextView) open().findViewById(R.id.textViewLocal)).getText());
	}

	@Test
	public void startButtonStartsServiceWhoseNotificationShowsSignal() {
		MainActivity activity = open();
		activity.findViewById(R.id.Button01).performClick();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SignalService.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(tm).setNetworkOperatorName("中国移动");
		// Builds the service from the very intent the activity started and feeds it an EDGE
		// network and a -73 dBm reading; idling delivers the signal callback that posts
		// notification 1.
		SignalService service = Robolectric.buildService(SignalService.class, started).create().startCommand(0, 1).get();
		assertSame(service, SignalService.instance);
		shadowOf(tm).setSignalStrength(SignalServiceTest.gsm(-73));
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(R.drawable.icn73, notification.icon);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		FrameLayout parent = new FrameLayout(app);
		// The notification's RemoteViews are inflated into a throwaway parent so their TextViews
		// can be read.
		View shown = notification.contentView.apply(app, parent);
		// The boost figure is matched as any digit 0 to 8, so the test does not pin its value.
		assertTrue(((TextView) shown.findViewById(R.id.text)).getText().toString().matches("强度：-73 dBm\\[较好\\]   增强:[0-8]dBm"));
		assertEquals("网络：中国移动 2.75G(EDGE)", ((TextView) shown.findViewById(R.id.text1)).getText());
	}

	@Test
	public void stopButtonStopsRunningService() {
		ServiceController<SignalService> controller = Robolectric.buildService(SignalService.class).create().startCommand(0, 1);
		shadowOf(tm).setSignalStrength(SignalServiceTest.gsm(-73));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One posted notification confirms the service runs before the activity opens, which is
		// why the button must read as the stop action.
		assertEquals(1, shadowOf(nm).size());

		MainActivity activity = open();
		Button button = (Button) activity.findViewById(R.id.Button01);
		assertEquals("关闭信号服务", button.getText());
		button.performClick();

		// Stop must make the service stop itself and clear the static instance; destroying it then
		// must remove its notification.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertNull(SignalService.instance);
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void autoOpenIsStoredOnlyOnceAdsAreOff() {
		open().findViewById(R.id.chkAutoOpen).performClick();
		// With ads still on, a click on the box writes nothing.
		assertFalse(prefs.contains(MainActivity.P_AUTO_OPEN));

		prefs.edit().putBoolean(RemoveAdActivity.P_IS_CLOSE_AD, true).commit();
		open().findViewById(R.id.chkAutoOpen).performClick();
		// Default true means only a stored false passes; reopening must then show the box
		// unchecked.
		assertFalse(prefs.getBoolean(MainActivity.P_AUTO_OPEN, true));
		assertFalse(((CheckBox) open().findViewById(R.id.chkAutoOpen)).isChecked());
	}

	/** Opens the menu with the 更多 button and returns the items of the panel, the newest window. */
	private static List<TextView> openMenu(MainActivity activity) {
		activity.findViewById(R.id.btnMore).performClick();
		// Idling lets the popup that the click posts be shown before its window is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		List<TextView> items = new ArrayList<>();
		// The last root name is taken as the newest window, which is the popup.
		collectTexts(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]), items);
		return items;
	}

	/**
	 * Walks the tree depth first and keeps every TextView in order; Button extends TextView, so
	 * menu buttons are collected.
	 */
	private static void collectTexts(View view, List<TextView> items) {
		if (view instanceof TextView) {
			items.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), items);
			}
		}
	}

	@Test
	public void moreButtonMenuReachesRemoveAdsFeedbackAndExit() {
		MainActivity activity = open();
		List<TextView> items = openMenu(activity);
		assertEquals(3, items.size());
		assertEquals("反馈", items.get(0).getText());
		assertEquals("去除广告", items.get(1).getText());
		assertEquals("退出", items.get(2).getText());

		// Items are reached by index, so this relies on the order asserted above: index 1 opens
		// RemoveAdActivity, index 0 logs showFeedback and index 2 finishes the activity.
		items.get(1).performClick();
		assertEquals(RemoveAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		openMenu(open()).get(0).performClick();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppConnect");
		assertEquals("showFeedback", logs.get(logs.size() - 1).msg);
		activity = open();
		openMenu(activity).get(2).performClick();
		assertTrue(activity.isFinishing());

		prefs.edit().putBoolean(RemoveAdActivity.P_IS_CLOSE_AD, true).commit();
		items = openMenu(open());
		// With ads off the remove-ads item is gone, so exit moves from index 2 to 1.
		assertEquals(2, items.size());
		assertEquals("反馈", items.get(0).getText());
		assertEquals("退出", items.get(1).getText());
	}

	@Test
	public void adShownOnlyWhileAdsAreOnAndNetworkIsUp() {
		// The one child is the placeholder TextView that AdView.DisplayAd adds to the slot.
		assertEquals(1, ((LinearLayout) open().findViewById(R.id.AdLinearLayout)).getChildCount());

		prefs.edit().putBoolean(RemoveAdActivity.P_IS_CLOSE_AD, true).commit();
		assertEquals(0, ((LinearLayout) open().findViewById(R.id.AdLinearLayout)).getChildCount());

		// Clearing the preferences turns ads back on, so only the missing active network can leave
		// the slot empty.
		prefs.edit().clear().commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, ((LinearLayout) open().findViewById(R.id.AdLinearLayout)).getChildCount());
	}
}
