/*
 * Runs app-wide startup and moves call history from the Linphone core into the local call log
 * database. onCreate does the following in order: it sets StrictMode policies, optionally installs
 * the crash handler, creates the launcher shortcut once, builds the databases and a main-thread
 * Handler, and queues work on that Handler. The static instance field lets other code reach this
 * object through getInstance. setCallsLogs posts initLogsLists to the Handler. initLogsLists
 * normalizes each core log's number, inserts it into CallsLogDB, and removes the log from the core
 * only when the insert succeeds.
 */
package org.dalletra.sipphone;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.dalletra.sipphone.crash.CrashHandler;
import org.dalletra.sipphone.tang.db.CallsLogDB;
import org.dalletra.sipphone.tang.db.CallsLogUtils;
import org.dalletra.sipphone.tang.db.ContactDB;
import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tools.SharedPreferencesTools;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallLogImpl;

public class App extends Application{
	private ContactDB contactdb;
	private CallsLogDB db;
	private static App instance;
	private Handler handler;
	private SharedPreferences share;
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		// StrictMode policies are applied only on versions newer than FROYO. penaltyDeath kills
		// the process whenever a leaked SQLite object is detected.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		// instance is set before super.onCreate, so getInstance already returns this object to
		// anything reached from here on.
		instance = this;
		super.onCreate();
		// With the default "1", the crash handler is installed unless the stored value has no "1"
		// in it.
		if(SharedPreferencesTools.getSNSsharedPreferences(App.this).getString("uploaderrorlog","1").contains("1")){
			CrashHandler crashHandler=CrashHandler.getInstance();
			crashHandler.init(this);
		}

		share = PreferenceManager.getDefaultSharedPreferences(this);
		int shortcutCreated = share.getInt(getString(R.string.pref_create_fast_key), 0);
		// The stored flag limits the shortcut broadcast to the first launch, until preferences are
		// cleared.
		if (shortcutCreated == 0) {
			addShortcut();
			share.edit()
					.putInt(getString(R.string.pref_create_fast_key), 1)
					.commit();
		}
		db = new CallsLogDB(this);
		contactdb = ContactDB.Instance();
		contactdb.setContext(getApplicationContext());
		// The Handler must exist before setCallsLogs, which posts to it. Calling setCallsLogs
		// before onCreate would throw a NullPointerException.
		handler = new Handler();
		setCallsLogs();
		handler.post(new Runnable() {
			public void run() {
				MSG.getInstance();
			}
		});
		handler.post(new Runnable() {
			public void run() {
			}
		});
		// Posted runnables run after onCreate returns, in the order they were posted. The
		// migration queued by setCallsLogs therefore runs before CallsLogUtils reads the database.
		handler.post(new Runnable() {
			public void run() {
				CallsLogUtils.instance().setCallsLogs(db.getAllCallsLog());
			}
		});
		// Contacts load on a background thread with arguments 0 and 50, so the main thread is not
		// blocked.
		new Thread() {
			public void run() {  
				contactdb.setContact(0, 50);
			};
		}.start();
	}

	public static App getInstance() {
		return instance;
	}

	public synchronized void setList() {
		setCallsLogs();
	}
	
	public synchronized void setCallsLogs() {
		handler.post(new Runnable() {
			public void run() {
				// If the Linphone manager is not up yet, nothing happens and the logs stay in the
				// core for a later call.
				if (LinphoneManager.isInstanciated())
					initLogsLists(Arrays.asList(LinphoneManager.getLc()
							.getCallLogs()));
			}
		});
	}

	private synchronized void initLogsLists(List<LinphoneCallLog> logs) {
		String[] keys = new String[logs.size()];
		for (LinphoneCallLog log : logs) {
			String groupBy = getCorrespondentDisplayName(log);
			for (int k = 0; k < keys.length; k++) {
				if (keys[k] == null || keys[k].equals(groupBy)) {
					keys[k] = groupBy;
					break;
				}
			}
			// Normalize the number before storing it in the local call log database
			String number = getCorrespondentDisplayName(log);
			// Examples: "0123456" becomes "123456" and gets no prefix. "0101234" is kept as is.
			// "51208765" becomes "8765" and then "08765". The string "00000000" becomes "-1",
			// which is never prefixed.
			if(number.startsWith("01") && !number.startsWith("010")){
				number = number.substring(1);
			}else if("00000000".equals(number)){
				number = "-1";
			}else if(number.startsWith("5120")){
				number = number.substring(4);
			}
			if(!number.startsWith("1") && !number.startsWith("0") && !"-1".equals(number)){
				number = "0"+number;
			}
			String name = ContactDB.Instance().getName(number);
			LinphoneCallLogImpl imp = (LinphoneCallLogImpl)log;
			// The timestamp and duration are stored as strings, and numbertype is always "2". The
			// log is removed from the core only when the insert did not return -1, so failed rows
			// are retried on the next sync and stored rows are not inserted twice.
			if((int)db.insert(
					new String[]{"number","date","duration","type","name","numbertype"},
					new String[]{number,new StringBuilder().append(imp.getTimestamp()).toString(),new StringBuilder().append(imp.getCallDuration()).toString(),imp.getType(),name,"2"}
				) != -1){
				LinphoneManager.getLc().removeCallLog(log);	
			}
		}
	}

	private String getCorrespondentDisplayName(LinphoneCallLog log) {
		LinphoneAddress address;
		// The call direction picks the remote party: the caller for incoming calls and the callee
		// otherwise.
		if (log.getDirection() == CallDirection.Incoming)
			address = log.getFrom();
		else
			address = log.getTo();

		LinphoneUtils.findUriPictureOfContactAndSetDisplayName(
				address, getContentResolver());
		String displayName = null;
		String sipUri = address.asStringUriOnly();
		if (displayName == null) {
			// A resource flag chooses between only the username of a SIP address and the full URI.
			if (getResources().getBoolean(
					R.bool.only_display_username_if_unknown)
					&& LinphoneUtils.isSipAddress(sipUri)) {
				displayName = LinphoneUtils.getUsernameFromAddress(sipUri);
			} else {
				displayName = sipUri;
			}

		}
		return displayName;
	}

	private String call_num;

	/**
	 * Stores a number for getCallNum; nothing else in this class reads it.
	 */
	public void setCallNum(String number) {
		call_num = number;
	}

	public String getCallNum() {
		return call_num;
	}

	private void addShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// "duplicate" set to false asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClassName(App.this,
				LinphoneLauncherActivity.class.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(App.this, R.drawable.logo_linphone_57x57);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}
}
