/*
 * Lets the user unlock ad removal by earning points through the AppConnect offers wall. A click on
 * the remove-ad button shows a progress dialog and asks AppConnect for the current total, passing
 * this activity as the UpdatePointsNotifier. The SDK answers through getUpdatePoints or
 * getUpdatePointsFailed, which dismiss the dialog and post message 11 or 12 to mHandler. The
 * handler then runs checkCloseAd or shows a failure alert, and reaching the threshold stores a
 * flag in the default shared preferences.
 */
package com.bridetra.signalup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mobclick.android.MobclickAgent;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class RemoveAdActivity extends Activity implements UpdatePointsNotifier {
	private ProgressDialog mProgressDialogAd;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity.
	 * Message 11 carries the total under the key pointTotal, 12 means the query failed, and other
	 * codes are ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				int pointTotal = msg.getData().getInt("pointTotal");
				checkCloseAd(pointTotal);
			} else if (msg.what == 12) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RemoveAdActivity.this).setTitle("提示信息").setMessage(
						"对不起，查询积分失败，请确认您已经连接网络.或稍后重试！");
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		}
	};
	private static String TAG = "RemoveAdActivity";
	/**
	 * Preference key set to true once the threshold is met; this class only writes it.
	 */
	public static final String P_IS_CLOSE_AD = "P_IS_CLOSE_AD";
	public static final int TOTAL_POINT = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_ad_layout);
		// 设置更多精品软件
		Button btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConnect.getInstance(RemoveAdActivity.this).showOffers(
						RemoveAdActivity.this);
			}
		});
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoveAdActivity.this.finish();
			}
		});

		initAd();
	}
	private void initAd() {
		// 在此确定积分点位数，积分达到目标自动取消广告显示状态
		Button btn = (Button) findViewById(R.id.btnRemoveAd);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every click and the field keeps only the newest one for
				// the callbacks to dismiss.
				mProgressDialogAd = new ProgressDialog(RemoveAdActivity.this);
				mProgressDialogAd.setTitle("请稍候");
				mProgressDialogAd.setMessage("正在查询，请稍候...免费下载应用赚积分.");
				mProgressDialogAd.setButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				mProgressDialogAd.show();
				// The total arrives asynchronously through getUpdatePoints or
				// getUpdatePointsFailed, not as a return value.
				AppConnect.getInstance(RemoveAdActivity.this).getPoints(
						RemoveAdActivity.this);
			}
		});
	}
	private void checkCloseAd(int pointTotal) {
		// The threshold is inclusive. Example: a total of 60 takes the else branch and the tip
		// reports 40 more needed, while 100 stores the flag.
		if (pointTotal >= TOTAL_POINT) {
			Log.d(TAG, "getUpdatePoints OK close Ad! pointTotal=" + pointTotal);
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			// commit writes synchronously; nothing here hides ads immediately, which is why the
			// dialog says the change applies after a restart.
			settings.edit().putBoolean(P_IS_CLOSE_AD, true).commit();
			new AlertDialog.Builder(this).setTitle("广告去除完毕")
					.setMessage("恭喜，您已经成功解锁并去除广告！重新启动后生效。").setNegativeButton("确定", null)
					.show();
		} else {
			String ctips = "您已有积分:" + pointTotal + "，还需" + (TOTAL_POINT - pointTotal)
					+ "示例软件开发\n\n积分获取方法：只需在[精品推荐]中下载并安装免费的应用即可获取积分，累计满"+TOTAL_POINT+"，就可以解锁并关闭广告。\n\n注意：下载后需要安装并启动才能获得积分！";
			new AlertDialog.Builder(this).setTitle("挣积分去广告").setMessage(ctips)
					.setPositiveButton("免费获取积分",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									AppConnect.getInstance(RemoveAdActivity.this).showOffers(
											RemoveAdActivity.this);
								}
							}).setNegativeButton("取消", null).show();
		}
	}
	/**
	 * 积分查询成功回调
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Forwards the total to mHandler, so checkCloseAd builds its dialogs on the handler's
		// thread rather than on the callback's thread.
		Log.d(TAG, "currencyName=" + currencyName + ", pointTotal=" + pointTotal);
		// The field stays null until the remove-ad button has been clicked.
		if (mProgressDialogAd != null) {
			mProgressDialogAd.dismiss();
		}
		Message msg = mHandler.obtainMessage(11);
		Bundle data = new Bundle();
		data.putInt("pointTotal", pointTotal);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	@Override
	public void getUpdatePointsFailed(String error) {
		if (mProgressDialogAd != null) {
			mProgressDialogAd.dismiss();
		}
		mHandler.sendEmptyMessage(12);
		Log.d(TAG, "getUpdatePointsFailed arg0=" + error);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for session tracking.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
