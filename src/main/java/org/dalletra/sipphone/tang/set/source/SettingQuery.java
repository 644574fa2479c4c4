/*
 * Fragment that loads an account web page, either the account statement or the call records, into
 * a WebView. The page type comes from setPayType or from a "type" argument, which wins when
 * present. onCreateView picks the URL resource and title for that type and appends the saved phone
 * and uid as query parameters. A progress dialog is shown at every page start and dismissed at
 * every finish. The last created instance is kept in a static field returned by getInstance.
 */
package org.dalletra.sipphone.tang.set.source;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import org.dalletra.sipphone.FragmentsAvailable;
import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;

/**
 * 账户查询
 */
@SuppressLint("SetJavaScriptEnabled")
public class SettingQuery extends Fragment {
	/**
	 * Values expected in payType and in the "type" argument; 0 means no page was chosen.
	 */
	public final static int TYPE_CHONGZHI = 1;
	public final static int TYPE_HUADAN = 2;
	private static SettingQuery settingQuery;

	private WebView webview;
	private String phone;
	private TextView title;
	private int uid;
	private int payType;
	private SharedPreferences share;
	public ProgressDialog dialog;
	private View view;
	/** 请求的url */
	private String url = null;

	/**
	 * Takes effect only if called before onCreateView, and a "type" argument replaces it.
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Static reference set on each creation, so getInstance returns the most recently created
		// fragment.
		settingQuery = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no network this toasts and switches to the settings fragment, but the view below is
		// still built.
		if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络!", Toast.LENGTH_LONG)
					.show();
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SETTINGS, null);
		}

		view = inflater.inflate(R.layout.zc_webcanvas, container, false);

		webview = (WebView) view
				.findViewById(R.id.settingcontent2_dialog2_webview);
		title = (TextView) view.findViewById(R.id.zc_webcanvas_title);

		webview.requestFocus();
		WebSettings web = webview.getSettings();
		web.setJavaScriptEnabled(true);
		web.setDefaultTextEncodingName("UTF-8");

		// Created before the WebViewClient so its page callbacks can show and dismiss the same
		// dialog.
		dialog = ProgressDialog.show(getActivity(), "", "正在加载，请稍候...");
		dialog.setCancelable(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// URLs containing "tel:" are not loaded; returning true keeps every other link
				// inside this WebView.
				if (url.indexOf("tel:") < 0) { /* 加载普通页面 */
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				dialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialog.show();
			}
		});

		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		phone = share.getString(getString(R.string.pref_username_key), "");
		// Phone defaults to an empty string and uid to 0 when not saved.
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);

		if (getArguments() != null) {
			if (getArguments().keySet().contains("type")) {
				// getInt falls back to 0 here, which leads to the error case below.
				payType = getArguments().getInt("type", 0);
			}
		}

		switch (payType) {

		/* 错误 */
		case 0:
			// No page type: go back to settings, close the progress dialog and return without
			// loading anything.
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SETTINGS, null);
			dialog.dismiss();
			return view;

		/* 充值 */
		case TYPE_CHONGZHI:
			url = getString(R.string.string_chongzhi_url);
			title.setText("账户流水");
			break;

		/* 话单 */
		case TYPE_HUADAN:
			url = getString(R.string.string_huadan_uri);
			title.setText("话单查询");
			break;
		}

		// Example: phone 123 and uid 45 give the base URL followed by ?phone=123&uid=45.
		url = new StringBuilder(String.valueOf(url)).append("?").append("phone=").append(phone)
				.append("&").append("uid=").append(uid).toString();

		/* 启动浏览器 */
		webview.loadUrl(url);

		return view;
	}

	public static SettingQuery getInstance() {
		return settingQuery;
	}

}
