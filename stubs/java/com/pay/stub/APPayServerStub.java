// Stand-in for the pay SDK's billing server (buy info, keys, tokens, saves, card orders, data reports); answers unpaid unless a test sets it to take payment.
package com.pay.stub;

import com.pay.network.adapter.APBaseNetAdapter;
import com.pay.tool.APToolAES;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small HTTP server on 127.0.0.1 that answers the pay SDK's requests as its billing server does.
 * The SDK's URLs stay as written; the JVM's HTTP proxy setting sends them here:
 *
 * <pre>
 * APPayServerStub server = new APPayServerStub();
 * server.start();
 * System.setProperty("http.proxyHost", "127.0.0.1");
 * System.setProperty("http.proxyPort", String.valueOf(server.port()));
 * ... // optional: server.setOffer(...), setChannels(...), setTakePayment(true)
 * server.stop(); // and clear the two properties
 * </pre>
 *
 * Requests (last path segment, ".fcg" dropped): mobile_get_buyinfo (offer, amounts, channels,
 * the recommended one = the best discount, is_change_key while no secret key was issued to the
 * openid), mobile_get_secretkey (a new secret key sent encoded with AesEncodeKey[codeindex] and a
 * crypto key encoded with it), mobile_get_cryptokey (needs key_check = openid encoded with the
 * issued secret key), mobile_get_token (encrypt_msg must decode with the issued crypto key to the
 * same openid), mobile_save (needs an issued, unused token), mobile_get_cardbill_info (state of an
 * issued phone-card order), log_data (records the report line). An empty openkey answers ret 1018
 * (login needed); another offer id than the one set answers 1002. Unpaid (the default): every save
 * answers ret 3001 and every order's state is "1" (in progress); after setTakePayment(true) saves
 * succeed and orders read state "2" (paid).
 */
public class APPayServerStub {
	private ServerSocket server;
	private final SecureRandom random = new SecureRandom();

	private boolean takePayment = false;
	private String offerId = null;
	private String offerName = "钻石";
	private String unit = "个";
	private int rate = 10;
	private String[] recoQuantity = null;
	private int defIndex = 0;
	private boolean amtChange = true;
	private boolean sendReport = true;
	private String[][] channels = { { "kj", "快捷支付", "95" }, { "cft", "财付通", "" },
			{ "bank", "网银支付", "" }, { "qdqb", "Q点/Q币", "" }, { "mcard", "手机充值卡", "100" },
			{ "qqcard", "QQ卡", "" }, { "yb", "元宝", "" } };

	private final Map<String, String> secretKeys = new HashMap<String, String>();
	private final Map<String, String> cryptoKeys = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<String> orders = new ArrayList<String>();
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
	private int serial = 0;

	public synchronized void start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final ServerSocket ss = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						Thread h = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "APPayServerStub");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	/** Unpaid (false, the default): saves are refused and orders stay in progress. */
	public synchronized void setTakePayment(boolean take) {
		takePayment = take;
	}

	/**
	 * The offer served: only offerId is known (null: any), recoQuantity null means the rate times
	 * 10, 30, 50 and 100.
	 */
	public synchronized void setOffer(String offerId, String name, String unit, int rate,
			String[] recoQuantity, int defIndex) {
		this.offerId = offerId;
		this.offerName = name;
		this.unit = unit;
		this.rate = rate;
		this.recoQuantity = recoQuantity;
		this.defIndex = defIndex;
	}

	public synchronized void setAmtChange(boolean amtChange) {
		this.amtChange = amtChange;
	}

	public synchronized void setSendReport(boolean sendReport) {
		this.sendReport = sendReport;
	}

	/** The channels, each {id, name, discount} (discount "" or "100": none, "8": 8折, "95": 95折). */
	public synchronized void setChannels(String[][] channels) {
		this.channels = channels;
	}

	/** The parameters of each request of that name received so far (log_data: the report lines). */
	public synchronized List<Map<String, String>> requests(String name) {
		List<Map<String, String>> l = requests.get(name);
		return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			int length = 0;
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(line.substring(15).trim());
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length;) {
				int r = in.read(body, n, length - n);
				if (r < 0)
					break;
				n += r;
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			String answer = null;
			if (parts.length >= 2) {
				URI uri = new URI(parts[1]);
				String query = uri.getRawQuery();
				String form = new String(body, "UTF-8");
				answer = answer(uri.getRawPath(), (query == null ? "" : query)
						+ (query != null && form.length() > 0 ? "&" : "") + form);
			}
			byte[] out = (answer == null ? "" : answer).getBytes("UTF-8");
			OutputStream os = s.getOutputStream();
			os.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
					+ "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
					+ out.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			os.write(out);
			os.flush();
		} catch (Exception e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				b.write(c);
		return c < 0 && b.size() == 0 ? null : b.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			if (kv.length() > 0)
				p.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
		}
		return p;
	}

	/** The JSON answer for a request, or null for an unknown path. */
	synchronized String answer(String path, String form) throws Exception {
		String[] seg = path.split("/");
		String name = seg[seg.length - 1].replace(".fcg", "");
		Map<String, String> p;
		if (name.equals("log_data")) {
			// The report line comes as one parameter name with an empty value.
			String line = form.endsWith("=") ? form.substring(0, form.length() - 1) : form;
			p = new HashMap<String, String>();
			for (Map.Entry<String, String> e : parse(line).entrySet())
				p.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
		} else {
			p = parse(form);
		}
		if (!requests.containsKey(name))
			requests.put(name, new ArrayList<Map<String, String>>());
		requests.get(name).add(p);

		String offer = p.containsKey("offer_id") ? p.get("offer_id")
				: (seg.length >= 2 ? seg[seg.length - 2] : "");
		JSONObject json = new JSONObject();
		if (name.equals("log_data")) {
			json.put("ret", 0);
			return ascii(json);
		}
		if (name.equals("mobile_get_buyinfo") || name.equals("mobile_get_secretkey")
				|| name.equals("mobile_get_cryptokey") || name.equals("mobile_get_token")
				|| name.equals("mobile_save") || name.equals("mobile_get_cardbill_info")) {
			json.put("ret", 0).put("msg", "").put("err_code", "");
		} else {
			return null;
		}
		String openid = String.valueOf(p.get("openid"));
		if (offerId != null && !offerId.equals(offer))
			return error(json, name, 1002, "业务参数错误，offer_id不存在", p);
		if (name.equals("mobile_get_token")) {
			String crypto = cryptoKeys.get(openid);
			if (crypto == null)
				return error(json, name, 1094, "密钥已失效，请重新获取", p);
			String qs = APToolAES.doDecode(String.valueOf(p.get("encrypt_msg")), crypto);
			int len = Integer.parseInt(p.containsKey("msg_len") ? p.get("msg_len") : "0");
			Map<String, String> m = parse(qs.length() >= len ? qs.substring(0, len) : "");
			if (!openid.equals(m.get("openid")))
				return error(json, name, 1095, "加密校验失败", p);
			if (String.valueOf(m.get("openkey")).length() == 0)
				return error(json, name, 1018, "登录态失效，请重新登录", p);
			String token = "TK" + (++serial) + hex(8);
			tokens.put(token, openid);
			return ascii(json.put("token", token));
		}
		if (p.get("openkey") == null || p.get("openkey").length() == 0)
			return error(json, name, 1018, "登录态失效，请重新登录", p);

		if (name.equals("mobile_get_buyinfo")) {
			String[] reco = recoQuantity;
			if (reco == null)
				reco = new String[] { "" + rate * 10, "" + rate * 30, "" + rate * 50, "" + rate * 100 };
			json.put("offer_name", offerName).put("unit", unit).put("rate", String.valueOf(rate))
					.put("reco_quantity", new JSONArray(java.util.Arrays.asList(reco)))
					.put("def_index", String.valueOf(defIndex)).put("is_amt_change", amtChange ? 1 : 0)
					.put("is_send_report", sendReport ? 1 : 0)
					.put("is_change_key", secretKeys.containsKey(openid) ? 0 : 1);
			String[] best = null;
			for (String[] ch : channels)
				if (discount(ch[2]) < 100 && (best == null || discount(ch[2]) < discount(best[2])))
					best = ch;
			if (best != null)
				json.put("reco_channel", new JSONObject().put("id", best[0]).put("name", best[1])
						.put("name_top", "使用" + best[1] + "支付").put("discount", best[2]));
			JSONArray game = new JSONArray();
			JSONArray center = new JSONArray();
			for (String[] ch : channels) {
				JSONObject o = new JSONObject().put("id", ch[0]).put("name", ch[1])
						.put("discount", ch[2]).put("reco", ch == best ? "1" : "0");
				game.put(o);
				if (!ch[0].equals("qdqb") && !ch[0].equals("yb"))
					center.put(o);
			}
			return ascii(json.put("game_channels", game).put("center_channels", center));
		}
		if (name.equals("mobile_get_secretkey")) {
			String secret = hex(8);
			String crypto = hex(8);
			int index = random.nextInt(APBaseNetAdapter.AesEncodeKey.length);
			secretKeys.put(openid, secret);
			cryptoKeys.put(openid, crypto);
			return ascii(json.put("codeindex", index).put("key_len", 16)
					.put("secret_key", APToolAES.doEncode(secret, APBaseNetAdapter.AesEncodeKey[index]))
					.put("crypto_key", APToolAES.doEncode(crypto, secret)));
		}
		if (name.equals("mobile_get_cryptokey")) {
			String secret = secretKeys.get(openid);
			if (secret == null || !APToolAES.doEncode(openid, secret).equals(p.get("key_check")))
				return error(json, name, 1094, "密钥已失效，请重新获取", p);
			String crypto = hex(8);
			cryptoKeys.put(openid, crypto);
			return ascii(json.put("key_len", 16).put("crypto_key", APToolAES.doEncode(crypto, secret)));
		}
		if (name.equals("mobile_save")) {
			if (!openid.equals(tokens.get(p.get("token"))))
				return error(json, name, 1099, "token无效，请重新购买", p);
			if (!takePayment)
				return error(json, name, 3001, "支付未完成，未扣款", p);
			tokens.remove(p.get("token"));
			String method = String.valueOf(p.get("pay_method"));
			String billno = "";
			String url = "";
			if (method.equals("mcard")) {
				billno = "MC" + (++serial) + hex(4);
				orders.add(billno);
			} else if (method.equals("cft") || method.equals("bank") || method.equals("kj")) {
				url = "http://api.pay.example/cftpay?billno=CF" + (++serial) + "&pay_amt=" + p.get("pay_amt");
			}
			json.put("info", info(String.valueOf(p.get("buy_quantity"))).put("cfturl", url).put("mcardserialno", billno));
			return ascii(json);
		}
		// mobile_get_cardbill_info
		if (!orders.contains(p.get("billno")))
			return error(json, name, 1, "订单不存在", p);
		return ascii(json.put("state", takePayment ? "2" : "1"));
	}

	private String error(JSONObject json, String name, int ret, String msg, Map<String, String> p)
			throws Exception {
		json.put("ret", ret).put("msg", msg).put("err_code", String.valueOf(ret));
		if (name.equals("mobile_save"))
			json.put("info", info("0").put("user_info", userInfo(p)));
		if (name.equals("mobile_get_token"))
			json.put("token", "").put("user_info", userInfo(p));
		return ascii(json);
	}

	/** The account the server saw: the openid as uin, sent encoded with AesEncodeKey[codeindex]. */
	private JSONObject userInfo(Map<String, String> p) throws Exception {
		String uin = String.valueOf(p.get("openid"));
		int index = random.nextInt(APBaseNetAdapter.AesEncodeKey.length);
		return new JSONObject().put("uin", APToolAES.doEncode(uin, APBaseNetAdapter.AesEncodeKey[index]))
				.put("uin_len", uin.length()).put("codeindex", index)
				.put("uin_type", p.containsKey("session_type") ? p.get("session_type") : "");
	}

	private static JSONObject info(String count) throws Exception {
		return new JSONObject().put("count", count).put("mburl", "").put("cfturl", "")
				.put("mcardserialno", "").put("verifycode", "").put("verifysession", "");
	}

	/** The price in percent: "" or "100" 100, "8" (8折) 80, "95" (95折) 95. */
	private static int discount(String d) {
		int v = d.length() == 0 ? 100 : Integer.parseInt(d);
		return v < 10 ? v * 10 : v;
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	/** JSON text with every non-ASCII character escaped, whatever charset the client reads in. */
	private static String ascii(JSONObject json) {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toString().toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return sb.toString();
	}
}
