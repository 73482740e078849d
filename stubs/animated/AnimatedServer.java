// Stand-in for the app's backend (the "Animated" server, which cannot be had): a small working
// replacement on the JDK's HttpServer. Every call the app makes is answered from what it holds and what
// it is sent: users, SMS codes (the SMS gateway's stand-in writes each new code to the server's log),
// uploaded pictures, albums, shares with comments, contestants with votes, news with reads. Its own
// content (contestants, organiser, news, guide pictures) comes from content.json beside it; pictures it
// has no file for are solid placeholders that it makes, a colour by each picture's name.
// Start on its own: java animated.AnimatedServer [port] [folder]   (port 8080, folder target/animated)
package animated;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class AnimatedServer {
	private static final Gson gson = new Gson();
	private final HttpServer http;
	private final File folder;
	private final File uploads;
	private final Random random = new Random();
	private final Map content;
	private final List<Map> users = new ArrayList<Map>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map> userImages = new ArrayList<Map>();
	private final List<Map> shares = new ArrayList<Map>();
	private final Map<String, Integer> votes = new HashMap<String, Integer>();
	private final Set<String> votedToday = new HashSet<String>();
	private final Map<String, Integer> reads = new HashMap<String, Integer>();
	private int nextId = 1;

	public AnimatedServer(int port, File folder) throws IOException {
		this.folder = folder;
		uploads = new File(folder, "upload");
		uploads.mkdirs();
		try (InputStream in = AnimatedServer.class.getResourceAsStream("content.json")) {
			content = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/Animated/", this::handle);
		http.start();
		log("Animated server on http://127.0.0.1:" + getPort() + "/Animated/");
	}

	public static void main(String[] args) throws IOException {
		new AnimatedServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "target/animated"));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** the server's log: every SMS code it "sends" is written here */
	public File getLog() {
		return new File(folder, "server.log");
	}

	private synchronized void log(String line) {
		System.out.println("[animated] " + line);
		try (FileWriter out = new FileWriter(getLog(), true)) {
			out.write(line + "\n");
		} catch (IOException e) {
			System.out.println("[animated] cannot write the log: " + e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/Animated/".length());
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (name.endsWith(".do")) {
				Map answer;
				synchronized (this) {
					answer = name.equals("uploadimage.do") ? upload(exchange, body)
							: call(name, body.length == 0 ? new HashMap() : gson.fromJson(
									new String(body, StandardCharsets.UTF_8), Map.class));
				}
				send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/png", picture(name));
			}
		} catch (RuntimeException e) {
			log(name + " failed: " + e);
			send(exchange, 500, "application/json", gson.toJson(answer("9999", e.toString())).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map answer(String returnCode, String returnMsg) {
		Map answer = new LinkedHashMap();
		answer.put("returnCode", returnCode);
		answer.put("returnMsg", returnMsg);
		return answer;
	}

	private static Map ok() {
		return answer("0000", "成功");
	}

	private static int number(Object value, int otherwise) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** page: the count the app already holds; rows: how many more it wants */
	private static List page(List list, Map request) {
		int from = Math.max(0, Math.min(number(request.get("page"), 0), list.size()));
		int rows = Math.max(0, number(request.get("rows"), 20));
		return new ArrayList(list.subList(from, Math.min(list.size(), from + rows)));
	}

	private static String now() {
		return new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
	}

	private Map call(String name, Map request) {
		switch (name) {
		case "selectBeginImage.do": {
			List list = new ArrayList();
			for (Object pic : (List) content.get("beginImages")) {
				list.add(map("image_pic", pic));
			}
			return with(ok(), "list", list);
		}
		case "getValidationCode.do": {
			String phone = text(request.get("user_phone"));
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			log("SMS to " + phone + " (purpose " + text(request.get("purpose_type")) + "): 验证码 " + code);
			return ok();
		}
		case "register.do": {
			String phone = text(request.get("user_phone"));
			if (!checkCode(phone, request.get("validation_code"))) {
				return answer("1001", "验证码错误");
			}
			if (userByPhone(phone) != null) {
				return answer("1002", "该手机号已注册");
			}
			Map user = map("user_id", nextId++, "user_phone", phone, "password", text(request.get("password")),
					"user_name", "", "sex", "", "head_img", "", "introduce", "", "age", 0, "create_time", now());
			users.add(user);
			return with(ok(), "user_id", user.get("user_id"));
		}
		case "login.do": {
			Map user = userByPhone(text(request.get("user_phone")));
			if (user == null || !user.get("password").equals(text(request.get("password")))) {
				return answer("1003", "账号或密码错误");
			}
			Map answer = ok();
			answer.putAll(user);
			answer.remove("password");
			return answer;
		}
		case "resetPassword.do": {
			String phone = text(request.get("user_phone"));
			if (!checkCode(phone, request.get("validation_code"))) {
				return answer("1001", "验证码错误");
			}
			Map user = userByPhone(phone);
			if (user == null) {
				return answer("1004", "用户不存在");
			}
			user.put("password", text(request.get("user_pass")));
			return ok();
		}
		case "updatePassword.do": {
			Map user = userByPhone(text(request.get("user_phone")));
			if (user == null || !user.get("password").equals(text(request.get("oldPassword")))) {
				return answer("1003", "原密码错误");
			}
			user.put("password", text(request.get("password")));
			return ok();
		}
		case "updateUserInfo.do": {
			Map user = user(request.get("user_id"));
			if (user == null) {
				return answer("1004", "用户不存在");
			}
			for (String key : new String[] { "user_name", "head_img", "sex", "introduce" }) {
				if (request.get(key) != null) {
					user.put(key, text(request.get(key)));
				}
			}
			return ok();
		}
		case "queryuserimage.do": {
			List list = new ArrayList();
			for (Map image : userImages) {
				if (image.get("user_id").equals(number(request.get("user_id"), -1))) {
					list.add(image);
				}
			}
			return with(ok(), "userImages", page(list, request));
		}
		case "adduserimage.do": {
			if (user(request.get("user_id")) == null) {
				return answer("1004", "用户不存在");
			}
			userImages.add(map("image_id", nextId++, "user_id", number(request.get("user_id"), -1), "image_path",
					text(request.get("image_path")), "width", number(request.get("width"), 0), "height",
					number(request.get("height"), 0)));
			return ok();
		}
		case "deleteuserimage.do": {
			for (Object item : (List) request.get("image_list")) {
				Object id = ((Map) item).get("image_id");
				userImages.removeIf(image -> image.get("image_id").equals(number(id, -1))
						&& image.get("user_id").equals(number(request.get("user_id"), -1)));
			}
			return ok();
		}
		case "addShare.do": {
			Map user = user(request.get("user_id"));
			if (user == null) {
				return answer("1004", "用户不存在");
			}
			List images = new ArrayList();
			for (Object item : (List) request.get("image_list")) {
				Map image = (Map) item;
				images.add(map("share_pic", text(image.get("share_pic")), "miaoshu", text(image.get("miaoshu")),
						"width", number(image.get("width"), 0), "height", number(image.get("height"), 0)));
			}
			shares.add(0, map("share_id", String.valueOf(nextId++), "user", user, "share_content",
					text(request.get("share_content")), "share_address", text(request.get("share_address")),
					"share_type", text(request.get("share_type")), "create_time", now(), "read_num", 0,
					"imageList", images, "discussions", new ArrayList()));
			return ok();
		}
		case "queryShare.do": {
			List list = new ArrayList();
			for (Object share : page(shares, request)) {
				list.add(shareView((Map) share));
			}
			return with(ok(), "shareList", list);
		}
		case "queryShareDetail.do": {
			Map share = share(request.get("share_id"));
			if (share == null) {
				return answer("1005", "分享不存在");
			}
			share.put("read_num", (Integer) share.get("read_num") + 1);
			Map view = shareView(share);
			return with(with(ok(), "shareList", list(view)), "imageList", view.get("imageList"));
		}
		case "queryShareDiscussion.do":
		case "addShareDiscussion.do": {
			Map share = share(request.get("share_id"));
			if (share == null) {
				return answer("1005", "分享不存在");
			}
			List discussions = (List) share.get("discussions");
			if (name.equals("addShareDiscussion.do")) {
				Map user = user(request.get("user_id"));
				if (user == null) {
					return answer("1004", "用户不存在");
				}
				boolean picture = text(request.get("discussion_type")).equals("1");
				discussions.add(map("user_name", user.get("user_name"), "head_img", user.get("head_img"), "sex",
						sex(user), "create_time", now(), "discussion_content",
						picture ? "" : text(request.get("discussion_content")), "discussion_pic",
						picture ? text(request.get("discussion_pic")) : ""));
			}
			return with(ok(), "shareDiscussionList", page(discussions, request));
		}
		case "deleteShare.do": {
			Map share = share(request.get("share_id"));
			if (share == null || !((Map) share.get("user")).get("user_id").equals(number(request.get("user_id"), -1))) {
				return answer("1006", "只能删除自己的分享");
			}
			shares.remove(share);
			return ok();
		}
		case "queryShow.do": {
			List list = new ArrayList();
			for (Object show : page(shows(), request)) {
				Map s = (Map) show;
				list.add(map("show_id", s.get("show_id"), "show_user_id", s.get("show_user_id"), "show_user_name",
						s.get("show_user_name"), "show_pic", pictures(s).get(0), "show_votes", votes(s)));
			}
			return with(ok(), "showList", list);
		}
		case "queryShowDetail.do": {
			Map s = show(request.get("show_user_id"));
			if (s == null) {
				return answer("1005", "没有这位太太");
			}
			List images = new ArrayList();
			for (Object pic : pictures(s)) {
				images.add(map("show_pic", pic));
			}
			Map detail = new LinkedHashMap(s);
			detail.remove("pictures");
			detail.put("show_pic", pictures(s).get(0));
			detail.put("show_votes", votes(s));
			return with(with(ok(), "showList", list(detail)), "showImage", images);
		}
		case "addVotes.do": {
			Map s = show(request.get("show_user_id"));
			if (s == null || user(request.get("user_id")) == null) {
				return answer("1004", "用户或太太不存在");
			}
			String vote = text(request.get("user_id")) + "/" + s.get("show_user_id") + "/"
					+ new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (!votedToday.add(vote)) {
				return answer("0005", "今天已经投过票了");
			}
			votes.put(text(s.get("show_user_id")), votes(s) + 1);
			return ok();
		}
		case "queryActivity.do":
			return with(ok(), "rows", list(content.get("activity")));
		case "selectInformation.do":
		case "selectInformationTuiGuang.do": {
			boolean promoted = name.equals("selectInformationTuiGuang.do");
			List list = new ArrayList();
			for (Object item : (List) content.get("news")) {
				Map info = (Map) item;
				if (!promoted || Boolean.TRUE.equals(info.get("promoted"))) {
					list.add(map("info_id", info.get("info_id"), "info_title", info.get("info_title"), "info_content",
							info.get("info_content"), "read_num", reads(info), "imageList", info.get("imageList")));
				}
			}
			return with(ok(), "infoList", promoted ? list : page(list, request));
		}
		case "selectInformationById.do": {
			for (Object item : (List) content.get("news")) {
				Map info = (Map) item;
				if (info.get("info_id").equals(text(request.get("info_id")))) {
					reads.put(text(info.get("info_id")), reads(info) + 1);
					return with(with(ok(), "infolist", list(map("info_title", info.get("info_title"), "info_content",
							info.get("info_content"), "read_num", reads(info), "create_time", info.get("create_time")))),
							"imageList", info.get("imageList"));
				}
			}
			return answer("1005", "资讯不存在");
		}
		default:
			return answer("9998", "没有这个接口: " + name);
		}
	}

	private static Map map(Object... keysAndValues) {
		Map map = new LinkedHashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map with(Map map, String key, Object value) {
		map.put(key, value);
		return map;
	}

	private static List list(Object item) {
		List list = new ArrayList();
		list.add(item);
		return list;
	}

	private boolean checkCode(String phone, Object code) {
		boolean right = codes.containsKey(phone) && codes.get(phone).equals(text(code));
		if (right) {
			codes.remove(phone);
		}
		return right;
	}

	private Map userByPhone(String phone) {
		for (Map user : users) {
			if (user.get("user_phone").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private Map user(Object userId) {
		for (Map user : users) {
			if (user.get("user_id").equals(number(userId, -1))) {
				return user;
			}
		}
		return null;
	}

	private static String sex(Map user) {
		return user.get("sex").equals("2") ? "女" : user.get("sex").equals("1") ? "男" : "";
	}

	private Map share(Object shareId) {
		for (Map share : shares) {
			if (share.get("share_id").equals(text(shareId))) {
				return share;
			}
		}
		return null;
	}

	private Map shareView(Map share) {
		Map user = (Map) share.get("user");
		Map view = new LinkedHashMap(share);
		view.remove("user");
		view.remove("discussions");
		view.put("user_id", user.get("user_id"));
		view.put("user_name", user.get("user_name"));
		view.put("head_img", user.get("head_img"));
		view.put("sex", sex(user));
		view.put("count", ((List) share.get("discussions")).size());
		return view;
	}

	private List shows() {
		return (List) content.get("shows");
	}

	private Map show(Object showUserId) {
		for (Object show : shows()) {
			if (((Map) show).get("show_user_id").equals(text(showUserId))) {
				return (Map) show;
			}
		}
		return null;
	}

	private static List pictures(Map show) {
		return (List) show.get("pictures");
	}

	private int votes(Map show) {
		Integer counted = votes.get(text(show.get("show_user_id")));
		return counted != null ? counted : number(show.get("show_votes"), 0);
	}

	private int reads(Map info) {
		Integer counted = reads.get(text(info.get("info_id")));
		return counted != null ? counted : number(info.get("read_num"), 0);
	}

	/** stores the picture of a multipart upload; answers its URL and its size */
	private Map upload(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split(boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0 || !part.substring(0, headerEnd).contains("filename=")) {
				continue;
			}
			byte[] picture = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
			if (image == null) {
				return answer("1007", "不是图片");
			}
			String file = (nextId++) + ".png";
			ImageIO.write(image, "png", new File(uploads, file));
			return with(with(with(ok(), "pic_path", "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/Animated/upload/" + file), "width", image.getWidth()), "height", image.getHeight());
		}
		return answer("1007", "没有图片");
	}

	/** placeholder colours; a picture's first letter and number pick one, so neighbouring pictures differ */
	private static final int[] COLORS = { 0x42A5F5, 0x66BB6A, 0x26A69A, 0x5C6BC0, 0x8D6E63, 0x7E57C2 };

	/** an uploaded picture, its small copy (name_small.png), or a solid placeholder for the content's own */
	private byte[] picture(String name) throws IOException {
		boolean small = name.contains("_small.");
		File file = new File(uploads, new File(name.replace("_small.", ".")).getName());
		BufferedImage image;
		if (name.startsWith("upload/") && file.isFile()) {
			image = ImageIO.read(file);
		} else {
			image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(COLORS[Math.floorMod(file.getName().replaceAll("\\D", "").chars()
					.reduce(file.getName().charAt(0), (n, digit) -> n * 10 + digit - '0'), COLORS.length)]));
			g.fillRect(0, 0, 300, 400);
			g.dispose();
		}
		if (small) {
			BufferedImage copy = new BufferedImage(Math.max(1, image.getWidth() / 4), Math.max(1, image.getHeight() / 4),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = copy.createGraphics();
			g.drawImage(image, 0, 0, copy.getWidth(), copy.getHeight(), null);
			g.dispose();
			image = copy;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
