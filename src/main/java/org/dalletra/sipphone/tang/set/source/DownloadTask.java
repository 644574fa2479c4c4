/*
 * Downloads ad images in the background through HttpUtils.getNetWorkBitmap, using the URLs passed
 * to execute and the names from setPicName. It then records in the "advertise" preferences that
 * pictures exist and how many there are, clears isFirst and reLogin, and stamps firstTime and
 * lastTime with today's date. Finally it asks the dialer fragment to show the images. setPicName
 * must be called before execute, because doInBackground reads picName.
 */
package org.dalletra.sipphone.tang.set.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dalletra.sipphone.DialerFragment;
import org.dalletra.sipphone.tang.set.HttpUtils;

/**
 * 下载图片的异步任务
 * */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	// 获取到的图片列表
	public List<Bitmap> bitmaps;
	public String[] picName;

	// 上下文
	public Context context;
	public SharedPreferences share;
	// 保存广告信息;
	public SharedPreferences advertiseMessage;

	/**
	 * advertiseMessage and the direct getSharedPreferences calls below refer to the same
	 * "advertise" file.
	 */
	public DownloadTask(Context context) {
		this.context = context;
		this.advertiseMessage = context.getSharedPreferences("advertise",
				Context.MODE_PRIVATE);
	}

	/**
	 * Copies element by element, so later changes to the caller's array do not reach the download.
	 */
	public void setPicName(String[] picName) {

		this.picName = new String[picName.length];

		for (int i = 0; i < picName.length; i++) {
			this.picName[i] = picName[i];
		}
	}

	@Override
	protected Boolean doInBackground(String[] urlList) {
		bitmaps = HttpUtils.getNetWorkBitmap(urlList, picName);
		// Returns true whatever the download produced. onPostExecute reads bitmaps.size() for the
		// stored count.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// Each commit is its own synchronous write, done on the UI thread in onPostExecute.
		context.getSharedPreferences("advertise", Context.MODE_PRIVATE).edit()
				.putBoolean("pic_exist", true).commit();
		context.getSharedPreferences("advertise", Context.MODE_PRIVATE).edit()
				.putInt("advertiseNum", bitmaps.size()).commit();

		advertiseMessage.edit().putBoolean("isFirst", false).commit();
		advertiseMessage.edit().putBoolean("reLogin", false).commit();

		// Two-digit year, then month and day. The same value goes into both firstTime and
		// lastTime.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		String updateTime = format.format(new Date(System.currentTimeMillis()));
		advertiseMessage.edit().putString("firstTime", updateTime).commit();
		advertiseMessage.edit().putString("lastTime", updateTime).commit();
		// Runs on the UI thread, so touching the dialer fragment here is allowed.
		DialerFragment.getDialerFragment().showImageView(3);

	}
}
