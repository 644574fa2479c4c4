/*
 * Shows a dialog with the user's phone, validity date, balance and package details, first from the
 * cached UserData singleton and then refreshed from the server. onCreateView fills the views from
 * UserData and, when the network is up, starts HttpTask. The task's background step sends uid,
 * encrypted password and an MD5 sign to the balance endpoint and returns the parser's status code
 * as a string. onPostExecute turns that code into a toast and, on 0, re-reads UserData to redraw
 * the fields. New values therefore reach the screen only through what the parser leaves in
 * UserData.
 */
package org.dalletra.sipphone.tang.set.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.dalletra.sipphone.FragmentsAvailable;
import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;

public class SettingNumQuery extends DialogFragment {
	private Context context;
	private View view;

	/** 套餐名称 */
	private TextView tv_product;
	/** 剩余时间 */
	private TextView tv_mouth_time;
	/** 包月到期 */
	private TextView tv_exp_time;
	/** 手机号码 */
	private TextView tv_phone;
	/** 有效期至 */
	private TextView tv_vilidate;
	/** 可用余额 */
	private TextView tv_balance;
	/** 立即充值 */
	private Button btn_recharge;
	/** 取消 */
	private Button btn_Cancel;

	/**
	 * Package codes from UserData.getProduct() mapped to display names, filled in onCreate; only
	 * codes 1, 12, 13 and 18 have entries.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> productNames;

	@Override
	@SuppressLint("UseSparseArrays")
	public void onCreate(Bundle savedInstanceState) {
		// 为不同的套餐编号 对应不同的套餐名称
		productNames = new HashMap<>();
		productNames.put(1, "120元包3月");
		productNames.put(12, "480元包12月");
		productNames.put(13, "300元包月");
		productNames.put(18, "240元包6月");
		// Kept in a field because HttpTask's toasts use it after the request returns.
		context = getActivity();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.zc_dialog_settingcontent2_content1, null);

		tv_phone = (TextView) view.findViewById(R.id.querybalance_tv_phone);
		tv_vilidate = (TextView) view
				.findViewById(R.id.querybalance_tv_validity);
		tv_balance = (TextView) view.findViewById(R.id.querybalance_tv_balance);
		tv_mouth_time = (TextView) view
				.findViewById(R.id.querybalance_tv_mouth_left_time);
		tv_product = (TextView) view.findViewById(R.id.querybalance_tv_product);
		tv_exp_time = (TextView) view
				.findViewById(R.id.querybalance_tv_exp_time);
		btn_recharge = (Button) view.findViewById(R.id.querybalance_btn_callBack);
		btn_Cancel = (Button) view.findViewById(R.id.btn_cancel);

		// Recharge switches the main activity to the SET_CHONGZHI fragment with an empty bundle,
		// then closes this dialog.
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 立即充值
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.SET_CHONGZHI, new Bundle());
				dismiss();
			}
		});

		/** 取消 */
		btn_Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		// Cached values are drawn before any request, so the dialog shows something at once; a
		// field that Util.isNull rejects keeps its layout text.
		if (!Util.isNull(UserData.getInstance().getPhone())) {
			tv_phone.setText("手机号码：" + UserData.getInstance().getPhone());
		}

		if (!Util.isNull(UserData.getInstance().getValidate())) {
			tv_vilidate.setText("有效期至：" + UserData.getInstance().getValidate());
		}

		if (!Util.isNull(UserData.getInstance().getBalance())) {
			tv_balance.setText("可用余额：" + UserData.getInstance().getBalance()
					+ "元");
		}

		// Product 0 means no package, so all three package lines show 无 instead of a name, day
		// count and expiry.
		if (UserData.getInstance().getProduct() != 0) {
			tv_product.setText("套餐名称 :"
					+ productNames.get(UserData.getInstance().getProduct()));
			// Days left run from today to exp_time, e.g. an expiry three days after today shows
			// 3天.
			tv_mouth_time.setText("剩余时间 :"
					+ getDayNum(new Date(), UserData.getInstance().getExp_time())
					+ "天");
			tv_exp_time.setText("包月到期 :"
					+ UserData.getInstance().getExp_time());
		} else {
			tv_product.setText("套餐名称 :无");
			tv_mouth_time.setText("剩余时间 :无");
			tv_exp_time.setText("包月到期 :无");
		}

		if (!Util.isNull(UserData.getInstance().getBalance())) {
			tv_balance.setText("可用余额：" + UserData.getInstance().getBalance()
					+ "元");
		}

		// Without a network no request is made and the fields keep the cached values drawn above.
		if (!NetWorkUtils.isNetWorkAvailable(context)) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT)
					.show();
		} else {
			/* 启动线程 */
			new HttpTask().execute("balance");
		}

		return view;
	}

	/**
	 * Both dates are reduced to yyyy-MM-dd, so time of day is dropped and each becomes local
	 * midnight. endDate must be in that same pattern. An end date in the past gives a negative
	 * count.
	 */
	private int getDayNum(Date startDate, String endDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting today and parsing it back strips hours and minutes from startDate.
		String startText = sdf.format(startDate);

		CustomLog.d("\n结束时间:");

		Date date1 = null;
		// Both android.net.ParseException and java.text.ParseException are caught and only
		// printed.
		try {
			date1 = sdf.parse(startText);
		} catch (ParseException e) {
			e.printStackTrace();

		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = sdf.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();

		cal1.setTime(date1);
		cal2.setTime(date2);

		// 24 * 3600 * 1000 is 86,400,000 ms per day; the long literal keeps the arithmetic in
		// long, and the cast below truncates toward zero.
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000l);

		return (int) dayCount;
	}

	/**
	 * Runs the balance request off the UI thread, then reports the parsed status code on the UI
	 * thread.
	 */
	private class HttpTask extends AsyncTask<String, String, String> {

		/* 执行线程 */
		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			// Names and values pair by index; the sign is the MD5 of the uid joined directly to
			// the sign key.
			String[] names = { "uid", "pwd", "sign" };
			String[] values = {
					UserData.getInstance().getUid(),
					Misc.cryptDataByPwd(UserData.getInstance().getPwd()),
					MD5.toMD5(UserData.getInstance().getUid()
							+ UserData.getInstance().getSign_key()) };

			String response = http
					.getJson("http://balance.example:8899/search_balance",
							names, values, 1);

			JsonParser parser = new JsonParser();
			// The int status code is turned into a string here, and onPostExecute parses it back.
			return "" + parser.parserBalance(response);
		}

		/* 发送更新 */
		@Override
		protected void onPostExecute(String result) {

			// 0 is success; -1, -2, -6, -8, -9, -10 and -11 each have their own message, and any
			// other code falls to the default network-error toast.
			int doresult = Integer.parseInt(result);
			switch (doresult) {
			default:
				Toast.makeText(context, "网络连接失败,请稍候再试!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -2:
				Toast.makeText(context, "参数错误,请联系客服人员!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(context, "数据查询失败,请稍候再试!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -6:
				Toast.makeText(context, "Sign错误,,请联系客服人员!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -10:
				Toast.makeText(context, "账户已被冻结,请联系客服人员!",
						Toast.LENGTH_SHORT).show();
				break;
			case -8:
				Toast.makeText(context, "账户已过有效期!", Toast.LENGTH_SHORT).show();
				break;
			case -9:
				Toast.makeText(context, "账户余额不足!", Toast.LENGTH_SHORT).show();
				break;
			case -11:
				Toast.makeText(context, "后台程序错误,请联系客服人员!",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "更新信息成功!", Toast.LENGTH_SHORT).show();

				// On success the fields are redrawn from UserData with the same rules used when
				// the view was built.
				if (!Util.isNull(UserData.getInstance().getValidate())) {
					tv_vilidate.setText("有效期至："
							+ UserData.getInstance().getValidate());
				}

				if (!Util.isNull(UserData.getInstance().getBalance())) {
					tv_balance.setText("可用余额："
							+ UserData.getInstance().getBalance() + "元");
				}

				if (UserData.getInstance().getProduct() != 0) {
					tv_product.setText("套餐名称 :"
							+ productNames.get(UserData.getInstance().getProduct()));
					tv_mouth_time.setText("剩余时间 :"
							+ getDayNum(new Date(), UserData.getInstance()
									.getExp_time()) + "天");
					tv_exp_time.setText("包月到期 :"
							+ UserData.getInstance().getExp_time());
				} else {
					tv_product.setText("套餐名称 :无");
					tv_mouth_time.setText("剩余时间 :无");
					tv_exp_time.setText("包月到期 :无");
				}
				break;
			}

			// After any non-zero code, balance and validity show 连接中 in place of the cached values
			// drawn earlier.
			if (doresult != 0 && context != null) {
				tv_balance.setText("可用余额：" + "连接中");
				tv_vilidate.setText("有效期至：" + "连接中");
			}
			super.onPostExecute(result);
		}

	}
}
