// Stand-in for the call service's HTTP API (the *.example hosts the app's URLs name): accounts, cards, notices, ads.
package org.dalletra.sipphone.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CallServiceStub {
	/** UserData.sign_key: the salt of every sign but the one of /reg. */
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	/** The salt Reg.HttpReg puts after the phone. */
	public static final String REG_SALT = "SIGN_SALT_PLACEHOLDER";
	/** The newest app version; /msglist gives an update_addr to any other. */
	public String latest = "2.2.5";
	/** The report fields /action_report received, one per request. */
	public final List<String> reports = new ArrayList<String>();

	public static class Account {
		public String phone, pwd, validate, exp_time = "";
		public int uid, product;
		public double balance;
		/** {time, card number, value, kind} */
		public final List<String[]> recharges = new ArrayList<String[]>();
		/** {time, called number} */
		public final List<String[]> calls = new ArrayList<String[]>();
		/** The echo (show the caller's number) of the last /call. */
		public String echo;

		Account(String phone, String pwd, int uid, double balance, String validate) {
			this.phone = phone;
			this.pwd = pwd;
			this.uid = uid;
			this.balance = balance;
			this.validate = validate;
		}

		boolean hasPackage() {
			return product != 0 && !LocalDate.parse(exp_time).isBefore(LocalDate.now());
		}
	}

	static class Card {
		String no, pwd, kind;
		int value;
		boolean spent;
	}

	private HttpServer server;
	private int port;
	private int nextUid = 10004;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Card> cards = new HashMap<String, Card>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final String[][] notices = {
			{ "1", "新版上线", "dalletra 2.2.5 版上线，回拨更快更清晰。" },
			{ "2", "充值优惠", "本月充值卡充值 100 元送 20 元话费。" } };
	/** {picture name, link, colour} */
	private final String[][] ads = {
			{ "ad1.png", "http://m.callservice.example/promo/1", "e53935" },
			{ "ad2.png", "http://m.callservice.example/promo/2", "43a047" },
			{ "ad3.png", "http://m.callservice.example/promo/3", "1e88e5" } };

	public CallServiceStub(int port) {
		this.port = port;
		String year = LocalDate.now().plusYears(1).toString();
		// All state lives in memory and starts afresh on each run. Of the three seeded accounts,
		// 10001 has a balance of 25 and 10002 is on product 2 for 20 more days. 10003 has neither,
		// so its /call gives -9, while its validity a year ahead keeps it clear of -8.
		put(new Account("13800138000", "123456", 10001, 25, year));
		Account a = put(new Account("13900139000", "abc123", 10002, 0, year));
		a.product = 2;
		a.exp_time = LocalDate.now().plusDays(20).toString();
		put(new Account("13700137000", "888888", 10003, 0, year));
		try {
			// Cards come from a text file named by the system property callservice.cards, one per
			// line as number, password, value and kind, split on commas or spaces. Lines with
			// fewer than four fields or starting with # are skipped, and a file that cannot be
			// read stops the constructor.
			for (String line : Files.readAllLines(Paths.get(System.getProperty("callservice.cards", "stubs/server/cards.txt")))) {
				String[] f = line.trim().split("[,\\s]+");
				if (f.length < 4 || f[0].startsWith("#"))
					continue;
				Card c = new Card();
				c.no = f[0];
				c.pwd = f[1];
				c.value = Integer.parseInt(f[2]);
				c.kind = f[3];
				cards.put(c.no, c);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static CallServiceStub start(int port) throws IOException {
		CallServiceStub s = new CallServiceStub(port);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		s.port = s.server.getAddress().getPort();
		return s;
	}

	public static void main(String[] args) throws IOException {
		CallServiceStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println("CallServiceStub listening on 127.0.0.1:" + s.port);
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return port;
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	public synchronized void setBalance(String phone, double amount) {
		accounts.get(phone).balance = amount;
	}

	/** The last text message the service sent to the phone, or null. */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	private Account put(Account a) {
		accounts.put(a.phone, a);
		return a;
	}

	private Account byUid(String uid) {
		for (Account a : accounts.values())
			if (String.valueOf(a.uid).equals(uid))
				return a;
		return null;
	}

	/** Misc.cryptDataByPwd: it is its own inverse, so it also unscrambles. */
	static String crypt(String pwd) {
		if (pwd == null)
			return null;
		char[] c = pwd.toCharArray();
		for (int i = 0; i < c.length; i++) {
			char v = c[i];
			if (v >= 'a' && v <= 'z')
				c[i] = (char) ('Z' - (v - 'a'));
			else if (v >= 'A' && v <= 'Z')
				c[i] = (char) ('z' - (v - 'A'));
			else if (v >= '0' && v <= '4')
				c[i] = (char) (v + 5);
			else if (v >= '5' && v <= '9')
				c[i] = (char) (v - 5);
		}
		return new String(c);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The scrambled password matches the account's, plain or (re-login) as its MD5. */
	static boolean pwdOk(Account a, String scrambled) {
		String p = crypt(scrambled);
		return p != null && (p.equals(a.pwd) || p.equals(md5(a.pwd)));
	}

	static boolean signed(Map<String, String> p, String what, String salt) {
		return md5(p.getOrDefault(what, "") + salt).equals(p.get("sign"));
	}

	static boolean mobile(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	record Raw(String s) {
	}

	/** A JSON object of key, value pairs; numbers and Raw go in as they are. */
	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append(str(kv[i])).append(':');
			Object v = kv[i + 1];
			sb.append(v instanceof Raw ? ((Raw) v).s : v instanceof Number ? v.toString() : str(v));
		}
		return sb.append('}').toString();
	}

	static String str(Object o) {
		return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Raw arr(List<String> objs) {
		return new Raw("[" + String.join(",", objs) + "]");
	}

	static String result(int code) {
		return obj("result", code);
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=UTF-8";
		byte[] body;
		if (path.endsWith(".png")) {
			type = "image/png";
			body = png(path.substring(path.lastIndexOf('/') + 1));
		} else if (path.equals("/recharge_record") || path.equals("/call_record")) {
			type = "text/html; charset=UTF-8";
			body = page(path.equals("/call_record"), p).getBytes(StandardCharsets.UTF_8);
		} else {
			String json = route(path, p);
			if (json == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			body = json.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String route(String path, Map<String, String> p) {
		switch (path) {
		case "/reg":
			return reg(p);
		case "/call":
			return call(p);
		case "/search_balance":
			return balance(p);
		case "/change_pwd":
			return changePwd(p);
		case "/change_phone":
			return changePhone(p);
		case "/find_password":
		case "/send_sms":
			return findPassword(p, path.equals("/send_sms"));
		case "/send_changephone_authcode":
			if (!signed(p, "phone", SIGN_KEY))
				return result(-6);
			// The code text is only kept for lastSms to read back; no message goes out.
			sms.put(p.get("phone"), p.get("message"));
			return result(0);
		case "/user_type":
			if (!signed(p, "phone", SIGN_KEY))
				return result(-6);
			Account a = accounts.get(p.get("phone"));
			return obj("result", 0, "type", a != null && a.hasPackage() ? 1 : 0);
		case "/msglist":
			return msglist(p);
		case "/getmsg":
			for (String[] n : notices)
				if (n[0].equals(p.get("id")))
					return obj("result", 0, "id", Integer.parseInt(n[0]), "title", n[1], "content", n[2]);
			return result(-1);
		case "/getadlist":
			return adlist(p);
		case "/action_report":
			if (!signed(p, "uid", SIGN_KEY))
				return result(-6);
			reports.add(p.get("report"));
			return result(0);
		case "/recharge/service/pay.php":
			return pay(p);
		default:
			return null;
		}
	}

	/** -6 sign, -3 not a mobile number, -1 no password, -2 wrong password of a known phone; 0 with its uid, a new one for a new phone. */
	private String reg(Map<String, String> p) {
		String phone = p.get("phone");
		if (!signed(p, "phone", REG_SALT))
			return result(-6);
		if (!mobile(phone))
			return result(-3);
		Account a = accounts.get(phone);
		if (p.get("pwd") == null)
			return result(-1);
		if (a == null)
			a = put(new Account(phone, crypt(p.get("pwd")), nextUid++, 0, LocalDate.now().plusDays(30).toString()));
		else if (!pwdOk(a, p.get("pwd")))
			return result(-2);
		return obj("result", 0, "uid", a.uid);
	}

	/** -6 sign, -4 unknown uid, -2 wrong password, -3 bad number, -8 expired, -9 no balance and no package; 0 rings back. */
	private String call(Map<String, String> p) {
		if (!signed(p, "uid", SIGN_KEY))
			return result(-6);
		Account a = byUid(p.get("uid"));
		if (a == null)
			return result(-4);
		if (!pwdOk(a, p.get("pwd")))
			return result(-2);
		String called = p.get("called");
		if (called == null || !called.matches("\\d{3,20}"))
			return result(-3);
		if (LocalDate.parse(a.validate).isBefore(LocalDate.now()))
			return result(-8);
		if (a.balance <= 0 && !a.hasPackage())
			return result(-9);
		a.calls.add(new String[] { now(), called });
		a.echo = p.get("echo");
		return result(0);
	}

	/** -6 sign, -1 unknown uid, -2 wrong password; 0 with balance, validity and the package in force. */
	private String balance(Map<String, String> p) {
		if (!signed(p, "uid", SIGN_KEY))
			return result(-6);
		Account a = byUid(p.get("uid"));
		if (a == null)
			return result(-1);
		if (!pwdOk(a, p.get("pwd")))
			return result(-2);
		List<String> pkg = new ArrayList<String>();
		if (a.hasPackage())
			pkg.add(obj("month_left_time", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.exp_time)),
					"exp_time", a.exp_time, "product", a.product));
		return obj("result", 0, "balance", String.format("%.2f", a.balance), "validate", a.validate, "package", arr(pkg));
	}

	/** -6 sign, -3 unknown phone, -2 wrong old password, -4 no new password; 0 changed. */
	private String changePwd(Map<String, String> p) {
		if (!signed(p, "phone", SIGN_KEY))
			return result(-6);
		Account a = accounts.get(p.get("phone"));
		if (a == null)
			return result(-3);
		if (!pwdOk(a, p.get("old_pwd")))
			return result(-2);
		String n = crypt(p.get("new_pwd"));
		if (n == null || n.isEmpty())
			return result(-4);
		a.pwd = n;
		return result(0);
	}

	/** -6 sign, -2 unknown old phone or wrong password, -3 bad new phone, -4 new phone taken; 0 moved. */
	private String changePhone(Map<String, String> p) {
		if (!signed(p, "old_phone", SIGN_KEY))
			return result(-6);
		Account a = accounts.get(p.get("old_phone"));
		String n = p.get("new_phone");
		if (a == null || !pwdOk(a, p.get("pwd")))
			return result(-2);
		if (!mobile(n))
			return result(-3);
		if (accounts.containsKey(n))
			return result(-4);
		accounts.remove(a.phone);
		a.phone = n;
		put(a);
		return result(0);
	}

	/** -6 sign, -3 bad phone, -2 unknown phone; 0 with the scrambled password, or (send_sms, cmd fdpwd) it is texted. */
	private String findPassword(Map<String, String> p, boolean text) {
		String phone = p.get("phone");
		if (!signed(p, "phone", SIGN_KEY))
			return result(-6);
		if (!mobile(phone))
			return result(-3);
		Account a = accounts.get(phone);
		if (a == null)
			return result(-2);
		if (!text)
			return obj("result", 0, "pwd", crypt(a.pwd));
		// As with the auth code, the text is stored for lastSms rather than sent. It holds the
		// plain password, while /find_password returns it scrambled.
		sms.put(phone, "您的dalletra密码是：" + a.pwd);
		return result(0);
	}

	private String msglist(Map<String, String> p) {
		List<String> sys = new ArrayList<String>();
		for (String[] n : notices)
			sys.add(obj("id", Integer.parseInt(n[0]), "title", n[1]));
		return obj("result", 0, "service_phone", "4008008899",
				"update_addr", latest.equals(p.get("v")) ? "" : "http://m.callservice.example/download/dalletra.apk",
				"fee_rate", "0.29", "direct_fee_rate", "0.12",
				"invite_title", "推荐好友使用dalletra，通话省钱又清晰",
				"invite_app", "dalletra网络电话",
				"invite_sms_message", "我在用dalletra打电话，回拨清晰又省钱，快来试试：",
				"invite_sns_message", "dalletra网络电话：回拨通话，清晰省钱。",
				"invite_url", "http://m.callservice.example/invite?phone=%s&channel=%s",
				"uploaderrorlog", "1", "syslist", arr(sys));
	}

	private String adlist(Map<String, String> p) {
		if (!signed(p, "uid", SIGN_KEY))
			return result(-6);
		List<String> pn = new ArrayList<String>();
		for (String[] ad : ads)
			pn.add(obj("to", ad[1], "n", ad[0]));
		// The prefix carries this server's own port, and handle answers any path ending in .png
		// through png, whatever its folder.
		return obj("result", 0, "agentid", p.getOrDefault("agent_id", ""), "adid", "3",
				"urlprefix", "http://user.voip.example:" + port + "/agentadpic/3/",
				"eff_time", "2015-01-01", "exp_time", "2099-12-31", "pn", arr(pn));
	}

	/** -6 sign, -1 unknown uid, -9 no such card or wrong password, -7 card spent, -3 card of another kind, -5 wrong face value; 0 credited. */
	private String pay(Map<String, String> p) {
		if (!signed(p, "uid", SIGN_KEY))
			return result(-6);
		Account a = byUid(p.get("uid"));
		if (a == null)
			return result(-1);
		Card c = cards.get(p.get("cardno"));
		if (c == null || !c.pwd.equals(p.get("cardpwd")))
			return result(-9);
		if (c.spent)
			return result(-7);
		if (!c.kind.equals(p.get("paytype")))
			return result(-3);
		if (!"98".equals(c.kind) && !String.valueOf(c.value).equals(p.get("money")))
			return result(-5);
		c.spent = true;
		LocalDate today = LocalDate.now();
		if ("1".equals(p.get("goodstype"))) {
			int days = c.value == 30 ? 30 : c.value == 50 ? 90 : c.value == 100 ? 180 : 365;
			a.product = days == 30 ? 2 : days == 90 ? 1 : days == 180 ? 18 : 12;
			LocalDate from = a.exp_time.isEmpty() || LocalDate.parse(a.exp_time).isBefore(today) ? today : LocalDate.parse(a.exp_time);
			a.exp_time = from.plusDays(days).toString();
		} else {
			a.balance += c.value;
			if (LocalDate.parse(a.validate).isBefore(today.plusYears(1)))
				a.validate = today.plusYears(1).toString();
		}
		a.recharges.add(new String[] { now(), c.no, String.valueOf(c.value), "1".equals(p.get("goodstype")) ? "包月" : "直充" });
		return result(0);
	}

	/** The statement (recharges) or call record page of the account that phone and uid name. */
	private String page(boolean callsPage, Map<String, String> p) {
		Account a = accounts.get(p.get("phone"));
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
				.append(callsPage ? "话单查询" : "账户流水").append("</title></head><body>");
		if (a == null || !String.valueOf(a.uid).equals(p.get("uid")))
			return sb.append("<p>无此账户</p></body></html>").toString();
		sb.append("<p>").append(a.phone).append(" 余额 ").append(String.format("%.2f", a.balance)).append(" 元</p><table>");
		sb.append(callsPage ? "<tr><th>时间</th><th>被叫号码</th></tr>" : "<tr><th>时间</th><th>卡号</th><th>金额</th><th>类型</th></tr>");
		for (String[] row : callsPage ? a.calls : a.recharges)
			sb.append("<tr><td>").append(String.join("</td><td>", row)).append("</td></tr>");
		if ((callsPage ? a.calls : a.recharges).isEmpty())
			sb.append("<tr><td>暂无记录</td></tr>");
		return sb.append("</table></body></html>").toString();
	}

	/** A 480x120 PNG of one colour: the ad's, grey for other names. */
	private byte[] png(String name) throws IOException {
		// No stored pictures: every .png is drawn on the fly in one flat colour, so ad1.png comes
		// out all e53935 and any name not in ads comes out grey.
		int rgb = 0x9e9e9e;
		for (String[] ad : ads)
			if (ad[0].equals(name))
				rgb = Integer.parseInt(ad[2], 16);
		BufferedImage img = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 480; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
