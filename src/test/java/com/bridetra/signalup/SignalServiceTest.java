/*
 * Checks how SignalService turns telephony readings into its fields: strength and signalLevel from
 * signal callbacks, network from getCellChange. Each test starts a fresh service in setUp and
 * feeds it readings through the shadow TelephonyManager, idling the main looper so the listener
 * runs.
 */
package com.bridetra.signalup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignalServiceTest {

	private TelephonyManager tm;
	private ServiceController<SignalService> controller;
	private SignalService service;

	@Before
	public void setUp() {
		tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		controller = Robolectric.buildService(SignalService.class).create().startCommand(0, 1);
		service = controller.get();
	}

	/** A GSM signal at rssi dBm, which getGsmSignalStrength gives as (rssi + 113) / 2. */
	static SignalStrength gsm(int rssi) {
		// For -73 dBm that gives (-73 + 113) / 2 = 20; the built SignalStrength carries this one
		// GSM reading as its only cell signal.
		return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
	}

	@Test
	public void levelBandsAtTheirEdges() {
		// dBm, label; -111 is past the bands and keeps the label before it.
		Object[][] cases = { { -109, "[很差]  " }, { -97, "[很差]  " }, { -95, "[较差]  " }, { -87, "[较差]  " },
				{ -85, "[一般]  " }, { -77, "[一般]  " }, { -75, "[较好]  " }, { -67, "[较好]  " }, { -65, "[很好]  " },
				{ -111, "[很好]  " } };
		// Edges step by 2 dBm, one GSM unit: -97 and -95 are units 8 and 9, -87 and -85 are 13 and
		// 14, -77 and -75 are 18 and 19, -67 and -65 are 23 and 24. Cases run in order, so -111,
		// unit 1, follows -65 and must keep its label.
		for (Object[] c : cases) {
			shadowOf(tm).setSignalStrength(gsm((Integer) c[0]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("at " + c[0], c[1], service.signalLevel);
			assertEquals((int) (Integer) c[0], service.strength);
		}
	}

	@Test
	public void unknownSignalKeepsTheLastReading() {
		shadowOf(tm).setSignalStrength(gsm(-73));
		// Both readings are set before a single idle; the UNAVAILABLE one must leave strength and
		// label at their -73 values.
		shadowOf(tm).setSignalStrength(gsm(CellInfo.UNAVAILABLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-73, service.strength);
		assertEquals("[较好]  ", service.signalLevel);
	}

	@Test
	public void noNotificationAfterAStartedTwiceServiceStops() {
		// A second start then destroy; a later signal change must post no notification.
		controller.startCommand(0, 2).destroy();
		shadowOf(tm).setSignalStrength(gsm(-73));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void networkLabels() {
		shadowOf(tm).setNetworkOperatorName("中国移动");
		// Type 0 is expected to drop the operator name, types 8 and 102 to share a label, and 13
		// to show as its bare number.
		Object[][] cases = { { 0, "脱网  0" }, { 1, "中国移动 2G" }, { 2, "中国移动 2.75G(EDGE)" }, { 3, "中国移动 3G" },
				{ 4, "中国移动 2G(CDMA)" }, { 5, "中国移动 3G(CDMA_EVDO)" }, { 8, "中国移动 3G(HSDPA)" },
				{ 102, "中国移动 3G(HSDPA)" }, { 13, "中国移动 13" } };
		for (Object[] c : cases) {
			shadowOf(tm).setNetworkType((Integer) c[0]);
			// The network field is rebuilt by calling getCellChange after each type change.
			service.getCellChange();
			assertEquals(c[1], service.network);
		}
	}
}
