/*
 * Stand-in for the Hangzhou parking app's backend server.
 *
 * The real backend (the server behind Urls.URL_BASE) can't be had, so this
 * small JDK-only program plays its part for local runs and tests. Everything
 * is kept in memory: users, login tokens, SMS verification codes and
 * favourites are lost when it stops. The parking lots are read once from a
 * CSV file (stubs/server/parkings.csv by default). SMS messages (verification
 * codes and reset passwords) are not sent anywhere: they are printed to the
 * console, and lastSms(phone) returns the last one "sent" to a phone, standing
 * in for that phone's inbox.
 *
 * Run:   java stubs/server/ParkingServer.java PORT [DATAFILE]   (from the repo root)
 * Tests: ParkingServer s = ParkingServer.start(port, dataFile); ... s.stop();
 *
 * It binds to 127.0.0.1 only. Must stay compilable with javac --release 8.
 */
package com.dortetia.hzparking.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ParkingServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DEFAULT_DATA_FILE = "stubs/server/parkings.csv";
	private static final String[] LAYERS = { "road", "solid", "lots" };
	private static final String NEARBY_PREFIX = "/api/parking/nearby/";

	/** One parking lot, as read from the CSV file. */
	static final class Lot {
		final String layer;
		final String parkingId;
		final String name;
		final String latText;
		final String lngText;
		final double lat;
		final double lng;
		final String address;
		final int state;
		final String parkFee;
		final int totalStallCount;
		final int freeStallCount;
		final String openTime;

		Lot(String layer, String parkingId, String name, String latText, String lngText, String address,
				int state, String parkFee, int totalStallCount, int freeStallCount, String openTime) {
			this.layer = layer;
			this.parkingId = parkingId;
			this.name = name;
			this.latText = latText;
			this.lngText = lngText;
			this.lat = Double.parseDouble(latText);
			this.lng = Double.parseDouble(lngText);
			this.address = address;
			this.state = state;
			this.parkFee = parkFee;
			this.totalStallCount = totalStallCount;
			this.freeStallCount = freeStallCount;
			this.openTime = openTime;
		}

		String toJson() {
			StringBuilder sb = new StringBuilder();
			sb.append('{');
			field(sb, "parkingId", parkingId).append(',');
			field(sb, "name", name).append(',');
			sb.append(quote("state")).append(':').append(state).append(',');
			field(sb, "latlng", latText + "," + lngText).append(',');
			field(sb, "address", address).append(',');
			field(sb, "parkFee", parkFee).append(',');
			sb.append(quote("totalStallCount")).append(':').append(totalStallCount).append(',');
			sb.append(quote("freeStallCount")).append(':').append(freeStallCount).append(',');
			field(sb, "openTime", openTime);
			sb.append('}');
			return sb.toString();
		}
	}

	/** A registered user. */
	static final class User {
		volatile String password;
		final String licensePlate;

		User(String password, String licensePlate) {
			this.password = password;
			this.licensePlate = licensePlate;
		}
	}

	/** A finished answer: HTTP status and JSON body. */
	static final class Reply {
		final int status;
		final String body;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();

	/** "layer/parkingId" -> lot, in file order. Read-only after loading. */
	private final Map<String, Lot> lots;

	private final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> lastSms = new ConcurrentHashMap<String, String>();
	private final ConcurrentHashMap<String, Set<String>> favourites = new ConcurrentHashMap<String, Set<String>>();
	/** Guards the check-then-act sequences of register and reset password. */
	private final Object accountLock = new Object();

	private ParkingServer(HttpServer server, ExecutorService executor, Map<String, Lot> lots) {
		this.server = server;
		this.executor = executor;
		this.lots = lots;
	}

	// ------------------------------------------------------------------ public API

	/** Loads the lots from dataFile and starts serving on 127.0.0.1:port (0 = any free port). */
	public static ParkingServer start(int port, String dataFile) throws IOException {
		Map<String, Lot> lots = loadLots(dataFile == null ? DEFAULT_DATA_FILE : dataFile);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService executor = Executors.newFixedThreadPool(4);
		final ParkingServer ps = new ParkingServer(http, executor, lots);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ps.handle(exchange);
			}
		});
		http.setExecutor(executor);
		http.start();
		return ps;
	}

	/** Stops serving and releases the port and the worker threads. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		try {
			executor.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The last SMS text "sent" to that phone (a verification code or a new password), or null. */
	public String lastSms(String phone) {
		return phone == null ? null : lastSms.get(phone);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/server/ParkingServer.java PORT [DATAFILE]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0].trim());
		String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
		ParkingServer ps = start(port, dataFile);
		System.out.println("Parking server stand-in listening on http://127.0.0.1:" + port + "/ ("
				+ ps.lots.size() + " lots from " + dataFile + ")");
		System.out.flush();
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			reply = route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, error(500, "服务器内部错误"));
		}
		try {
			byte[] bytes = reply.body.getBytes(UTF8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(reply.status, bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(NEARBY_PREFIX)) {
			return nearby(path.substring(NEARBY_PREFIX.length()));
		} else if ("/api/verification".equals(path)) {
			return verification(form(ex));
		} else if ("/api/register".equals(path)) {
			return register(form(ex));
		} else if ("/api/login".equals(path)) {
			return login(form(ex));
		} else if ("/api/check_token".equals(path)) {
			return checkToken(form(ex));
		} else if ("/api/resetpassword".equals(path)) {
			return resetPassword(form(ex));
		} else if ("/api/parking/detail".equals(path)) {
			return detail(query(ex));
		}
		// The favourites need the token header.
		String phone = authorised(ex);
		if (phone == null) {
			return unauthorised();
		} else if ("/api/collect".equals(path)) {
			return collect(phone, form(ex));
		} else if ("/api/uncollect".equals(path)) {
			return uncollect(phone, form(ex));
		} else if ("/api/isfavorites".equals(path)) {
			return isFavorites(phone, query(ex));
		} else if ("/api/favorites".equals(path)) {
			return favorites(phone);
		}
		return new Reply(404, error(404, "接口不存在"));
	}

	// ------------------------------------------------------------------ user endpoints

	private Reply verification(Map<String, String> p) {
		String phone = param(p, "username");
		if (phone.length() != 11) {
			return refuse("手机号格式不正确");
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		sendSms(phone, "verification code " + code, code);
		return ok();
	}

	private Reply register(Map<String, String> p) {
		String phone = param(p, "username");
		String password = param(p, "password");
		String plate = param(p, "license_plate_number");
		String code = param(p, "verification");
		synchronized (accountLock) {
			if (phone.length() == 0) {
				return refuse("手机号不能为空");
			}
			if (users.containsKey(phone)) {
				return refuse("该手机号已注册");
			}
			String issued = smsCodes.get(phone);
			if (issued == null || !issued.equals(code)) {
				return refuse("验证码错误");
			}
			if (password.length() < 6) {
				return refuse("密码长度不能少于6位");
			}
			users.put(phone, new User(password, plate));
			smsCodes.remove(phone);
		}
		return tokenReply(newToken(phone));
	}

	private Reply login(Map<String, String> p) {
		String phone = param(p, "username");
		String password = param(p, "password");
		User user = users.get(phone);
		if (user == null || !user.password.equals(password)) {
			return refuse("用户名或密码错误");
		}
		return tokenReply(newToken(phone));
	}

	private Reply checkToken(Map<String, String> p) {
		String phone = param(p, "username");
		String token = param(p, "token");
		String owner = token.length() == 0 ? null : tokens.get(token);
		if (owner == null || !owner.equals(phone) || !users.containsKey(phone)) {
			return refuse("登录已失效");
		}
		return tokenReply(token);
	}

	private Reply resetPassword(Map<String, String> p) {
		String phone = param(p, "username");
		String code = param(p, "verification");
		String newPassword;
		synchronized (accountLock) {
			User user = users.get(phone);
			if (user == null) {
				return refuse("用户不存在");
			}
			String issued = smsCodes.get(phone);
			if (issued == null || !issued.equals(code)) {
				return refuse("验证码错误");
			}
			smsCodes.remove(phone);
			newPassword = String.format("%06d", random.nextInt(1000000));
			user.password = newPassword;
		}
		sendSms(phone, "new password " + newPassword, newPassword);
		return ok();
	}

	// ------------------------------------------------------------------ favourites

	private Reply collect(String phone, Map<String, String> p) {
		String id = param(p, "parking_id");
		String type = param(p, "parking_type");
		String key = type + "/" + id;
		if (!lots.containsKey(key)) {
			return refuse("停车场不存在");
		}
		Set<String> set = favourites.get(phone);
		if (set == null) {
			Set<String> fresh = Collections.synchronizedSet(new LinkedHashSet<String>());
			Set<String> prev = favourites.putIfAbsent(phone, fresh);
			set = prev == null ? fresh : prev;
		}
		set.add(key);
		return ok();
	}

	private Reply uncollect(String phone, Map<String, String> p) {
		String key = param(p, "parking_type") + "/" + param(p, "parking_id");
		Set<String> set = favourites.get(phone);
		if (set != null) {
			set.remove(key);
		}
		return ok();
	}

	private Reply isFavorites(String phone, Map<String, String> p) {
		String key = param(p, "parking_type") + "/" + param(p, "parking_id");
		Set<String> set = favourites.get(phone);
		boolean in = set != null && set.contains(key);
		return new Reply(200, "{\"code\":0,\"isInFavorites\":" + in + "}");
	}

	private Reply favorites(String phone) {
		List<String> keys = new ArrayList<String>();
		Set<String> set = favourites.get(phone);
		if (set != null) {
			synchronized (set) {
				keys.addAll(set);
			}
		}
		StringBuilder sb = new StringBuilder("{\"code\":0,\"favorites\":[");
		boolean first = true;
		for (String key : keys) {
			int slash = key.indexOf('/');
			String type = key.substring(0, slash);
			String id = key.substring(slash + 1);
			Lot lot = lots.get(key);
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append('{');
			field(sb, "parkingId", id).append(',');
			field(sb, "parkingType", type).append(',');
			field(sb, "name", lot == null ? "" : lot.name);
			sb.append('}');
		}
		sb.append("]}");
		return new Reply(200, sb.toString());
	}

	// ------------------------------------------------------------------ parking endpoints

	private Reply detail(Map<String, String> p) {
		String id = param(p, "id");
		String type = param(p, "type");
		Lot lot = null;
		if (type.length() > 0) {
			lot = lots.get(type + "/" + id);
		} else {
			for (Lot l : lots.values()) {
				if (l.parkingId.equals(id)) {
					lot = l;
					break;
				}
			}
		}
		if (lot == null) {
			return refuse("停车场不存在");
		}
		return new Reply(200, "{\"code\":0,\"parking\":" + lot.toJson() + "}");
	}

	/** rest = "{lat*10000}/{lng*10000}/{precision}" */
	private Reply nearby(String rest) {
		if (rest.endsWith("/")) {
			rest = rest.substring(0, rest.length() - 1);
		}
		String[] parts = rest.split("/", -1);
		long latFixed;
		long lngFixed;
		long precision;
		try {
			if (parts.length != 3) {
				throw new NumberFormatException(rest);
			}
			latFixed = Long.parseLong(parts[0].trim());
			lngFixed = Long.parseLong(parts[1].trim());
			precision = Long.parseLong(parts[2].trim());
		} catch (NumberFormatException e) {
			return new Reply(400, error(1, "参数错误"));
		}
		if (precision < 0) {
			return new Reply(400, error(1, "参数错误"));
		}
		Map<String, List<Lot>> byLayer = new LinkedHashMap<String, List<Lot>>();
		for (String layer : LAYERS) {
			byLayer.put(layer, new ArrayList<Lot>());
		}
		double eps = 1e-6;
		for (Lot lot : lots.values()) {
			double dLat = Math.abs(lot.lat * 10000.0 - latFixed);
			double dLng = Math.abs(lot.lng * 10000.0 - lngFixed);
			if (dLat <= precision + eps && dLng <= precision + eps) {
				List<Lot> list = byLayer.get(lot.layer);
				if (list != null) {
					list.add(lot);
				}
			}
		}
		StringBuilder sb = new StringBuilder("{\"code\":0,\"parkings\":{");
		boolean firstLayer = true;
		for (Map.Entry<String, List<Lot>> e : byLayer.entrySet()) {
			if (!firstLayer) {
				sb.append(',');
			}
			firstLayer = false;
			sb.append(quote(e.getKey())).append(":[");
			boolean first = true;
			for (Lot lot : e.getValue()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append(lot.toJson());
			}
			sb.append(']');
		}
		sb.append("}}");
		return new Reply(200, sb.toString());
	}

	// ------------------------------------------------------------------ helpers: state

	private String newToken(String phone) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, phone);
		return token;
	}

	/** The phone owning the request's token header, or null when missing or unknown. */
	private String authorised(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("token");
		if (token == null) {
			return null;
		}
		token = token.trim();
		if (token.length() == 0) {
			return null;
		}
		String phone = tokens.get(token);
		return (phone != null && users.containsKey(phone)) ? phone : null;
	}

	private void sendSms(String phone, String consoleText, String inboxText) {
		lastSms.put(phone, inboxText);
		System.out.println("SMS to " + phone + ": " + consoleText);
		System.out.flush();
	}

	// ------------------------------------------------------------------ helpers: replies

	private static Reply ok() {
		return new Reply(200, "{\"code\":0}");
	}

	private static Reply tokenReply(String token) {
		return new Reply(200, "{\"code\":0,\"token\":" + quote(token) + "}");
	}

	private static Reply refuse(String msg) {
		return new Reply(200, error(1, msg));
	}

	private static Reply unauthorised() {
		return new Reply(401, error(401, "请先登录"));
	}

	private static String error(int code, String msg) {
		return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
	}

	// ------------------------------------------------------------------ helpers: JSON

	private static StringBuilder field(StringBuilder sb, String name, String value) {
		return sb.append(quote(name)).append(':').append(value == null ? "null" : quote(value));
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			default:
				if (c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
		return sb.toString();
	}

	// ------------------------------------------------------------------ helpers: requests

	private static String param(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	private static Map<String, String> query(HttpExchange ex) {
		return parseUrlEncoded(ex.getRequestURI().getRawQuery());
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
			if (buf.size() > 1024 * 1024) {
				break;
			}
		}
		in.close();
		return parseUrlEncoded(new String(buf.toByteArray(), UTF8));
	}

	private static Map<String, String> parseUrlEncoded(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			k = decode(k);
			if (!map.containsKey(k)) {
				map.put(k, decode(v));
			}
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s; // malformed %-escape: keep the raw text
		}
	}

	// ------------------------------------------------------------------ helpers: data file

	/**
	 * Reads "layer,parkingId,name,lat,lng,address,state,parkFee,totalStallCount,freeStallCount,openTime"
	 * rows after a header line. Blank lines and lines starting with '#' are skipped; fields may be
	 * double-quoted (with "" for a quote inside).
	 */
	static Map<String, Lot> loadLots(String dataFile) throws IOException {
		Map<String, Lot> result = new LinkedHashMap<String, Lot>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), UTF8));
		try {
			String line;
			int lineNo = 0;
			boolean header = true;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				if (line.trim().length() == 0) {
					continue;
				}
				if (header) {
					header = false;
					continue;
				}
				List<String> f = Arrays.asList(line.split(",", -1));
				if (f.size() < 11) {
					throw new IOException(dataFile + ":" + lineNo + ": expected 11 columns, got " + f.size());
				}
				try {
					Lot lot = new Lot(f.get(0).trim(), f.get(1).trim(), f.get(2).trim(), f.get(3).trim(),
							f.get(4).trim(), f.get(5).trim(), Integer.parseInt(f.get(6).trim()), f.get(7).trim(),
							Integer.parseInt(f.get(8).trim()), Integer.parseInt(f.get(9).trim()), f.get(10).trim());
					result.put(lot.layer + "/" + lot.parkingId, lot);
				} catch (NumberFormatException e) {
					throw new IOException(dataFile + ":" + lineNo + ": bad number: " + e.getMessage());
				}
			}
		} finally {
			reader.close();
		}
		return Collections.unmodifiableMap(result);
	}
}
