package com.evvolio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be had here: a small working server on
 * 127.0.0.1:443 (HTTPS, with the self-signed key in stubs/tls.p12, which the test JVM trusts)
 * that answers every endpoint the app calls from an in-memory team, seeded with dates relative to
 * today, and from what the app sends. Sessions are kept by the "sid" cookie. Port 80 serves only
 * the team-stats web page. The stubs/hosts file sends the app's API host names here.
 */
public class ApiServer {
	public static final String LOGIN_ID = "alex";
	public static final String PASSWORD = "alex1234";
	public static final String TEAM_CODE = "EVV2026";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Map<String, String> POSITION_NAMES = new HashMap<String, String>();
	static {
		String[] p = { "GK", "Goalkeeper", "CB", "Centre Back", "LSB", "Left Side Back", "RSB", "Right Side Back",
				"CMF", "Central Midfielder", "AMF", "Attacking Midfielder", "LWF", "Left Winger", "ST", "Centre Forward" };
		for (int i = 0; i < p.length; i += 2) POSITION_NAMES.put(p[i], p[i + 1]);
	}

	static class User {
		int id;
		String loginId, pw, email, sessionKey, fbToken;
		Member member;
	}

	static class Member {
		int id, teamId;
		String name, position, backNo;
		User user;
	}

	static class Goal {
		int type, minute;
		Member scorer, assist;
	}

	static class Match {
		int id;
		String title, location, type, memo;
		LocalDateTime schedule;
		Integer gf, ga;
		List<Member> attend = new ArrayList<Member>();
		List<Goal> goals = new ArrayList<Goal>();
		/** rater member id -> (rated member id -> rating from 1 to 10) */
		Map<Integer, Map<Integer, Integer>> rates = new LinkedHashMap<Integer, Map<Integer, Integer>>();

		boolean played() {
			return "match".equals(type) && gf != null;
		}

		List<Integer> ratesOf(Member m) {
			List<Integer> list = new ArrayList<Integer>();
			for (Map<Integer, Integer> r : rates.values()) if (r.containsKey(m.id)) list.add(r.get(m.id));
			return list;
		}

		Member mom() {
			Member best = null;
			double bestAvg = 0;
			for (Member m : attend) {
				List<Integer> r = ratesOf(m);
				if (!r.isEmpty() && avg(r) > bestAvg) {
					best = m;
					bestAvg = avg(r);
				}
			}
			return best;
		}
	}

	private static HttpServer server;
	private static HttpsServer api;
	private static final List<User> users = new ArrayList<User>();
	private static final List<Member> members = new ArrayList<Member>();
	private static final List<Match> matches = new ArrayList<Match>();
	private static final Map<String, User> sessions = new HashMap<String, User>();
	/** Endpoints, such as "member/detail", that answer HTTP 500 as a failing server would. */
	public static final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** Starts the server once per JVM and seeds the team anew. */
	public static synchronized void start() throws IOException {
		reset();
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
			api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
		} catch (BindException e) {
			throw new IOException("port 80 or 443 is taken; the API stand-in needs both", e);
		}
		try (FileInputStream in = new FileInputStream("stubs/tls.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "stubpass".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "stubpass".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			api.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		server.setExecutor(Executors.newFixedThreadPool(2));
		server.createContext("/team/stats/", ApiServer::handle);
		server.start();
		api.setExecutor(Executors.newFixedThreadPool(4));
		api.createContext("/", ApiServer::handle);
		api.start();
	}

	/** Ends every session, as a server restart would. */
	public static synchronized void dropSessions() {
		sessions.clear();
	}

	/** The seeded team: eight members, one of them the user who can log in; matches over two seasons. */
	public static synchronized void reset() {
		failing.clear();
		users.clear();
		members.clear();
		matches.clear();
		sessions.clear();
		String[][] seed = { { "Alex Park", "ST", "9" }, { "Ben Lee", "GK", "1" }, { "Chris Cho", "CB", "4" },
				{ "Daniel Han", "LSB", "3" }, { "Eric Yoon", "RSB", "2" }, { "Felix Jung", "CMF", "8" },
				{ "Gabe Song", "AMF", "10" }, { "Henry Lim", "LWF", "11" } };
		for (String[] s : seed) {
			Member m = new Member();
			m.id = members.size() + 1;
			m.teamId = 1;
			m.name = s[0];
			m.position = s[1];
			m.backNo = s[2];
			members.add(m);
		}
		User u = newUser(LOGIN_ID, sha1(PASSWORD), "alex@example.com");
		u.member = members.get(0);
		members.get(0).user = u;

		Random rnd = new Random(7);
		String[] rivals = { "FC Rivers", "United Stars", "Hill Rovers", "Lake City", "Old Boys", "Harbour FC" };
		String[] grounds = { "Riverside Park", "City Ground", "North Field" };
		LocalDateTime today = LocalDate.now().atTime(19, 0);
		for (int k = 0; k < 24; k++) {
			Match match = newMatch("match", rivals[k % rivals.length], grounds[k % grounds.length], today.minusDays(3 + 17 * k));
			match.memo = k % 4 == 0 ? "Friendly match" : "";
			match.gf = rnd.nextInt(5);
			match.ga = rnd.nextInt(4);
			for (Member m : members) {
				boolean attends = m.id == 1 ? k % 5 != 4 : (k + m.id) % 3 != 0;
				if (attends) match.attend.add(m);
			}
			for (int g = 0; g < match.gf + match.ga; g++) {
				Goal goal = new Goal();
				goal.type = g < match.gf ? 1 : 2;
				goal.minute = 1 + rnd.nextInt(90);
				if (goal.type == 1) {
					goal.scorer = match.attend.get(rnd.nextInt(match.attend.size()));
					Member a = match.attend.get(rnd.nextInt(match.attend.size()));
					goal.assist = a == goal.scorer ? null : a;
				}
				match.goals.add(goal);
			}
			match.goals.sort((a, b) -> a.minute - b.minute);
			for (Member rater : match.attend) {
				// the newest match is not rated by anyone yet
				if (k == 0) continue;
				Map<Integer, Integer> r = new LinkedHashMap<Integer, Integer>();
				for (Member rated : match.attend) if (rated != rater) r.put(rated.id, 4 + rnd.nextInt(6));
				match.rates.put(rater.id, r);
			}
		}
		newMatch("match", "Lake City", "City Ground", today.plusDays(4)).memo = "";
		Match training = newMatch("team", "Team training", "North Field", today.minusDays(10).withHour(10));
		training.memo = "Bring both kits";
		training.attend.addAll(members);
		matches.sort((a, b) -> b.schedule.compareTo(a.schedule));
	}

	private static User newUser(String loginId, String pw, String email) {
		User u = new User();
		u.id = users.size() + 1;
		u.loginId = loginId;
		u.pw = pw;
		u.email = email;
		u.sessionKey = UUID.randomUUID().toString();
		users.add(u);
		return u;
	}

	private static Match newMatch(String type, String title, String location, LocalDateTime schedule) {
		Match m = new Match();
		m.id = matches.size() + 1;
		m.type = type;
		m.title = title;
		m.location = location;
		m.schedule = schedule;
		matches.add(m);
		return m;
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/team/stats/")) {
			send(ex, 200, "text/html", teamStats());
			return;
		}
		JSONObject out;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = parseForm(body);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String sid = null;
			if (cookie != null) {
				for (String c : cookie.split(";\\s*")) if (c.startsWith("sid=")) sid = c.substring(4);
			}
			String[] path = ex.getRequestURI().getPath().replaceAll("^/api/|/$", "").split("/");
			if (path.length > 1 && failing.contains(path[0] + "/" + path[1])) {
				send(ex, 500, "text/plain", "failing");
				return;
			}
			synchronized (ApiServer.class) {
				User session = sid == null ? null : sessions.get(sid);
				out = route(path, form, session);
				if (out != null && out.has("user_info") && out.optInt("code") == 0) {
					String newSid = UUID.randomUUID().toString();
					sessions.put(newSid, find(users, out.getJSONObject("user_info").getInt("user_id")));
					ex.getResponseHeaders().add("Set-Cookie", "sid=" + newSid + "; Path=/");
				}
			}
		} catch (JSONException | RuntimeException e) {
			out = new JSONObject();
			try {
				out.put("code", 400).put("message", String.valueOf(e));
			} catch (JSONException ignored) {
			}
		}
		send(ex, out == null ? 404 : 200, "application/json", String.valueOf(out));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The team-stats web page: the team's played matches, results and goals. */
	private static synchronized String teamStats() {
		int[] t = new int[5]; // won, drawn, lost, for, against
		for (Match m : matches) {
			if (!m.played()) continue;
			t[m.gf > m.ga ? 0 : m.gf.equals(m.ga) ? 1 : 2]++;
			t[3] += m.gf;
			t[4] += m.ga;
		}
		return String.format("<html><body><h2>Evvolio FC</h2><p>Played %d: won %d, drawn %d, lost %d</p>"
				+ "<p>Goals for %d, against %d</p></body></html>", t[0] + t[1] + t[2], t[0], t[1], t[2], t[3], t[4]);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static JSONObject route(String[] p, Map<String, String> f, User session) throws JSONException {
		String ep = p[0] + "/" + (p.length > 1 ? p[1] : "");
		switch (ep) {
			case "auth/join": {
				for (User u : users) {
					if (u.loginId.equals(f.get("id"))) return code(409).put("message", "ID DUPLICATED");
					if (u.email.equalsIgnoreCase(f.get("email"))) return code(409).put("message", "EMAIL DUPLICATED");
				}
				User u = newUser(f.get("id"), f.get("pw"), f.get("email"));
				u.fbToken = f.get("access_token");
				return userInfo(u);
			}
			case "auth/dup_id_chk":
				for (User u : users) if (u.loginId.equals(f.get("id"))) return code(409);
				return code(0);
			case "auth/login":
				for (User u : users) if (u.loginId.equals(f.get("id")) && u.pw.equals(f.get("pw"))) return userInfo(u);
				return code(401).put("message", "LOGIN FAILED");
			case "auth/login_sess":
				for (User u : users) if (u.sessionKey.equals(f.get("session_key"))) return userInfo(u);
				return code(404);
			case "auth/login_fb":
				for (User u : users) if (u.fbToken != null && u.fbToken.equals(f.get("access_token"))) return userInfo(u);
				return code(401);
			case "member/detail": {
				Member m = find(members, Integer.parseInt(p[3]));
				String name = POSITION_NAMES.get(m.position);
				return code(0).put("result", new JSONObject().put("member_id", m.id).put("team_id", m.teamId)
						.put("member_nm", m.name).put("position_nm", name != null ? name : m.position).put("back_no", m.backNo));
			}
			case "member/record":
				return code(0).put("result", record(find(members, Integer.parseInt(p[2]))));
			case "team/schedule":
				return session == null ? code(500) : code(0).put("result", schedule(Integer.parseInt(p[3]),
						Integer.parseInt(p[4]), find(members, Integer.parseInt(f.get("my_member_id")))));
			case "team/get_team_by_code": {
				if (!TEAM_CODE.equalsIgnoreCase(p[2])) return code(404);
				JSONArray list = new JSONArray();
				for (Member m : members) {
					list.put(new JSONObject().put("member_id", m.id).put("member_nm", m.name).put("back_no", m.backNo)
							.put("position", m.position).put("user_id", m.user == null ? JSONObject.NULL : m.user.id));
				}
				return code(0).put("result", new JSONObject().put("team_id", 1).put("team_nm", "Evvolio FC").put("member", list));
			}
			case "team/ask_join": {
				if (session == null) return code(500);
				Member m = find(members, Integer.parseInt(f.get("member_id")));
				if (m.user != null || session.member != null) return code(409);
				m.user = session;
				session.member = m;
				return code(0);
			}
			case "match/detail":
				return code(0).put("result", matchDetail(find(matches, Integer.parseInt(p[2]))));
			case "match/my_rate": {
				if (session == null || session.member == null) return code(500);
				Match match = find(matches, Integer.parseInt(p[2]));
				TreeMap<Integer, Integer> counts = new TreeMap<Integer, Integer>();
				for (int r : match.ratesOf(session.member)) counts.merge(r, 1, Integer::sum);
				JSONArray list = new JSONArray();
				for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
					list.put(new JSONObject().put("rating", e.getKey()).put("cnt", e.getValue()));
				}
				return code(0).put("result", new JSONObject().put("is_rate", match.rates.containsKey(session.member.id))
						.put("my_rating", list));
			}
			case "match/rate": {
				if (session == null || session.member == null) return code(500);
				Match match = find(matches, Integer.parseInt(p[2]));
				JSONArray rates = new JSONArray(f.get("rate"));
				Map<Integer, Integer> given = new LinkedHashMap<Integer, Integer>();
				for (int i = 0; i < rates.length(); i++) {
					JSONObject r = rates.getJSONObject(i);
					int rating = r.getInt("rating");
					if (rating < 1 || rating > 10) return code(400);
					if (r.getInt("member_id") != session.member.id) given.put(r.getInt("member_id"), rating);
				}
				match.rates.put(session.member.id, given);
				return code(0);
			}
			case "user/modify_pw":
				if (session == null) return code(500);
				if (!session.pw.equals(f.get("org_pw"))) return code(401).put("message", "WRONG PASSWORD");
				session.pw = f.get("new_pw");
				return code(0);
			default:
				return null;
		}
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private static Object nul(Object value) {
		return value == null ? JSONObject.NULL : value;
	}

	private static JSONObject userInfo(User u) throws JSONException {
		return code(0).put("user_info", new JSONObject().put("user_id", u.id)
				.put("team_id", u.member == null ? JSONObject.NULL : u.member.teamId)
				.put("member_id", u.member == null ? JSONObject.NULL : u.member.id)
				.put("login_id", u.loginId).put("email", u.email).put("session_key", u.sessionKey));
	}

	private static JSONArray schedule(int page, int size, Member me) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, matches.size()); i++) {
			Match m = matches.get(i);
			List<Integer> r = m.ratesOf(me);
			list.put(new JSONObject().put("match_id", m.id).put("gf", nul(m.gf)).put("ga", nul(m.ga))
					.put("schedule", TIME.format(m.schedule)).put("title", m.title).put("location", m.location)
					.put("type", m.type).put("rate_cnt", r.size()).put("rate_sum", r.isEmpty() ? JSONObject.NULL : sum(r))
					.put("is_rate", m.rates.containsKey(me.id) ? 1 : 0).put("is_attend", m.attend.contains(me) ? 1 : 0));
		}
		return list;
	}

	private static JSONObject matchDetail(Match m) throws JSONException {
		Member mom = m.mom();
		JSONObject match = new JSONObject().put("match_id", m.id).put("team_id", 1).put("gf", nul(m.gf))
				.put("ga", nul(m.ga)).put("memo", m.memo).put("schedule", TIME.format(m.schedule)).put("title", m.title)
				.put("location", m.location).put("type", m.type).put("cover_pic", "").put("team_nm", "Evvolio FC")
				.put("mom_back_no", mom == null ? JSONObject.NULL : mom.backNo)
				.put("mom_member_nm", mom == null ? JSONObject.NULL : mom.name);
		JSONArray goals = new JSONArray();
		for (Goal g : m.goals) {
			goals.put(new JSONObject().put("type", g.type).put("goal_time", g.minute)
					.put("goal_member_nm", g.scorer == null ? JSONObject.NULL : g.scorer.name)
					.put("as_member_nm", g.assist == null ? JSONObject.NULL : g.assist.name));
		}
		JSONArray attend = new JSONArray();
		for (Member a : m.attend) {
			List<Integer> r = m.ratesOf(a);
			attend.put(new JSONObject().put("member_id", a.id).put("member_nm", a.name).put("back_no", a.backNo)
					.put("position", a.position).put("profile_pic", "").put("rate_cnt", r.size())
					.put("rate_sum", r.isEmpty() ? JSONObject.NULL : sum(r)));
		}
		return new JSONObject().put("match", match).put("goal", goals).put("attend", attend);
	}

	private static JSONObject record(Member me) throws JSONException {
		List<Integer> all = new ArrayList<Integer>();
		JSONArray recent = new JSONArray();
		TreeMap<String, int[]> seasons = new TreeMap<String, int[]>(); // attend, mom, goals, assists
		TreeMap<String, List<Integer>> seasonRates = new TreeMap<String, List<Integer>>();
		int[] att = new int[8]; // attend, attend win, not attend, not attend win, attend gf, ga, not gf, ga
		Match best = null, worst = null;
		for (Match m : matches) {
			if (!m.played()) continue;
			boolean attended = m.attend.contains(me);
			int base = attended ? 0 : 2;
			att[base]++;
			if (m.gf > m.ga) att[base + 1]++;
			att[4 + base] += m.gf;
			att[5 + base] += m.ga;
			if (!attended) continue;
			String season = String.valueOf(m.schedule.getYear());
			int[] s = seasons.computeIfAbsent(season, k -> new int[4]);
			s[0]++;
			if (m.mom() == me) s[1]++;
			for (Goal g : m.goals) {
				if (g.scorer == me) s[2]++;
				if (g.assist == me) s[3]++;
			}
			List<Integer> r = m.ratesOf(me);
			if (recent.length() < 10) recent.put(new JSONObject().put("rate", r.isEmpty() ? JSONObject.NULL : avg(r)));
			if (r.isEmpty()) continue;
			all.addAll(r);
			seasonRates.computeIfAbsent(season, k -> new ArrayList<Integer>()).addAll(r);
			if (best == null || avg(r) > avg(best.ratesOf(me))) best = m;
			if (worst == null || avg(r) < avg(worst.ratesOf(me))) worst = m;
		}
		JSONArray stat = new JSONArray(), goals = new JSONArray(), assists = new JSONArray();
		for (String season : seasons.descendingKeySet()) {
			int[] s = seasons.get(season);
			List<Integer> r = seasonRates.get(season);
			stat.put(new JSONObject().put("season", season).put("attend_cnt", s[0]).put("mom", s[1])
					.put("rate", r == null ? JSONObject.NULL : avg(r)));
			if (s[2] > 0) goals.put(new JSONObject().put("season", season).put("cnt", s[2]));
			if (s[3] > 0) assists.put(new JSONObject().put("season", season).put("cnt", s[3]));
		}
		JSONObject attending = new JSONObject().put("attend_cnt", att[0]).put("attend_win_cnt", att[1])
				.put("not_attend_cnt", att[2]).put("not_attend_win_cnt", att[3])
				.put("attend_gf", att[0] == 0 ? JSONObject.NULL : (double) att[4] / att[0])
				.put("attend_ga", att[0] == 0 ? JSONObject.NULL : (double) att[5] / att[0])
				.put("not_attend_gf", att[2] == 0 ? JSONObject.NULL : (double) att[6] / att[2])
				.put("not_attend_ga", att[2] == 0 ? JSONObject.NULL : (double) att[7] / att[2]);
		JSONObject result = new JSONObject().put("rating", all.isEmpty() ? JSONObject.NULL : avg(all))
				.put("recent_rating", recent).put("stat", stat).put("goal_cnt", goals).put("assist_cnt", assists)
				.put("attending", attending);
		if (best != null) {
			result.put("max_rating", game(best, me)).put("min_rating", game(worst, me));
		}
		return result;
	}

	private static JSONObject game(Match m, Member me) throws JSONException {
		return new JSONObject().put("title", m.title).put("schedule", TIME.format(m.schedule))
				.put("location", m.location).put("rate", avg(m.ratesOf(me)));
	}

	private static int sum(List<Integer> values) {
		int s = 0;
		for (int v : values) s += v;
		return s;
	}

	private static double avg(List<Integer> values) {
		return values.isEmpty() ? 0 : (double) sum(values) / values.size();
	}

	private static <T> T find(List<T> list, int id) {
		for (T t : list) {
			int tid = t instanceof User ? ((User) t).id : t instanceof Member ? ((Member) t).id : ((Match) t).id;
			if (tid == id) return t;
		}
		throw new IllegalArgumentException("no such id " + id);
	}

	/** The SHA-1 hex the app sends for a password. */
	public static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
