/*
 * Keeps an ongoing notification showing the current GSM signal strength in dBm, a quality label
 * and the network type. onStart fills the 130-entry icon table, registers MyPhoneStateListener
 * with the TelephonyManager, fetches the NotificationManager and reads the initial network label.
 * Each onSignalStrengthsChanged converts the ASU reading to dBm, refreshes the network label,
 * picks a quality band and calls displayNotification, which selects the status icon by the dBm
 * magnitude. onDestroy stops listening and cancels all notifications. The icon table and manager
 * must be set before the first strength callback, because displayNotification reads both.
 */
package com.bridetra.signalup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Random;

public class SignalService extends Service {

	int sdkVersion;
	/**
	 * Last dBm value, computed as ASU * 2 - 113 and so negative for every ASU from 0 to 31; it
	 * stays 0 until the first reading.
	 */
	int strength;
	int strengthc;
	String serviceStateString;
	Intent sendIntent;
	Boolean notsOn;
	int selectIcon;
	int selectBar;
	SharedPreferences settings;
	int valuecolor;
	/**
	 * Set on every onStart and not cleared in onDestroy.
	 */
	public static SignalService instance = null;

	TelephonyManager tm;
	MyPhoneStateListener phoneStateListener;
	private NotificationManager manager;
	Notification notification;

	int iconIndex;
	/**
	 * Maps a dBm magnitude to a drawable, filled by getIcon. Until getIcon runs every entry is 0.
	 */
	int[] icon = new int[130];

	RemoteViews remoteViews;
	int newLayoutID;

	/**
	 * These codes share the switch in getCellChange with TelephonyManager constants, so each value
	 * must differ from them, since duplicate case labels do not compile.
	 */
	static final int NET_UNKNOWN = 0;
	static final int NET_GSM = 1;
	static final int NET_EDGE = 2;
	static final int NET_TDSCDMA_R4 = 101;
	static final int NET_TDSCDMA_HSDPA = 102;

	static final int PHONE_GSM = 1;
	static final int PHONE_CDMA = 2;

	static final int EVENT_NONE = 0;
	static final int EVENT_GSM_RES = 1;
	static final int EVENT_GSM_HO = 2;
	static final int EVENT_TD_RES = 3;
	static final int EVENT_TD_HO = 4;
	static final int EVENT_23G_RES = 5;
	static final int EVENT_23G_HO = 6;

	int mGetNetType;
	String mGetOpeator;
	boolean flag;

	Random random = new Random();
	String signalLevel = "";
	String network;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	public void onCreate() {
		flag = true;
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);// 显示信号

		setForeground(true);// 启动前台服务
		// The icon table is filled before the listener is registered, so a strength callback never
		// indexes an empty table.
		getIcon();
		startSignalLevelListener();

		flag = true;
		instance = this;

	}

	private void startSignalLevelListener() {

		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The listener is created once and reused across repeated onStart calls, so listen
		// re-registers the same object instead of adding another.
		if (phoneStateListener == null)
			phoneStateListener = new MyPhoneStateListener();

		// Of the requested events, only signal-strength changes do work. The call-state and legacy
		// signal-strength callbacks just call super.
		tm.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTH
						| PhoneStateListener.LISTEN_CALL_STATE
						| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Sets network before the first notification uses it.
		getCellChange();

	}

	@SuppressWarnings("deprecation")
	public void displayNotification(String title) {
		RemoteViews remoteViews = new RemoteViews(
				"com.bridetra.signalup", R.layout.notification_layout);

		// up is a random integer from 0 to 8, chosen anew for every notification.
		int up = random.nextInt(9);

		remoteViews.setTextViewText(R.id.text, "强度：" + Integer.toString(strength)
				+ " dBm" + signalLevel + " " + "增强:" +up+ "dBm");
		remoteViews.setTextViewText(R.id.text1, "网络：" + network);
		remoteViews.setImageViewResource(R.id.image, R.drawable.sign);

		// Example: -73 dBm uses icon[73]. ASU 0 to 31 maps to indices 113 down to 51. ASU 99
		// (unknown) never gets here. Any index must stay below 130.
		iconIndex = Math.abs(strength);

		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		long when = System.currentTimeMillis();
		// The status-bar icon is the table entry for the magnitude of strength, and title becomes
		// the ticker text.
		notification = new Notification(icon[iconIndex], title, when);

		notification.contentView = remoteViews;
		notification.contentIntent = contentIntent;
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away. The fixed id 1 makes
		// each call replace the previous notification instead of adding a new one.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		this.manager.notify(1, notification);
	}

	void getCellChange() {
		// Builds the network label from the raw type code. Example: type 3 (UMTS) gives the
		// operator name plus " 3G". Type 0 shows the offline text followed by 0, and any unmatched
		// code shows the operator name and the number.
		mGetNetType = tm.getNetworkType();
		mGetOpeator = tm.getNetworkOperatorName();
		switch (mGetNetType) {
		case NET_GSM:
			network = mGetOpeator + " 2G";
			break;
		case NET_UNKNOWN:
			network = "脱网" + "  " + mGetNetType;
			break;
		case NET_EDGE:
			network = mGetOpeator + " 2.75G(EDGE)";
			break;
		case NET_TDSCDMA_R4:
			network = mGetOpeator + " 3G";
			break;
		case NET_TDSCDMA_HSDPA:
			network = mGetOpeator + " 3G(HSDPA)";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			network = mGetOpeator + " 2G(CDMA)";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			network = mGetOpeator + " 3G(CDMA_EVDO)";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			network = mGetOpeator + " 3G(CDMA_EVDO)";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			network = mGetOpeator + " 3G";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			network = mGetOpeator + " 3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			network = mGetOpeator + " 3G(HSDPA)";
			break;
		default:
			network = mGetOpeator + " " + mGetNetType;
		}
	}

	/**
	 * Index i holds drawable icn i for i from 0 to 129, matching the array length of 130.
	 */
	public void getIcon() {
		icon[0] = R.drawable.icn0;
		icon[1] = R.drawable.icn1;
		icon[2] = R.drawable.icn2;
		icon[3] = R.drawable.icn3;
		icon[4] = R.drawable.icn4;
		icon[5] = R.drawable.icn5;
		icon[6] = R.drawable.icn6;
		icon[7] = R.drawable.icn7;
		icon[8] = R.drawable.icn8;
		icon[9] = R.drawable.icn9;
		icon[10] = R.drawable.icn10;
		icon[11] = R.drawable.icn11;
		icon[12] = R.drawable.icn12;
		icon[13] = R.drawable.icn13;
		icon[14] = R.drawable.icn14;
		icon[15] = R.drawable.icn15;
		icon[16] = R.drawable.icn16;
		icon[17] = R.drawable.icn17;
		icon[18] = R.drawable.icn18;
		icon[19] = R.drawable.icn19;
		icon[20] = R.drawable.icn20;
		icon[21] = R.drawable.icn21;
		icon[22] = R.drawable.icn22;
		icon[23] = R.drawable.icn23;
		icon[24] = R.drawable.icn24;
		icon[25] = R.drawable.icn25;
		icon[26] = R.drawable.icn26;
		icon[27] = R.drawable.icn27;
		icon[28] = R.drawable.icn28;
		icon[29] = R.drawable.icn29;
		icon[30] = R.drawable.icn30;
		icon[31] = R.drawable.icn31;
		icon[32] = R.drawable.icn32;
		icon[33] = R.drawable.icn33;
		icon[34] = R.drawable.icn34;
		icon[35] = R.drawable.icn35;
		icon[36] = R.drawable.icn36;
		icon[37] = R.drawable.icn37;
		icon[38] = R.drawable.icn38;
		icon[39] = R.drawable.icn39;
		icon[40] = R.drawable.icn40;
		icon[41] = R.drawable.icn41;
		icon[42] = R.drawable.icn42;
		icon[43] = R.drawable.icn43;
		icon[44] = R.drawable.icn44;
		icon[45] = R.drawable.icn45;
		icon[46] = R.drawable.icn46;
		icon[47] = R.drawable.icn47;
		icon[48] = R.drawable.icn48;
		icon[49] = R.drawable.icn49;
		icon[50] = R.drawable.icn50;
		icon[51] = R.drawable.icn51;
		icon[52] = R.drawable.icn52;
		icon[53] = R.drawable.icn53;
		icon[54] = R.drawable.icn54;
		icon[55] = R.drawable.icn55;
		icon[56] = R.drawable.icn56;
		icon[57] = R.drawable.icn57;
		icon[58] = R.drawable.icn58;
		icon[59] = R.drawable.icn59;
		icon[60] = R.drawable.icn60;
		icon[61] = R.drawable.icn61;
		icon[62] = R.drawable.icn62;
		icon[63] = R.drawable.icn63;
		icon[64] = R.drawable.icn64;
		icon[65] = R.drawable.icn65;
		icon[66] = R.drawable.icn66;
		icon[67] = R.drawable.icn67;
		icon[68] = R.drawable.icn68;
		icon[69] = R.drawable.icn69;
		icon[70] = R.drawable.icn70;
		icon[71] = R.drawable.icn71;
		icon[72] = R.drawable.icn72;
		icon[73] = R.drawable.icn73;
		icon[74] = R.drawable.icn74;
		icon[75] = R.drawable.icn75;
		icon[76] = R.drawable.icn76;
		icon[77] = R.drawable.icn77;
		icon[78] = R.drawable.icn78;
		icon[79] = R.drawable.icn79;
		icon[80] = R.drawable.icn80;
		icon[81] = R.drawable.icn81;
		icon[82] = R.drawable.icn82;
		icon[83] = R.drawable.icn83;
		icon[84] = R.drawable.icn84;
		icon[85] = R.drawable.icn85;
		icon[86] = R.drawable.icn86;
		icon[87] = R.drawable.icn87;
		icon[88] = R.drawable.icn88;
		icon[89] = R.drawable.icn89;
		icon[90] = R.drawable.icn90;
		icon[91] = R.drawable.icn91;
		icon[92] = R.drawable.icn92;
		icon[93] = R.drawable.icn93;
		icon[94] = R.drawable.icn94;
		icon[95] = R.drawable.icn95;
		icon[96] = R.drawable.icn96;
		icon[97] = R.drawable.icn97;
		icon[98] = R.drawable.icn98;
		icon[99] = R.drawable.icn99;
		icon[100] = R.drawable.icn100;
		icon[101] = R.drawable.icn101;
		icon[102] = R.drawable.icn102;
		icon[103] = R.drawable.icn103;
		icon[104] = R.drawable.icn104;
		icon[105] = R.drawable.icn105;
		icon[106] = R.drawable.icn106;
		icon[107] = R.drawable.icn107;
		icon[108] = R.drawable.icn108;
		icon[109] = R.drawable.icn109;
		icon[110] = R.drawable.icn110;
		icon[111] = R.drawable.icn111;
		icon[112] = R.drawable.icn112;
		icon[113] = R.drawable.icn113;
		icon[114] = R.drawable.icn114;
		icon[115] = R.drawable.icn115;
		icon[116] = R.drawable.icn116;
		icon[117] = R.drawable.icn117;
		icon[118] = R.drawable.icn118;
		icon[119] = R.drawable.icn119;
		icon[120] = R.drawable.icn120;
		icon[121] = R.drawable.icn121;
		icon[122] = R.drawable.icn122;
		icon[123] = R.drawable.icn123;
		icon[124] = R.drawable.icn124;
		icon[125] = R.drawable.icn125;
		icon[126] = R.drawable.icn126;
		icon[127] = R.drawable.icn127;
		icon[128] = R.drawable.icn128;
		icon[129] = R.drawable.icn129;
	}

	public void onDestroy() {
		super.onDestroy();
		// 取消信号显示
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		manager.cancelAll();
		Log.d("SignalService", "SignalService onDestroy");
	}

	/**
	 * Every override here except onSignalStrengthsChanged only delegates to super.
	 */
	class MyPhoneStateListener extends PhoneStateListener {

		public void onCallForwardingIndicatorChanged(boolean cfi) {
			super.onCallForwardingIndicatorChanged(cfi);
		}

		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
		}

		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
		}

		public void onDataActivity(int direction) {
			super.onDataActivity(direction);
		}

		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
		}

		public void onMessageWaitingIndicatorChanged(boolean mwi) {
			super.onMessageWaitingIndicatorChanged(mwi);
		}

		public void onServiceStateChanged(ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);
		}

		public void onSignalStrengthChanged(int asu) {

			super.onSignalStrengthChanged(asu);

		}

		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			super.onSignalStrengthsChanged(signalStrength);
			// ASU 99 means the strength is unknown; the last reading stays shown.
			if (signalStrength.getGsmSignalStrength() == 99)
				return;

			// 获取信号强度
			strength = signalStrength.getGsmSignalStrength() * 2 - 113;
			// The network label is re-read on every reading, so a change of network type shows up
			// with the next strength update.
			getCellChange();

			// 自定义信号强度级别
			int SignalRssi = 113 - signalStrength.getGsmSignalStrength() * 2;

			// The bands use the positive magnitude: 96–109 very poor, 86–95 poor, 76–85 fair,
			// 66–75 good, 65 or less very good. A magnitude of 110 or more keeps the previous
			// label, which is empty before the first match.
			if (SignalRssi < 110 && SignalRssi > 95)
				signalLevel = "[很差]  ";
			else if (SignalRssi <= 95 && SignalRssi > 85)
				signalLevel = "[较差]  ";
			else if (SignalRssi <= 85 && SignalRssi > 75)
				signalLevel = "[一般]  ";
			else if (SignalRssi <= 75 && SignalRssi > 65)
				signalLevel = "[较好]  ";
			else if (SignalRssi <= 65)
				signalLevel = "[很好]  ";

			// Runs on every accepted reading. The notification is rebuilt each time, and a new
			// random up value is drawn.
			displayNotification("信号显示开启");

		}
	}
}
