package org.dalletra.sipphone.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the report of an uncaught exception in a file under the app's files dir
 * (crash-&lt;time&gt;.log), then hands the exception on to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			StringBuilder sb = new StringBuilder("time=" + time + "\n");
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=" + pi.versionName + "\nversionCode=" + pi.versionCode + "\n");
			sb.append("BRAND=" + Build.BRAND + "\nMODEL=" + Build.MODEL + "\nMANUFACTURER=" + Build.MANUFACTURER
					+ "\nDEVICE=" + Build.DEVICE + "\nPRODUCT=" + Build.PRODUCT + "\nFINGERPRINT=" + Build.FINGERPRINT
					+ "\nRELEASE=" + Build.VERSION.RELEASE + "\nSDK_INT=" + Build.VERSION.SDK_INT + "\n");
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			sb.append(sw);
			FileWriter fw = new FileWriter(new File(mContext.getFilesDir(), "crash-" + time + ".log"));
			fw.write(sb.toString());
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
