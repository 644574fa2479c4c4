/*
 * Shows the user's account details: phone, validity, balance and package plan. They come first
 * from the cached UserData singleton and are then refreshed from the server. onCreate fills the
 * views and, only when a network is available, starts HttpTask, whose background call returns a
 * numeric result code as a string. onPostExecute redraws from UserData on 0 and shows a toast for
 * each known error code. For any failure it replaces balance and validity with a connecting
 * placeholder. getDayNum turns the plan's expiry text into whole days left, and the recharge
 * button switches the main activity to the recharge fragment and closes this screen.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;

public class AccountQueryActivity extends Activity
{
	private Context context;
	/*
	 * 注册账号
	 */
	private TextView tv_phone;

	/*
	 * 有效期至
	 */
	private TextView tv_validity;

	/*
	 * 可用余额
	 */
	private TextView tv_balance;
	/*
	 * 套餐剩余时间
	 */
	private TextView tv_month_time;

	/*
	 * 套餐名称
	 */
	private TextView tv_product;
	/*
	 * 包月到期时间
	 */
	private TextView tv_exp_time;

	/*
	 * 跳转充值
	 */
	private Button btn_recharge;
	/*
	 * 取消返回
	 */
	private Button btn_Cancel;

	/**
	 * Maps the product code from UserData to a plan name for codes 1, 2, 12 and 18. A code missing
	 * here makes get return null, which string concatenation prints as "null".
	 */
	private Map<Integer, String> productNames;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_query_setting);

		productNames = new HashMap<Integer, String>();
		productNames.put(1, "包90天套餐");
		productNames.put(12, "包365天套餐");
		productNames.put(2, "包30天套餐");
		productNames.put(18, "包180天套餐");

		context = AccountQueryActivity.this;
		tv_phone = (TextView) findViewById(R.id.querybalance_tv_phone);
		tv_validity = (TextView) findViewById(R.id.querybalance_tv_validity);
		tv_balance = (TextView) findViewById(R.id.querybalance_tv_balance);
		tv_month_time = (TextView) findViewById(R.id.querybalance_tv_mouth_left_time);
		tv_product = (TextView) findViewById(R.id.querybalance_tv_product);
		tv_exp_time = (TextView) findViewById(R.id.querybalance_tv_exp_time);

		btn_recharge = (Button) findViewById(R.id.querybalance_btn_callBack);
		btn_Cancel = (Button) findViewById(R.id.btn_cancel);
		btn_recharge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_CHONGZHI, new Bundle());
				AccountQueryActivity.this.finish();
			}
		});
		btn_Cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AccountQueryActivity.this.finish();
			}
		});
		
		// 注册手机号码
		if (!Util.isNull(UserData.getInstance().getPhone()))
		{
			tv_phone.setText("手机号码：" + UserData.getInstance().getPhone());
		}
		// 有效期至
		if (!Util.isNull(UserData.getInstance().getValidate()))
		{
			tv_validity.setText("有效期至：" + UserData.getInstance().getValidate());
		}
		// 可用余额
		if (!Util.isNull(UserData.getInstance().getBalance()))
		{
			tv_balance.setText("可用余额：" + UserData.getInstance().getBalance() + "元");
		}
		// 套餐名称
		if (0 != UserData.getInstance().getProduct())
		{
			tv_product.setText("套餐名称 :" + productNames.get(UserData.getInstance().getProduct()));
			tv_month_time.setText("剩余时间 :" + getDayNum(new Date(), UserData.getInstance().getExp_time()) + "天");
			tv_exp_time.setText("包月到期 :" + UserData.getInstance().getExp_time());
		}
		else
		{
			tv_product.setText("套餐名称 :无");
			tv_month_time.setText("剩余时间 :无");
			tv_exp_time.setText("包月到期 :无");
		}

		// 可用余额
		if (!Util.isNull(UserData.getInstance().getBalance()))
		{
			tv_balance.setText("可用余额：" + UserData.getInstance().getBalance() + "元");
		}
		
		/*
		 * 网络连接测试
		 */
		if (!NetWorkUtils.isNetWorkAvailable(context))
		{
			Toast.makeText(this, "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// doInBackground does not read its params; the endpoint and arguments are fixed there.
			new HttpTask().execute("balance");
		}
	}

	private class HttpTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			HttpUtils http = new HttpUtils();
			String[] keys =
			{ "uid", "pwd", "sign" };

			// pwd goes through Misc.cryptDataByPwd, and sign is the MD5 of uid followed by
			// sign_key. The values line up with keys position by position.
			String[] values =
			{ UserData.getInstance().getUid(), Misc.cryptDataByPwd(UserData.getInstance().getPwd()),
					MD5.toMD5(UserData.getInstance().getUid() + UserData.getInstance().getSign_key()) };

			String response = http.getJson("http://mobile.callservice.example:8899/search_balance", keys, values, 1);
			// The parser's result code becomes a string here and is parsed back with
			// Integer.parseInt in onPostExecute.
			return new JsonParser().parserBalance(response)+"";
		}

		@Override
		protected void onPostExecute(String result)
		{
			int doresult = Integer.parseInt(result);
			switch (doresult)
			{
				case 0:// 成功 更新界面上显示出来
					Toast.makeText(context, "更新信息成功!", Toast.LENGTH_SHORT).show();
					// Success redraws validity, balance and plan from UserData with the same rules
					// as onCreate; the phone row is not redrawn.
					if (!Util.isNull(UserData.getInstance().getValidate()))
					{
						tv_validity.setText("有效期至：" + UserData.getInstance().getValidate());
					}
					if (!Util.isNull(UserData.getInstance().getBalance()))
					{
						tv_balance.setText("可用余额：" + UserData.getInstance().getBalance() + "元");
					}
					// 套餐名称
					if (0 != UserData.getInstance().getProduct())
					{
						tv_product.setText("套餐名称 :" + productNames.get(UserData.getInstance().getProduct()));
						tv_month_time.setText("剩余时间 :" + getDayNum(new Date(), UserData.getInstance().getExp_time()) + "天");
						tv_exp_time.setText("包月到期 :" + UserData.getInstance().getExp_time());
					}
					else
					{
						tv_product.setText("套餐名称 :无");
						tv_month_time.setText("剩余时间 :无");
						tv_exp_time.setText("包月到期 :无");
					}
					break;
				case -1:
					Toast.makeText(context, "数据查询失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(context, "参数错误,请联系客服人员!", Toast.LENGTH_SHORT).show();
					break;
				case -6:
					Toast.makeText(context, "Sign错误,,请联系客服人员!", Toast.LENGTH_SHORT).show();
					break;
				case -8:
					Toast.makeText(context, "账户已过有效期!", Toast.LENGTH_SHORT).show();
					break;
				case -9:
					Toast.makeText(context, "账户余额不足!", Toast.LENGTH_SHORT).show();
					break;
				case -10:
					Toast.makeText(context, "账户已被冻结,请联系客服人员!", Toast.LENGTH_SHORT).show();
					break;
				case -11:
					Toast.makeText(context, "后台程序错误,请联系客服人员!", Toast.LENGTH_SHORT).show();
					break;
				// Any code not listed, positive or negative, is reported as a network failure.
				default:
					Toast.makeText(context, "网络连接失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					break;
			}
			// Every non-zero code overwrites balance and validity with "连接中", even when cached
			// values were shown before.
			if (doresult != 0)
			{
				if (context!=null)
				{
				
				tv_balance.setText("可用余额：连接中");
				tv_validity.setText("有效期至：连接中");
				}
			}
			super.onPostExecute(result);
		}
	}

	/*
	 * 计算两个日期相差的天数
	 */
	private int getDayNum(Date startDay, String endText)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// Formatting today to yyyy-MM-dd and parsing it back drops the time of day, so both ends
		// are local midnights and their difference is whole days.
		String startText = simpleDateFormat.format(startDay);
		CustomLog.d("\n结束时间:");

		Date startDate = null;
		try
		{
			startDate = simpleDateFormat.parse(startText);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}

		Date endDate = null;
		try
		{
			// endText must be in yyyy-MM-dd form. A parse failure is only printed and leaves
			// endDate null for the calendar step below.
			endDate = simpleDateFormat.parse(endText);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}

		GregorianCalendar startCal = new GregorianCalendar();
		GregorianCalendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		// Long division by 86,400,000 ms truncates before the double is formed. An expiry three
		// days ahead gives 259,200,000 / 86,400,000 = 3, and a past expiry gives a negative count.
		// A three-day span that crosses a one-hour daylight-saving jump forward gives 3 ×
		// 86,400,000 − 3,600,000, which truncates to 2.
		double dayCount = (endCal.getTimeInMillis() - startCal.getTimeInMillis()) / (24 * 3600 * 1000);

		return (int) dayCount;
	}

}
