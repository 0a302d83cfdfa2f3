/*
 * Stand-in for the knife service that the app talks to (its upload_ip:upload_port setting) and for its
 * upgrade location; no such server can be had here. Written from the app's request threads: a form
 * POST with the fields validate (ignored), params and params1, answered with HTTP 200 and
 * {"code","info","result"} (result a string; objects and lists in it are JSON text).
 * - TY01User/Add stores a user, TY01User/Check logs it in, TY01User/Edit changes its password.
 * - TY01SaleInfo/Add stores a sale with its knives in the store folder (sales/<bh>.json, the Base64
 *   photos decoded to <bh>_site.jpg, <bh>_card.jpg, <bh>_knife.jpg); TY01State/GetState counts them.
 * - TDicDownload/GetList answers from dic.txt; /upgrade/... is served from the upgrade folder.
 * - TY01Company/GetDetail and TY01Company/Check are the service's activation and expiry (licence)
 *   check: this stand-in always refuses them.
 * Device ids come DES-encrypted as MyDes writes them (DES/CBC/PKCS5Padding, key and IV the key's
 * first 8 UTF-8 bytes, Base64) and are stored decrypted.
 * Start on a loopback port: KnifeService [port [store folder]], from the project folder.
 */
package knifeservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class KnifeService {

	/** dic.txt and upgrade/, beside this file's source root. */
	public static final File DATA = new File("stubs/knifeservice");

	private static final Gson gson = new Gson();
	private static final Type USERS = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
	private static final Type FIELDS = new TypeToken<Map<String, String>>() {}.getType();

	private final HttpServer server;
	private final File dataDir;
	private final File salesDir;
	private final File usersFile;
	private final Map<String, Map<String, String>> users = new HashMap<>();

	/** port 0 takes a free one. Requests are handled one at a time. */
	public KnifeService(int port, File dataDir, File storeDir) throws IOException {

		this.dataDir = dataDir;
		this.salesDir = new File(storeDir, "sales");
		this.usersFile = new File(storeDir, "users.json");
		salesDir.mkdirs();
		if (usersFile.isFile())
			users.putAll(gson.<Map<String, Map<String, String>>>fromJson(read(usersFile), USERS));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/HdtyKnifeService/", this::api);
		server.createContext("/upgrade/", this::file);
		server.start();
	}

	public int getPort() {

		return server.getAddress().getPort();
	}

	public void stop() {

		server.stop(0);
	}

	private void api(HttpExchange ex) throws IOException {

		Map<String, String> form = form(ex);
		String params = form.getOrDefault("params", "");
		String params1 = form.getOrDefault("params1", "");
		Reply reply;
		try {
			switch (ex.getRequestURI().getPath().substring("/HdtyKnifeService/".length())) {
				case "TY01Company/GetDetail": // licence check: always refused
				case "TY01Company/Check":
					reply = new Reply(-3, "设备未注册", "");
					break;
				case "TY01User/Add":
					reply = addUser(gson.<Map<String, String>>fromJson(params, FIELDS));
					break;
				case "TY01User/Check":
					reply = checkUser(gson.<Map<String, String>>fromJson(params, FIELDS));
					break;
				case "TY01User/Edit":
					reply = editUser(gson.<Map<String, String>>fromJson(params, FIELDS));
					break;
				case "TY01State/GetState":
					reply = getState(params, params1);
					break;
				case "TY01SaleInfo/Add":
					reply = addSale(params, params1);
					break;
				case "TDicDownload/GetList":
					reply = getDic(params);
					break;
				default:
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
			}
		} catch (IOException x) {
			reply = new Reply(-4, "数据保存失败", "");
		} catch (RuntimeException x) { // bad or missing JSON
			reply = new Reply(-2, "参数错误", "");
		}
		send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
	}

	private Reply addUser(Map<String, String> user) throws IOException {

		if (blank(user, "userid") || blank(user, "password") || blank(user, "name") || blank(user, "qybm"))
			return new Reply(-2, "用户信息不完整", "");
		if (users.containsKey(user.get("userid")))
			return new Reply(-1, "用户名已存在", "");
		String device = decrypt(user.get("deviceId"), "DES_KEY_");
		if (device == null)
			return new Reply(-3, "设备标识无效", "");
		user.put("deviceId", device);
		users.put(user.get("userid"), user);
		Files.write(usersFile.toPath(), gson.toJson(users).getBytes(UTF_8));
		return new Reply(0, "成功", "");
	}

	private Reply checkUser(Map<String, String> login) {

		Map<String, String> user = users.get(login.get("userid"));
		if (user == null || !user.get("password").equals(login.get("password"))
				|| !user.get("qybm").equals(login.get("qybm")))
			return new Reply(-5, "用户名或密码错误", "");
		Map<String, String> info = new LinkedHashMap<>();
		for (String key : new String[] { "userid", "name", "idcard", "qybm", "sjgsdwdm" })
			info.put(key, user.get(key));
		return new Reply(0, "成功", gson.toJson(info));
	}

	private Reply editUser(Map<String, String> change) throws IOException {

		Map<String, String> user = users.get(change.get("userid"));
		if (user == null || !user.get("password").equals(change.get("password")))
			return new Reply(-5, "原密码错误", "");
		if (blank(change, "newPassword"))
			return new Reply(-2, "新密码为空", "");
		user.put("password", change.get("newPassword"));
		Files.write(usersFile.toPath(), gson.toJson(users).getBytes(UTF_8));
		return new Reply(0, "成功", "");
	}

	/** Sales of the company params, added by the user named params1 (all users when empty), and their knife rows. */
	private Reply getState(String companyId, String userName) throws IOException {

		int sales = 0, knives = 0;
		for (File file : salesDir.listFiles((dir, name) -> name.endsWith(".json"))) {
			JsonObject sale = JsonParser.parseString(read(file)).getAsJsonObject();
			if (companyId.equals(text(sale, "qybm")) && (userName.isEmpty() || userName.equals(text(sale, "tjr")))) {
				sales++;
				knives += sale.has("list") ? sale.getAsJsonArray("list").size() : 0;
			}
		}
		Map<String, String> state = new LinkedHashMap<>();
		state.put("GMNUM", String.valueOf(sales));
		state.put("DJNUM", String.valueOf(knives));
		return new Reply(0, "成功", gson.toJson(state));
	}

	/** Stores (or replaces) the sale params with its knives; answers its bh. */
	private Reply addSale(String params, String params1) throws IOException {

		JsonObject sale = JsonParser.parseString(params).getAsJsonObject();
		String bh = text(sale, "bh");
		if (bh.isEmpty())
			return new Reply(-2, "参数错误", "");
		String device = decrypt(params1, "PLACEHOLDER_DES_KEY");
		if (device == null)
			return new Reply(-3, "设备标识无效", "");
		sale.addProperty("device", device);
		sale.addProperty("received", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		photo(sale, "xcphoto", new File(salesDir, bh + "_site.jpg"));
		photo(sale, "zjphoto", new File(salesDir, bh + "_card.jpg"));
		photo(sale, "wpphoto", new File(salesDir, bh + "_knife.jpg"));
		Files.write(new File(salesDir, bh + ".json").toPath(), gson.toJson(sale).getBytes(UTF_8));
		return new Reply(0, "成功", bh);
	}

	/** A Base64 JPEG goes to file and the field keeps its name; anything else (a file name, "") stays. */
	private static void photo(JsonObject sale, String field, File file) throws IOException {

		try {
			byte[] jpeg = Base64.getMimeDecoder().decode(text(sale, field));
			if (jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8) {
				Files.write(file.toPath(), jpeg);
				sale.addProperty(field, file.getName());
			}
		} catch (IllegalArgumentException notBase64) {
		}
	}

	/** Rows of dic.txt (tab-separated, a header line of field names) whose codetype is type. */
	private Reply getDic(String type) throws IOException {

		if (type.isEmpty())
			return new Reply(-2, "字典类型为空", "");
		List<String> lines = Files.readAllLines(new File(dataDir, "dic.txt").toPath(), UTF_8);
		String[] names = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split("\t", -1);
			if (cells[0].equals(type)) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < names.length; i++)
					row.put(names[i], cells[i]);
				rows.add(row);
			}
		}
		return new Reply(0, "成功", gson.toJson(rows));
	}

	/** GET or POST of a file under the data folder's upgrade/ (Knife.txt, the APK). */
	private void file(HttpExchange ex) throws IOException {

		File file = new File(dataDir, ex.getRequestURI().getPath());
		if (!file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
				: "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
	}

	/** The plain text that MyDes encrypted, or null when the token is not one. */
	private static String decrypt(String token, String key) {

		try {
			byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
			return new String(cipher.doFinal(Base64.getDecoder().decode(token)), UTF_8);
		} catch (Exception x) {
			return null;
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {

		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return form;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {

		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static boolean blank(Map<String, String> fields, String key) {

		return fields.get(key) == null || fields.get(key).trim().isEmpty();
	}

	/** A string field of the JSON, "" when absent (Gson leaves out null fields). */
	private static String text(JsonObject json, String key) {

		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}

	private static String read(File file) throws IOException {

		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	/** The app's APIResult. */
	private static class Reply {

		final int code;
		final String info;
		final String result;

		Reply(int code, String info, String result) {

			this.code = code;
			this.info = info;
			this.result = result;
		}
	}

	public static void main(String[] args) throws IOException {

		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9002;
		File store = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("knife-service").toFile();
		KnifeService service = new KnifeService(port, DATA, store);
		System.out.println("knife service stand-in on http://127.0.0.1:" + service.getPort() + "/ (store: " + store + ")");
	}
}
