/*
 * Builds the screen that starts or stops SignalService, shows the current GSM cell identifiers and
 * keeps the auto-start preference. onCreate reads the ad flag from the default SharedPreferences
 * into the static isCloseAd before initData and initAd run, because they, the menu and the
 * checkbox listener all branch on it. The start/stop button checks the static
 * SignalService.instance and closes the activity after either action. Ad and analytics SDK calls
 * are tied to onCreate, onResume, onPause and onDestroy.
 */
package com.bridetra.signalup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.waps.AdView;
import com.waps.AppConnect;

public class MainActivity extends Activity {

	private final static String TAG = "MainActivity";

	/**
	 * Also the menu item id for feedback, which onOptionsItemSelected handles.
	 */
	private static final int SHOW_ABOUT_DIALOG = 2;
	private static final int SHOW_ERROR_DIALOG = 4;

	/**
	 * Preference key for starting the service at boot. OnBoot reads it with the same default of
	 * true that the checkbox uses, so an unset value means the service auto-starts.
	 */
	public static final String P_AUTO_OPEN = "P_AUTO_OPEN";
	TextView textViewReadme;
	Button button_start;
	private CheckBox chkAutoOpen;
	private Button btnMore;
	private ConnectivityManager cwjManager;// 网络连接状态
	private TextView textViewLocal;

	/**
	 * Static so that OnBoot can refresh it from preferences without this activity. While it is
	 * false, ads are loaded and changes to the auto-open checkbox are not saved.
	 */
	public static boolean isCloseAd = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		setContentView(R.layout.main);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);// 可用JS
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 设置滚动条风格，覆盖在内容内

		isCloseAd = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("P_IS_CLOSE_AD", false);

		AppConnect.getInstance(this);
		AppConnect.getInstance(this).setPushIcon(R.drawable.stat_notify_mms);
		AppConnect.getInstance(this).setPushAudio(false);

		MobclickAgent.setUpdateOnlyWifi(false);
		MobclickAgent.update(this);

		initData();
		initAd();
	}

	WebView wv;

	/**
	 * 初始化广告
	 */
	private void initAd() {
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// first or isAvailable would throw.
		if ((!isCloseAd) // 广告没有关闭
				&& (cwjManager.getActiveNetworkInfo() != null)// 网络连接
				&& (cwjManager.getActiveNetworkInfo().isAvailable())) {

			AppConnect.getInstance(this).getPushAd();

			wv.loadUrl("");

			LinearLayout container = (LinearLayout) findViewById(R.id.AdLinearLayout);
			AdView adView = new AdView(this, container);
			adView.DisplayAd(20);
		}

	}

	public void initData() {
		textViewReadme = (TextView) findViewById(R.id.TextView);

		textViewReadme.setText(R.string.readme);

		chkAutoOpen = (CheckBox) findViewById(R.id.chkAutoOpen);
		button_start = (Button) findViewById(R.id.Button01);

		// A null instance means no service is registered, so the button offers to start it;
		// otherwise the label turns red and offers to stop it.
		if (SignalService.instance == null) {
			button_start.setText("开启基站锁定");
		} else {
			button_start.setText("关闭信号服务");
			button_start.setTextColor(Color.RED);
		}
		button_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SignalService.instance == null) {
					Intent i = new Intent(MainActivity.this, SignalService.class);
					startService(i);
					Toast.makeText(MainActivity.this, "信号增强工具已经启动", Toast.LENGTH_LONG).show();
					// The activity closes at once, so the button label is set again by initData on
					// the next launch.
					finish();// 启动后结束程序
				} else {
					if (!isCloseAd) {
					}
					SignalService.instance.stopSelf();
					// Clearing the static reference after stopSelf makes the next launch show the
					// start label.
					SignalService.instance = null;
					Toast.makeText(MainActivity.this, "后台服务已关闭.", Toast.LENGTH_SHORT).show();
					finish();// 结束程序
				}
			}

		});

		btnMore = (Button) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();

			}
		});

		// Starts checked when the key was never saved, matching OnBoot's default.
		chkAutoOpen.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(P_AUTO_OPEN, true));
		chkAutoOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// While ads are on, the toggle only shows a toast and nothing is saved, so the
				// checkbox looks changed until the app restarts.
				if (!isCloseAd) {
					Toast.makeText(MainActivity.this, "抱歉，此功能暂时无法更改默认设置。重新启动程序后复原。", Toast.LENGTH_LONG).show();
				} else {

					SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					share.edit().putBoolean(P_AUTO_OPEN, chkAutoOpen.isChecked()).commit();
				}
			}

		});

		textViewLocal = (TextView) findViewById(R.id.textViewLocal);
		textViewLocal.setText(getLocation());

	}

	/**
	 * 查询基站信息
	 */
	private String getLocation() {
		String positions = "";
		try {
			TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// On a phone whose cell location is not GSM, this cast throws ClassCastException, and
			// a null location throws on getCid. The catch turns both into the CDMA fallback text.
			GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
			int cid = location.getCid();
			int lac = location.getLac();
			// The network operator string holds the MCC in its first three characters and the MNC
			// in the next two. For example, "46001" gives MCC 460 and MNC 1. A string shorter than
			// five characters throws, and the catch below handles it.
			int MCC = Integer.valueOf(manager.getNetworkOperator().substring(0, 3));// 国家码，中国为460
			int MNC = Integer.valueOf(manager.getNetworkOperator().substring(3, 5));// 网络代码
			positions = "CID:" + cid + ", LAC:" + lac + ",MCC:" + MCC + ", MNC:" + MNC;

		} catch (Exception e) {
			Log.e(TAG, "查询基站信息异常.", e);
			positions = "暂不支持CDMA手机";
		}
		return positions;
	}

	/** 创建menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, SHOW_ABOUT_DIALOG, 1, "反馈").setIcon(android.R.drawable.ic_menu_edit);

		// The remove-ads entry, id 3, is only offered while ads are on.
		if (!isCloseAd) {
			menu.add(Menu.NONE, 3, 2, "去除广告");
		}

		menu.add(Menu.NONE, 5, 4, "退出").setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	/** 响应菜单事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Ids 2, 3 and 5 come from onCreateOptionsMenu. Every selection returns true, so the event
		// is treated as handled.
		switch (item.getItemId()) {

		case SHOW_ABOUT_DIALOG:
			AppConnect.getInstance(this).showFeedback();
			break;
		case 3:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, RemoveAdActivity.class);
			startActivity(intent);
			break;
		case 4:
			if (SignalService.instance != null) {
				SignalService.instance.stopSelf();
				SignalService.instance = null;
			}
			break;

		case 5:
			finish();
			break;
		}

		return true;
	}

	/** 创建对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Any id not matched below returns null, so no dialog is created for it.
		Dialog dialog_error = null;
		switch (id) {

		case SHOW_ABOUT_DIALOG:

			dialog_error = new AlertDialog.Builder(this).setTitle("抱歉").setMessage("该功能暂不可用。激活软件能够删除全部广告，及拥有全部的功能。")
					.setPositiveButton(R.string.aboutOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();

			break;
		case SHOW_ERROR_DIALOG:
			dialog_error = new AlertDialog.Builder(this).setTitle("错误提 示").setMessage("")
					.setPositiveButton(R.string.aboutOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		}

		return dialog_error;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so that the analytics agent can measure the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad SDK instance obtained in onCreate.
		AppConnect.getInstance(this).finalize();

	}

}
