// Stand-in for the game server: answers every address the app calls from data.json and what it was sent; state is kept in memory for the run.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.*;

import javax.imageio.ImageIO;

/**
 * Addresses and answers (JSON unless said otherwise; errors of the addresses whose caller reads only the HTTP status
 * carry the meta code as HTTP status too):
 * user.json (register / login / sina / tencent), send_msg.json, modify_userinfo.json, feedback.json, games.json,
 * bailei_filter.json, leitai/{id}.json, leitai/finish.json, pintu_imgs.json, user/{uid}/images_data.json,
 * upload_image.json, version.json and the file it offers, /uploads/*, /static/*.png (generated pictures),
 * and the web pages: /mobile/more.html, /wydlz/user/grade.html, /wydlz/user/integral.html, /mobile/contact.html,
 * /gw/cooperation.html, /games/{app_id}/play.html. The user is the one whose login token comes as Access-Token.
 */
public class GameServer implements HttpHandler {

	public static final String DATA_FILE = "stubs/server/data.json";

	private static final Pattern LEITAI = Pattern.compile("/wydlz_game/leitai/(\\w+)\\.json");
	private static final Pattern IMAGES_DATA = Pattern.compile("/wydlz_game/user/(\\d+)/images_data\\.json");
	private static final Pattern PLAY_PAGE = Pattern.compile("/games/(\\w+)/play\\.html");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject data;
	private final long started = now();
	private final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Map<String, JsonObject> games = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> arenas = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> images = new ArrayList<JsonObject>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Feedback received (uid, message, contact) and the addresses password mails went to, in arrival order. */
	public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());

	private GameServer(int port, String dataFile) throws IOException {
		Reader in = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8);
		data = JsonParser.parseReader(in).getAsJsonObject(); // lenient: the file's comments are allowed
		in.close();
		for (JsonElement e : data.getAsJsonArray("users"))
			users.put(uid(e.getAsJsonObject()), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("games"))
			games.put(str(e.getAsJsonObject(), "app_id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("arenas"))
			arenas.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("pintu_imgs"))
			images.add(e.getAsJsonObject());
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on the port (0: a free one) with stubs/server/data.json (or the given data file). */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port, DATA_FILE);
	}

	public static GameServer start(int port, String dataFile) throws IOException {
		return new GameServer(port, dataFile);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	/** Arguments: [port, default 8090] [data file, default stubs/server/data.json]. */
	public static void main(String[] args) throws IOException {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("game server on http://localhost:" + server.port());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (this) {
				route(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host"), base = "http://" + (host != null ? host : "localhost:" + port());
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> p = params(ex, files);
		JsonObject me = users.get(tokens.get(ex.getRequestHeaders().getFirst("Access-Token")));
		Matcher m;
		if (path.equals("/wydlz_game/user.json")) {
			json(ex, 200, user(p, base));
		} else if (path.equals("/wydlz/user/send_msg.json")) {
			if (empty(p.get("email")))
				reply(ex, 400, "请输入邮箱", null);
			else if (byEmail(p.get("email")) == null)
				reply(ex, 404, "该邮箱未注册", null);
			else {
				mails.add(p.get("email"));
				reply(ex, 200, "", null);
			}
		} else if (path.equals("/wydlz/user/modify_userinfo.json")) {
			if (me == null) {
				reply(ex, 401, "请先登录", null);
				return;
			}
			copy(p, me, "push_userid", "push_channelid", "nick", "avatar");
			reply(ex, 200, "", obj("user", userJson(me, null, base)));
		} else if (path.equals("/wydlz_game/feedback.json")) {
			if (empty(p.get("message"))) {
				reply(ex, 400, "内容不能为空", null);
				return;
			}
			feedback.add(obj("uid", me == null ? 0 : uid(me), "message", p.get("message"), "contact", p.get("contact")));
			reply(ex, 200, "", null);
		} else if (path.equals("/wydlz_game/games.json")) {
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonObject g : games.values())
				all.add(put(obj("app_url", base + "/games/" + str(g, "app_id") + "/play.html?resource_id={resource_id}&uid={uid}",
						"app_icon", base + "/static/game_" + str(g, "app_id") + ".png",
						"app_bg", base + "/static/bg_" + str(g, "app_id") + ".png"), g));
			JsonObject r = new JsonObject();
			r.add("games", page(all, p, r, "pageinfo", null));
			json(ex, 200, meta(200, "", r));
		} else if (path.equals("/wydlz_game/bailei_filter.json")) {
			if (!games.containsKey(p.get("app_id"))) {
				json(ex, 200, meta(404, "游戏不存在", null));
				return;
			}
			long showall = num(p.get("showall"), -1);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject a : arenas.values())
				if (str(a, "app_id").equals(p.get("app_id")) && (showall == 0 ? state(a) == 1 : showall != 2 || state(a) != 1))
					list.add(a);
			Collections.sort(list, (x, y) -> Long.compare(start(y), start(x))); // newest first
			List<JsonElement> rings = new ArrayList<JsonElement>();
			for (JsonObject a : list)
				rings.add(ringJson(a, me, base));
			JsonObject r = new JsonObject();
			r.add("rings", page(rings, p, r, "pageinfo", null));
			json(ex, 200, meta(200, "", r));
		} else if (path.equals("/wydlz_game/leitai/finish.json")) {
			JsonObject a = arenas.get(p.get("re_id"));
			if (a == null)
				reply(ex, 404, "擂台不存在", null);
			else if (me == null || a.get("owner").getAsLong() != uid(me))
				reply(ex, 403, "只有擂主可以关闭擂台", null);
			else {
				a.addProperty("closed", true);
				reply(ex, 200, "", obj("leitai", leitaiJson(a, me, base)));
			}
		} else if ((m = LEITAI.matcher(path)).matches()) {
			JsonObject a = arenas.get(m.group(1));
			json(ex, 200, a == null ? meta(404, "擂台不存在", null) : meta(200, "", leitai(a, me, p, base)));
		} else if (path.equals("/wydlz_game/pintu_imgs.json")) {
			JsonArray list = new JsonArray();
			for (JsonObject img : images) // the data's images and the ones this user registered
				if (!img.has("uid") || me != null && img.get("uid").getAsLong() == uid(me))
					list.add(obj("img_id", str(img, "img_id"), "img_thumb", abs(base, str(img, "img_url")),
							"img_url", abs(base, str(img, "img_url"))));
			json(ex, 200, meta(200, "", obj("pintu_imgs", list)));
		} else if ((m = IMAGES_DATA.matcher(path)).matches()) {
			if (me == null || !str(me, "uid").equals(m.group(1)))
				json(ex, 200, obj("status", 403, "result", obj("error", "请先登录")));
			else if (empty(p.get("upload_url")))
				json(ex, 200, obj("status", 400, "result", obj("error", "缺少图片地址")));
			else {
				String id = "u" + (images.size() + 1);
				images.add(obj("img_id", id, "uid", uid(me), "img_url", p.get("upload_url"),
						"width", num(p.get("image-width"), 0), "height", num(p.get("image-height"), 0)));
				json(ex, 200, obj("status", 200, "result", obj("img_id", id)));
			}
		} else if (path.equals("/wydlz_game/upload_image.json")) {
			byte[] file = files.get("file");
			BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
			if (img == null) {
				json(ex, 400, obj("error", "不是图片"));
				return;
			}
			String name = (uploads.size() + 1) + (file[0] == (byte) 0x89 ? ".png" : ".jpg");
			uploads.put(name, file);
			json(ex, 200, obj("url", base + "/uploads/" + name, "image-width", img.getWidth(), "image-height", img.getHeight()));
		} else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(path.substring(9)));
		} else if (path.equals("/wydlz_game/version.json")) {
			JsonObject v = data.getAsJsonObject("version");
			json(ex, 200, obj("status", 200, "result", obj("app_version", str(v, "app_version"),
					"app_version_id", v.get("app_version_id").getAsInt(), "app_downurl", base + apkPath(v),
					"app_description", v.get("app_description"))));
		} else if (path.equals(apkPath(data.getAsJsonObject("version")))) {
			JsonObject v = data.getAsJsonObject("version");
			byte[] line = ("GameCenter " + str(v, "app_version") + "\n").getBytes(StandardCharsets.UTF_8);
			byte[] apk = new byte[v.get("size").getAsInt()];
			for (int i = 0; i < apk.length; i++)
				apk[i] = line[i % line.length];
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else if (path.startsWith("/static/") && path.endsWith(".png")) {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 96; x++)
				for (int y = 0; y < 96; y++)
					img.setRGB(x, y, x < 8 || y < 8 || x > 87 || y > 87 ? 0xFFFFFF : path.hashCode() & 0xFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else {
			String html = path.endsWith(".html") ? page(path, ex.getRequestURI().toString(), p, me, base) : null;
			if (html == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------------ users

	/** user.json: always HTTP 200, the outcome is in meta (the app reads meta.code and meta.errorDetail). */
	private JsonObject user(Map<String, String> p, String base) {
		String mode = String.valueOf(p.get("loginmode"));
		JsonObject u = null;
		if (mode.equals("register")) {
			if (empty(p.get("username")) || empty(p.get("password")) || empty(p.get("nick")))
				return meta(400, "请填写邮箱、昵称和密码", null);
			if (byEmail(p.get("username")) != null)
				return meta(409, "该邮箱已被注册", null);
			u = newUser(obj("email", p.get("username"), "password", p.get("password"), "nick", p.get("nick")));
			copy(p, u, "push_userid", "push_channelid", "login_mos", "mid");
			return meta(200, "", obj("user", userJson(u, null, base)));
		} else if (mode.equals("login")) {
			u = byEmail(p.get("username"));
			if (u == null)
				return meta(404, "该用户不存在", null);
			if (!str(u, "password").equals(p.get("password")))
				return meta(403, "密码错误", null);
		} else if (mode.equals("sina") || mode.equals("tencent")) {
			if (empty(p.get("openid")) || empty(p.get("token")))
				return meta(400, "缺少授权信息", null);
			for (JsonObject each : users.values())
				if (mode.equals(str(each, "type")) && p.get("openid").equals(str(each, "openid")))
					u = each;
			if (u == null)
				u = newUser(obj("type", mode, "openid", p.get("openid"), "nick", empty(p.get("nick")) ? "未知" : p.get("nick"),
						"avatar", p.get("avatar")));
			u.addProperty("third_token", p.get("token"));
		} else {
			return meta(400, "未知的登录方式", null);
		}
		copy(p, u, "push_userid", "push_channelid", "login_mos", "mid");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid(u));
		int reward = 0; // the registration reward comes with a new user's first login
		if (u.has("rewarded") && !u.get("rewarded").getAsBoolean()) {
			reward = data.get("register_reward").getAsInt();
			u.addProperty("integral", u.get("integral").getAsInt() + reward);
			u.addProperty("rewarded", true);
		}
		return meta(200, "", obj("user", userJson(u, token, base), "other", obj("register_reward", reward,
				"register_reward_txt", reward == 0 ? "" : str(data, "register_reward_txt").replace("{reward}", "" + reward))));
	}

	private JsonObject newUser(JsonObject u) {
		long uid = 1;
		for (long each : users.keySet())
			uid = Math.max(uid, each + 1);
		put(u, obj("uid", uid, "integral", 0, "grade", 1, "growth", 0, "rewarded", false));
		if (empty(str(u, "avatar")))
			u.addProperty("avatar", "/static/avatar_" + uid + ".png");
		users.put(uid, u);
		return u;
	}

	private JsonObject byEmail(String email) {
		for (JsonObject u : users.values())
			if (str(u, "email").equalsIgnoreCase(email))
				return u;
		return null;
	}

	private JsonObject userJson(JsonObject u, String token, String base) {
		return obj("uid", uid(u), "token", token, "nick", str(u, "nick"), "avatar", abs(base, str(u, "avatar")), "email", str(u, "email"));
	}

	// ------------------------------------------------------------------ arenas

	private long start(JsonObject a) {
		return started - a.get("started_ago").getAsLong();
	}

	private long end(JsonObject a) {
		return started + a.get("ends_in").getAsLong();
	}

	/** 1 running, 0 closed by its owner, -1 time over, -2 reward used up. */
	private int state(JsonObject a) {
		if (a.has("closed") && a.get("closed").getAsBoolean())
			return 0;
		return end(a) <= now() ? -1 : left(a) <= 0 ? -2 : 1;
	}

	/** The reward beans not yet won by challengers. */
	private int left(JsonObject a) {
		int left = a.get("integral_base").getAsInt();
		for (JsonElement c : a.getAsJsonArray("challengers"))
			left -= Math.max(0, c.getAsJsonObject().get("integral").getAsInt());
		return left;
	}

	private JsonObject challenger(JsonObject a, JsonObject me) {
		for (JsonElement c : a.getAsJsonArray("challengers"))
			if (me != null && uid(c.getAsJsonObject()) == uid(me))
				return c.getAsJsonObject();
		return null;
	}

	private String playUrl(JsonObject a, String base) {
		return base + "/games/" + str(a, "app_id") + "/play.html?re_id=" + str(a, "id");
	}

	/** An arena as a row of bailei_filter.json; challenge_state 0 when the user has no challenges left in it. */
	private JsonObject ringJson(JsonObject a, JsonObject me, String base) {
		JsonObject g = games.get(str(a, "app_id")), owner = users.get(a.get("owner").getAsLong()), c = challenger(a, me);
		boolean canChallenge = c == null || c.get("win").getAsInt() + c.get("lose").getAsInt() < a.get("challenge_nums").getAsInt();
		return obj("results_id", str(a, "id"), "app_id", str(a, "app_id"), "app_name", str(g, "app_name"),
				"app_icon", base + "/static/game_" + str(a, "app_id") + ".png", "app_unit", str(g, "app_unit"),
				"app_url", playUrl(a, base) + "&resource_id={resource_id}&uid={uid}",
				"leitai_url", base + "/wydlz_game/leitai/" + str(a, "id") + ".json", "user_id", str(owner, "uid"),
				"nick", str(owner, "nick"), "avatar", abs(base, str(owner, "avatar")), "player_score", score(a.get("score")),
				"result_time", "" + start(a), "end_time", "" + end(a), "state", state(a), "challenge_state", canChallenge ? 1 : 0);
	}

	private JsonObject leitaiJson(JsonObject a, JsonObject me, String base) {
		int gained = 0, beaten = 0;
		for (JsonElement e : a.getAsJsonArray("challengers")) {
			gained -= e.getAsJsonObject().get("integral").getAsInt();
			beaten += e.getAsJsonObject().get("max_score").getAsDouble() < a.get("score").getAsDouble() ? 1 : 0;
		}
		return put(ringJson(a, me, base), obj("play_url", playUrl(a, base), "invite_url", playUrl(a, base),
				"play_other_url", base + "/games/" + str(a, "app_id") + "/play.html",
				"integral_base", a.get("integral_base"), "integral", left(a), "integral_get", gained,
				"leizhu_score", a.get("score").getAsDouble(), "challenge_nums", a.get("challenge_nums"),
				"win_user", beaten, "lose_user", a.getAsJsonArray("challengers").size() - beaten,
				"grade_description", str(a, "grade_description"), "leizhu_honor", str(a, "leizhu_honor")));
	}

	/** leitai/{id}.json: the ranking by best score, as it stood at stime, one page of it; player is the caller's own row. */
	private JsonObject leitai(JsonObject a, JsonObject me, Map<String, String> p, String base) {
		JsonObject g = games.get(str(a, "app_id")), owner = users.get(a.get("owner").getAsLong()), player = null;
		long stime = num(p.get("stime"), now());
		List<JsonObject> ranked = new ArrayList<JsonObject>();
		for (JsonElement e : a.getAsJsonArray("challengers"))
			ranked.add(e.getAsJsonObject());
		Collections.sort(ranked, (x, y) -> Double.compare(y.get("max_score").getAsDouble(), x.get("max_score").getAsDouble()));
		List<JsonElement> rows = new ArrayList<JsonElement>();
		for (int i = 0; i < ranked.size(); i++) {
			JsonObject c = ranked.get(i), u = users.get(uid(c));
			JsonObject row = obj("uid", uid(u), "nick", str(u, "nick"), "avatar", abs(base, str(u, "avatar")), "win", c.get("win"),
					"lose", c.get("lose"), "allingetral", c.get("integral"), "challenge_pm", i + 1,
					"totalchallenge", c.get("win").getAsInt() + c.get("lose").getAsInt(), "max_score", c.get("max_score"),
					"player_score", score(c.get("max_score")), "player_honor", str(c, "honor"));
			if (me != null && uid(u) == uid(me))
				player = row;
			if (started - c.get("ago").getAsLong() <= stime)
				rows.add(row);
		}
		if (me != null && player == null)
			player = obj("uid", uid(me), "nick", str(me, "nick"), "avatar", abs(base, str(me, "avatar")), "win", 0, "lose", 0,
					"allingetral", 0, "challenge_pm", 0, "totalchallenge", 0, "max_score", 0);
		JsonObject r = obj("leitai", leitaiJson(a, me, base), "game", obj("app_id", str(g, "app_id"),
				"app_name", str(g, "app_name"), "app_unit", str(g, "app_unit"), "max_score", g.get("max_score")),
				"leizhu", obj("uid", uid(owner), "nick", str(owner, "nick"), "avatar", abs(base, str(owner, "avatar"))),
				"player", player);
		r.add("player_result", page(rows, p, r, "player_result_page_info", "" + stime));
		JsonObject t = data.getAsJsonObject("invite");
		r.add("attachment", obj("invite_tips", fill(str(t, "invite_tips"), owner, g, a),
				"invite_end_tips", fill(str(t, "invite_end_tips"), owner, g, a),
				"invite_end_url", base + "/games/" + str(a, "app_id") + "/play.html"));
		return r;
	}

	private static String fill(String text, JsonObject owner, JsonObject game, JsonObject arena) {
		return text.replace("{leizhu}", str(owner, "nick")).replace("{game}", str(game, "app_name"))
				.replace("{integral}", str(arena, "integral_base"));
	}

	// ------------------------------------------------------------------ web pages

	private String page(String path, String uri, Map<String, String> p, JsonObject me, String base) {
		JsonObject pages = data.getAsJsonObject("pages");
		String title = str(pages.getAsJsonObject("titles"), path);
		StringBuilder b = new StringBuilder(me == null ? "<p>未登录 <button onclick=\"call('userAuth',{})\">登录</button></p>"
				: "<p>" + esc(str(me, "nick")) + "（金豆 " + str(me, "integral") + "）</p>");
		Matcher m = PLAY_PAGE.matcher(path);
		if (path.equals("/mobile/more.html")) {
			for (JsonElement e : pages.getAsJsonArray("more"))
				b.append("<p><a href=\"").append(abs(base, str(e.getAsJsonObject(), "href"))).append("\">")
						.append(esc(str(e.getAsJsonObject(), "title"))).append("</a></p>");
			b.append(shareButton(pages.getAsJsonObject("share"), base + uri, base));
		} else if (path.equals("/wydlz/user/grade.html") && me != null) {
			b.append("<p>等级 Lv").append(str(me, "grade")).append("，成长值 ").append(str(me, "growth")).append("</p>");
		} else if (path.equals("/wydlz/user/integral.html") && me != null) {
			for (JsonObject a : arenas.values()) {
				JsonObject c = challenger(a, me);
				if (c != null || a.get("owner").getAsLong() == uid(me))
					b.append("<p>").append(esc(str(games.get(str(a, "app_id")), "app_name"))).append(" 擂台 ").append(str(a, "id"))
							.append("：").append(c != null ? str(c, "integral") : leitaiJson(a, me, base).get("integral_get")).append(" 豆</p>");
			}
		} else if (path.equals("/mobile/contact.html") || path.equals("/gw/cooperation.html")) {
			b.setLength(0);
			for (JsonElement e : pages.getAsJsonArray(path.contains("contact") ? "contact" : "cooperation"))
				b.append("<p>").append(esc(e.getAsString())).append("</p>");
		} else if (m.matches() && games.containsKey(m.group(1))) {
			JsonObject g = games.get(m.group(1)), a = arenas.get(p.get("re_id"));
			title = str(g, "app_name");
			b.append("<p>").append(esc(str(g, "play_method"))).append("</p>");
			if (a != null)
				b.append("<p>擂主 ").append(esc(str(users.get(a.get("owner").getAsLong()), "nick"))).append("：")
						.append(score(a.get("score"))).append(esc(str(g, "app_unit"))).append("</p>");
			if (g.has("pintu"))
				b.append("<p><button onclick=\"gamecenter.selectImagePic()\">选择拼图图片</button> <span id=\"img\"></span></p>");
			b.append(shareButton(pages.getAsJsonObject("share"), base + uri, base))
					.append("<p><button onclick=\"call('webviewBack',{})\">返回</button></p>");
		} else if (title.isEmpty()) {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><script>"
				+ "function call(name,data){if(window.WebViewJavascriptBridge)WebViewJavascriptBridge.callHandler(name,JSON.stringify(data),name);}"
				+ "function WebViewJavascriptBridge_handleResponse(id,r){document.getElementById('answer').innerText=id+': '+r;}"
				+ "function img_andorid_callbackId(id){document.getElementById('img').innerText=id;}"
				+ "</script></head><body><h3>" + esc(title) + "</h3>" + b + "<p id=\"answer\"></p></body></html>";
	}

	private String shareButton(JsonObject share, String url, String base) {
		String data = gson.toJson(obj("url", url, "title", str(share, "title"), "icon", abs(base, str(share, "icon")),
				"content", str(share, "content")));
		return "<p><button onclick='call(\"userShare\"," + data.replace("'", "&#39;") + ")'>分享</button></p>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ helpers

	/** One page of the list by the page and pagesize parameters; its page info goes into r under infoName. */
	private JsonArray page(List<JsonElement> all, Map<String, String> p, JsonObject r, String infoName, String stime) {
		int size = (int) Math.max(1, num(p.get("pagesize"), 20)), page = (int) Math.max(1, num(p.get("page"), 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			list.add(all.get(i));
		r.add(infoName, obj("page", page, "pagesize", size, "totalpage", (all.size() + size - 1) / size,
				"totaldata", all.size(), "stime", stime));
		return list;
	}

	private static JsonObject meta(int code, String detail, JsonObject response) {
		return obj("meta", obj("code", code, "errorDetail", detail), "response", response);
	}

	/** Answers with the meta code as HTTP status too. */
	private void reply(HttpExchange ex, int code, String detail, JsonObject response) throws IOException {
		json(ex, code, meta(code, detail, response));
	}

	/** A JSON object of key, value pairs; null values are left out. */
	private static JsonObject obj(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
		return j;
	}

	private static JsonObject put(JsonObject to, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			to.add(e.getKey(), e.getValue());
		return to;
	}

	private static void copy(Map<String, String> p, JsonObject to, String... keys) {
		for (String key : keys)
			if (p.containsKey(key))
				to.addProperty(key, p.get(key));
	}

	private static String str(JsonObject j, String key) {
		return j == null || !j.has(key) || j.get(key).isJsonNull() ? "" : j.get(key).getAsString();
	}

	private static long uid(JsonObject j) {
		return j.get("uid").getAsLong();
	}

	private static String score(JsonElement e) {
		double d = e.getAsDouble();
		return d == Math.rint(d) ? "" + (long) d : "" + d;
	}

	private static String abs(String base, String url) {
		return url.startsWith("/") ? base + url : url;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String apkPath(JsonObject version) {
		return "/download/gamecenter-" + str(version, "app_version") + ".apk";
	}

	private void json(HttpExchange ex, int status, JsonObject body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query string, form-encoded body and multipart fields as parameters; multipart files go into files. */
	private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			decode(body.toString("UTF-8"), p);
		} else if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : body.toString("ISO-8859-1").split(Pattern.quote(boundary))) { // one char per byte
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (split < 0 || !name.find() || name.start() > split)
					continue;
				byte[] content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, split).contains("filename="))
					files.put(name.group(1), content);
				else
					p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void decode(String s, Map<String, String> p) throws IOException {
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
