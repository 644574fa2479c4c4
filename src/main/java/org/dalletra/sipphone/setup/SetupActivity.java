package org.dalletra.sipphone.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.SipLoginManager;

/**
 * First-launch login screen, showing GenericLoginFragment.
 */
public class SetupActivity extends FragmentActivity {
	private static SetupActivity instance;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.setup);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer, new GenericLoginFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	public void genericLogIn(String username, String password, String domain, int uid) {
		new SipLoginManager(this).genericLogIn(username, password, domain, uid);
		startActivity(new Intent(this, LinphoneActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}
}
