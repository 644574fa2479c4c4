/*
 * Shows the about screen: version name, an upgrade marker, and rows that open info fragments in
 * the main activity, call the service line, open the website, check for updates or wipe data to
 * exit. The upgrade check is split in two. A click calls MSG.UpgradeMessage(), and msgReceiver
 * later reads update_addr from the same MSG singleton when the response broadcast arrives. The
 * receiver is registered in onCreate and released in onDestroy, so it lives as long as the
 * activity. Exiting goes through a confirm dialog, then clearApplicationData, then
 * ClearUserDataObserver, which asks LinphoneActivity to exit.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tang.set.source.SettingMes;
import org.dalletra.sipphone.tools.DfineAction;

public class AboutDalletraActivity extends Activity implements View.OnClickListener {

	private View view;
	private Bundle bundle;
	private View helpCenter;
	private View servicePhone;
	private View onlineUpgrade;
	private TextView onlineUpgradeView;
	private TextView versionNameView;
	private Dialog dialog;
	private View exit;
	private View back;
	private View rechargeInstruction;
	private View chargeInstruction;
	private View officialWebsite;
	/**
	 * Shared MSG singleton taken in onCreate; init and msgReceiver read update_addr from it, and
	 * the service row reads service_phone.
	 */
	private MSG msg;// 消息管理类
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DfineAction.ACTION_MSG_RESPONSE)) {
				// A null or empty update_addr means nothing newer is offered, so only a toast is
				// shown; otherwise the dialog offers to open that address.
				if (msg.update_addr != null && !"".equals(msg.update_addr)) {
					dialog = new AlertDialog.Builder(context).setTitle("升级下载").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// ACTION_VIEW on the update address hands the download to whichever
							// app handles that URI.
							Intent upgradeIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(msg.update_addr));							
							startActivity(upgradeIntent);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null)
					.create();
					dialog.show();
				}else{
					Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity and could still try to build a dialog on a finished context.
		unregisterReceiver(msgReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msg = MSG.getInstance();
		setContentView(R.layout.about_setting);
		init(view);
		// 广播接收
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction(DfineAction.ACTION_MSG_RESPONSE);
		registerReceiver(msgReceiver, msgFilter);

	}

	private void init(View view) {
		//资费说明
		chargeInstruction = findViewById(R.id.setting_zhifei);
		chargeInstruction.setOnClickListener(this);
		//充值说明
		rechargeInstruction = findViewById(R.id.setting_chongzhi);
		rechargeInstruction.setOnClickListener(this);
		//使用帮助
		helpCenter = findViewById(R.id.setting_help);
		helpCenter.setOnClickListener(this);
		//客服热线
		servicePhone = findViewById(R.id.setting_kefu);
		servicePhone.setOnClickListener(this);
		//在线更新
		onlineUpgrade = findViewById(R.id.setting_zaixian);
		onlineUpgrade.setOnClickListener(this);
		
		onlineUpgradeView = (TextView) findViewById(R.id.setting_up);
		//版本号
		versionNameView = (TextView) findViewById(R.id.setting_upi);
		// 获取当前版本号
		try {
			// The upgrade marker below sits in the same try, so if getPackageInfo throws, neither
			// the version nor the marker is set.
			versionNameView.setText(getPackageManager().getPackageInfo(getPackageName(),
					0).versionName);
			if (msg.update_addr != null && !"".equals(msg.update_addr)) {
				// 0xffff0000 is opaque red in ARGB, flagging that an update address is already
				// known when the screen opens.
				onlineUpgradeView.setTextColor(0xffff0000);
				onlineUpgradeView.setText("可升级");
			}

		} catch (PackageManager.NameNotFoundException e) {
		}
		officialWebsite = findViewById(R.id.setting_uri);
		officialWebsite.setOnClickListener(this);
		exit = findViewById(R.id.setting_exit);
		exit.setOnClickListener(this);
		back = findViewById(R.id.setting_about_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.setting_about_back:
			finish();
			break;
		case R.id.setting_zhifei:
			// Each info row stores its SettingMes kind under "type" for the SET_MES fragment, then
			// finishes so the main activity showing that fragment is in front again.
			bundle = new Bundle();
			bundle.putInt("type", SettingMes.ZIFEI);
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_MES, bundle);
			finish();
			break;
		case R.id.setting_chongzhi:
			bundle = new Bundle();
			bundle.putInt("type", SettingMes.CHONGZHI);
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_MES, bundle);
			finish();
			break;
		case R.id.setting_help:
			bundle = new Bundle();
			bundle.putInt("type", SettingMes.HELP);
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_MES, bundle);
			finish();
			break;
		case R.id.setting_kefu:
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			Toast.makeText(this, "畅联客服热线是 :"+msg.service_phone, Toast.LENGTH_LONG).show();
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+msg.service_phone));
			startActivity(callIntent);
			break;
		case R.id.setting_zaixian:
			// The request is sent only with a network; its answer arrives later through
			// msgReceiver, not here.
			if(NetWorkUtils.isNetWorkAvailable(this)){
				msg.UpgradeMessage();
			}else{
				Toast.makeText(this, getString(R.string.phone_not_connect_network_warning), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_uri:
			Intent uriIntent = new Intent();  
			uriIntent.setAction("android.intent.action.VIEW");  
			Uri content_url = Uri.parse("http://m.callservice.example");  
			uriIntent.setData(content_url);  
			startActivity(uriIntent);  
			break;
		case R.id.setting_exit:
			// Confirming starts the data wipe; cancelling only closes the dialog.
			dialog = new AlertDialog.Builder(this).setTitle("确认退出吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					 clearApplicationData();
				}
			}).setNegativeButton("取消", null)
			.create();
			dialog.show();
			break;
		default:
			break;
		}		
	}
	
	// 通过反射调用隐藏接口清除应用数据，完成后退出
	private void clearApplicationData() {
	    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Every public method of the ActivityManager is scanned by name, so each overload called
	    // clearApplicationUserData is tried in turn.
	    Method[] methods = am.getClass().getMethods();
	    for (Method method : methods) {
	        if ("clearApplicationUserData".equals(method.getName())) {
	            try {
					// A Boolean TRUE return ends the method, and the exit then comes from the
					// observer callback. A false return, or any exception such as one from
					// mismatched parameters, moves on to the next candidate.
					if (Boolean.TRUE.equals(method.invoke(am, getPackageName(), new ClearUserDataObserver())))
						return;
				} catch (Exception e) {
				}
	        }
	    }
	    // Reached only when no candidate returned TRUE, so the app stays open.
	    Toast.makeText(this, "清除数据失败，无法退出!", Toast.LENGTH_SHORT).show();
	}
		

    /**
     * Callback handed to the data-clearing call; it exits through LinphoneActivity whether or not
     * succeeded is true.
     */
    class ClearUserDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName,
                final boolean succeeded) {
			LinphoneActivity.instance().exit();
        }
    }
}
