/*
 * Submits a prepaid recharge card (number, password and face value) to a payment endpoint and
 * reports the server's answer in a dialog. The paytype, taken from the arguments or from
 * setPaytype, picks the layout and title: "98" gets a layout without a value spinner, while "38",
 * "36" and all other values get carrier titles. Text watchers insert spaces into the card number
 * and password as the user types. onClick strips those spaces, maps the spinner position to
 * cardValue and goodstype, validates with checkInput and starts HttpTask, whose JSON "result" code
 * chooses the dialog shown. The fields cardNumber, cardPassword, cardValue, goodstype and paytype
 * are shared between onClick and the background task, so they must be set before execute.
 */
package org.dalletra.sipphone.tang.set.source;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.dalletra.sipphone.App;
import org.dalletra.sipphone.FragmentsAvailable;
import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.GetAdvertiseURL;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.MyTimer;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMonthlyRecharge extends Fragment implements View.OnClickListener {

	/**
	 * Values of state. Back while in STATE_INSTRO returns to STATE_RECHARGE. Otherwise back leaves
	 * for the recharge menu.
	 */
	public static final int STATE_RECHARGE = 0;
	public static final int STATE_INSTRO = 1;

	/**
	 * Length of the leading password group passed to getString(s, start): YIDONG_START for paytype
	 * "29", LIANTONG_START for "36".
	 */
	public static final int YIDONG_START = 2;
	public static final int LIANTONG_START = 3;
	public static final int DIANXIN_START = 4;

	private int state;

	private String cardNumber;
	private String cardPassword;
	private Spinner sp_cardValue;
	private Button cancel;
	private Dialog dialog;
	private String cardValue;
	/**
	 * The application context, not the activity, is handed to GetAdvertiseURL, DownloadTask, the
	 * ad preferences and MyTimer.
	 */
	private Context context = App.getInstance().getApplicationContext();
	// 广告图片URL
	public String[] picURL = new String[12];
	// 获取广告URL对象
	public static GetAdvertiseURL getAdvertiseURL;
	// 保存广告信息对象
	public SharedPreferences advertiseMessage;
	// 下载广告图片的异步任务
	public DownloadTask downloadTask;
	// json解析类
	public JsonParser jsonParser;
	// Json数据
	public String jsonString;
	/**
	 * Set in onClick from the spinner position, either "1" or "2", and sent as the goodstype
	 * parameter.
	 */
	private String goodstype;
	/**
	 * Carrier code that drives layout, title, password grouping and the request. A null or empty
	 * value makes checkInput refuse to submit.
	 */
	private String paytype;
	private DialogManager dm;
	private View view;

	private String TAG = ActMonthlyRecharge.class.getSimpleName();
	private EditText et_cardNo;
	private EditText et_cardPwd;

	/**
	 * Scratch result shared by both text watchers. It is always rewritten before it is read.
	 */
	private String spacedText;
	// 上次输入的卡号EditText长度
	private int history_no;
	// 上次输入的卡密码EditText长度 
	private int history_pwd;
	private TextView operatorRecharge;
	private InputMethodManager inputMethosManager;
	private View screen;
	private TextView text;
	public static final String CHARGETYPE_YIDONG ="yidong";
	public static final String CHARGETYPE_LIANTONG ="liantong";
	public static final String CHARGETYPE_DIANXIN ="dianxin";
	public static final String CHARGETYPE_AIKE ="aike";
	
	
	/**
	 * Takes effect only if called before onCreateView. A "paytype" argument in the fragment's
	 * arguments overrides it.
	 */
	public void setPaytype(String paytype) {
		
		this.paytype = paytype;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getArguments() != null && getArguments().keySet().contains("paytype")) {
			paytype = getArguments().getString("paytype");
		}
		
		// With "98", sp_cardValue and operatorRecharge are never looked up and stay null. Later
		// code therefore guards every spinner access with the same check.
		if ("98".equals(paytype)) {
			view = inflater.inflate(R.layout.setting_dalletra_recharge, container, false);
		} else {
			view = inflater.inflate(R.layout.zc_activity_settingcontent_recharge_command, container, false);
		}
		
		inputMethosManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		text = (TextView) view.findViewById(R.id.recharge_command_exp);
		screen = view.findViewById(R.id.screen);
		screen.setOnClickListener(this);
		if ("98".equals(paytype)) {
			text.setText(getString(R.string.settingcontent1_recharge_command_exp));
		} else {
			operatorRecharge = (TextView) view.findViewById(R.id.operator_recharge_title);
			if ("38".equals(paytype)) {
				operatorRecharge.setText(R.string.dianxin_card_recharge);
			} else if ("36".equals(paytype)) {
				operatorRecharge.setText(R.string.liantong_card_recharge);
			} else {
				operatorRecharge.setText(R.string.yidong_card_recharge);
			}
			text.setText(getString(R.string.settingcontent1_recharge_command_exp_2));
		}
		
		dm = new DialogManager(getActivity());

		et_cardNo = (EditText) view.findViewById(R.id.recharge_card);
		et_cardNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deletions only record the new length, so a space the user deletes is not put
				// back at once. Any growth reformats, e.g. typing the fifth digit of "12345" gives
				// "1234 5", length 6.
				if (history_no > s.length()) {
					history_no = s.length();
				} else {
					spacedText = getString(s);
					history_no = spacedText.length();
					// The listener is removed while setText runs so that the programmatic change
					// does not re-enter afterTextChanged. The cursor is then moved to the end.
					et_cardNo.removeTextChangedListener(this);
					et_cardNo.setText(spacedText);
					et_cardNo.setSelection(history_no);
					et_cardNo.addTextChangedListener(this);
				}
			}
		});

		et_cardPwd = (EditText) view.findViewById(R.id.recharge_password);

		et_cardPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (history_pwd > s.length()) {
					history_pwd = s.length();
				} else {
					// "29" groups the first two characters and then fours, "36" the first three
					// and then fours. "38" and every other paytype group plain fours.
					if ("29".equals(paytype)) {
						spacedText = getString(s, YIDONG_START);
					} else if ("36".equals(paytype)) {

						spacedText = getString(s, LIANTONG_START);
					} else if ("38".equals(paytype)) { // 电信卡密码4位空格
						spacedText = getString(s);
					} else {
						spacedText = getString(s);
					}
					history_pwd = spacedText.length();

					et_cardPwd.removeTextChangedListener(this);
					et_cardPwd.setText(spacedText);
					et_cardPwd.setSelection(history_pwd);
					et_cardPwd.addTextChangedListener(this);

				}
			}

		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_textitem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The adapter is filled only when a spinner exists. For "98" it stays empty and unused.
		if (!"98".equals(paytype)) {

			String[] array = getResources().getStringArray(R.array.spinner_monthly);
			for (int i = 0; i < array.length; i++) {
				adapter.add(array[i]);
			}
		}
		if (!"98".equals(paytype)) {
			sp_cardValue = (Spinner) view.findViewById(R.id.sp_recharge_monthly_value);
			sp_cardValue.setAdapter(adapter);
			sp_cardValue.setBackgroundResource(R.drawable.edit_bg);
		}
		Button recharge = (Button) view.findViewById(R.id.bt_recharge);
		recharge.setOnClickListener(this);

		cancel = (Button) view.findViewById(R.id.recharge_command_cancel);
		cancel.setOnClickListener(this);

		// Each new view starts in STATE_RECHARGE.
		state = STATE_RECHARGE;
		// 获取广告对象
		getAdvertiseURL = GetAdvertiseURL.get_GetAdvertiseURL(context);
		// 初始化json解析类
		jsonParser = new JsonParser();
		// 创建异步任务对象
		downloadTask = new DownloadTask(context);

		// 获取存储广告信息的SharedPreferences 对象
		advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
		return view;
	}

	/**
	 * 
	 * 每4位字符，加个空格
	 **/

	public static String getString(CharSequence s) {
		// Removes all spaces, then inserts one after every full group of four. Inserts go from the
		// last group backwards so earlier indices stay valid: "123456789" has count 2, an insert
		// at 8 gives "12345678 9", and one at 4 gives "1234 5678 9". Four or fewer characters come
		// back without spaces.
		String unspaced = s.toString().replace(" ", "");
		StringBuffer sb = new StringBuffer(unspaced);
		int count = unspaced.length() / 4;
		while (count > 0) {
			// unspaced never changes, so this only stops the loop when the text has four or fewer
			// characters.
			if (unspaced.length() > 4) {
				sb.insert(count * 4, " ");
			} else
				break;
			count--;
		}
		return sb.toString();

	}

	/**
	 * 前start位字符后加个空格，之后每4位字符，加个空格
	 * */

	public static String getString(CharSequence s, int start) {
		// Same idea, but the groups of four are counted after a leading group of start characters.
		// The leading space is inserted last, because it shifts everything after it. With start 2,
		// "12345678901" has count 2 and becomes "1234567890 1", then "123456 7890 1", then "12
		// 3456 7890 1".
		String unspaced = s.toString().replace(" ", "");
		StringBuffer sb = new StringBuffer(unspaced);
		int count = (unspaced.length() - start) / 4;
		while (count > 0) {
			if (unspaced.length() > start + 4) {
				sb.insert(count * 4 + start, " ");
			} else
				break;
			count--;
		}

		// No leading space until the text is longer than start, so "12" with start 2 stays "12".
		if (unspaced.length() > start) {
			sb.insert(start, " ");
		}

		return sb.toString();
	}

	/**
	 * Fragment has no key callback, so this runs only when the host activity forwards key events.
	 * It returns true for every key, consuming it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (state == STATE_INSTRO) {
				state = STATE_RECHARGE;
			} else {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_CHONGZHI, null);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The keyboard is hidden for any click, including a tap on the background screen view.
		inputMethosManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		switch (id) {
		case R.id.bt_recharge:
			// The spaces added by the watchers are removed before validation and before sending.
			cardNumber = ((EditText) view.findViewById(R.id.recharge_card)).getText().toString().replace(" ", "").trim();
			cardPassword = ((EditText) view.findViewById(R.id.recharge_password)).getText().toString().replace(" ","").trim();
			// Defaults used as-is when paytype is "98", since there is no spinner.
			cardValue = "10";
			goodstype="2";
			if (!"98".equals(paytype)) {
				// ArrayAdapter ids equal positions, so position p selects case p+1. Position 0
				// gives "50" with goodstype "2", position 4 gives "30" with "1", and position 7 or
				// higher falls to default and keeps "10"/"2".
				int itemId = (int) sp_cardValue.getSelectedItemId();

				switch (itemId + 1) {
				case 0:
					cardValue = "10";
					goodstype = "2";
					break;

				case 1:
					cardValue = "50";
					goodstype = "2";
					break;

				case 2:
					cardValue = "100";
					goodstype = "2";
					break;

				case 3:
					cardValue = "200";
					goodstype = "2";
					break;

				case 4:
					cardValue = "500";
					goodstype = "2";
					break;
				
				case 5:
					cardValue = "30";
					goodstype = "1";
					break;
					
				case 6:
					cardValue = "50";
					goodstype = "1";
					break;
				case 7:
					cardValue = "100";
					goodstype = "1";
					break;
				default:
					break;
				}
				
			}
			// The progress dialog is kept in dialog so that onPostExecute can dismiss it. Nothing
			// is sent when checkInput returns -1.
			if (checkInput(cardNumber, cardPassword, cardValue) == 0) {
					dialog = ProgressDialog.show(getActivity(), "", "正在充值,请稍候...");
					// doInBackground does not read this argument.
					new HttpTask().execute(new String[] { "charge" });
			
			}

			break;
			
		case R.id.recharge_command_cancel:
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_CHONGZHI, null);
			break;

		}
	}

	
	/**
	 * Returns 0 when every check passes. Otherwise it shows a shake dialog for the first failing
	 * check, in the order paytype, card number, password, value, and returns -1. Number and
	 * password must be longer than five characters, and the value must parse to at least 5.
	 */
	public int checkInput( String cardNo, String cardPwd, String cardValue) {
		int result = -1;
		if (paytype == null || paytype.length() == 0) {
			dialog = dm.createShakeDialogForConfirm("软件异常无法正常充值！", null);
			dialog.show();
		} else if (Util.isNull(cardNo) || cardNo.length() <= 5) {
			dialog = dm.createShakeDialogForConfirm("请输入正确的充值卡序列号！",et_cardNo);
			dialog.show();
		} else if (Util.isNull(cardPwd) || cardPwd.length() <= 5) {
			dialog = dm.createShakeDialogForConfirm("请输入正确的充值卡密码！",et_cardPwd);
			dialog.show();
		} else if (Util.isNull(cardValue) || Integer.parseInt(cardValue) < 5) {
			dialog = dm.createShakeDialogForConfirm("请核对后输入正确的充值卡面额！",sp_cardValue);
			dialog.show();
		} else {
			result = 0;
		}
		return result;
	}



	/**
	 * Posts the recharge form off the UI thread and returns the raw response string to
	 * onPostExecute.
	 */
	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			HttpUtils http = new HttpUtils();
			String req_charge = "http://pay.service.example/recharge/service/pay.php";
			// nameList and valueList are parallel arrays and must stay in the same order. "src" is
			// fixed at "20". sign is the MD5 of the uid concatenated with the user's sign key.
			String[] nameList = { "uid", "src", "paytype", "goodstype",
					"money", "cardno", "cardpwd", "pv", "V", "sign" };

			String[] valueList = {UserData.getInstance().getUid(),
					"20",paytype,goodstype,cardValue, cardNumber,cardPassword,UserData.getInstance().getPv(),
					UserData.getInstance().getV(),
					MD5.toMD5(UserData.getInstance().getUid() + UserData.getInstance().getSign_key())

			};

			return http.getJson(req_charge, nameList, valueList, 0);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stays -100 when the response is null, is not JSON or has no "result" field, and is
			// then reported as a network failure.
			int doresult = -100;

			if (result != null) {
				try {
					doresult = new JSONObject(result).optInt("result", -100);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The progress dialog is dismissed before dialog is reassigned to the result dialog.
			dialog.dismiss();

			CustomLog.v("TAG", result + "");

			switch (doresult) {
			case -100:
				dialog = dm.createDialogForConfirm("无法连接网络！");
				dialog.show();
				break;
			// On success it also calls MyTimer.setAlarmTime with the current time.
			case 0:
				dialog = dm.createDialogForConfirm("提交成功正在处理中，请在2分钟以后查询余额！");
				dialog.show();
				MyTimer timer = new MyTimer();
				timer.setAlarmTime(context, System.currentTimeMillis());

				break;
			// Codes -9, -3, -5, -6 and -7 all show the same card-number-or-password message.
			case -9:
				dialog = dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -3:
				dialog = dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -5:
				dialog = dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -6:
				dialog = dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -7:
				dialog = dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -104:
				dialog = dm.createDialogForConfirm("联网失败，数据解析错误！");
				dialog.show();
				break;

			// Any other code shows the generic retry message.
			default:
				dialog = dm.createDialogForConfirm("提交请求失败，请稍后再试！");
				dialog.show();
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
}
