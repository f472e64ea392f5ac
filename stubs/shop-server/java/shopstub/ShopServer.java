/*
 * Stand-in for the shop server the app talks to ("mobile/index.php?act=…&op=…" under several host
 * names), which cannot be had. It does the work on the requests it gets on 127.0.0.1, with its
 * state (members, SMS codes, carts, addresses, orders, recharges) kept in memory, seeded from
 * shop-data.json on the class path. SMS codes are "sent" by printing "SMS <phone> <code>"; the
 * payment page is a billing service's and never completes a payment. Requests may come with the
 * app's path and query, or proxy-style with an absolute URL (the image loader): both are served.
 * A checkout's hashes are signed with a key made at each start, so buy_step2 takes only what
 * buy_step1 gave for the same lines.
 */
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ShopServer implements HttpHandler {

	private static final String SHOP = "http://www.shop.example";
	private static final String PAY_PAGE = "http://www.laundry-shop.example/mobile/pay.php?pay_sn=";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter SN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final String[] HASHES = { "freight_hash", "vat_hash", "offpay_hash", "offpay_hash_batch" };

	private final HttpServer server;
	/** Seed data plus the live state: members, keys (key -> member_id), sms (phone -> code). */
	private final JSONObject data;
	private final byte[] placeholder;
	private final Random random = new Random();
	private final String secret = UUID.randomUUID().toString();
	private int nextId = 1;

	private ShopServer(int port) throws IOException {
		data = JSON.parseObject(new String(resource("/shop-data.json"), StandardCharsets.UTF_8));
		data.put("members", new JSONArray());
		data.put("keys", new JSONObject());
		data.put("sms", new JSONObject());
		placeholder = resource("/placeholder.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts on the given port of 127.0.0.1 (0: a free one). */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The live state, e.g. data().getJSONObject("version").put("version", "1.1"). */
	public synchronized JSONObject data() {
		return data;
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop server at " + server.url());
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		// a proxy-style request target is an absolute URL: only its path and query count
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		int status = 200;
		String type = "text/html; charset=utf-8";
		byte[] body;
		if (path.startsWith("/data/upload/app/")) {
			type = "application/vnd.android.package-archive";
			body = new byte[64 * 1024];
		} else if (path.startsWith("/data/upload/")) {
			type = "image/png";
			body = placeholder;
		} else if (path.equals("/mobile/pay.php")) {
			body = payPage(p.get("pay_sn")).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/mobile/index.php")) {
			Object r;
			try {
				r = api(p.get("act") + "/" + p.get("op"), p);
			} catch (RuntimeException e) {
				r = new JSONObject().fluentPut("code", 400).fluentPut("datas", error("参数错误"));
			}
			if (r instanceof JSONObject) {
				type = "application/json; charset=utf-8";
				r = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect);
			}
			body = ((String) r).getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = page("404", "页面不存在").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Form or query parameters; with duplicate keys the last one wins. */
	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private Object api(String call, Map<String, String> p) {
		switch (call) {
		case "member_sms/sedSMS":
			return ok(sendCode(p.get("member_mobile")) ? new JSONObject() : error("请输入正确的手机号码"));
		case "member_login/index":
			return ok(login(p.get("member_mobile"), p.get("login_code")));
		case "index/apk_version": {
			JSONObject v = data.getJSONObject("version");
			JSONArray res = new JSONArray();
			res.add(new JSONObject().fluentPut("value", v.getString("notes")));
			return ok(new JSONObject().fluentPut("version", v.getString("version")).fluentPut("url", v.getString("url"))
					.fluentPut("res", res));
		}
		case "article/mb_navigation":
			return ok(data.getJSONArray("banners"));
		case "article/article": {
			JSONArray list = new JSONArray();
			for (JSONObject a : objects(data.getJSONArray("articles"))) {
				list.add(new JSONObject().fluentPut("article_id", a.get("article_id")).fluentPut("article_title", a.get("article_title"))
						.fluentPut("article_time", a.get("article_time"))
						.fluentPut("icon", SHOP + "/data/upload/shop/article/icon-" + a.get("article_id") + ".png"));
			}
			return ok(list);
		}
		case "article/show":
			return article(p.get("article_id"));
		case "article/show_doc_user_fuwu":
			return article(data.getJSONObject("agreement"));
		case "goods_class/get_all_goods_list":
			return ok(data.getJSONArray("goods_class"));
		case "goods/goods_list_two":
			return goodsList(p);
		case "goods/goods_detail": {
			JSONObject g = goods(p.get("goods_id"));
			if (g == null) {
				return ok(error("商品不存在"));
			}
			JSONObject info = new JSONObject();
			for (String k : new String[] { "goods_id", "goods_name", "goods_price", "goods_marketprice", "goods_freight" }) {
				info.put(k, g.get(k));
			}
			return ok(new JSONObject().fluentPut("goods_info", info).fluentPut("goods_common_info",
					SHOP + "/mobile/index.php?act=goods&op=goods_body&goods_id=" + g.get("goods_id")));
		}
		case "goods/goods_body": {
			JSONObject g = goods(p.get("goods_id"));
			return g == null ? page("商品", "商品不存在") : page(g.getString("goods_name"), g.getString("goods_body"));
		}
		case "payment/price": {
			double amount = Double.parseDouble(p.get("price"));
			if (amount <= 0) {
				return new JSONObject().fluentPut("code", 400).fluentPut("datas", error("请输入正确的金额"));
			}
			return ok(money(amount + bonus(amount)));
		}
		default:
			if (!call.startsWith("member_") && !call.startsWith("online_booking/") && !call.startsWith("predeposit/")) {
				return new JSONObject().fluentPut("code", 404).fluentPut("datas", error("接口不存在"));
			}
			JSONObject m = member(p.get("key"));
			if (m == null) {
				return new JSONObject().fluentPut("code", 200).fluentPut("login", "0").fluentPut("datas", error("请登录"));
			}
			JSONObject r = new JSONObject().fluentPut("code", 200).fluentPut("login", "1");
			return r.fluentPut("datas", memberApi(call, m, p, r));
		}
	}

	/** Calls that need a member; r is the envelope (for available_predeposit). */
	private Object memberApi(String call, JSONObject m, Map<String, String> p, JSONObject r) {
		JSONArray cart = m.getJSONArray("cart");
		JSONArray addresses = m.getJSONArray("addresses");
		switch (call) {
		case "member_cart/cart_add": {
			JSONObject g = goods(p.get("goods_id"));
			int n = Integer.parseInt(p.get("quantity"));
			if (g == null || n < 1) {
				return error(g == null ? "商品不存在" : "数量不正确");
			}
			JSONObject line = find(cart, "goods_id", g.getString("goods_id"));
			if (line == null) {
				cart.add(new JSONObject().fluentPut("cart_id", id()).fluentPut("goods_id", g.getString("goods_id")).fluentPut("goods_num", n));
			} else {
				line.put("goods_num", line.getIntValue("goods_num") + n);
			}
			return "1";
		}
		case "member_cart/cart_list": {
			JSONArray list = new JSONArray();
			for (JSONObject c : objects(cart)) {
				list.add(cartLine(c, c.getIntValue("goods_num")));
			}
			return new JSONObject().fluentPut("cart_list", list);
		}
		case "member_cart/cart_edit_quantity": {
			JSONObject c = find(cart, "cart_id", p.get("cart_id"));
			int n = Integer.parseInt(p.get("quantity"));
			if (c == null || n < 1) {
				return error(c == null ? "该商品不在洗衣桶中" : "数量不正确");
			}
			c.put("goods_num", n);
			return new JSONObject();
		}
		case "member_cart/cart_del":
			cart.remove(find(cart, "cart_id", p.get("cart_id")));
			return "1";
		case "member_address/address_list":
			return new JSONObject().fluentPut("address_list", addresses).fluentPut("area_one", data.get("cities"))
					.fluentPut("area_two", data.get("districts"));
		case "member_address/address_add": {
			JSONObject a = new JSONObject().fluentPut("address_id", id());
			addresses.add(a);
			setAddress(addresses, a, p);
			return new JSONObject().fluentPut("address_id", a.get("address_id"));
		}
		case "member_address/address_edit": {
			JSONObject a = find(addresses, "address_id", p.get("address_id"));
			if (a == null) {
				return error("地址不存在");
			}
			setAddress(addresses, a, p);
			return "1";
		}
		case "member_address/address_del":
			addresses.remove(find(addresses, "address_id", p.get("address_id")));
			return "1";
		case "online_booking/ret_set": {
			List<String> dates = bookingDates();
			JSONObject d = defaultAddress(addresses);
			return new JSONObject().fluentPut("date", dates).fluentPut("hour", data.get("hours"))
					.fluentPut("time_hour", openHours(dates.get(0))).fluentPut("address_info", d == null ? new JSONArray() : d);
		}
		case "online_booking/get_set": {
			JSONObject a = find(addresses, "address_id", p.get("address_id"));
			String day = p.get("time_day");
			String slot = null;
			if (bookingDates().contains(day)) {
				for (String h : openHours(day)) {
					if (h.startsWith(p.get("time_hour") + ":")) {
						slot = h;
					}
				}
			}
			if (a == null || slot == null) {
				return error(a == null ? "请选择地址" : "该时间段不可预约");
			}
			JSONObject o = newOrder(m, a, "0", "预约已提交，等待上门取衣");
			o.fluentPut("time_day", day).fluentPut("time_hour", slot).fluentPut("leave", p.get("leave"));
			return "1";
		}
		case "member_buy/buy_step1": {
			List<JSONObject> lines = buyLines(cart, p.get("cart_id"));
			if (lines == null) {
				return error("洗衣桶中没有这些商品");
			}
			JSONObject d = defaultAddress(addresses);
			return hashes(m, lines).fluentPut("address_info", d == null ? new JSONArray() : d).fluentPut("store_cart_list", lines)
					.fluentPut("available_predeposit", money(m.getDoubleValue("available_predeposit")))
					.fluentPut("member_paypwd", m.containsKey("pay_password") ? 1 : 0).fluentPut("ifshow_offpay", data.getBooleanValue("offpay"));
		}
		case "member_buy/buy_step2":
			return buy(m, p);
		case "member_order/order_list": {
			String done = "1".equals(p.get("status")) ? "1" : "0";
			JSONArray list = new JSONArray();
			JSONArray orders = m.getJSONArray("orders");
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.getJSONObject(i);
				if (done.equals(o.getString("mstatus"))) {
					list.add(orderRow(o));
				}
			}
			return page(list, p.get("curpage"), 10);
		}
		case "member_order/order_cancel": {
			JSONObject o = find(m.getJSONArray("orders"), "get_id", p.get("get_id"));
			if (o == null || !"0".equals(o.getString("mstatus"))) {
				return error("该订单不能取消");
			}
			o.put("mstatus", "1");
			o.put("nowstatus_str", "已取消");
			// 退回订单使用的余额
			m.put("available_predeposit", m.getDoubleValue("available_predeposit") + o.getDoubleValue("pd_amount"));
			log(m, o, "订单已取消", "已取消");
			return "1";
		}
		case "member_order/get_logistic": {
			JSONObject o = find(m.getJSONArray("orders"), "logistic_code", p.get("logistic_code"));
			return o == null ? new JSONArray() : o.get("logs");
		}
		case "member_order/get_clothes": {
			JSONObject o = find(m.getJSONArray("orders"), "get_id", p.get("get_id"));
			JSONArray list = new JSONArray();
			if (o != null && o.get("order_info") != null) {
				for (JSONObject g : objects(o.getJSONObject("order_info").getJSONArray("extend_order_goods"))) {
					for (int i = 0; i < g.getIntValue("goods_num"); i++) {
						list.add(new JSONObject().fluentPut("id", id()).fluentPut("gid", o.get("get_id"))
								.fluentPut("cl_code", o.getString("support_code") + "-" + (list.size() + 1)).fluentPut("cl_name", g.get("goods_name"))
								.fluentPut("cl_color", "待检测").fluentPut("cl_blemish", "待检测").fluentPut("cl_stain", "待检测")
								.fluentPut("cl_parts", "待检测").fluentPut("laundry_way", "待定").fluentPut("factory", "待分配").fluentPut("remark", ""));
					}
				}
			}
			return list;
		}
		case "member_payment/pay": {
			JSONObject o = null;
			for (JSONObject x : objects(m.getJSONArray("orders"))) {
				if (x.get("order_info") != null && x.getJSONObject("order_info").getString("pay_sn").equals(p.get("pay_sn"))) {
					o = x;
				}
			}
			return o == null ? error("订单不存在") : PAY_PAGE + p.get("pay_sn");
		}
		case "member_payment/pd_order": {
			JSONObject c = find(m.getJSONArray("recharges"), "pdr_sn", p.get("pdr_sn"));
			if (c == null) {
				return error("充值单不存在");
			}
			c.put("pdr_payment_name", "alipay".equals(p.get("payment_code")) ? "支付宝" : p.get("payment_code"));
			return PAY_PAGE + c.get("pdr_sn");
		}
		case "predeposit/record_active": {
			JSONArray list = new JSONArray();
			for (JSONObject o : objects(data.getJSONArray("recharge_offers"))) {
				list.add(new JSONObject().fluentPut("record", o.get("record")).fluentPut("send", o.get("send"))
						.fluentPut("count_price", String.valueOf(o.getIntValue("record") + o.getIntValue("send"))));
			}
			r.put("available_predeposit", money(m.getDoubleValue("available_predeposit")));
			return list;
		}
		case "predeposit/recharge_add": {
			double amount = Double.parseDouble(p.get("pdr_amount"));
			if (amount <= 0) {
				return error("请输入正确的金额");
			}
			LocalDateTime now = LocalDateTime.now();
			String sn = now.format(SN) + id();
			m.getJSONArray("recharges").add(new JSONObject().fluentPut("pdr_sn", sn).fluentPut("pdr_amount", money(amount))
					.fluentPut("pdr_add_amount", money(amount + bonus(amount))).fluentPut("pdr_payment_name", "")
					.fluentPut("pdr_payment_time", "未支付").fluentPut("pdr_payment_state", "0").fluentPut("pdr_add_time", now.format(TIME)));
			return new JSONObject().fluentPut("pay_sn", sn);
		}
		case "predeposit/index": {
			String from = p.get("start_time");
			String to = p.get("end_time");
			boolean range = from != null && !from.isEmpty() && to != null && !to.isEmpty();
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-M-d");
			JSONArray list = new JSONArray();
			JSONArray all = m.getJSONArray("recharges");
			for (int i = all.size() - 1; i >= 0; i--) {
				LocalDate day = LocalDate.parse(all.getJSONObject(i).getString("pdr_add_time").substring(0, 10));
				if (!range || !day.isBefore(LocalDate.parse(from, f)) && !day.isAfter(LocalDate.parse(to, f))) {
					list.add(all.get(i));
				}
			}
			String size = p.get("pagesize");
			JSONArray rows = page(list, p.get("curpage"), size == null || size.isEmpty() ? 10 : Integer.parseInt(size));
			return rows.isEmpty() ? error("暂无充值记录") : rows;
		}
		case "member_set/update_mobile_sed_msg": {
			String phone = p.get("member_mobile");
			if (phone != null && find(data.getJSONArray("members"), "phone", phone) != null) {
				return error("该手机号码已被使用");
			}
			return sendCode(phone) ? "1" : error("请输入正确的手机号码");
		}
		case "member_set/update_mobile": {
			String phone = p.get("member_mobile");
			if (!checkCode(phone, p.get("code"))) {
				return new JSONObject().fluentPut("status", "0").fluentPut("msg", "验证码错误");
			}
			m.put("phone", phone);
			return new JSONObject().fluentPut("status", "1").fluentPut("msg", "修改成功");
		}
		case "member_set/set_pay_password": {
			String pw = p.get("pay_password");
			if (pw == null || pw.isEmpty() || !pw.equals(p.get("confirm_password"))) {
				return new JSONObject().fluentPut("msg", "两次输入的密码不一致");
			}
			if (!checkCode(m.getString("phone"), p.get("code"))) {
				return new JSONObject().fluentPut("msg", "验证码错误");
			}
			m.put("pay_password", pw);
			return "修改成功";
		}
		default:
			r.put("code", 404);
			return error("接口不存在");
		}
	}

	private boolean sendCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return false;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		data.getJSONObject("sms").put(phone, code);
		System.out.println("SMS " + phone + " " + code);
		return true;
	}

	/** A code is good once. */
	private boolean checkCode(String phone, String code) {
		JSONObject sms = data.getJSONObject("sms");
		if (phone == null || code == null || !code.equals(sms.getString(phone))) {
			return false;
		}
		sms.remove(phone);
		return true;
	}

	private JSONObject login(String phone, String code) {
		if (!checkCode(phone, code)) {
			return new JSONObject().fluentPut("status", "0").fluentPut("msg", "验证码错误");
		}
		JSONArray members = data.getJSONArray("members");
		JSONObject m = find(members, "phone", phone);
		if (m == null) {
			m = new JSONObject().fluentPut("member_id", id()).fluentPut("member_name", "用户" + phone.substring(7)).fluentPut("phone", phone)
					.fluentPut("available_predeposit", 0.0).fluentPut("cart", new JSONArray()).fluentPut("addresses", new JSONArray())
					.fluentPut("orders", new JSONArray()).fluentPut("recharges", new JSONArray());
			members.add(m);
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		data.getJSONObject("keys").put(key, m.get("member_id"));
		JSONArray ids = new JSONArray();
		for (JSONObject c : objects(m.getJSONArray("cart"))) {
			ids.add(new JSONObject().fluentPut("goods_id", c.get("goods_id")));
		}
		return new JSONObject().fluentPut("status", "1").fluentPut("key", key).fluentPut("member_name", m.get("member_name"))
				.fluentPut("phone", m.get("phone")).fluentPut("available_predeposit", money(m.getDoubleValue("available_predeposit")))
				.fluentPut("goods_id", ids);
	}

	private JSONObject member(String key) {
		String id = key == null ? null : data.getJSONObject("keys").getString(key);
		return id == null ? null : find(data.getJSONArray("members"), "member_id", id);
	}

	private JSONObject goodsList(Map<String, String> p) {
		String keyword = p.get("keyword");
		String gc = p.get("gc_id");
		JSONArray list = new JSONArray();
		for (JSONObject g : objects(data.getJSONArray("goods"))) {
			String parent = find(data.getJSONArray("goods_class"), "gc_id", g.getString("gc_id")).getString("gc_parent_id");
			if ((keyword == null || g.getString("goods_name").contains(keyword))
					&& (gc == null || gc.equals(g.getString("gc_id")) || gc.equals(parent))) {
				list.add(new JSONObject().fluentPut("goods_id", g.get("goods_id")).fluentPut("goods_name", g.get("goods_name"))
						.fluentPut("goods_price", g.get("goods_price")).fluentPut("goods_marketPrice", g.get("goods_marketprice"))
						.fluentPut("goods_image_url", image(g)));
			}
		}
		JSONArray rows = page(list, p.get("curpage"), 10);
		int curpage = p.get("curpage") == null ? 1 : Integer.parseInt(p.get("curpage"));
		return ok(new JSONObject().fluentPut("goods_list", rows)).fluentPut("hasmore", list.size() > curpage * 10);
	}

	private static JSONArray page(JSONArray list, String curpage, int size) {
		int from = ((curpage == null || curpage.isEmpty() ? 1 : Integer.parseInt(curpage)) - 1) * size;
		JSONArray rows = new JSONArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
			rows.add(list.get(i));
		}
		return rows;
	}

	private JSONObject goods(String id) {
		return find(data.getJSONArray("goods"), "goods_id", id);
	}

	private static String image(JSONObject g) {
		return SHOP + "/data/upload/shop/store/goods/goods-" + g.get("goods_id") + ".jpg";
	}

	/** A cart line with num of its goods, as the cart list and the order confirm screen read it. */
	private JSONObject cartLine(JSONObject c, int num) {
		JSONObject g = goods(c.getString("goods_id"));
		String sum = money(g.getDoubleValue("goods_price") * num);
		return new JSONObject().fluentPut("cart_id", c.get("cart_id")).fluentPut("goods_id", g.get("goods_id"))
				.fluentPut("goods_name", g.get("goods_name")).fluentPut("goods_image_url", image(g)).fluentPut("goods_price", g.get("goods_price"))
				.fluentPut("goods_marketprice", g.get("goods_marketprice")).fluentPut("goods_num", String.valueOf(num))
				.fluentPut("goods_sum", sum).fluentPut("goods_total", sum).fluentPut("goods_freight", g.get("goods_freight"));
	}

	/** The cart lines named by "cartId|num,cartId|num" with those nums, or null when one is not in the cart. */
	private List<JSONObject> buyLines(JSONArray cart, String cartIds) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String s : cartIds.split(",")) {
			String[] idNum = s.split("\\|");
			JSONObject c = find(cart, "cart_id", idNum[0]);
			int num = Integer.parseInt(idNum[1]);
			if (c == null || num < 1) {
				return null;
			}
			lines.add(cartLine(c, num));
		}
		return lines;
	}

	/**
	 * The hashes buy_step1 hands out for these lines, each signed over the member, the lines (cart id,
	 * quantity, total, freight) and whether pay on delivery is offered. Not over the address: the app
	 * may pick another one after buy_step1.
	 */
	private JSONObject hashes(JSONObject m, List<JSONObject> lines) {
		StringBuilder s = new StringBuilder(m.getString("member_id")).append(':').append(data.getBooleanValue("offpay"));
		for (JSONObject l : lines) {
			s.append(',').append(l.get("cart_id")).append('|').append(l.get("goods_num")).append('|').append(l.get("goods_total"))
					.append('|').append(l.get("goods_freight"));
		}
		JSONObject h = new JSONObject();
		for (String k : HASHES) {
			h.put(k, sign(k + ":" + s));
		}
		return h;
	}

	private String sign(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((secret + s).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject buy(JSONObject m, Map<String, String> p) {
		JSONArray cart = m.getJSONArray("cart");
		List<JSONObject> lines = buyLines(cart, p.get("cart_id"));
		JSONObject a = find(m.getJSONArray("addresses"), "address_id", p.get("address_id"));
		if (lines == null || a == null) {
			return error(a == null ? "请选择收货地址" : "洗衣桶中没有这些商品");
		}
		JSONObject signed = hashes(m, lines);
		for (String k : HASHES) {
			if (!signed.getString(k).equals(p.get(k))) {
				return error("订单信息已变化，请重新确认订单");
			}
		}
		boolean pdPay = "1".equals(p.get("pd_pay"));
		if (pdPay && !m.containsKey("pay_password")) {
			return error("请先设置支付密码");
		}
		if (pdPay && !m.getString("pay_password").equals(p.get("password"))) {
			return error("支付密码错误");
		}
		// 货到付款：不用余额，也不在线支付，订单未付款
		boolean offline = "offline".equals(p.get("pay_name"));
		double goodsAmount = 0;
		double freight = 0;
		JSONArray goods = new JSONArray();
		for (JSONObject l : lines) {
			goodsAmount += l.getDoubleValue("goods_total");
			freight += l.getDoubleValue("goods_freight");
			goods.add(new JSONObject().fluentPut("goods_name", l.get("goods_name")).fluentPut("goods_num", l.get("goods_num"))
					.fluentPut("goods_price", l.get("goods_price")));
			cart.remove(find(cart, "cart_id", l.getString("cart_id")));
		}
		double amount = goodsAmount + freight;
		double balance = m.getDoubleValue("available_predeposit");
		double pd = pdPay && !offline ? Math.min(balance, amount) : 0;
		m.put("available_predeposit", balance - pd);
		double due = Math.round((amount - pd) * 100) / 100.0;
		double online = offline ? 0 : due;
		String sn = LocalDateTime.now().format(SN) + id();
		JSONObject o = newOrder(m, a, "1", offline ? "订单已提交，货到付款" : online > 0 ? "订单已提交，等待付款" : "订单已提交，已用余额支付");
		o.put("order_info", new JSONObject().fluentPut("pay_sn", sn).fluentPut("order_amount", money(amount)).fluentPut("pd_amount", money(pd))
				.fluentPut("shipping_fee", money(freight)).fluentPut("payment_name", offline ? "现金支付" : "在线支付").fluentPut("extend_order_goods", goods));
		o.fluentPut("pay_amount", money(due)).fluentPut("pd_amount", money(pd))
				.fluentPut("nowstatus_str", offline ? "货到付款" : online > 0 ? "待付款" : "已付款");
		return new JSONObject().fluentPut("online_pay", online).fluentPut("support_code", o.get("support_code")).fluentPut("pay_sn", sn);
	}

	/** A new order at the given address with its first log line; type "0" pickup, "1" bought. */
	private JSONObject newOrder(JSONObject m, JSONObject a, String type, String msg) {
		LocalDateTime now = LocalDateTime.now();
		String id = id();
		String code = now.format(DateTimeFormatter.BASIC_ISO_DATE) + id;
		JSONObject o = new JSONObject().fluentPut("get_id", id).fluentPut("order_type", type).fluentPut("create_time", now.format(TIME))
				.fluentPut("time_day", now.toLocalDate().toString()).fluentPut("time_hour", now.format(DateTimeFormatter.ofPattern("HH:mm")))
				.fluentPut("true_name", a.get("true_name")).fluentPut("mob_phone", a.get("mob_phone")).fluentPut("area_info", a.get("area_info"))
				.fluentPut("address", a.get("address")).fluentPut("support_code", "FW" + code).fluentPut("logistic_code", "WL" + code)
				.fluentPut("pay_amount", "0.00").fluentPut("pd_amount", "0.00").fluentPut("nowstatus_str", "待上门取衣").fluentPut("mstatus", "0")
				.fluentPut("logs", new JSONArray());
		m.getJSONArray("orders").add(o);
		log(m, o, msg, "已下单");
		return o;
	}

	private void log(JSONObject m, JSONObject o, String msg, String state) {
		o.getJSONArray("logs").add(new JSONObject().fluentPut("log_id", id()).fluentPut("logistic_code", o.get("logistic_code"))
				.fluentPut("log_msg", msg).fluentPut("log_time", LocalDateTime.now().format(TIME)).fluentPut("log_role", "买家")
				.fluentPut("log_user", m.get("member_name")).fluentPut("log_logisticState", state));
	}

	/** An order as order_list gives it (DerformInfo). */
	private static JSONObject orderRow(JSONObject o) {
		JSONObject row = new JSONObject();
		row.putAll(o);
		row.remove("logs");
		row.remove("leave");
		return row;
	}

	private static void setAddress(JSONArray addresses, JSONObject a, Map<String, String> p) {
		for (String k : new String[] { "true_name", "mob_phone", "area_info", "address", "area_id", "city_id" }) {
			a.put(k, p.get(k));
		}
		a.put("is_default", "1".equals(p.get("is_default")) ? "1" : "0");
		if ("1".equals(a.get("is_default"))) {
			for (JSONObject x : objects(addresses)) {
				if (x != a) {
					x.put("is_default", "0");
				}
			}
		}
	}

	private static JSONObject defaultAddress(JSONArray addresses) {
		JSONObject d = find(addresses, "is_default", "1");
		return d != null || addresses.isEmpty() ? d : addresses.getJSONObject(0);
	}

	/** Three days from today, or from tomorrow when no hour is left today. */
	private List<String> bookingDates() {
		LocalDate day = LocalDate.now();
		if (openHours(day.toString()).isEmpty()) {
			day = day.plusDays(1);
		}
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			dates.add(day.plusDays(i).toString());
		}
		return dates;
	}

	/** The booking hours still open on a day: today only those that start after this hour. */
	private List<String> openHours(String day) {
		List<String> open = new ArrayList<String>();
		boolean today = LocalDate.now().toString().equals(day);
		for (Object h : data.getJSONArray("hours")) {
			String s = (String) h;
			if (!today || Integer.parseInt(s.substring(0, 2)) > LocalDateTime.now().getHour()) {
				open.add(s);
			}
		}
		return open;
	}

	/** The bonus of the largest recharge offer the amount reaches. */
	private double bonus(double amount) {
		double send = 0;
		int best = 0;
		for (JSONObject o : objects(data.getJSONArray("recharge_offers"))) {
			if (o.getIntValue("record") <= amount && o.getIntValue("record") > best) {
				best = o.getIntValue("record");
				send = o.getDoubleValue("send");
			}
		}
		return send;
	}

	private String article(String id) {
		JSONObject about = data.getJSONObject("about");
		JSONObject a = about.getString("article_id").equals(id) ? about : find(data.getJSONArray("articles"), "article_id", id);
		return a == null ? page("文章", "文章不存在") : article(a);
	}

	private static String article(JSONObject a) {
		return page(a.getString("article_title"), a.getString("article_time") + "<br/>" + a.getString("content"));
	}

	/** The payment provider's page: payments are billed and never complete here. */
	private String payPage(String sn) {
		String amount = null;
		for (JSONObject m : objects(data.getJSONArray("members"))) {
			for (JSONObject o : objects(m.getJSONArray("orders"))) {
				if (o.get("order_info") != null && o.getJSONObject("order_info").getString("pay_sn").equals(sn)) {
					amount = o.getString("pay_amount");
				}
			}
			JSONObject c = find(m.getJSONArray("recharges"), "pdr_sn", sn);
			if (c != null) {
				amount = c.getString("pdr_amount");
			}
		}
		return amount == null ? page("支付", "支付单不存在") : page("支付", "支付单号：" + sn + "<br/>金额：¥" + amount + "<br/>支付未完成");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body
				+ "</p></body></html>";
	}

	private static JSONObject ok(Object datas) {
		return new JSONObject().fluentPut("code", 200).fluentPut("datas", datas);
	}

	private static JSONObject error(String msg) {
		return new JSONObject().fluentPut("error", msg);
	}

	private static JSONObject find(JSONArray list, String key, String value) {
		for (JSONObject o : objects(list)) {
			if (value != null && value.equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<JSONObject> objects(JSONArray list) {
		return (List) list;
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}
}
