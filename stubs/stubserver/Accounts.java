// Stand-in for the app's own backend, which can't be had: users, check codes, addresses, orders,
// custom requests and head photos, kept in memory. The check-code log line is the SMS gateway's
// stand-in.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts answers the server's calls for accounts, addresses, favourites, orders and custom
 * requests. Each handler takes the query parameters as a map, reads them through p(), which turns
 * a missing key into "" and trims the rest, and replies with BackendServer.ok() or fail(). The
 * constructor copies the catalog's users and sets lastUser and lastAddress to their highest ids,
 * so new ids continue after them; order ids start after 100000. Registration needs its calls in
 * order: sendCheckCode stores a six-digit code, logs it and clears any earlier verification;
 * verifyCheckCode marks the phone verified; register then removes that mark and the code.
 * Favourites and orders read their events from the shared catalog.
 */
class Accounts {
	static final String[] PUBLIC = { "id", "phone", "name", "email", "headphoto", "address" };

	final Catalog catalog;
	/** By id; each user also holds its "password" (MD5 hex) and "collect" (event ids). */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Set<String> verified = new HashSet<String>();
	/** Each {"userid","order","event"}, oldest first. */
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<Map<String, String>> customs = new ArrayList<Map<String, String>>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	final Random random = new SecureRandom();
	int lastUser, lastAddress, lastOrder = 100000;

	Accounts(Catalog catalog) throws JSONException {
		this.catalog = catalog;
		JSONArray a = catalog.data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = new JSONObject(a.getJSONObject(i).toString());
			users.put(u.getString("id"), u);
			lastUser = Math.max(lastUser, u.getInt("id"));
			JSONArray ad = u.getJSONArray("address");
			for (int j = 0; j < ad.length(); j++)
				lastAddress = Math.max(lastAddress, ad.getJSONObject(j).getInt("id"));
		}
	}

	static String p(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	JSONObject byPhone(String phone) throws JSONException {
		for (JSONObject u : users.values())
			if (u.getString("phone").equals(phone))
				return u;
		return null;
	}

	static JSONObject pub(JSONObject u) throws JSONException {
		return new JSONObject(u, PUBLIC);
	}

	JSONObject login(Map<String, String> q) throws JSONException {
		JSONObject u = byPhone(p(q, "phone"));
		if (u == null || !u.getString("password").equalsIgnoreCase(p(q, "password")))
			return BackendServer.fail("手机号或密码错误");
		return BackendServer.ok().put("data", pub(u));
	}

	JSONObject sendCheckCode(Map<String, String> q) throws JSONException {
		String phone = p(q, "phone");
		if (!phone.matches("1\\d{10}"))
			return BackendServer.fail("手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		verified.remove(phone);
		BackendServer.LOG.info("SMS to " + phone + ": " + code);
		return BackendServer.ok();
	}

	boolean codeMatches(Map<String, String> q) {
		String code = codes.get(p(q, "phone"));
		return code != null && code.equals(p(q, "checkcode"));
	}

	JSONObject verifyCheckCode(Map<String, String> q) throws JSONException {
		if (!codeMatches(q))
			return BackendServer.fail("验证码错误");
		verified.add(p(q, "phone"));
		return BackendServer.ok();
	}

	JSONObject register(Map<String, String> q) throws JSONException {
		String phone = p(q, "phone");
		if (p(q, "password").isEmpty() || p(q, "name").isEmpty())
			return BackendServer.fail("请填写昵称和密码");
		if (byPhone(phone) != null)
			return BackendServer.fail("该手机号已注册");
		if (!verified.remove(phone))
			return BackendServer.fail("请先验证手机号");
		codes.remove(phone);
		JSONObject u = new JSONObject().put("id", String.valueOf(++lastUser)).put("phone", phone)
				.put("password", p(q, "password")).put("name", p(q, "name")).put("email", "").put("headphoto", "")
				.put("address", new JSONArray()).put("collect", new JSONArray());
		users.put(u.getString("id"), u);
		return BackendServer.ok().put("data", pub(u));
	}

	JSONObject user(Map<String, String> q) {
		return users.get(p(q, "userid"));
	}

	JSONObject address(JSONObject u, String id) throws JSONException {
		JSONArray a = u.getJSONArray("address");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("id").equals(id))
				return a.getJSONObject(i);
		return null;
	}

	JSONObject addAddress(Map<String, String> q) throws JSONException {
		JSONObject u = user(q);
		if (u == null)
			return BackendServer.fail("请先登录");
		if (p(q, "name").isEmpty() || p(q, "address_name").isEmpty() || p(q, "phone").isEmpty())
			return BackendServer.fail("请填写完整的收货信息");
		JSONArray list = u.getJSONArray("address");
		String id = String.valueOf(++lastAddress);
		JSONObject a = new JSONObject().put("id", id).put("deliveryId", id).put("name", p(q, "name"))
				.put("phone", p(q, "phone")).put("address_name", p(q, "address_name"))
				.put("default", list.length() == 0 ? "1" : "0");
		list.put(a);
		return BackendServer.ok().put("msg", "").put("data", a);
	}

	JSONObject changeAddress(Map<String, String> q) throws JSONException {
		JSONObject u = user(q);
		JSONObject a = u == null ? null : address(u, p(q, "address_id"));
		if (a == null)
			return BackendServer.fail("地址不存在");
		for (String key : new String[] { "name", "address_name", "phone" })
			if (!p(q, key).isEmpty())
				a.put(key, p(q, key));
		if ("1".equals(p(q, "default"))) {
			JSONArray list = u.getJSONArray("address");
			for (int i = 0; i < list.length(); i++)
				list.getJSONObject(i).put("default", "0");
		}
		if (!p(q, "default").isEmpty())
			a.put("default", "1".equals(p(q, "default")) ? "1" : "0");
		return BackendServer.ok().put("msg", "").put("data", a);
	}

	JSONObject deleteAddress(Map<String, String> q) throws JSONException {
		JSONObject u = user(q);
		JSONObject a = u == null ? null : address(u, p(q, "address_id"));
		if (a == null)
			return BackendServer.fail("地址不存在");
		JSONArray list = u.getJSONArray("address"), rest = new JSONArray();
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i) != a)
				rest.put(list.getJSONObject(i));
		u.put("address", rest);
		return BackendServer.ok().put("msg", "");
	}

	JSONObject collect(Map<String, String> q) throws JSONException {
		JSONObject u = user(q);
		if (u == null)
			return BackendServer.fail("请先登录");
		JSONArray ids = u.getJSONArray("collect"), list = new JSONArray();
		for (int i = 0; i < ids.length(); i++)
			if (catalog.events.containsKey(ids.getString(i)))
				list.put(catalog.events.get(ids.getString(i)).json);
		return list.length() == 0 ? BackendServer.fail("还没有收藏") : BackendServer.ok().put("list", list);
	}

	JSONObject changeName(Map<String, String> q) throws JSONException {
		JSONObject u = user(q);
		if (u == null || p(q, "name").isEmpty())
			return BackendServer.fail(u == null ? "请先登录" : "昵称不能为空");
		u.put("name", p(q, "name"));
		return BackendServer.ok().put("data", new JSONObject().put("name", u.getString("name")));
	}

	/** By userid and oldpassword, or by phone and the check code last sent to it. */
	JSONObject changePassword(Map<String, String> q) throws JSONException {
		if (p(q, "password").isEmpty())
			return BackendServer.fail("新密码不能为空");
		JSONObject u;
		if (!p(q, "phone").isEmpty()) {
			u = byPhone(p(q, "phone"));
			if (u == null)
				return BackendServer.fail("该手机号未注册");
			if (!codeMatches(q))
				return BackendServer.fail("验证码错误");
			codes.remove(p(q, "phone"));
		} else {
			u = user(q);
			if (u == null)
				return BackendServer.fail("请先登录");
			if (!u.getString("password").equalsIgnoreCase(p(q, "oldpassword")))
				return BackendServer.fail("原密码错误");
		}
		u.put("password", p(q, "password"));
		return BackendServer.ok();
	}

	JSONObject uploadPhoto(Map<String, String> fields, String fileName, byte[] file, String host) throws JSONException {
		JSONObject u = users.get(p(fields, "userid"));
		if (u == null)
			return BackendServer.fail("请先登录");
		if (file == null || file.length == 0)
			return BackendServer.fail("没有收到头像");
		String ext = fileName != null && fileName.matches(".*\\.[A-Za-z]{3,4}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String path = "/photos/" + u.getString("id") + "_" + (photos.size() + 1) + ext.toLowerCase();
		photos.put(path, file);
		u.put("headphoto", "http://" + host + path);
		return BackendServer.ok().put("data", new JSONObject().put("headphoto", u.getString("headphoto")));
	}

	JSONObject addOrder(Map<String, String> q) throws JSONException {
		JSONObject u = user(q);
		if (u == null)
			return BackendServer.fail("请先登录");
		Catalog.Event e = catalog.events.get(p(q, "eventid"));
		if (e == null)
			return BackendServer.fail("活动不存在");
		if (e.json.getInt("islongtime") != 1 && e.json.getLong("enddate") * 1000 < System.currentTimeMillis())
			return BackendServer.fail("活动已结束");
		int amount;
		try {
			amount = Integer.parseInt(p(q, "amount"));
		} catch (NumberFormatException ex) {
			amount = 0;
		}
		if (amount < 1)
			return BackendServer.fail("请选择购买数量");
		double price = Catalog.lowest(e.json);
		if (price < 0)
			return BackendServer.fail("该活动价格未定，暂不能预订");
		JSONObject a = null;
		if (!p(q, "address_id").isEmpty() && (a = address(u, p(q, "address_id"))) == null)
			return BackendServer.fail("地址不存在");
		String name = p(q, "name").isEmpty() ? u.getString("name") : p(q, "name");
		String phone = p(q, "phone").isEmpty() ? u.getString("phone") : p(q, "phone");
		JSONObject order = new JSONObject().put("order_id", String.valueOf(++lastOrder)).put("eventid", e.id)
				.put("price", Catalog.plain(price)).put("total", Catalog.plain(price * amount))
				.put("amount", String.valueOf(amount)).put("addtime", String.valueOf(System.currentTimeMillis() / 1000))
				.put("name", name).put("phone", phone).put("address", a == null ? "" : a.getString("address_name"))
				.put("order_pay_status", "未付款").put("order_status", "待确认");
		JSONObject event = new JSONObject(e.json, new String[] { "title", "address", "startdate", "enddate", "cat" });
		orders.add(new JSONObject().put("userid", u.getString("id")).put("order", order).put("event", event));
		return BackendServer.ok().put("data", order);
	}

	JSONObject searchOrder(Map<String, String> q) throws JSONException {
		if (!"user_id".equals(p(q, "key")))
			return BackendServer.fail("不支持的查询");
		if (!users.containsKey(p(q, "data")))
			return BackendServer.fail("请先登录");
		JSONArray list = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).getString("userid").equals(p(q, "data")))
				list.put(new JSONObject(orders.get(i), new String[] { "order", "event" }));
		return list.length() == 0 ? BackendServer.fail("还没有订单") : BackendServer.ok().put("list", list);
	}

	JSONObject custom(Map<String, String> q) throws JSONException {
		if (p(q, "phone").isEmpty() && p(q, "email").isEmpty())
			return BackendServer.fail("请留下电话或邮箱");
		customs.add(q);
		return BackendServer.ok();
	}
}
