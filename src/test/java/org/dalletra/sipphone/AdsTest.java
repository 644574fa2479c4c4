/*
 * Robolectric tests of the ad banner. After a login, the main screen's AdvertiseLayout fills with
 * pictures fetched from the service. Clicks are counted in the "advertise" prefs and open the ad's
 * link, and leaving the dial pad sends a click report. The alarm broadcast fetches the ads again.
 * The other tests drive AdvertiseLayout's dots and touches from the advertiseNum pref and feed ad
 * lists to JsonTools.parseJson and JsonParser directly. setUp clears the UserData and
 * GetAdvertiseURL singletons, so each test fetches afresh.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.server.CallServiceStub;
import org.dalletra.sipphone.tang.set.FileDir;
import org.dalletra.sipphone.tang.set.GetAdvertiseURL;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tools.Agent;
import org.dalletra.sipphone.tools.JsonTools;
import org.dalletra.sipphone.ui.AdvertiseLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private CallServiceStub server;

	@Before
	public void startService() throws Exception {
		server = Host.callService();
		UserData.instance = null;
		GetAdvertiseURL.urlInstance = null;
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * A down and an up at the same point 10 ms apart, which the strip takes as a tap at x.
	 */
	static void tap(View view, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void afterALoginTheDialerShowsTheAdsAndReportsTheirClicks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity setup = Host.launch(new Intent(Intent.ACTION_MAIN));
		((TextView) setup.findViewById(R.id.setup_username)).setText("13800138000");
		((TextView) setup.findViewById(R.id.setup_password)).setText("123456");
		((TextView) setup.findViewById(R.id.setup_confirm_pwd)).setText("123456");
		// The login triggers the ad fetch that the main screen shows.
		setup.findViewById(R.id.setup_apply).performClick();
		Activity main = Host.follow(setup);
		AdvertiseLayout banner = (AdvertiseLayout) main.findViewById(R.id.banner);
		// Pictures arrive asynchronously; this allows at most ten settle rounds for all three.
		for (int i = 0; i < 10 && banner.getChildCount() < 3; i++)
			Host.settle();
		SharedPreferences ads = app.getSharedPreferences("advertise", 0);
		// The ad list's adid is stored, and the alarm check below depends on it being stored
		// again.
		assertEquals("3", ads.getString("adid", ""));
		assertEquals(3, banner.getChildCount());
		// The picture is saved under FileDir before it is shown.
		assertTrue(new File(FileDir.getFileDir(), "ad3.png").length() > 0);
		// The saved file of the third page decodes to a drawable 480 pixels wide.
		assertEquals(480, ((ImageView) banner.getChildAt(2)).getDrawable().getIntrinsicWidth());
		int[] dots = { R.id.drawable_image1, R.id.drawable_image2, R.id.drawable_image3, R.id.drawable_image4, R.id.drawable_image5 };
		// Five dots exist; only as many as there are ads are visible.
		for (int i = 0; i < dots.length; i++)
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, main.findViewById(dots[i]).getVisibility());

		// The middle of the first page counts as a click on ad 0 and starts a VIEW intent for its
		// link.
		tap(banner, banner.getWidth() / 2);
		assertEquals(1, ads.getInt("clickNumAt0", 0));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://m.callservice.example/promo/1", link.getDataString());

		// leaving the dial pad closes the strip: the report goes out
		main.findViewById(R.id.contacts).performClick();
		for (int i = 0; i < 10 && server.reports.isEmpty(); i++)
			Host.settle();
		// The report is JSON with today's date in yy-MM-dd form and the per-ad counts as a JSON
		// string.
		JSONObject report = new JSONObject(server.reports.get(0));
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), report.getString("date"));
		JSONArray counts = new JSONArray(report.getString("adreport"));
		assertEquals(3, counts.length());
		assertEquals("3", counts.getJSONObject(0).getString("adid"));
		assertEquals("ad1.png", counts.getJSONObject(0).getString("picname"));
		assertEquals(1, counts.getJSONObject(0).getInt("clicknum"));
		assertEquals(0, counts.getJSONObject(1).getInt("clicknum"));

		// the alarm fetches the ads again
		ads.edit().remove("adid").remove("lastTime").commit();
		app.sendBroadcast(new Intent("android.alarm.demo.action"));
		for (int i = 0; i < 10 && !ads.contains("lastTime"); i++)
			Host.settle();
		assertEquals("3", ads.getString("adid", ""));
	}

	@Test
	public void theAdCountRulesTheStripsDotsAndTaps() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences ads = app.getSharedPreferences("advertise", 0);
		AdvertiseLayout strip = new AdvertiseLayout(app);
		ImageView[] dots = new ImageView[5];
		for (int i = 0; i < dots.length; i++)
			strip.addImageView(dots[i] = new ImageView(app));
		// The strip reads the ad count from this pref each time, so setting it is enough to change
		// its behaviour.
		ads.edit().putInt("advertiseNum", 3).commit();
		strip.selectIndicator(1);
		String shown = "";
		for (ImageView dot : dots)
			shown += dot.getVisibility() == View.VISIBLE ? (shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.drawable_1 ? "*" : "o") : "-";
		assertEquals("o*o--", shown);

		// no ads: one dot, and the strip takes no touches
		ads.edit().putInt("advertiseNum", 0).commit();
		strip.selectIndicator(0);
		assertEquals(View.VISIBLE, dots[0].getVisibility());
		assertEquals(View.GONE, dots[1].getVisibility());
		assertFalse(strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		strip.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		// With no ads the strip measures to height 0, even when 40 pixels are offered.
		assertEquals(0, strip.getMeasuredHeight());

		// a tap opens the page under the finger
		ads.edit().putInt("advertiseNum", 2).commit();
		strip.addView(new ImageView(app));
		strip.addView(new ImageView(app));
		strip.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 100, 40);
		final int[] tapped = { -1 };
		strip.setOnItemClickListener(new AdvertiseLayout.OnItemClickListener() {
			@Override
			public void onClick(int whichScreen, View view) {
				tapped[0] = whichScreen;
			}
		});
		// Scrolled by one page width of 100, so x = 50 falls on page 1, not page 0.
		strip.scrollTo(100, 0);
		tap(strip, 50);
		assertEquals(1, tapped[0]);
	}

	@Test
	public void parseJsonReadsWhatTheAdListHas() {
		Agent agent = JsonTools.parseJson("{\"agentid\":\"7\",\"adid\":\"3\",\"urlprefix\":\"http://a/\",\"pn\":[{\"to\":\"http://a/1\",\"n\":\"a.png\"},{\"n\":\"b.png\"}]}");
		// The pn list keeps its order, and a missing "to" stays null.
		assertEquals("7 3 http://a/ 2", agent.getAgentid() + " " + agent.getAdid() + " " + agent.getUrlprefix() + " " + agent.getPn().size());
		assertEquals("a.png http://a/1", agent.getPn().get(0).getN() + " " + agent.getPn().get(0).getTo());
		assertNull(agent.getPn().get(1).getTo());
		// no answer: nothing, so nothing changed; a broken list keeps what came before it
		assertEquals("", JsonTools.parseJson(null).getAdid());
		assertEquals(0, JsonTools.parseJson("").getPn().size());
		// The pn entry is a number, not an object, so the list stays empty while the adid read
		// before it is kept.
		Agent cut = JsonTools.parseJson("{\"adid\":\"4\",\"pn\":[1]}");
		assertEquals("4 0", cut.getAdid() + " " + cut.getPn().size());
	}

	@Test
	public void jsonParserTakesEveryAd() throws Exception {
		JsonParser parser = new JsonParser();
		String pn = "";
		for (int i = 1; i <= 7; i++)
			pn += (i > 1 ? "," : "") + "{\"to\":\"http://a/" + i + "\",\"n\":\"" + i + ".png\"}";
		// Each picture URL is urlprefix followed by the entry's n, in list order.
		String[] urls = parser.toArray(parser.toMap("{\"urlprefix\":\"http://p/\",\"pn\":[" + pn + "]}"));
		// Seven entries, more than the five dots, all come through, so the parser does not cap the
		// count.
		assertEquals("http://p/7.png", urls[6]);
		assertEquals("http://a/7", parser.getHyperLinks()[6]);
	}
}
