// Stands in for the app's backend (app_api, the ired3 invite-code pages, the update check, the short-URL service),
// which cannot be had: answers each call from state kept in memory, seeded from backend.json (see ../shared/api.md).
package backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Api {

	static final String BASE = "http://203.0.113.10";
	final Gson gson = new Gson();
	final JsonObject fix, free;
	final List<JsonObject> users = new ArrayList<>(), addresses = new ArrayList<>(), cards = new ArrayList<>(),
			cashouts = new ArrayList<>(), reds = new ArrayList<>(), orders = new ArrayList<>(), groups = new ArrayList<>(),
			members = new ArrayList<>(), invites = new ArrayList<>(), products = new ArrayList<>();
	final Map<Integer, JsonObject> accounts = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> photos = new HashMap<>();
	final Set<String> freeTaken = new HashSet<>();
	final Random random = new Random();
	int uid, gid = 100, aid, rid, oid = 10000, pic;
	JsonObject q;

	Api() {
		fix = JsonParser.parseReader(new InputStreamReader(Api.class.getResourceAsStream("backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		free = fix.getAsJsonObject("freeRed");
		for (JsonElement e : fix.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			String img = BASE + "/img/product" + p.get("PID").getAsInt();
			p.addProperty("ProductImg", img + ".png");
			p.addProperty("ProductBigImg", img + "big.png");
			// five banner pictures
			p.addProperty("ProductImgs", img + "a.png," + img + "b.png," + img + "c.png," + img + "d.png," + img + "e.png");
			JsonElement in = p.remove("BeginInSeconds");
			p.addProperty("BeginTime", now() + (in == null ? -86400 : in.getAsLong()));
			products.add(p);
		}
		for (JsonElement e : fix.getAsJsonArray("users")) {
			JsonObject f = e.getAsJsonObject();
			JsonObject u = register(f.get("Phone").getAsString(), f.get("UserPwd").getAsString());
			u.add("UserName", f.get("UserName"));
			u.add("NickName", f.get("NickName"));
			if (f.has("Photo")) // a user without a photo of his own
				u.add("Photo", f.get("Photo"));
			if (f.has("Reds"))
				for (JsonElement r : f.getAsJsonArray("Reds"))
					addRed(u, r.getAsJsonObject());
			for (JsonObject r : all(reds, "UID", u.get("UID").getAsString()))
				r.add("UserName", f.get("UserName"));
		}
		for (JsonElement e : fix.getAsJsonArray("groups")) {
			JsonObject f = e.getAsJsonObject();
			JsonObject u = find(users, "UID", f.get("UID").getAsString());
			JsonObject g = addGroup(u, f.get("PID").getAsInt(), f.get("GroupName").getAsString(), f.get("Describes").getAsString(), "");
			for (JsonElement phone : f.getAsJsonArray("Invite"))
				invite(g, u, phone.getAsString());
		}
	}

	/** The answer to /app_api/<name> (name in lower case), or null for an unknown name. */
	synchronized String call(String name, JsonObject params, byte[] body) {
		q = params;
		try {
			return answer(name, body);
		} catch (RuntimeException e) {
			return fail("请求参数错误");
		}
	}

	private String answer(String name, byte[] body) {
		JsonObject u, o;
		switch (name) {
		case "user/securitycode":
			return ok(code(p(s("Phone"))));
		case "user/securitycodebychangepassword":
			return byPhone(s("Phone")) == null ? fail("该手机号未注册") : ok(code(p(s("Phone"))));
		case "user/getuserinfobyphone":
			return user(byPhone(s("phone")));
		case "user/registeruser":
			u = byPhone(s("Phone"));
			if (u == null)
				return p(s("Phone")).length() == 11 ? ok(register(s("Phone"), s("UserPwd"))) : fail("手机号码格式不正确");
			return q.has("UserPwd") ? fail("该手机号已注册") : ok(u);
		case "user/login":
			u = byPhone(s("Uname"));
			return u != null && !s("Pwd").isEmpty() && s("Pwd").equals(u.get("UserPwd").getAsString()) ? ok(u) : fail("用户名或密码错误");
		case "user/getuserinfo":
			u = find(users, "UID", s("uid"));
			return user(u != null ? u : byPhone(s("phone")));
		case "user/edituserinfo":
			u = find(users, "UID", s("UID"));
			if (u != null)
				for (String k : new String[] { "UserName", "UserSex", "NickName", "Province", "City", "Email" })
					u.addProperty(k, s(k));
			return user(u);
		case "user/androiduploadimg":
			u = find(users, "UID", s("Uid"));
			if (u == null || body.length == 0)
				return fail("上传失败");
			String file = u.get("UID") + "_" + ++pic + ".jpg";
			photos.put(file, body);
			u.addProperty("Photo", BASE + "/photo/" + file);
			return ok(u.get("Photo"));
		case "user/editpwd":
			u = find(users, "UID", s("UID"));
			if (u == null)
				return fail("该用户不存在");
			u.addProperty("UserPwd", s("UserPwd"));
			return ok("密码修改成功");
		case "user/validationphone":
			return byPhone(s("phone")) != null ? ok("该手机号已注册") : fail("该手机号未注册");
		case "user/getaddresslistbyuid":
			return list(all(addresses, "UID", s("UID")), "该用户没有地址信息");
		case "user/adduseraddressinfo":
			o = obj("ID", ++aid, "UID", i("UID"));
			addresses.add(o);
			return ok(address(o));
		case "user/edituseraddressinfo":
			o = find(addresses, "ID", s("ID"));
			return o == null ? fail("地址不存在") : ok(address(o));
		case "user/deluseraddressinfo":
			o = find(addresses, "ID", s("id"));
			return o == null || !addresses.remove(o) ? fail("地址不存在") : ok(o);
		case "user/getuseraccountinfo":
			o = accounts.get(i("UID"));
			return o == null ? fail("该用户不存在") : ok(o);
		case "user/getcardlistbyuid":
			return list(all(cards, "UID", s("UID")), "该用户没有银行卡信息");
		case "user/addusercardinfo": {
			String n = s("card_number");
			if (card() != null)
				return fail("该银行卡已添加");
			int type = n.startsWith("62") ? 0 : n.startsWith("4") || n.startsWith("5") ? 1 : 2;
			o = obj("UID", i("UID"), "card_number", n, "card_type", type, "card_icon", BASE + "/img/card" + type + ".png");
			cards.add(o);
			return ok(o);
		}
		case "user/delusercardinfo":
			o = card();
			return o == null || !cards.remove(o) ? fail("银行卡不存在") : ok(o);
		case "user/addusercashoutrecord": {
			o = accounts.get(i("UID"));
			double price = d("price"), money = o == null ? 0 : o.get("Money").getAsDouble();
			if (price <= 0 || price > money)
				return fail("余额不足");
			o.addProperty("Money", String.format(Locale.ROOT, "%.2f", money - price));
			cashouts.add(obj("UID", i("UID"), "card_number", s("card_number"), "price", s("price"), "ctime", now(), "StateMsg", "处理中"));
			return ok("提现申请已提交，1-3个工作日到账");
		}
		case "user/getusercashoutrecordlist":
			return list(all(cashouts, "UID", s("UID")), "该用户没有提现记录");
		case "user/getuserredinfo":
			return list(all(reds, "UserPhone", p(s("UserPhone"))), "该用户没有红包信息");
		case "user/getredhistory": {
			int n = 0;
			for (JsonObject r : all(reds, "UserPhone", p(s("UserPhone"))))
				n += r.get("RedType").getAsInt() == -1 ? 1 : 0;
			return ok(obj("Count", n));
		}
		case "red/getredfreestate":
			return ok(free != null ? "on" : "off");
		case "red/getredfree":
			return free == null || freeTaken.contains(p(s("UserPhone"))) ? fail("您已领取过免费红包") : ok(obj("id", free.get("id"), "price_get", free.get("price_get")));
		case "red/useredfree": {
			u = byPhone(s("UserPhone"));
			if (u == null || free == null || i("id") != free.get("id").getAsInt() || !freeTaken.add(p(s("UserPhone"))))
				return fail("红包已激活");
			addRed(u, obj("RID", "8888", "RedName", free.get("RedName"), "RedDes", free.get("message"), "RedShow", 1,
					"Price", free.get("price_get"), "Days", 30, "RedLink", ""));
			return ok(obj("url", free.get("url"), "message", free.get("message"))); // the app appends its own "?usermob=..."
		}
		case "red/getredtotal": {
			double total = 0, used = 0;
			for (JsonObject r : all(reds, "UserPhone", p(s("userphone"))))
				if (r.get("RID").getAsString().equals("8888")) {
					if (r.get("RedType").getAsInt() == -1)
						used += r.get("Price").getAsDouble();
					else
						total += r.get("Price").getAsDouble();
				}
			return ok(obj("total", total, "costsave", used));
		}
		case "product/getproductlistbyuid":
			return ok(products);
		case "product/getproductinfo":
			o = find(products, "PID", s("PID"));
			return o == null ? fail("商品不存在") : ok(o);
		case "order/addorder":
			o = obj("OID", String.valueOf(++oid), "PID", i("PID"), "UID", i("UID"), "GID", i("GID"), "ProductName", s("ProductName"),
					"Name", s("Name"), "Phone", s("Phone"), "Address", s("Address"), "Amount", d("Amount"), "OrderTime", now(), "OrderStatue", "待付款");
			orders.add(o);
			return ok(o);
		case "order/getorderlistbyuid":
			return list(all(orders, "UID", s("UID")), "该用户没有订单信息");
		case "order/getorderinfo":
			o = find(orders, "OID", s("OID"));
			return o == null ? fail("订单不存在") : ok(o);
		case "order/deleteorder":
			o = find(orders, "OID", s("OID"));
			return o == null || !orders.remove(o) ? fail("订单不存在") : ok("删除成功");
		case "user/getservicelistbyuid":
			return ok(fix.get("services"));
		case "groupmember/getgroupbyuid": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : all(members, "UID", s("UID")))
				l.add(group(m.get("GID").getAsString()));
			return ok(l);
		}
		case "group/addgroup":
			u = find(users, "UID", s("UID"));
			return u == null ? fail("该用户不存在") : ok(addGroup(u, i("PID"), s("GroupName"), s("Describe"), s("UserName")));
		case "groupmember/joingroup":
			o = group(s("GID"));
			u = find(users, "UID", s("UID"));
			if (o == null || u == null)
				return fail("该群不存在");
			if (member(s("GID"), s("UID")) != null)
				return fail("您已经在该群中");
			if (!o.get("AllowJoin").getAsBoolean())
				return fail("该群不允许加入");
			join(o, u, s("UserName"));
			return ok("success");
		case "groupmember/quitgroup":
			o = member(s("GID"), s("UID"));
			return o == null || !members.remove(o) ? fail("您不在该群中") : ok("退出成功");
		case "groupmember/getgroupmembersbygid": {
			if (group(s("GID")) == null)
				return fail("该群不存在");
			List<JsonObject> l = all(members, "GID", s("GID"));
			for (JsonObject m : l)
				m.add("UserPhoto", find(users, "UID", m.get("UID").getAsString()).get("Photo"));
			return ok(l);
		}
		case "group/getscorebyid": {
			if (group(s("GID")) == null)
				return fail("该群不存在");
			double sum = 0;
			for (JsonObject r : all(orders, "GID", s("GID")))
				sum += r.get("Amount").getAsDouble();
			return ok(String.valueOf(Math.round(sum)));
		}
		case "inviter/inviteruser":
			o = group(s("gid"));
			u = find(users, "UID", s("uid"));
			if (o == null || u == null)
				return fail("该群不存在");
			for (String phone : s("Phone").split("\\|"))
				if (!p(phone).isEmpty())
					invite(o, u, phone);
			return ok("邀请成功");
		case "inviter/getallgrouplist": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject v : all(invites, "To", p(s("Phone"))))
				if (!v.get("Read").getAsBoolean())
					l.add(v);
			return list(l, "没有邀请信息");
		}
		case "inviter/readinfo":
			for (JsonObject v : invites)
				if (v.get("GID").getAsString().equals(s("GID")) && v.get("Phone").getAsString().equals(p(s("Phone"))))
					v.addProperty("Read", true);
			return ok("success");
		default:
			return null;
		}
	}

	/** The plain answers outside app_api (path in lower case), or null for an unknown path. */
	synchronized String page(String path, JsonObject params) {
		q = params;
		switch (path) {
		case "/ired3/api/red_getinvocode.ashx":
			return p(s("phone")).isEmpty() ? "" : Long.toString(Long.parseLong(p(s("phone"))), 36).toUpperCase();
		case "/ired3/api/red_getphonefrominvocode.ashx":
			try {
				String phone = String.valueOf(Long.parseLong(s("invocode"), 36));
				return byPhone(phone) != null ? phone : "";
			} catch (NumberFormatException e) {
				return "";
			}
		case "/ums/update.ashx":
			return fix.get("release").toString();
		case "/short_url/shorten.json": {
			String raw = s("url_long"); // one parameter, decoded: a long url with its own query must come encoded
			JsonArray a = new JsonArray();
			a.add(obj("url_short", "http://t.cn/" + Integer.toString(raw.hashCode() & 0x7fffffff, 36), "url_long", raw, "type", 0));
			return a.toString();
		}
		default:
			return null;
		}
	}

	JsonObject register(String phone, String pwd) {
		String ph = p(phone), name = "用户" + ph.substring(7);
		JsonObject u = obj("UID", ++uid, "Phone", "86" + ph, "UserName", name, "UserPwd", pwd, "NickName", name, "UserSex", "男",
				"Province", "", "City", "", "Email", "", "Photo", BASE + "/img/photo.png");
		users.add(u);
		accounts.put(uid, fix.getAsJsonObject("account").deepCopy());
		for (JsonElement e : fix.getAsJsonArray("newUserReds"))
			addRed(u, e.getAsJsonObject());
		return u;
	}

	void addRed(JsonObject u, JsonObject template) {
		JsonObject r = template.deepCopy();
		r.addProperty("ID", ++rid);
		r.add("UID", u.get("UID"));
		r.addProperty("UserPhone", Long.parseLong(p(u.get("Phone").getAsString())));
		r.add("UserName", u.get("UserName"));
		if (!r.has("RedType"))
			r.addProperty("RedType", 1);
		r.addProperty("RedIcon", BASE + "/img/red" + r.get("RID").getAsString() + ".png");
		r.addProperty("RedImg", BASE + "/img/redimg" + r.get("RID").getAsString() + ".png");
		r.addProperty("RedTime", now());
		r.addProperty("RedEffectTime", now() + r.remove("Days").getAsLong() * 86400);
		reds.add(r);
	}

	JsonObject addGroup(JsonObject u, int pid, String name, String describes, String userName) {
		JsonObject product = find(products, "PID", String.valueOf(pid));
		JsonObject g = obj("GID", ++gid, "GroupName", name, "GroupIcon", product != null ? product.get("ProductImg") : BASE + "/img/group.png",
				"PID", pid, "UID", u.get("UID"), "Describes", describes, "Count", 0, "CreateTime", now());
		// the creator's allow-join switch (AllowJoin false: nobody else may join); fixture groups allow it
		g.addProperty("AllowJoin", q == null || !s("AllowJoin").equals("false"));
		groups.add(g);
		join(g, u, userName);
		return group(g.get("GID").getAsString());
	}

	void join(JsonObject g, JsonObject u, String userName) {
		members.add(obj("GID", g.get("GID"), "UID", u.get("UID"), "UserName", userName.isEmpty() ? u.get("UserName") : userName,
				"UserPhoto", u.get("Photo"), "AttendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	void invite(JsonObject g, JsonObject u, String phone) {
		invites.add(obj("GID", g.get("GID"), "Phone", Long.parseLong(p(u.get("Phone").getAsString())), "UserName", u.get("UserName"),
				"GroupName", g.get("GroupName"), "To", p(phone), "Read", false));
	}

	/** The group with its member count brought up to date, or null. */
	JsonObject group(String id) {
		JsonObject g = find(groups, "GID", id);
		if (g != null)
			g.addProperty("Count", all(members, "GID", id).size());
		return g;
	}

	JsonObject member(String gid, String uid) {
		for (JsonObject m : all(members, "GID", gid))
			if (m.get("UID").getAsString().equals(uid))
				return m;
		return null;
	}

	JsonObject card() {
		for (JsonObject c : all(cards, "UID", s("UID")))
			if (c.get("card_number").getAsString().equals(s("card_number")))
				return c;
		return null;
	}

	JsonObject address(JsonObject a) {
		for (String k : new String[] { "Name", "Province", "City", "Area", "Code" })
			a.addProperty(k, s(k));
		String phone = s("Phone").replaceAll("\\D", "");
		a.addProperty("Phone", phone.isEmpty() ? 0 : Long.parseLong(phone));
		return a;
	}

	String code(String phone) {
		String c = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, c);
		return c;
	}

	JsonObject byPhone(String phone) {
		return find(users, "Phone", "86" + p(phone));
	}

	String user(JsonObject u) {
		return u == null ? fail("该用户不存在") : ok(u);
	}

	/** A phone as 11 digits (the app sends it with or without the leading 86). */
	static String p(String phone) {
		String d = phone.replaceAll("\\D", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	static long now() {
		return Instant.now().getEpochSecond();
	}

	/** A parameter of the current call (query or body), by name without regard to case; "" when absent. */
	String s(String key) {
		for (Map.Entry<String, JsonElement> e : q.entrySet())
			if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive())
				return e.getValue().getAsString();
		return "";
	}

	int i(String key) {
		return (int) d(key);
	}

	double d(String key) {
		try {
			return Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static JsonObject find(List<JsonObject> list, String key, String value) {
		List<JsonObject> l = all(list, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<JsonObject> all(List<JsonObject> list, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : list)
			if (o.get(key).getAsString().equals(value))
				l.add(o);
		return l;
	}

	JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2)
			o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : gson.toJsonTree(kv[n + 1]));
		return o;
	}

	String ok(Object msg) {
		return obj("State", "success", "Msg", msg).toString();
	}

	String fail(String msg) {
		return obj("State", "fail", "Msg", msg).toString();
	}

	String list(List<JsonObject> l, String none) {
		return l.isEmpty() ? fail(none) : ok(l);
	}
}
