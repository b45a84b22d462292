/*
 * Checks RemoveAdActivity's points query: a btnRemoveAd click asks AppConnect for points, and the
 * answer dialog either tells how many are still needed or, at the total, reports ads removed and
 * stores P_IS_CLOSE_AD as true. A failed query shows an error dialog, and btnReturn finishes the
 * activity.
 */
package com.bridetra.signalup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.waps.AppConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdActivityTest {

	/**
	 * JUnit makes a new test object per test, so each test gets its own freshly set-up activity.
	 */
	private final RemoveAdActivity activity = Robolectric.buildActivity(RemoveAdActivity.class).setup().get();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	@After
	public void unpaid() {
		// AppConnect keeps one shared instance, so its points would otherwise carry into the next
		// test.
		AppConnect.getInstance(activity).setPoints(0);
	}

	private void queryPoints() {
		activity.findViewById(R.id.btnRemoveAd).performClick();
		// Idling lets the dialog built from the points answer be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adsGoOffOnlyAtTotalPoints() {
		queryPoints();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您已有积分:0，还需100"));

		AppConnect.getInstance(activity).setPoints(99);
		queryPoints();
		// 0 points needs 100 and 99 needs 1, so the total is 100; below it nothing is stored.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您已有积分:99，还需1"));
		assertFalse(prefs.contains(RemoveAdActivity.P_IS_CLOSE_AD));

		AppConnect.getInstance(activity).setPoints(100);
		queryPoints();
		assertEquals("广告去除完毕", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(prefs.getBoolean(RemoveAdActivity.P_IS_CLOSE_AD, false));
	}

	@Test
	public void failedQueryShowsErrorAndReturnCloses() {
		// Calls the failure callback directly, as AppConnect.getPoints only ever answers through
		// getUpdatePoints.
		activity.getUpdatePointsFailed("no network");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对不起，查询积分失败，请确认您已经连接网络.或稍后重试！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		activity.findViewById(R.id.btnReturn).performClick();
		assertTrue(activity.isFinishing());
	}
}
