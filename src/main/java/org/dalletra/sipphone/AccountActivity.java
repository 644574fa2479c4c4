/*
 * Account settings screen with four actions: change login account, change bound number, recover
 * password and change password. Each click rereads the registration uid from the default shared
 * preferences. A uid of 0, the default when none is stored, means no number is bound yet. Changing
 * login or bound number is then refused with a toast, and changing password is refused with a
 * DialogManager confirm dialog. Otherwise the matching activity is started with an explicit
 * intent.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tang.set.DialogManager;

/**
 * 用户设置<br>
 * 
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	private SharedPreferences share;
	/**
	 * Refreshed at the start of every onClick, so a binding made on another screen is seen without
	 * recreating this activity.
	 */
	private int uid; // 判断是否注册绑定
	private MSG msg;
	private TextView up;
	private TextView upi;
	private View view;
	private View backpwd; // 找回密码
	private View resetNum; // 更换绑定手机号
	private View resetLogin; // 更换登陆账号
	private View changepwd; // 修改密码
	private View back;
	private DialogManager dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = PreferenceManager.getDefaultSharedPreferences(this);
		msg = MSG.getInstance();
		dm = new DialogManager(this);

		setContentView(R.layout.account_setting);
		initView(view);
	}

	private void initView(View view) {
		//更换登陆账号
		resetLogin = findViewById(R.id.setting_resetlogin);
		resetLogin.setOnClickListener(this);
		//更换绑定手机号
		resetNum = findViewById(R.id.setting_resetnum);
		resetNum.setOnClickListener(this);
		//找回密码
		backpwd = findViewById(R.id.setting_backpwd);
		backpwd.setOnClickListener(this);
		//修改密码
		changepwd = findViewById(R.id.setting_changepwd);
		changepwd.setOnClickListener(this);
		//返回
		back = findViewById(R.id.setting_account_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		switch (id) {
		case R.id.setting_account_back:
			finish();
			break;
		case R.id.setting_resetlogin:// 更换登陆账号
			if (uid == 0) {
				Toast.makeText(this, "你的号码还未绑定!", Toast.LENGTH_LONG).show();
			} else {
				Intent changeIntent = new Intent();
				changeIntent.setClass(this, ChangeUserActivity.class);
				startActivity(changeIntent);
			}
			break;
		case R.id.setting_resetnum:// 更换绑定手机号
			if (uid == 0) {
				Toast.makeText(this, "你的号码还未绑定!", Toast.LENGTH_LONG).show();
			} else {
				Intent resetNumIntent = new Intent();
				resetNumIntent.setClass(this, ResetNumActivity.class);
				startActivity(resetNumIntent);
			}
			break;
		case R.id.setting_backpwd:// 找回密码
			// No uid check here: recovery opens even when uid is 0.
			Intent backpwdIntent = new Intent();
			backpwdIntent.setClass(this, BackpwdActivity.class);
			startActivity(backpwdIntent);
			break;
		case R.id.setting_changepwd:// 修改密码
			if (uid == 0) {
				// Unlike the other gated rows, an unbound user gets a confirm dialog here instead
				// of a toast.
				dm.createDialogForConfirm("尚未注册绑定手机号，请注册绑定后再修改密码。")
						.show();
			} else {
				Intent changepwdIntent = new Intent();
				changepwdIntent.setClass(this, ChangepwdActivity.class);
				startActivity(changepwdIntent);
			}
			break;
		default:
			break;
		}
	}
}
