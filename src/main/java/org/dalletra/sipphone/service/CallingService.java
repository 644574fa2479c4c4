/*
 * Shows a floating strip over other apps with the current call's name and number while the service
 * runs. onCreate builds the TextView and initView adds it to the window manager. onDestroy removes
 * that same view, so it relies on initView having added it.
 */
package org.dalletra.sipphone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import org.dalletra.sipphone.InCallActivity2;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.source.PhoneInfo;

public class CallingService extends Service {
	
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private TextView textView;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CustomLog.d("phoneReceiver", "--callingService-onCreate---");
		textView = new TextView(this.getApplicationContext());
		initView();
	}
	
	private void initView() {
		// Text is filled only when an InCallActivity2 instance exists; otherwise an empty grey
		// strip is still shown.
		if (InCallActivity2.isInstanciated()) {
			textView.setText(" " + InCallActivity2.instance().getCallingName() + " "
					+ InCallActivity2.instance().getCallingPhone());
			int paintSize = 28;
			// Long names get smaller text: a 6-character name gives size 20 instead of 28.
			if (InCallActivity2.instance().getCallingName().length() >= 5) {
				paintSize = 20;
			}
			textView.setTextSize(paintSize);
			textView.setGravity(Gravity.CENTER);
		}
		textView.setBackgroundColor(Color.argb(0xE1, 0x55, 0x55, 0x55));
		// With the x offset of 10 below, screen width minus 20 leaves a 10-pixel margin on each
		// side.
		textView.setWidth(PhoneInfo.width - 20);
		textView.setHeight(100);
		
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		// Not focusable, so key input and focus stay with the window underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置Window flag
		wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 10;
		wmParams.y = 20;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		// 显示悬浮窗口
		mWindowManager.addView(textView, wmParams);
		
		CustomLog.d("phoneReceiver", "--callingService-initView---");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(textView);
		CustomLog.d("phoneReceiver", "--callingService----onDestroy---");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
}
