/*
 * Wallet screen with three query entries and a back button. Each query first reads a user id from
 * the default shared preferences and shows a toast while it is 0, which the code treats as no
 * number bound. The first entry starts AccountQueryActivity. The other two ask the running
 * LinphoneActivity to show a query fragment, passing the query type in a bundle. After navigating,
 * this screen finishes.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.source.SettingQuery;

public class MyWalletActivity extends Activity implements View.OnClickListener{
	
	private String TAG="MyWalletActivity";
	private View view,accountBalance,accountBill,phoneBill,back;
	private SharedPreferences share;
	private Bundle bundle;
	private int uid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share=PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.my_wallet_setting);
		// Called after setContentView, because the findViewById calls in init need the layout in
		// place.
		init(view);
	
	}
	private void init(View view) {
		//账务查询
		accountBalance=findViewById(R.id.setting_nquery);
		accountBalance.setOnClickListener(this);
		//话费查询
		accountBill=findViewById(R.id.setting_mquery);
		accountBill.setOnClickListener(this);
		//花当查询
		phoneBill=findViewById(R.id.setting_hquery);
		phoneBill.setOnClickListener(this);
		//返回
		back=findViewById(R.id.setting_mywallet_back);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read again on every click, so a binding made elsewhere after this screen opened is
		// picked up; the default of 0 means not bound.
		uid =share.getInt(getString(R.string.setting_reg_uid),0);
		switch (id) {
		case R.id.setting_mywallet_back:
			finish();
			break;
			
		case R.id.setting_nquery:
			CustomLog.d(TAG, "enter setting_nquery");
			//判断是否已经绑定了号码
			if(uid==0){
				Toast.makeText(this, "你的号码还未绑定!", Toast.LENGTH_LONG).show();
			}else{
				Intent accQueryIntent = new Intent();
				accQueryIntent.setClass(this, AccountQueryActivity.class);
				startActivity(accQueryIntent);
				// Finishing removes this screen, so Back from the query does not come back here.
				finish();
			}
			break;
			
		case R.id.setting_mquery:
			CustomLog.d(TAG, "enter setting_mquery");
			//判断是否已经绑定了号码
			if(uid==0){
				Toast.makeText(this, "你的号码还未绑定!", Toast.LENGTH_LONG).show();
			}else{
				bundle = new Bundle();
				// The "type" value tells the query fragment which kind of query to run.
				bundle.putInt("type", SettingQuery.TYPE_CHONGZHI);
				// Switches a fragment in the existing LinphoneActivity instead of starting a new
				// activity.
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_QUERY,bundle);
				finish();
			}
			break;
			
		case R.id.setting_hquery:
			//判断是否已经绑定了号码
			if(uid==0){
				Toast.makeText(this, "你的号码还未绑定!", Toast.LENGTH_LONG).show();
			}
			else{
				bundle = new Bundle();
				bundle.putInt("type", SettingQuery.TYPE_HUADAN);
				// Same path as the query above, but with a different fragment and type.
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_QUERY_HUADANG,bundle);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
