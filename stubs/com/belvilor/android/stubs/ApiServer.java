/*
 * Stand-in for the app's API server, which can't be had: a small HTTP server (the JDK's own
 * com.sun.net.httpserver) bound to 127.0.0.1. It computes each answer from the request and its
 * data file data.json (users, topics, videos, playlists, snaps, live rooms, trends, gifts,
 * messages), and keeps what requests change (follows, likes, keeps, comments, gifts, messages)
 * in memory. Paths are those of general_video.config.WaquAPI, relative to the server's root.
 * The videos' play urls (media/<wid>.mp4) are served as small files made from their data.
 */
package com.belvilor.android.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMGroupManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

public class ApiServer {

	/** The port: system property "waqu.port", by default 8686 (the app's host setting points there). */
	public static final int DEFAULT_PORT = Integer.getInteger("waqu.port", 8686);

	private interface Route {
		Object answer(Req req);
	}

	/** One request: its path (no leading '/') and its query and form parameters. */
	private static class Req {
		String path;
		final Map<String, String> params = new HashMap<String, String>();

		String get(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name, String.valueOf(def)));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The caller: a signed-in uid, else the device's sid. */
		String viewer() {
			String uid = params.get("uid");
			return uid != null && !uid.isEmpty() ? uid : "sid:" + get("sid", "");
		}
	}

	private final Gson mGson = new Gson();
	private final HttpServer mServer;
	private final Map<String, Route> mRoutes = new HashMap<String, Route>();
	private final JsonObject mData;

	// what requests change: viewer -> ids
	private final Map<String, Set<String>> mFollows = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mTopicAttends = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mSnapLikes = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mTrendLikes = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mKeeps = new HashMap<String, Set<String>>();
	/** the number of the last live created */
	private int mLastLsid;
	/** Videos put aside to watch later, and followed playlists, by viewer. */
	private final Map<String, Set<String>> mLaters = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mPlAttends = new HashMap<String, Set<String>>();
	private final List<JsonObject> mStats = new ArrayList<JsonObject>();
	private final List<JsonObject> mMessages = new ArrayList<JsonObject>();
	/** Feedback sessions the app opened, oldest first, each with its messages (msgs). */
	private final List<JsonObject> mFeedbacks = new ArrayList<JsonObject>();
	/** Anchor applications waiting for review, and verified mobiles and real names, by viewer. */
	private final Map<String, JsonObject> mAnchorApplies = new HashMap<String, JsonObject>();
	private final Map<String, String> mMobiles = new HashMap<String, String>();
	private final Map<String, String> mRealNames = new HashMap<String, String>();
	/** live: the members in each room (lsid -> viewers), all who watched it, the kicked ("lsid", or for ever "anchor uid:forever" -> uids), reports */
	private final Map<String, Set<String>> mLiveMembers = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mLiveWatched = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mLiveKicks = new HashMap<String, Set<String>>();
	private final List<JsonObject> mLiveReports = new ArrayList<JsonObject>();
	/** Play history by viewer: wid -> {wid, playlist, cid, msec, updateTime}, oldest first. */
	private final Map<String, Map<String, JsonObject>> mPlayHis = new HashMap<String, Map<String, JsonObject>>();
	/** Read and kept articles by viewer, oldest first. */
	private final Map<String, Set<String>> mArticleHis = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mArticleFavs = new HashMap<String, Set<String>>();
	/** Comments, oldest first: {id, type, rid, pid (the comment a reply is kept under), uid, nickName, pic, content, createTime}. */
	private final List<JsonObject> mComments = new ArrayList<JsonObject>();
	/** Praises ("p") and comments ("c") on a user's trends, oldest first: {to, rid, type, uid, createTime}. */
	private final List<JsonObject> mTrendMsgs = new ArrayList<JsonObject>();
	/** Uploads given credentials, by wid: {wid, uid, key, filesize}. */
	private final Map<String, JsonObject> mUploads = new HashMap<String, JsonObject>();
	/** Snaps watched, by viewer, oldest first. */
	private final Map<String, Set<String>> mSnapHis = new HashMap<String, Set<String>>();
	/** The storage endpoint the upload credentials point at. */
	private OssServer mOss;

	private ApiServer(int port) throws IOException {
		mData = loadData();
		mMessages.addAll(list("messages"));
		mComments.addAll(list("comments"));
		// the data's lives on air started when the data was written: they move, in their order, to the last hour
		long latest = 0;
		for (JsonObject l : list("lives")) {
			if (l.get("liveStatus").getAsInt() == 100) {
				latest = Math.max(latest, l.get("startTime").getAsLong());
			}
		}
		long shift = System.currentTimeMillis() - 3600000 - latest;
		for (JsonObject l : list("lives")) {
			if (l.get("liveStatus").getAsInt() == 100) {
				l.addProperty("startTime", l.get("startTime").getAsLong() + shift);
			}
		}
		// the phones that the data's anchors bound before, and the badges worn before
		for (JsonObject u : list("users")) {
			if (u.has("bindMobile")) {
				mMobiles.put(str(u, "uid"), str(u, "bindMobile"));
			}
			if (u.has("worn")) {
				for (JsonElement id : u.getAsJsonArray("worn")) {
					set(mWornBadges, str(u, "uid")).add(id.getAsString());
				}
			}
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(Executors.newFixedThreadPool(4));
		registerRoutes();
	}

	/** The OSS stand-in started with this server. */
	public OssServer getOss() {
		return mOss;
	}

	public static ApiServer start(int port) {
		try {
			ApiServer server = new ApiServer(port);
			server.mServer.start();
			server.mOss = new OssServer(server.getPort(), "uploads");
			// a viewer who quits a room's chat group has left the room
			com.tencent.TIMGroupManager.sOnQuit = (groupId, uid) -> {
				synchronized (server) {
					JsonObject l = server.find("lives", "chatroomId", groupId);
					if (l != null) {
						server.leaves(l, uid);
					}
				}
			};
			// one who joins a room's chat group is told what the room has open
			com.tencent.TIMGroupManager.sOnJoin = (groupId, uid) -> {
				synchronized (server) {
					JsonObject l = server.find("lives", "chatroomId", groupId);
					if (l != null) {
						server.joins(l, uid);
					}
				}
			};
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("api server could not start on port " + port, e);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** text with the data's addresses (127.0.0.1:8686/...) at this server's port. */
	private String atPort(String text) {
		return text.replace("127.0.0.1:8686/", "127.0.0.1:" + getPort() + "/");
	}

	public void stop() {
		mServer.stop(0);
		((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
		mPkTimer.shutdownNow();
		mOss.stop();
	}

	public static void main(String[] args) throws InterruptedException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("api server on http://127.0.0.1:" + server.getPort() + "/");
		Thread.currentThread().join();
	}

	private static JsonObject loadData() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("data.json");
		if (in == null) {
			throw new IOException("data.json not on the class path");
		}
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		parseParams(ex.getRequestURI().getRawQuery(), req.params);
		if (req.path.startsWith("img/")) {
			picture(ex, req.path);
			return;
		}
		if (req.path.startsWith("waqushow/")) {
			showPackage(ex, req.path.substring("waqushow/".length()).replaceFirst("\\.zip$", ""));
			return;
		}
		if (req.path.startsWith("pull/")) {
			pullStream(ex, req.path.substring("pull/".length()).replaceFirst("\\.[^.]*$", ""));
			return;
		}
		if (req.path.startsWith("media/")) {
			media(ex, req.path.substring("media/".length()).replaceFirst("\\.[^.]*$", ""));
			return;
		}
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = readAll(ex.getRequestBody());
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parseParams(body, req.params);
			} else if (type.contains("multipart/form-data")) {
				parseMultipart(body, req.params);
			} else {
				req.params.put("body", body);
			}
		}
		Object answer;
		int code = 200;
		synchronized (this) {
			Route route = mRoutes.get(req.path);
			if (route == null && (req.path.startsWith("stat/") || req.path.startsWith("picstat/"))) {
				route = mRoutes.get("stat/");
			}
			if (route == null && req.path.startsWith("m/pay/")) {
				route = mRoutes.get("m/pay/");
			}
			if (route == null && req.path.matches("v2(\\.1|_1)?/m/and/.*")) {
				// these paths carry the app's profile as a segment
				route = mRoutes.get(req.path.replaceFirst("^(v2(\\.1|_1)?/m/and/(v/)?)[^/]*/", "$1"));
			}
			if (route == null) {
				code = 404;
				JsonObject err = new JsonObject();
				err.addProperty("success", false);
				err.addProperty("msg", "no such path: " + req.path);
				answer = err;
			} else {
				answer = route.answer(req);
				if (!(answer instanceof String)) {
					// each video sent, whichever list it is in, says whether the caller keeps it
					answer = saved(mGson.toJsonTree(answer), set(mKeeps, req.viewer()));
				}
			}
		}
		// the data's urls name the default port: they point at this server wherever it runs; a String is a page or a
		// script, sent as it is
		byte[] out = atPort(answer instanceof String ? (String) answer : mGson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (answer instanceof String && ((String) answer).startsWith("<html>") ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A video's file (its play url): duration KB of its title's bytes over and over; 404 for an unknown wid. */
	private void media(HttpExchange ex, String wid) throws IOException {
		JsonObject v;
		synchronized (this) {
			v = find("videos", "wid", wid);
			v = v != null ? v : snapMedia(wid);
		}
		byte[] out = new byte[v == null ? 0 : v.get("duration").getAsInt() * 1024];
		if (v != null) {
			byte[] title = str(v, "title").getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < out.length; i++) {
				out[i] = title[i % title.length];
			}
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.sendResponseHeaders(v == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A live's pull stream: of unknown length (chunked) while the live is on air, else 404. */
	private void pullStream(HttpExchange ex, String lsid) throws IOException {
		JsonObject l;
		synchronized (this) {
			l = find("lives", "lsid", lsid);
		}
		boolean onAir = l != null && l.get("liveStatus").getAsInt() == 100;
		ex.getResponseHeaders().set("Content-Type", "video/x-flv");
		ex.sendResponseHeaders(onAir ? 200 : 404, onAir ? 0 : -1);
		OutputStream os = ex.getResponseBody();
		try {
			if (onAir) {
				os.write("FLV".getBytes(StandardCharsets.UTF_8));
			}
			os.close();
		} catch (IOException e) {
			// the player took the stream's head and left
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The text parts of a multipart form (files are kept as their text, unused). */
	private static void parseMultipart(String body, Map<String, String> into) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(
				"Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"[^\"]*\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
				java.util.regex.Pattern.DOTALL).matcher(body);
		while (m.find()) {
			into.put(m.group(1), m.group(2));
		}
	}

	private static void parseParams(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(k, v);
		}
	}

	// ---------------------------------------------------------------- routes

	private void registerRoutes() {
		mRoutes.put("hosts.json", this::hosts);
		mRoutes.put("stat/", this::stat);
		mRoutes.put("api/user/bootstrap.json", this::bootstrap);
		mRoutes.put("api/feedback/post.json", this::postFeedback);
		mRoutes.put("api/feedback/info.json", this::feedbackInfo);
		mRoutes.put("api/user/service_config.json", this::serviceConfig);
		mRoutes.put("api/user/guest.json", this::guest);
		mRoutes.put("api/user/pgc_info.json", this::pgcInfo);
		mRoutes.put("api/ad/config.json", req -> mData.get("adConfig"));
		mRoutes.put("api/topic/navi.json", this::naviTopics);
		mRoutes.put("api/topic/profile.json", this::homeCategories);
		mRoutes.put("api/topic/hot.json", this::hotTopics);
		mRoutes.put("api/topic/attend.json", req -> toggle(mTopicAttends, req.viewer(), req.get("tag", null), true));
		mRoutes.put("api/topic/cancel_attend.json", req -> toggle(mTopicAttends, req.viewer(), req.get("tag", null), false));
		mRoutes.put("api/video/home_recomm.json", this::homeRecomm);
		mRoutes.put("api/live/recommend.json", this::recommendLives);
		mRoutes.put("api/live/before.json", this::liveBefore);
		mRoutes.put("api/live/apply_anchor.json", this::applyAnchor);
		mRoutes.put("api/user/identification.json", this::identification);
		mRoutes.put("api/user/create_session.json", this::createSession);
		mRoutes.put("api/live/start.json", this::startLive);
		mRoutes.put("api/live/info.json", this::liveInfo);
		mRoutes.put("api/live/close.json", this::closeLive);
		mRoutes.put("api/dynamic/list.json", this::trends);
		mRoutes.put("api/dynamic/praise.json", this::praiseTrend);
		mRoutes.put("api/dynamic/upload.json", this::postTrend);
		mRoutes.put("api/dynamic/msg.json", this::trendMsgs);
		mRoutes.put("api/comment/list.json", this::comments);
		mRoutes.put("api/comment/send.json", this::sendComment);
		mRoutes.put("api/snap/list.json", this::snaps);
		// the topics followed before signing in join the account's
		mRoutes.put("api/topic/upload.json", req -> {
			set(mTopicAttends, req.viewer()).addAll(Arrays.asList(req.get("list", "").split(",")));
			return result(true, null);
		});
		mRoutes.put("v2.1/m/and/v/pv.json", this::likeVideos);
		mRoutes.put("v2.1/m/and/rankings.json", req -> topicVideos(req, true));
		mRoutes.put("v2.1/m/and/recommends.json", req -> topicVideos(req, false));
		mRoutes.put("api/snap/praise.json", req -> mark(mSnapLikes, req, "snaps", "qudianId", req.get("qudianId", null), true, "快拍不存在"));
		mRoutes.put("api/snap/cancel_praise.json", req -> mark(mSnapLikes, req, "snaps", "qudianId", req.get("qudianId", null), false, "快拍不存在"));
		mRoutes.put("api/user/attend.json", req -> follow(req, true));
		mRoutes.put("api/user/cancel_attend.json", req -> follow(req, false));
		mRoutes.put("api/user/person_info.json", this::personInfo);
		mRoutes.put("api/user/center.json", this::personInfo);
		mRoutes.put("api/user/save_info.json", this::saveUserInfo);
		mRoutes.put("api/user/delete_photo.json", this::deletePhoto);
		mRoutes.put("api/user/fans.json", req -> anchors(req, true));
		mRoutes.put("api/user/focus.json", req -> anchors(req, false));
		mRoutes.put("api/user/contribution.json", req -> anchors(req, true));
		mRoutes.put("api/video/sync_later.json", req -> toggle(mLaters, req.viewer(),
				find("videos", "wid", req.get("wid", null)) == null ? null : req.get("wid", null), true));
		mRoutes.put("api/video/later_list.json", this::laterVideos);
		mRoutes.put("api/video/del_later.json", req -> {
			boolean changed = false;
			for (String wid : req.get("wids", "").split(",")) {
				changed |= set(mLaters, req.viewer()).remove(wid);
			}
			return result(changed, changed ? null : "尚未添加");
		});
		mRoutes.put("api/playlist/videos.json", this::playlistVideos);
		mRoutes.put("api/playlist/attend.json", req -> mark(mPlAttends, req, "playlists", "id", req.get("qdid", null), true, "趣单不存在"));
		mRoutes.put("api/playlist/cancel_attend.json", req -> mark(mPlAttends, req, "playlists", "id", req.get("qdid", null), false, "趣单不存在"));
		mRoutes.put("api/upload/videos.json", this::uploadVideos);
		mRoutes.put("api/upload/delete.json", req -> removeOwn("videos", "wid", req));
		mRoutes.put("api/upload/video_sts.json", req -> uploadSts(req, "qudian".equals(req.get("data", null)) ? "qudian" : "video", null));
		mRoutes.put("api/upload/uploaded_sts.json", req -> uploadSts(req, "video", req.get("wid", "")));
		mRoutes.put("api/live/upload_sts.json", req -> uploadSts(req, "live_poster".equals(req.get("type", null)) ? "poster" : "album".equals(req.get("type", null)) ? "album" : "pic", null));
		mRoutes.put("api/snap/delete.json", req -> removeOwn("snaps", "qudianId", req));
		mRoutes.put("api/video/favor_list.json", this::favorites);
		mRoutes.put("api/video/favor.json", req -> favor(req, true));
		mRoutes.put("api/video/cancel_favor.json", req -> favor(req, false));
		mRoutes.put("api/im/apply_attend.json", this::applyAttend);
		mRoutes.put("api/im/private_msg.json", this::privateMsg);
		mRoutes.put("api/user/login.json", this::login);
		mRoutes.put("api/user/logout.json", req -> {
			boolean known = find("users", "uid", req.params.get("uid")) != null;
			return result(known, known ? null : "未登录");
		});
		mRoutes.put("api/user/profile.json", this::saveProfile);
		mRoutes.put("api/history/play.json", this::playHistory);
		mRoutes.put("api/history/sync.json", this::syncPlayHistory);
		mRoutes.put("api/history/clean_play.json", req -> {
			mPlayHis.remove(req.viewer());
			return result(true, null);
		});
		mRoutes.put("api/history/clean_qudian.json", req -> {
			mSnapHis.remove(req.viewer());
			return result(true, null);
		});
		mRoutes.put("api/article/history.json", req -> articles(req, set(mArticleHis, req.viewer())));
		mRoutes.put("api/article/favor_list.json", req -> articles(req, set(mArticleFavs, req.viewer())));
		mRoutes.put("api/article/record_his.json", req -> {
			String id = req.get("articleId", null);
			if (find("articles", "articleId", id) == null) {
				return result(false, "文章不存在");
			}
			set(mArticleHis, req.viewer()).remove(id);
			set(mArticleHis, req.viewer()).add(id);
			return result(true, null);
		});
		// kept (or not) whether it was so already: a page loaded before the change says so too
		mRoutes.put("api/article/favor.json", req -> mark(mArticleFavs, req, "articles", "articleId", req.get("articleId", null), true, "文章不存在"));
		mRoutes.put("api/article/del_favor.json", req -> {
			set(mArticleFavs, req.viewer()).removeAll(Arrays.asList(req.get("articleId", "").split(";")));
			return result(true, null);
		});
		mRoutes.put("api/article/clean_history.json", req -> {
			mArticleHis.remove(req.viewer());
			return result(true, null);
		});
		registerAccountRoutes();
		registerSearchRoutes();
		registerMessagesRoutes();
		registerSnapRoutes();
		registerLiveRoutes();
		registerPlayerRoutes();
		registerImRoutes();
		registerHomeRoutes();
		registerPayRoutes();
		registerRoomPlayRoutes();
		registerGiftRoutes();
		registerPushRoutes();
		registerShowRoutes();
		registerPageRoutes();
		registerVoiceRoutes();
	}

	/**
	 * Keeps one feedback of the viewer: with sessId it goes on that session, else it opens a new
	 * one; the text or a preset is required. Each chosen preset is answered with its answer.
	 */
	private Object postFeedback(Req req) {
		String info = req.get("info", "");
		List<JsonObject> presets = new ArrayList<JsonObject>();
		for (String id : req.get("preInfoIds", "").split(",")) {
			for (JsonElement p : mData.getAsJsonObject("feedbackPresets").getAsJsonArray("appPreset")) {
				if (id.equals(str(p.getAsJsonObject(), "id"))) {
					presets.add(p.getAsJsonObject());
				}
			}
		}
		if (info.isEmpty() && presets.isEmpty()) {
			return result(false, "info is required");
		}
		JsonObject session = null;
		for (JsonObject fb : mFeedbacks) {
			if (req.viewer().equals(str(fb, "viewer")) && str(fb, "sessId").equals(req.get("sessId", null))) {
				session = fb;
			}
		}
		long now = System.currentTimeMillis();
		if (session == null) {
			StringBuilder chosen = new StringBuilder();
			for (JsonObject p : presets) {
				chosen.append(chosen.length() > 0 ? "、" : "").append(str(p, "content"));
			}
			session = new JsonObject();
			session.addProperty("viewer", req.viewer());
			session.addProperty("messageId", mFeedbacks.size() + 1);
			session.addProperty("sessId", "s" + (mFeedbacks.size() + 1));
			session.addProperty("message", info);
			session.addProperty("selectedPresets", chosen.toString());
			session.addProperty("contact", req.get("contact", ""));
			session.addProperty("pageSource", req.get("pageSource", ""));
			session.addProperty("createTime", now);
			session.addProperty("newCount", 0);
			session.add("msgs", new JsonArray());
			mFeedbacks.add(session);
		}
		session.getAsJsonArray("msgs").add(fbMsg(info, 1, now));
		for (JsonObject p : presets) {
			session.getAsJsonArray("msgs").add(fbMsg(str(p, "answer"), 0, now));
			session.addProperty("newCount", session.get("newCount").getAsInt() + 1);
		}
		return result(true, null);
	}

	private static JsonObject fbMsg(String message, int owner, long time) {
		JsonObject m = new JsonObject();
		m.addProperty("message", message);
		m.addProperty("owner", owner);
		m.addProperty("createTime", time);
		return m;
	}

	/**
	 * The viewer's feedback sessions, oldest first, and how many replies are unread ("count");
	 * with sessId that session's messages ("msgs"), which are then read; with fetchPreset the presets.
	 */
	private Object feedbackInfo(Req req) {
		JsonArray sessions = new JsonArray();
		JsonArray msgs = null;
		int count = 0;
		for (JsonObject fb : mFeedbacks) {
			if (req.viewer().equals(str(fb, "viewer"))) {
				if (str(fb, "sessId").equals(req.get("sessId", null))) {
					msgs = fb.getAsJsonArray("msgs");
					fb.addProperty("newCount", 0);
				}
				count += fb.get("newCount").getAsInt();
				JsonObject s = fb.deepCopy();
				s.remove("msgs");
				sessions.add(s);
			}
		}
		JsonObject o = new JsonObject();
		o.add("sessions", sessions);
		o.addProperty("count", count);
		if (msgs != null) {
			o.add("msgs", msgs);
		}
		if ("1".equals(req.get("fetchPreset", null))) {
			for (Map.Entry<String, JsonElement> e : mData.getAsJsonObject("feedbackPresets").entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
		}
		return o;
	}

	/** Every host points back at this server; stat and picstat get their own folders. */
	private Object hosts(Req req) {
		String base = "http://127.0.0.1:" + getPort() + "/";
		JsonObject o = new JsonObject();
		for (String key : new String[]{"api", "feedback", "appupdate", "op", "img", "static", "m"}) {
			o.addProperty(key, base);
		}
		o.addProperty("stat", base + "stat/");
		o.addProperty("picstat", base + "picstat/");
		return o;
	}

	/** Keeps each statistics event; answers how many the server holds. */
	private Object stat(Req req) {
		JsonObject event = new JsonObject();
		event.addProperty("path", req.path);
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			event.addProperty(e.getKey(), e.getValue());
		}
		mStats.add(event);
		JsonObject o = result(true, null);
		o.addProperty("count", mStats.size());
		return o;
	}

	/** The actions newer than the conf the app sent, and the newest op as the next conf. */
	private Object bootstrap(Req req) {
		int conf = req.getInt("conf", 0);
		int newest = conf;
		JsonArray actions = new JsonArray();
		for (JsonObject a : list("bootstrap")) {
			int op = a.get("op").getAsInt();
			if (op > conf) {
				actions.add(a);
			}
			newest = Math.max(newest, op);
		}
		JsonObject o = new JsonObject();
		o.add("actions", actions);
		o.addProperty("conf_op", String.valueOf(newest));
		return o;
	}

	/** The configured switches plus the caller's counts and the root topics. */
	private Object serviceConfig(Req req) {
		JsonObject o = mData.getAsJsonObject("config").deepCopy();
		String viewer = req.viewer();
		Set<String> topics = set(mTopicAttends, viewer);
		JsonObject cnts = new JsonObject();
		cnts.addProperty("likeTopicCnt", topics.size());
		int own = 0;
		for (JsonObject p : list("playlists")) {
			if (viewer.equals(str(p, "uid"))) {
				own++;
			}
		}
		cnts.addProperty("likedQudanCnt", own);
		int flow = 0;
		for (JsonObject v : list("videos")) {
			if (topics.contains(str(v, "cid"))) {
				flow++;
			}
		}
		cnts.addProperty("updateFlowCnt", flow);
		int trends = 0;
		String pic = null;
		long newest = -1;
		for (JsonObject t : list("trends")) {
			// those the 动态 page lists (the app asks it for the anchors' dynamics), others' only
			boolean listed = isAnchor(str(t, "uid")) && !viewer.equals(str(t, "uid"));
			if (listed && t.get("createTime").getAsLong() > mTrendsSeen.getOrDefault(viewer, 0L)) {
				trends++;
				if (t.get("createTime").getAsLong() > newest) {
					newest = t.get("createTime").getAsLong();
					pic = str(user(str(t, "uid"), null), "picAddress");
				}
			}
		}
		cnts.addProperty("trendsCnt", trends);
		int msgs = 0;
		for (JsonObject m : mMessages) {
			if (viewer.equals(str(m, "to"))) {
				msgs++;
			}
		}
		cnts.addProperty("trendsMsgCnt", msgs);
		cnts.addProperty("picAddress", pic);
		o.add("cnts", cnts);
		JsonArray roots = new JsonArray();
		for (JsonObject t : list("topics")) {
			if (!t.has("parent")) {
				roots.add(str(t, "cid"));
			}
		}
		o.add("rootTopics", roots);
		return o;
	}

	/** The guest made from the device's sid, with what it paid. */
	private Object guest(Req req) {
		String sid = req.get("sid", "");
		JsonObject g = new JsonObject();
		g.addProperty("id", "g" + Integer.toHexString(sid.hashCode()));
		String tail = sid.replace(":", "");
		g.addProperty("nickName", "游客" + (tail.length() > 4 ? tail.substring(tail.length() - 4) : tail));
		g.addProperty("picAddress", "");
		g.addProperty("payAmount", 0);
		JsonObject o = new JsonObject();
		o.add("guest", g);
		return o;
	}

	/**
	 * Third-party sign-in: the account (sns + openid, vouched for by a token) is the user it is
	 * bound to in "accounts", else a new user made for it and kept. The answer is that user, with
	 * the profile it last chose, else the one the app runs.
	 */
	private Object login(Req req) {
		String sns = req.get("sns", null);
		String openid = req.get("openid", null);
		if (sns == null || openid == null || req.get("token", null) == null) {
			return result(false, "授权失败");
		}
		JsonObject account = null;
		for (JsonObject a : list("accounts")) {
			if (sns.equals(str(a, "sns")) && openid.equals(str(a, "openid"))) {
				account = a;
			}
		}
		if (account == null) {
			JsonObject u = new JsonObject();
			u.addProperty("uid", "u" + (1001 + list("users").size()));
			u.addProperty("nickName", ("qq".equals(sns) ? "QQ" : "wechat".equals(sns) ? "微信" : "微博") + "用户" + openid);
			u.addProperty("picAddress", "");
			u.addProperty("level", 1);
			u.addProperty("registerTime", System.currentTimeMillis());
			u.addProperty("pinyin", ("qq".equals(sns) ? "qq" : "wechat".equals(sns) ? "weixin" : "weibo") + "yonghu" + openid);
			mData.getAsJsonArray("users").add(u);
			account = new JsonObject();
			account.addProperty("sns", sns);
			account.addProperty("openid", openid);
			account.addProperty("uid", str(u, "uid"));
			if (!mData.has("accounts")) {
				mData.add("accounts", new JsonArray());
			}
			mData.getAsJsonArray("accounts").add(account);
		}
		JsonObject u = user(str(account, "uid"), null);
		if (!u.has("profile")) {
			u.addProperty("profile", req.get("profile", "general_adult"));
		}
		u.addProperty("source", sns);
		u.addProperty("signature", str(u, "autograph"));
		u.addProperty("payWadiamond", wallet(str(u, "uid")).get("wadiamond").getAsLong());
		u.addProperty("bindMobile", mMobiles.get(str(u, "uid")));
		JsonObject o = result(true, null);
		o.add("userInfo", u);
		return o;
	}

	/**
	 * A user's page (showUid): the user as the caller sees them, the album (the avatar first, then
	 * the user's "photos"), the user's live room and trends.
	 */
	private Object personInfo(Req req) {
		String uid = req.get("showUid", null);
		JsonObject u = user(uid, req.viewer());
		if (u == null) {
			return result(false, "用户不存在");
		}
		JsonObject o = result(true, null);
		o.add("user", u);
		JsonArray album = new JsonArray();
		JsonObject avatar = new JsonObject();
		avatar.addProperty("type", "avatar");
		avatar.add("smallUrl", u.get("picAddress"));
		avatar.add("bigUrl", u.get("picAddress"));
		album.add(avatar);
		if (u.has("photos")) {
			for (JsonElement p : u.getAsJsonArray("photos")) {
				JsonObject photo = p.getAsJsonObject().deepCopy();
				photo.addProperty("type", "photo");
				album.add(photo);
			}
		}
		o.add("photoAlbum", album);
		o.add("liveInfo", live(liveOf(uid), req.viewer()));
		JsonArray dynamics = new JsonArray();
		List<JsonObject> trends = new ArrayList<JsonObject>(list("trends"));
		// newest first, as the user's dynamics page lists them
		trends.sort(descending("createTime"));
		for (JsonObject t : trends) {
			if (uid.equals(str(t, "uid"))) {
				dynamics.add(trendCard(t, req));
			}
		}
		o.add("dynamics", dynamics);
		o.addProperty("dynamicTotal", dynamics.size());
		// the user's playlists, badges and mount's enter effect, and those who gave most (贡献榜)
		JsonArray qudans = new JsonArray();
		for (JsonObject p : list("playlists")) {
			if (uid.equals(str(p, "uid"))) {
				JsonObject pl = p.deepCopy();
				playlistVideos(pl);
				pl.remove("videos");
				qudans.add(pl);
			}
		}
		o.add("pgcQudans", qudans);
		o.add("badges", badges(uid, uid).get("allBigBadges"));
		JsonObject car = u.has("cars") ? find("gifts", "giftId", u.getAsJsonArray("cars").get(0).getAsString()) : null;
		o.add("enterEf", car == null ? null : car.get("enterEffect"));
		// the contribution strip: those who gave in the user's lives, most first
		List<JsonObject> givers = new ArrayList<JsonObject>();
		givenTo(uid).forEach((giver, num) -> {
			JsonObject g = user(giver, req.viewer());
			g.addProperty("outWadiamond", num);
			givers.add(g);
		});
		givers.sort((a, b) -> Long.compare(outWadiamond(b), outWadiamond(a)));
		o.add("topUsers", mGson.toJsonTree(givers));
		return o;
	}

	/** The signed-in caller's avatar, nickname, signature and gender, as sent. */
	private Object saveUserInfo(Req req) {
		JsonObject u = find("users", "uid", req.params.get("uid"));
		if (u == null) {
			return result(false, "未登录");
		}
		if (req.get("nickName", null) == null) {
			return result(false, "昵称不能为空");
		}
		u.addProperty("picAddress", req.params.containsKey("picAddress") ? req.params.get("picAddress") : str(u, "picAddress"));
		u.addProperty("nickName", req.get("nickName", null));
		u.addProperty("autograph", req.params.containsKey("signature") ? req.params.get("signature") : str(u, "autograph"));
		u.addProperty("gender", req.params.containsKey("gender") ? req.params.get("gender") : str(u, "gender"));
		return result(true, null);
	}

	/** Removes photoId from the signed-in caller's "photos". */
	private Object deletePhoto(Req req) {
		JsonObject u = find("users", "uid", req.params.get("uid"));
		String id = req.get("photoId", null);
		if (u == null || id == null || !u.has("photos")) {
			return result(false, u == null ? "未登录" : "照片不存在");
		}
		JsonArray photos = u.getAsJsonArray("photos");
		for (int i = 0; i < photos.size(); i++) {
			if (id.equals(str(photos.get(i).getAsJsonObject(), "id"))) {
				photos.remove(i);
				return result(true, null);
			}
		}
		return result(false, "照片不存在");
	}

	/** The fans (fans) or the followed users of showUid, as "anchors" cards with their live rooms. */
	private Object anchors(Req req, boolean fans) {
		String uid = req.get("showUid", null);
		List<String> uids = new ArrayList<String>();
		Map<String, Long> given = givenTo(uid);
		if (req.path.equals("api/user/contribution.json")) {
			uids.addAll(given.keySet());
		} else if (fans) {
			for (Map.Entry<String, Set<String>> e : mFollows.entrySet()) {
				if (e.getValue().contains(uid)) {
					uids.add(e.getKey());
				}
			}
		} else {
			uids.addAll(set(mFollows, uid));
		}
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (String id : uids) {
			JsonObject a = user(id, req.viewer());
			if (a != null) {
				a.addProperty("outWadiamond", given.getOrDefault(id, 0L));
				JsonObject card = card("u");
				card.add("anchor", a);
				card.add("live", live(liveOf(id), req.viewer()));
				cards.add(card);
			}
		}
		if (req.path.equals("api/user/contribution.json")) {
			// 贡献榜: those who gave in the user's lives, most diamonds given (their "outWadiamond") first
			cards.sort((a, b) -> Long.compare(given(b), given(a)));
		}
		JsonObject o = page(cards, req);
		o.add("anchors", o.remove("cards"));
		return o;
	}

	private static long given(JsonObject card) {
		return outWadiamond(card.getAsJsonObject("anchor"));
	}

	/** The diamonds user a gave (its "outWadiamond"), 0 when none. */
	private static long outWadiamond(JsonObject a) {
		return a.has("outWadiamond") ? a.get("outWadiamond").getAsLong() : 0;
	}

	/** What each viewer gave in the lives of anchor uid (their rooms' ranks). */
	private Map<String, Long> givenTo(String uid) {
		Map<String, Long> given = new HashMap<String, Long>();
		for (JsonObject l : list("lives")) {
			if (str(l, "uid").equals(uid) && mGiftRanks.containsKey(str(l, "lsid"))) {
				mGiftRanks.get(str(l, "lsid")).forEach((viewer, num) -> given.merge(viewer, num, Long::sum));
			}
		}
		return given;
	}

	/** Keeps the profile (模式) a signed-in user switched to, for its next sign-in. */
	private Object saveProfile(Req req) {
		JsonObject u = find("users", "uid", req.params.get("uid"));
		if (u == null) {
			return result(false, "未登录");
		}
		if (req.get("profile", null) == null) {
			return result(false, "缺少参数");
		}
		u.addProperty("profile", req.get("profile", null));
		return result(true, null);
	}

	/** The home channels: the subscription tab ("3"), the navigation topics, the snaps. */
	private Object homeCategories(Req req) {
		List<String[]> tabs = new ArrayList<String[]>();
		tabs.add(new String[]{"3", "订阅"});
		for (JsonObject t : list("topics")) {
			if (t.has("navi") && t.get("navi").getAsBoolean()) {
				tabs.add(new String[]{str(t, "cid"), str(t, "name")});
			}
		}
		tabs.add(new String[]{"snap", "快照"});
		JsonArray cates = new JsonArray();
		for (String[] tab : tabs) {
			JsonObject c = new JsonObject();
			c.addProperty("cid", tab[0]);
			c.addProperty("name", tab[1]);
			c.addProperty("fav", 1);
			c.addProperty("seq", cates.size());
			c.addProperty("isEditable", !"3".equals(tab[0]));
			cates.add(c);
		}
		JsonObject o = new JsonObject();
		o.add("userCateList", cates);
		return o;
	}

	/** The signed-in caller's own user, with its follow counts and how many trends it posted. */
	private Object pgcInfo(Req req) {
		String uid = req.get("uid", "");
		JsonObject u = user(uid, uid);
		if (u != null) {
			int trends = 0;
			for (JsonObject t : list("trends")) {
				if (uid.equals(str(t, "uid"))) {
					trends++;
				}
			}
			u.addProperty("trendsCount", trends);
			u.addProperty("payWadiamond", wallet(uid).get("wadiamond").getAsLong());
			u.addProperty("bindMobile", mMobiles.get(uid));
		}
		JsonObject o = new JsonObject();
		o.add("userInfo", u);
		return o;
	}

	/** The topics marked for the navigation bar, in data order. */
	private Object naviTopics(Req req) {
		JsonArray tabs = new JsonArray();
		for (JsonObject t : list("topics")) {
			if (t.has("navi") && t.get("navi").getAsBoolean()) {
				tabs.add(topic(t, req.viewer()));
			}
		}
		JsonObject o = new JsonObject();
		o.add("topicTabs", tabs);
		return o;
	}

	/** Topic cards whose name contains q (all topics with no q), paged. */
	private Object hotTopics(Req req) {
		String q = req.get("q", "");
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject t : list("topics")) {
			if (str(t, "name").contains(q)) {
				JsonObject card = card("topic");
				card.add("topic", topic(t, req.viewer()));
				cards.add(card);
			}
		}
		return page(cards, req);
	}

	/** Rooms: the live tab's ("5" hot, "2" newest) on air; without a refer all, on air first; then the videos of the category named by refer (a home category page: videos only). */
	private Object homeRecomm(Req req) {
		String cat = req.get("refer", null);
		List<JsonObject> cards = new ArrayList<JsonObject>();
		// the live tab: "5" the hot rooms on air (most people first, big cards), "2" the newest (small cards)
		boolean liveTab = "5".equals(cat) || "2".equals(cat);
		if ("livedraft".equals(cat)) {
			return page(forecasts(req), req);
		}
		List<JsonObject> lives = new ArrayList<JsonObject>(list("lives"));
		if (liveTab) {
			lives.sort(descending("5".equals(cat) ? "peopleAmount" : "startTime"));
		}
		// the home's category pages list videos only (their cards show no live)
		for (int pass = 0; pass < (liveTab ? 1 : cat == null ? 2 : 0); pass++) {
			for (JsonObject l : lives) {
				boolean onAir = l.get("liveStatus").getAsInt() == 100;
				boolean forecast = l.get("liveStatus").getAsInt() == 200;
				if ((pass == 0) == onAir && !forecast) {
					JsonObject card = card("live");
					card.add("live", live(l, req.viewer()));
					if ("2".equals(cat)) {
						card.addProperty("vdt", "small");
					}
					cards.add(card);
				}
			}
		}
		// then the videos of the category (its topic or a sub-topic), newest first; "3" is the
		// subscription tab: the videos of the attended topics, of the followed users' playlists and of the followed playlists
		List<JsonObject> videos = list("videos");
		videos.sort(descending("createTime"));
		Map<String, String> subscribed = "3".equals(cat) ? subscribedWids(req.viewer()) : null;
		for (JsonObject v : videos) {
			String parent = str(find("topics", "cid", str(v, "cid")), "parent");
			if (subscribed != null ? subscribed.containsKey(str(v, "wid"))
					: cat != null && (cat.equals(str(v, "cid")) || cat.equals(parent))) {
				JsonObject card = card("v");
				if (subscribed != null && !subscribed.get(str(v, "wid")).isEmpty()) {
					// a followed playlist's video plays under its playlist
					v = v.deepCopy();
					v.addProperty("playlist", subscribed.get(str(v, "wid")));
				}
				card.add("video", v);
				cards.add(card);
			}
		}
		JsonObject o = page(cards, req);
		List<JsonObject> pageVideos = new ArrayList<JsonObject>();
		for (JsonElement c : o.getAsJsonArray("cards")) {
			pageVideos.add(c.getAsJsonObject().getAsJsonObject("video"));
		}
		o.add("topics", topicsOf(pageVideos, req.viewer()));
		if ("1".equals(req.get("withOp", "0")) && req.getInt("start", 0) == 0) {
			JsonArray op = new JsonArray();
			for (JsonObject b : list("banners")) {
				if (cat == null || !b.has("category") || cat.equals(str(b, "category"))) {
					op.add(b);
				}
			}
			o.add("op", op);
		}
		return o;
	}

	/** The topics of the videos (none for a null one), each once, which their cards name. */
	private JsonArray topicsOf(List<JsonObject> videos, String viewer) {
		JsonArray topics = new JsonArray();
		for (JsonObject v : videos) {
			JsonObject t = v == null ? null : find("topics", "cid", str(v, "cid"));
			if (t != null && !topics.contains(topic(t, viewer))) {
				topics.add(topic(t, viewer));
			}
		}
		return topics;
	}

	private Map<String, String> subscribedWids(String viewer) {
		Set<String> topics = set(mTopicAttends, viewer);
		Map<String, String> wids = new LinkedHashMap<String, String>();
		for (JsonObject v : list("videos")) {
			if (topics.contains(str(v, "cid"))) {
				wids.put(str(v, "wid"), "");
			}
		}
		for (JsonObject p : list("playlists")) {
			if (set(mFollows, viewer).contains(str(p, "uid")) || set(mPlAttends, viewer).contains(str(p, "id"))) {
				for (JsonElement w : p.getAsJsonArray("videos")) {
					wids.put(w.getAsString(), str(p, "id"));
				}
			}
		}
		return wids;
	}

	/** Rooms on air other than the one (and the anchor) the caller comes from. */
	private Object recommendLives(Req req) {
		String lsid = req.get("lsid", "");
		String anchor = req.get("anchorid", "");
		JsonArray lives = new JsonArray();
		for (JsonObject l : list("lives")) {
			if (l.get("liveStatus").getAsInt() == 100 && !lsid.equals(str(l, "lsid")) && !anchor.equals(str(l, "uid"))) {
				lives.add(live(l, req.viewer()));
			}
		}
		JsonObject o = new JsonObject();
		o.add("lives", lives);
		return o;
	}

	/**
	 * May the caller go on air: users who are no anchor verify a phone first ("101"), then must apply ("105", or "55"
	 * while the application is under review; unknown users "105"), banned ones get "999" with the reason.
	 */
	private Object liveBefore(Req req) {
		JsonObject u = user(req.viewer(), null);
		JsonObject o;
		if (u == null || !u.has("isAnchor") || !u.get("isAnchor").getAsBoolean()) {
			o = result(false, mAnchorApplies.containsKey(req.viewer()) ? "55" : u != null && !mMobiles.containsKey(req.viewer()) ? "101" : "105");
		} else if (u.has("forbidden")) {
			JsonObject f = u.getAsJsonObject("forbidden");
			if (f.get("endTime").getAsLong() > System.currentTimeMillis()) {
				o = result(false, "999");
				o.addProperty("cause", str(f, "cause"));
				o.addProperty("forbiddenEndTime", f.get("endTime").getAsLong());
			} else {
				o = result(true, null);
			}
		} else {
			o = result(true, null);
		}
		if (o.get("success").getAsBoolean()) {
			o.add("posters", u.has("posters") ? u.get("posters") : new JsonArray());
		}
		return o;
	}

	/** Keeps a known user's application to become an anchor for review; anchors and repeats are refused. */
	private Object applyAnchor(Req req) {
		JsonObject u = user(req.viewer(), null);
		if (u == null) {
			return result(false, "用户不存在");
		}
		if (u.has("isAnchor") && u.get("isAnchor").getAsBoolean()) {
			return result(false, "您已经是主播");
		}
		if (mAnchorApplies.containsKey(req.viewer())) {
			return result(false, "您的主播资料正在审核中，请耐心等待");
		}
		String mobile = req.get("mobile", "");
		if (req.get("realName", null) == null || !mobile.matches("1\\d{10}")) {
			return result(false, "请填写真实姓名和11位手机号");
		}
		JsonObject apply = new JsonObject();
		apply.addProperty("realName", req.get("realName", null));
		apply.addProperty("mobile", mobile);
		apply.addProperty("intro", req.get("intro", ""));
		apply.addProperty("time", System.currentTimeMillis());
		mAnchorApplies.put(req.viewer(), apply);
		return result(true, null);
	}

	/** Verifies a known user's real name and mobile; one mobile serves one user. */
	private Object identification(Req req) {
		String mobile = req.get("mobile", "");
		if (user(req.viewer(), null) == null) {
			return result(false, "用户不存在");
		}
		if (req.get("realName", null) == null || !mobile.matches("1\\d{10}")) {
			return result(false, "请填写真实姓名和11位手机号");
		}
		for (Map.Entry<String, String> e : mMobiles.entrySet()) {
			if (e.getValue().equals(mobile) && !e.getKey().equals(req.viewer())) {
				return result(false, "您的手机号已经被注册");
			}
		}
		// before an upload (type 3) the user chooses the topic of her videos, kept as her pgc_cid
		boolean beforeUpload = "3".equals(req.get("type", null));
		JsonObject topic = find("topics", "cid", req.get("cid", null));
		if (beforeUpload && topic == null) {
			return result(false, "请选择视频的话题");
		}
		mMobiles.put(req.viewer(), mobile);
		mRealNames.put(req.viewer(), req.get("realName", null));
		JsonObject o = result(true, null);
		if (beforeUpload) {
			find("users", "uid", req.viewer()).addProperty("pgc_cid", str(topic, "cid"));
			o.addProperty("pgc_cid", str(topic, "cid"));
		}
		return o;
	}

	/** An anchor creates a live: startTime "0" is now (not yet on air until start), else a forecast. */
	private Object createSession(Req req) {
		JsonObject u = user(req.viewer(), null);
		if (u == null || !u.has("isAnchor") || !u.get("isAnchor").getAsBoolean()) {
			return result(false, "105");
		}
		String name = req.get("name", null);
		if (name == null) {
			return result(false, "请填写直播标题");
		}
		JsonObject l = new JsonObject();
		// a new number: a revoked forecast's stays its own (old cards and notices name it)
		int n = Math.max(mLastLsid, 5000 + list("lives").size()) + 1;
		while (find("lives", "lsid", "l" + n) != null) {
			n++;
		}
		mLastLsid = n;
		l.addProperty("lsid", "l" + n);
		l.addProperty("uid", req.viewer());
		l.addProperty("name", name);
		l.addProperty("category", req.get("topic", "chat"));
		l.addProperty("liveStatus", 200);
		l.addProperty("receiveWacoin", "true".equals(req.get("receiveWacoin", "false")));
		l.addProperty("thumbnailUrl", req.get("posterUrl", null));
		boolean now = "0".equals(req.get("startTime", "0"));
		l.addProperty("startTime", now ? System.currentTimeMillis() : Long.parseLong(req.get("startTime", "0")));
		l.addProperty("scheduleTime", l.get("startTime").getAsLong());
		l.addProperty("peopleAmount", 0);
		l.addProperty("chatroomId", req.get("chatRoomId", ""));
		l.addProperty("roomId", str(u, "roomId"));
		mData.getAsJsonArray("lives").add(l);
		JsonObject o = result(true, null);
		o.add("live", live(l, req.viewer()));
		return o;
	}

	/** Puts the caller's own live on air. */
	private Object startLive(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		if (l == null || !req.viewer().equals(str(l, "uid"))) {
			return result(false, "直播不存在");
		}
		l.addProperty("liveStatus", 100);
		l.addProperty("startTime", System.currentTimeMillis());
		if (req.get("chatRoomId", null) != null) {
			l.addProperty("chatroomId", req.get("chatRoomId", ""));
		}
		JsonObject o = result(true, null);
		o.add("live", live(l, req.viewer()));
		return o;
	}

	/** A live room by lsid, with its anchor. */
	private Object liveInfo(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		if (l == null) {
			return result(false, "直播不存在");
		}
		// a viewer entering a room on air is one of its members until it leaves or the room closes; the kicked stay out
		if ("true".equals(req.get("isEnterLive", "false")) && l.get("liveStatus").getAsInt() == 100) {
			if (set(mLiveKicks, str(l, "lsid")).contains(req.viewer()) || keptOut(str(l, "uid")).contains(req.viewer())) {
				return result(false, "你已被主播踢出直播间");
			}
			// one who signed in on the phone is no longer its guest
			set(mLiveMembers, str(l, "lsid")).remove("sid:" + req.get("sid", ""));
			set(mLiveWatched, str(l, "lsid")).remove("sid:" + req.get("sid", ""));
			if (!req.viewer().equals(str(l, "uid"))) {
				// the anchor is no viewer (as the member list, the join notice and the close page leave her out)
				set(mLiveMembers, str(l, "lsid")).add(req.viewer());
			}
			set(mLiveWatched, str(l, "lsid")).add(req.viewer());
			JsonObject me = find("users", "uid", req.params.get("uid"));
			if (me == null && req.viewer().startsWith("sid:")) {
				// a guest, by the name that the start gives it
				JsonObject g = ((JsonObject) guest(req)).getAsJsonObject("guest");
				me = new JsonObject();
				me.addProperty("uid", str(g, "id"));
				me.addProperty("nickName", str(g, "nickName"));
			}
			tellJoin(l, me);
		}
		JsonObject o = result(true, null);
		o.add("live", live(l, req.viewer()));
		o.add("anchor", user(str(l, "uid"), req.viewer()));
		if ("true".equals(req.get("isEnterLive", "false")) && find("users", "uid", str(l, "uid")).has("showRole")) {
			o.add("waquXiu", waquXiuDefault(str(l, "uid"), req.viewer()));
			o.addProperty("waquShowSkinUrl", "http://127.0.0.1:" + getPort() + "/m/live/waqushow.html");
		}
		o.add("voiceGift", mData.get("voiceGift"));
		if ("1".equals(req.get("withMic", null))) {
			o.add("mic", mMics.get(str(l, "lsid")));
		}
		return o;
	}

	/** Takes the caller's own live off air. */
	private Object closeLive(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		if (l == null || !req.viewer().equals(str(l, "uid"))) {
			return result(false, "直播不存在");
		}
		l.addProperty("liveStatus", 300);
		l.addProperty("endTime", System.currentTimeMillis());
		// those who watched, the anchor's own entry left out (as the member list leaves it out)
		Set<String> watched = set(mLiveWatched, str(l, "lsid"));
		l.addProperty("peopleAmount", l.get("peopleAmount").getAsLong() + watched.size() - (watched.contains(str(l, "uid")) ? 1 : 0));
		mLiveMembers.remove(str(l, "lsid"));
		mLiveWatched.remove(str(l, "lsid"));
		// off air she is no longer signed up for the PK
		mPkSigned.remove(str(l, "uid"));
		JsonObject o = result(true, null);
		o.add("live", live(l, req.viewer()));
		return o;
	}

	/** When each viewer last loaded the dynamics page (the live tab's 动态): the dynamics before it are seen. */
	private final Map<String, Long> mTrendsSeen = new HashMap<String, Long>();

	/** Trends, newest first: of showUid, else of the users the caller follows, or of anchors only with onlyAnchor. */
	private Object trends(Req req) {
		boolean onlyAnchor = "true".equals(req.get("onlyAnchor", "false"));
		String showUid = req.get("showUid", null);
		if (showUid == null && req.getInt("start", 0) == 0) {
			mTrendsSeen.put(req.viewer(), System.currentTimeMillis());
		}
		Set<String> followed = set(mFollows, req.viewer());
		List<JsonObject> all = new ArrayList<JsonObject>(list("trends"));
		all.sort(descending("createTime"));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject t : all) {
			if (showUid != null ? showUid.equals(str(t, "uid")) : onlyAnchor ? isAnchor(str(t, "uid")) : followed.contains(str(t, "uid"))) {
				cards.add(trendCard(t, req));
			}
		}
		return page(cards, req);
	}

	/** A "trend" card: the trend with its video, live or tuwen; the tuwen's likes and comments count by trId. */
	private JsonObject trendCard(JsonObject t, Req req) {
		JsonObject author = user(str(t, "uid"), null);
		JsonObject trend = new JsonObject();
		trend.addProperty("trId", str(t, "trId"));
		trend.addProperty("type", str(t, "type"));
		trend.addProperty("createTime", t.get("createTime").getAsLong());
		if (t.has("wid")) {
			trend.add("video", find("videos", "wid", str(t, "wid")));
		}
		if (t.has("lsid")) {
			trend.add("live", live(find("lives", "lsid", str(t, "lsid")), req.viewer()));
		}
		if (t.has("tuwen")) {
			JsonObject tuwen = t.getAsJsonObject("tuwen").deepCopy();
			tuwen.addProperty("likeCount", likes(mTrendLikes, str(t, "trId")));
			tuwen.addProperty("liked", set(mTrendLikes, req.viewer()).contains(str(t, "trId")));
			List<JsonObject> comments = comments("dynamic", str(t, "trId"));
			tuwen.addProperty("commentCount", comments.size());
			if (!comments.isEmpty()) {
				// the card shows the newest commenter's level
				JsonObject comment = comments.get(0).deepCopy();
				JsonObject commenter = find("users", "uid", str(comment, "uid"));
				if (commenter != null && commenter.has("level")) {
					comment.add("level", commenter.get("level"));
				}
				tuwen.add("comment", comment);
			}
			tuwen.add("anchor", author);
			trend.add("tuwen", tuwen);
		}
		JsonObject card = card("trend");
		card.add("trend", trend);
		return card;
	}

	/** Keeps a tuwen trend the signed-in caller posts; its did is the trid the app sends. */
	private Object postTrend(Req req) {
		String trid = req.get("trid", null);
		JsonObject result = result(false, "未登录");
		if (find("users", "uid", req.params.get("uid")) == null) {
			return result;
		}
		if (trid == null || find("trends", "trId", trid) != null) {
			result.addProperty("msg", "动态已存在");
			result.addProperty("status", 1);
			return result;
		}
		JsonObject tuwen = new JsonObject();
		tuwen.addProperty("did", trid);
		tuwen.addProperty("desc", req.get("desc", ""));
		tuwen.add("picUrls", JsonParser.parseString(req.get("picUrls", "[]")));
		tuwen.addProperty("width", req.getInt("width", 0));
		tuwen.addProperty("height", req.getInt("height", 0));
		JsonObject t = new JsonObject();
		t.addProperty("trId", trid);
		t.addProperty("uid", req.viewer());
		t.addProperty("type", "trend_tuwen");
		t.addProperty("createTime", System.currentTimeMillis());
		tuwen.add("createTime", t.get("createTime"));
		t.add("tuwen", tuwen);
		mData.getAsJsonArray("trends").add(t);
		return result(true, null);
	}

	/** Praises and comments others made on the caller's trends, newest first, paged by start/size. */
	private Object trendMsgs(Req req) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject m : mTrendMsgs) {
			if (req.viewer().equals(str(m, "to"))) {
				mine.add(0, m);
			}
		}
		int start = Math.max(0, req.getInt("start", 0));
		int end = Math.min(mine.size(), start + Math.max(1, req.getInt("size", 20)));
		JsonArray arr = new JsonArray();
		for (int i = start; i < end; i++) {
			JsonObject m = mine.get(i);
			JsonObject t = find("trends", "trId", str(m, "rid"));
			JsonObject actor = user(str(m, "uid"), null);
			JsonObject d = new JsonObject();
			d.add("createTime", m.get("createTime"));
			d.add("rid", m.get("rid"));
			d.add("type", m.get("type"));
			d.add("trendType", t.get("type"));
			d.add("uid", m.get("uid"));
			d.addProperty("nickName", str(actor, "nickName"));
			d.addProperty("picAddress", str(actor, "picAddress"));
			if (t.has("tuwen")) {
				d.addProperty("context", str(t.getAsJsonObject("tuwen"), "desc"));
				d.add("pic", t.getAsJsonObject("tuwen").getAsJsonArray("picUrls").get(0));
			} else if (t.has("wid")) {
				JsonObject v = find("videos", "wid", str(t, "wid"));
				d.addProperty("context", str(v, "title"));
				d.addProperty("pic", str(v, "imgUrl"));
			} else {
				JsonObject l = find("lives", "lsid", str(t, "lsid"));
				d.addProperty("context", str(l, "name"));
				d.addProperty("pic", str(l, "thumbnailUrl"));
			}
			arr.add(d);
		}
		JsonObject o = result(true, null);
		o.add("dynamics", arr);
		o.addProperty("lastpos", end < mine.size() ? end : -1);
		return o;
	}

	/** Notes a praise or comment of the caller on someone else's trend for that trend's author. */
	private void trendMsg(Req req, String trId, String type) {
		JsonObject t = find("trends", "trId", trId);
		if (t != null && !req.viewer().equals(str(t, "uid"))) {
			JsonObject m = new JsonObject();
			m.addProperty("to", str(t, "uid"));
			m.addProperty("rid", trId);
			m.addProperty("type", type);
			m.addProperty("uid", req.viewer());
			m.addProperty("createTime", System.currentTimeMillis());
			mTrendMsgs.add(m);
		}
	}

	/** Comments on rid (no replies), newest first. */
	private List<JsonObject> comments(String type, String rid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : mComments) {
			if (type.equals(str(c, "type")) && rid != null && rid.equals(str(c, "rid")) && !c.has("pid")) {
				out.add(0, c);
			}
		}
		return out;
	}

	/**
	 * Comments of rid, newest first, as "comment" cards; a dynamic's first page starts with its trend card.
	 * With cid: that comment as "commentInfo" and its replies (a reply's: its thread's first comment and the thread), oldest first.
	 * totalCommentNum counts replies too.
	 */
	private Object comments(Req req) {
		String type = req.get("type", "");
		String rid = req.get("rid", null);
		JsonObject root = findComment(req.get("cid", null));
		List<JsonObject> list = root == null ? comments(type, rid) : replies(root.has("pid") ? str(root, "pid") : str(root, "id"));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject c : list) {
			cards.add(commentCard(c));
		}
		JsonObject o = page(cards, req);
		JsonObject t = find("trends", "trId", rid);
		if ("dynamic".equals(type) && t != null && req.getInt("start", 0) == 0) {
			JsonArray withTrend = new JsonArray();
			withTrend.add(trendCard(t, req));
			withTrend.addAll(o.getAsJsonArray("cards"));
			o.add("cards", withTrend);
		}
		int total = list.size();
		if (root != null) {
			o.add("commentInfo", commentCard(root.has("pid") ? findComment(str(root, "pid")) : root));
		} else {
			for (JsonObject c : list) {
				total += replies(str(c, "id")).size();
			}
		}
		o.addProperty("totalCommentNum", total);
		return o;
	}

	/**
	 * A signed-in caller's comment on a known dynamic or article, or with pid a reply to that
	 * comment (kept under the comment it answers, or under that one's own); the text is required.
	 */
	private Object sendComment(Req req) {
		JsonObject u = find("users", "uid", req.params.get("uid"));
		String type = req.get("type", "");
		String rid = req.get("rid", null);
		String content = req.get("content", "").trim();
		JsonObject parent = findComment(req.get("pid", null));
		if (parent != null) {
			type = str(parent, "type");
			rid = str(parent, "rid");
		}
		boolean known = parent != null || ("dynamic".equals(type) ? find("trends", "trId", rid) != null
				: "article".equals(type) && find("articles", "articleId", rid) != null);
		if (u == null || content.isEmpty() || !known) {
			return result(false, u == null ? "未登录" : "评论发送失败");
		}
		// a new id: a deleted dynamic's comments leave the list shorter than the ids given
		int n = mComments.size() + 1;
		while (findComment("c" + n) != null) {
			n++;
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", "c" + n);
		c.addProperty("type", type);
		c.addProperty("rid", rid);
		if (parent != null) {
			c.addProperty("pid", parent.has("pid") ? str(parent, "pid") : str(parent, "id"));
			c.addProperty("toUid", str(parent, "uid"));
		}
		c.addProperty("uid", str(u, "uid"));
		c.addProperty("nickName", str(u, "nickName"));
		c.addProperty("pic", str(u, "picAddress"));
		c.addProperty("content", content);
		c.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
		mComments.add(c);
		trendMsg(req, rid, "c");
		JsonObject o = result(true, null);
		o.add("comment", c);
		return o;
	}

	/**
	 * Snaps of a navigation tab: "follow" gives those of followed users, "recomm" all of them
	 * by likes, a topic cid those of that topic; newest first but for recomm and history.
	 */
	private Object snaps(Req req) {
		String cid = req.get("cid", "recomm");
		String viewer = req.viewer();
		Set<String> followed = set(mFollows, viewer);
		List<JsonObject> picked = new ArrayList<JsonObject>();
		for (JsonObject s : list("snaps")) {
			if ("recomm".equals(cid) || ("follow".equals(cid) ? followed.contains(str(s, "uid")) : cid.equals(str(s, "cid")))
					|| snapOf(s, cid, req)) {
				picked.add(s);
			}
		}
		if ("recomm".equals(cid)) {
			picked.sort((a, b) -> likes(mSnapLikes, str(b, "qudianId")) - likes(mSnapLikes, str(a, "qudianId")));
		} else if ("history".equals(cid)) {
			// the last seen first
			List<String> seen = new ArrayList<String>(set(mSnapHis, viewer));
			picked.sort((a, b) -> seen.indexOf(str(b, "qudianId")) - seen.indexOf(str(a, "qudianId")));
		} else {
			picked.sort(descending("created"));
		}
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject s : picked) {
			cards.add(snapCard(s, viewer));
		}
		return "person".equals(cid) ? snapTotals(page(cards, req), picked) : page(cards, req);
	}

	/** The videos of playlist pl (its wids), setting its total, newest video's time (update), plays and followers. */
	private JsonArray playlistVideos(JsonObject pl) {
		JsonArray videos = new JsonArray();
		long update = 0;
		int watch = 0;
		for (JsonElement wid : pl.getAsJsonArray("videos")) {
			JsonObject v = find("videos", "wid", wid.getAsString());
			videos.add(v);
			update = Math.max(update, v.get("createTime").getAsLong());
			watch += v.get("watchCount").getAsInt();
		}
		pl.addProperty("total", videos.size());
		pl.addProperty("update", update);
		pl.addProperty("watchCount", watch);
		pl.addProperty("favCount", likes(mPlAttends, str(pl, "id")));
		return videos;
	}

	/** A snap's card as the viewer sees it: its author, whether the viewer praised it, its praises and topics. */
	private JsonObject snapCard(JsonObject s, String viewer) {
		JsonObject snap = s.deepCopy();
		snap.add("userInfo", user(str(s, "uid"), viewer));
		snap.addProperty("isUpvoted", set(mSnapLikes, viewer).contains(str(s, "qudianId")));
		snap.addProperty("favNum", likes(mSnapLikes, str(s, "qudianId")));
		snapTopics(snap);
		JsonObject card = card("qudian");
		card.add("qudian", snap);
		return card;
	}

	/**
	 * The videos of topic cid, most watched first (ranked) or newest first, from start on; last_post
	 * is the next start (past the end: an empty page), recomTopics the topics the viewer doesn't attend.
	 */
	private Object topicVideos(Req req, boolean ranked) {
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonObject v : list("videos")) {
			if (req.get("cid", "").equals(str(v, "cid"))) {
				videos.add(v);
			}
		}
		String key = ranked ? "watchCount" : "createTime";
		videos.sort(descending(key));
		JsonObject o = videoPage(videos, req);
		o.add("recomTopics", recomTopics(req, req.get("cid", "")));
		return o;
	}

	/** The topics the viewer doesn't attend, but cid. */
	private JsonArray recomTopics(Req req, String cid) {
		JsonArray topics = new JsonArray();
		for (JsonObject t : list("topics")) {
			if (!cid.equals(str(t, "cid")) && !set(mTopicAttends, req.viewer()).contains(str(t, "cid"))) {
				topics.add(topic(t, req.viewer()));
			}
		}
		return topics;
	}

	/** The caller's watch-later videos, newest put aside first. */
	private Object laterVideos(Req req) {
		List<String> wids = new ArrayList<String>(set(mLaters, req.viewer()));
		java.util.Collections.reverse(wids);
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (String wid : wids) {
			// an upload deleted since is left out, as in the history and favourites
			JsonObject video = find("videos", "wid", wid);
			if (video == null) {
				continue;
			}
			JsonObject card = card("v");
			card.add("video", video);
			cards.add(card);
		}
		return page(cards, req);
	}

	/**
	 * The videos of playlist qdid from start on, with the playlist (its total and whether the
	 * caller follows it); last_pos is the next start, -1 at the end.
	 */
	private Object playlistVideos(Req req) {
		JsonObject p = find("playlists", "id", req.get("qdid", null));
		if (p == null) {
			return result(false, "趣单不存在");
		}
		JsonArray wids = p.getAsJsonArray("videos");
		int start = Math.max(0, req.getInt("start", 0));
		int end = Math.min(wids.size(), start + Math.max(1, req.getInt("size", 20)));
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (int i = start; i < end; i++) {
			videos.add(find("videos", "wid", wids.get(i).getAsString()));
		}
		JsonObject pl = p.deepCopy();
		pl.remove("videos");
		pl.addProperty("total", wids.size());
		pl.addProperty("liked", set(mPlAttends, req.viewer()).contains(str(p, "id")));
		JsonObject o = new JsonObject();
		o.add("playlist", pl);
		o.add("videos", mGson.toJsonTree(videos));
		o.add("topics", topicsOf(videos, req.viewer()));
		o.addProperty("start_pos", start);
		o.addProperty("last_pos", end < wids.size() ? end : -1);
		o.addProperty("total", wids.size());
		return o;
	}

	/** The caller's uploaded videos, newest first, from offset, size a page, with their topics; status 1 (online) unless set. */
	private Object uploadVideos(Req req) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject v : list("videos")) {
			if (req.viewer().equals(str(v, "uid"))) {
				mine.add(v);
			}
		}
		mine.sort(descending("createTime"));
		int start = Math.max(0, req.getInt("offset", 0));
		int end = Math.min(mine.size(), start + Math.max(1, req.getInt("size", 20)));
		JsonArray videos = new JsonArray();
		JsonArray topics = new JsonArray();
		for (int i = start; i < end; i++) {
			JsonObject v = mine.get(i).deepCopy();
			if (!v.has("status")) {
				v.addProperty("status", 1);
			}
			videos.add(v);
			JsonObject t = find("topics", "cid", str(v, "cid"));
			if (t != null && !topics.contains(t)) {
				topics.add(t);
			}
		}
		JsonObject o = new JsonObject();
		o.add("videos", videos);
		o.add("topics", topics);
		o.addProperty("last_pos", end < mine.size() ? end : -1);
		o.addProperty("totalNum", mine.size());
		int plays = 0;
		for (JsonObject v : mine) {
			plays += v.has("watchCount") ? v.get("watchCount").getAsInt() : 0;
		}
		o.addProperty("totalPlayNum", plays);
		return o;
	}

	/**
	 * Upload credentials for a signed-in caller: a new upload gets a new wid for its filename and
	 * filesize; a resumed one (wid given) gets its own upload's key again. The endpoint is this
	 * server, so no outside storage host is ever named; the key, secret and token are made per
	 * answer and run out in an hour.
	 */
	private Object uploadSts(Req req, String dir, String wid) {
		if (find("users", "uid", req.params.get("uid")) == null) {
			return result(false, "未登录");
		}
		JsonObject upload;
		if (wid == null) {
			upload = new JsonObject();
			upload.addProperty("wid", "up" + (mUploads.size() + 1));
			upload.addProperty("uid", req.viewer());
			upload.addProperty("key", dir + "/" + req.viewer() + "/" + (mUploads.size() + 1) + "_" + req.get("filename", ""));
			upload.addProperty("filesize", req.get("filesize", "0"));
			mUploads.put(str(upload, "wid"), upload);
		} else {
			upload = mUploads.get(wid);
			if (upload == null || !req.viewer().equals(str(upload, "uid"))) {
				return result(false, "不存在");
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("endpoint", "localhost:" + mOss.getPort());
		if (!"video".equals(dir)) {
			// the app's video upload names its own callback; the others take the server's
			data.addProperty("callbackUrl", "http://127.0.0.1:" + getPort() + "/pgc/upload/complete.json");
			data.addProperty("callbackBody", "fileid=" + str(upload, "wid") + "&type=" + dir);
		}
		data.addProperty("bucket", "uploads");
		data.addProperty("key", str(upload, "key"));
		data.addProperty("wid", str(upload, "wid"));
		data.addProperty("accessKeyId", "STS." + java.util.UUID.randomUUID().toString().replace("-", ""));
		data.addProperty("accessKeySecret", java.util.UUID.randomUUID().toString().replace("-", ""));
		data.addProperty("securityToken", java.util.UUID.randomUUID().toString());
		java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
		gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		data.addProperty("expiration", gmt.format(new java.util.Date(System.currentTimeMillis() + 3600 * 1000L)));
		JsonObject o = result(true, null);
		o.add("data", data);
		return o;
	}

	/** Removes from the data list the caller's own item whose key is the request's. */
	private Object removeOwn(String listName, String key, Req req) {
		JsonArray arr = mData.getAsJsonArray(listName);
		for (int i = 0; i < arr.size(); i++) {
			JsonObject o = arr.get(i).getAsJsonObject();
			if (str(o, key) != null && str(o, key).equals(req.get(key, null))) {
				if (!req.viewer().equals(str(o, "uid"))) {
					return result(false, "无权删除");
				}
				arr.remove(i);
				return result(true, null);
			}
		}
		return result(false, "不存在");
	}

	/** The caller's kept videos, newest kept first, of topic cid when given, with their topics. */
	private Object favorites(Req req) {
		String cid = req.get("cid", null);
		List<String> kept = new ArrayList<String>(set(mKeeps, req.viewer()));
		java.util.Collections.reverse(kept);
		List<JsonObject> cards = new ArrayList<JsonObject>();
		Set<String> cids = new LinkedHashSet<String>();
		for (String wid : kept) {
			JsonObject v = find("videos", "wid", wid);
			if (v == null) {
				continue;
			}
			cids.add(str(v, "cid"));
			if (cid == null || cid.equals(str(v, "cid"))) {
				JsonObject card = card("v");
				card.add("video", v);
				cards.add(card);
			}
		}
		JsonObject o = page(cards, req);
		JsonArray topics = new JsonArray();
		JsonArray roots = new JsonArray();
		for (String c : cids) {
			JsonObject t = find("topics", "cid", c);
			if (t != null) {
				topics.add(topic(t, req.viewer()));
				JsonObject root = t.has("parent") ? find("topics", "cid", str(t, "parent")) : t;
				if (root != null && !roots.contains(topic(root, req.viewer()))) {
					roots.add(topic(root, req.viewer()));
				}
			}
		}
		o.add("topics", topics);
		o.add("rootTopics", roots);
		return o;
	}

	/** The caller's play history, last watched first, each video with its updateTime and msec. */
	private Object playHistory(Req req) {
		List<JsonObject> records = new ArrayList<JsonObject>(his(req.viewer()).values());
		records.sort(descending("updateTime"));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject r : records) {
			JsonObject v = find("videos", "wid", str(r, "wid"));
			if (v != null) {
				v = v.deepCopy();
				v.addProperty("updateTime", r.get("updateTime").getAsLong());
				v.addProperty("msec", r.get("msec").getAsLong());
				if (!str(r, "playlist").isEmpty()) {
					v.addProperty("playlist", str(r, "playlist"));
				}
				JsonObject card = card("v");
				card.add("video", v);
				cards.add(card);
			}
		}
		return page(cards, req);
	}

	/** videoArray "wid:playlist:cid:msec:updateTime;..." saves records, deleteVideoArray "wid;..." removes them. */
	private Object syncPlayHistory(Req req) {
		Map<String, JsonObject> his = his(req.viewer());
		for (String rec : req.get("videoArray", "").split(";")) {
			String[] f = rec.split(":", -1);
			if (f.length < 5 || find("videos", "wid", f[0]) == null) {
				continue;
			}
			JsonObject r = new JsonObject();
			r.addProperty("wid", f[0]);
			r.addProperty("playlist", f[1]);
			r.addProperty("cid", f[2]);
			r.addProperty("msec", Long.parseLong(f[3]));
			r.addProperty("updateTime", Long.parseLong(f[4]));
			his.put(f[0], r);
		}
		for (String wid : req.get("deleteVideoArray", "").split(";")) {
			his.remove(wid);
		}
		return result(true, null);
	}

	private Map<String, JsonObject> his(String viewer) {
		Map<String, JsonObject> his = mPlayHis.get(viewer);
		if (his == null) {
			his = new HashMap<String, JsonObject>();
			mPlayHis.put(viewer, his);
		}
		return his;
	}

	/** Article cards of the given ids, last added first, with the caller's isFav and the articles' topics. */
	private Object articles(Req req, Set<String> ids) {
		List<String> order = new ArrayList<String>(ids);
		java.util.Collections.reverse(order);
		List<JsonObject> cards = new ArrayList<JsonObject>();
		JsonArray topics = new JsonArray();
		for (String id : order) {
			JsonObject a = find("articles", "articleId", id);
			if (a == null) {
				continue;
			}
			cards.add(articleCard(a, req.viewer()));
			for (JsonElement cid : a.has("topicids") ? a.getAsJsonArray("topicids") : new JsonArray()) {
				JsonObject t = find("topics", "cid", cid.getAsString());
				if (t != null && !topics.contains(topic(t, req.viewer()))) {
					topics.add(topic(t, req.viewer()));
				}
			}
		}
		JsonObject o = page(cards, req);
		o.add("topics", topics);
		return o;
	}

	/** Sends an application to follow each other to fuid, kept as a message to that user. */
	private Object applyAttend(Req req) {
		String to = req.get("fuid", null);
		// a guest's application could not be answered
		if (user(req.viewer(), null) == null) {
			return result(false, "请先登录");
		}
		if (to == null || user(to, null) == null) {
			return result(false, "用户不存在");
		}
		// the applicant pays the receiver's price, which the receiver gets on agreeing
		JsonObject receiver = user(to, null);
		int price = receiver.has("wadiamond") ? receiver.get("wadiamond").getAsInt() : 0;
		if (!spend(wallet(req.viewer()), price)) {
			return result(false, "蛙钻不足");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", "m" + (mMessages.size() + 1));
		m.addProperty("from", req.viewer());
		m.addProperty("to", to);
		m.addProperty("type", "apply");
		m.addProperty("wadiamond", price);
		m.addProperty("text", req.get("remarks", ""));
		m.addProperty("time", System.currentTimeMillis());
		mMessages.add(m);
		return result(true, null);
	}

	/** The number of follow applications sent to the caller. */
	private Object privateMsg(Req req) {
		int applies = 0;
		for (JsonObject m : mMessages) {
			if (req.viewer().equals(str(m, "to")) && "apply".equals(str(m, "type"))) {
				applies++;
			}
		}
		JsonObject o = result(true, null);
		o.addProperty("applyCount", applies);
		JsonObject u = user(req.viewer(), null);
		o.addProperty("wadiamond", u != null && u.has("wadiamond") ? u.get("wadiamond").getAsInt() : 0);
		return o;
	}

	/** The app sends no state with a praise: it turns the caller's praise of an article on or off; a dynamic's card praises one way. */
	private Object praiseTrend(Req req) {
		String rid = req.get("rid", null);
		boolean praised = set(mTrendLikes, req.viewer()).contains(rid);
		boolean add = !"article".equals(req.get("type", "")) || rid == null || !praised;
		if (add && !praised) {
			trendMsg(req, rid, "p");
		}
		return toggle(mTrendLikes, req.viewer(), rid, add);
	}

	/** favors or unfavors each of the comma-separated wids that the data knows */
	private Object favor(Req req, boolean add) {
		// a video already as asked (favoured on another page or device) is no failure
		boolean known = false;
		for (String wid : req.get("wids", "").split(",")) {
			if (find("videos", "wid", wid) != null) {
				known = true;
				if (add) {
					set(mKeeps, req.viewer()).add(wid);
				} else {
					set(mKeeps, req.viewer()).remove(wid);
				}
			}
		}
		return result(known, known ? null : "视频不存在");
	}

	/** Adds or removes each of the comma-separated ids in the caller's set; a missing id or no change is a failure. */
	private Object toggle(Map<String, Set<String>> sets, String viewer, String id, boolean add) {
		if (id == null) {
			return result(false, "缺少参数");
		}
		Set<String> s = set(sets, viewer);
		boolean changed = false;
		for (String one : id.split(",")) {
			changed |= add ? s.add(one) : s.remove(one);
		}
		return result(changed, changed ? null : (add ? "已经添加" : "尚未添加"));
	}

	/**
	 * 关注 (or not) auid: done whether it was already so or not (a stale button catches up), answering
	 * whether the two now follow each other (isFriend, which opens their chat).
	 */
	private Object follow(Req req, boolean add) {
		String to = req.get("auid", null);
		JsonObject o = mark(mFollows, req, "users", "uid", to, add, "用户不存在");
		o.addProperty("isFriend", add && o.get("success").getAsBoolean() && set(mFollows, to).contains(req.viewer()));
		return o;
	}

	/**
	 * Puts id (an entry of the data list listName, by key) in or out of the caller's set, whether it was so
	 * already (a page or list loaded before the change says so too); an unknown id is refused with unknown.
	 */
	private JsonObject mark(Map<String, Set<String>> sets, Req req, String listName, String key, String id, boolean add, String unknown) {
		if (find(listName, key, id) == null) {
			return result(false, unknown);
		}
		if (add) {
			set(sets, req.viewer()).add(id);
		} else {
			set(sets, req.viewer()).remove(id);
		}
		return result(true, null);
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject result(boolean success, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		if (msg != null) {
			o.addProperty("msg", msg);
		}
		return o;
	}

	private static JsonObject card(String ct) {
		JsonObject card = new JsonObject();
		card.addProperty("ct", ct);
		return card;
	}

	/** start/size paging of cards; last_pos is the next start, -1 at the end. */
	private static JsonObject page(List<JsonObject> cards, Req req) {
		int start = Math.max(0, req.getInt("start", 0));
		int size = Math.max(1, req.getInt("size", 20));
		int end = Math.min(cards.size(), start + size);
		JsonArray arr = new JsonArray();
		for (int i = start; i < end; i++) {
			arr.add(cards.get(i));
		}
		JsonObject o = new JsonObject();
		o.add("cards", arr);
		o.addProperty("last_pos", end < cards.size() ? end : -1);
		return o;
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonArray arr = mData.getAsJsonArray(name);
		if (arr != null) {
			for (JsonElement e : arr) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private JsonObject find(String listName, String key, String value) {
		for (JsonObject o : list(listName)) {
			if (value != null && value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	/** Whether the data's user uid is an anchor. */
	private boolean isAnchor(String uid) {
		JsonObject u = find("users", "uid", uid);
		return u != null && u.has("isAnchor") && u.get("isAnchor").getAsBoolean();
	}

	/** The user with live follower counts, and whether viewer follows them. */
	private JsonObject user(String uid, String viewer) {
		JsonObject u = find("users", "uid", uid);
		if (u == null) {
			return null;
		}
		u = u.deepCopy();
		// a bound phone goes to its owner only (sign-in and pgc_info)
		u.remove("bindMobile");
		int fans = 0;
		for (Set<String> s : mFollows.values()) {
			if (s.contains(uid)) {
				fans++;
			}
		}
		u.addProperty("fansCount", u.has("fansCount") ? u.get("fansCount").getAsInt() + fans : fans);
		u.addProperty("focusCount", set(mFollows, uid).size());
		u.addProperty("isFocus", viewer != null && set(mFollows, viewer).contains(uid));
		u.addProperty("isFriend", viewer != null && set(mFollows, viewer).contains(uid) && set(mFollows, uid).contains(viewer));
		u.add("disBigBadges", badges(uid, uid).get("disBigBadges"));
		return u;
	}

	private JsonObject live(JsonObject l, String viewer) {
		if (l == null) {
			return null;
		}
		JsonObject live = l.deepCopy();
		live.add("anchor", user(str(l, "uid"), viewer));
		live.addProperty("onlineCount", set(mLiveMembers, str(l, "lsid")).size());
		if (live.get("liveStatus").getAsInt() == 100) {
			// a room on air is alive as it is asked for: its anchor's card resumes it (CardSmallLiveView)
			live.addProperty("lastAliveTime", System.currentTimeMillis());
		} else if (live.get("liveStatus").getAsInt() == 200) {
			// a forecast's row (LiveForeNoticeView) shows its endTime, as a clock, for the time it starts
			live.addProperty("endTime", java.time.Instant.ofEpochMilli(live.get("startTime").getAsLong())
					.atZone(java.time.ZoneId.systemDefault()).toLocalTime().toSecondOfDay() * 1000L);
		}
		return live;
	}

	private JsonObject topic(JsonObject t, String viewer) {
		JsonObject topic = t.deepCopy();
		topic.addProperty("likeCount", likes(mTopicAttends, str(t, "cid")) + (t.has("likeCount") ? t.get("likeCount").getAsInt() : 0));
		topic.addProperty("status", set(mTopicAttends, viewer).contains(str(t, "cid")) ? 1 : 0);
		return topic;
	}

	private static int likes(Map<String, Set<String>> sets, String id) {
		int n = 0;
		for (Set<String> s : sets.values()) {
			if (s.contains(id)) {
				n++;
			}
		}
		return n;
	}

	/** Gives each object with a wid in e (a copy of an answer) saved: whether keeps holds the wid. */
	private static JsonElement saved(JsonElement e, Set<String> keeps) {
		if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				saved(c, keeps);
			}
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("wid") && o.get("wid").isJsonPrimitive()) {
				o.addProperty("saved", keeps.contains(o.get("wid").getAsString()));
			}
			for (Map.Entry<String, JsonElement> m : o.entrySet()) {
				saved(m.getValue(), keeps);
			}
		}
		return e;
	}

	private static Set<String> set(Map<String, Set<String>> sets, String viewer) {
		Set<String> s = sets.get(viewer);
		if (s == null) {
			s = new LinkedHashSet<String>();
			sets.put(viewer, s);
		}
		return s;
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	// ---------------------------------------------------------------- account

	/** Badges worn, by viewer (account). */
	private final Map<String, Set<String>> mWornBadges = new HashMap<String, Set<String>>();

	private void registerAccountRoutes() {
		mRoutes.put("api/user/sync_data.json", req -> {
			boolean known = find("users", "uid", req.params.get("uid")) != null;
			return result(known, known ? null : "未登录");
		});
		mRoutes.put("api/video/zerom.json", this::zeromVideos);
		mRoutes.put("api/video/my_praise.json", this::praisedVideos);
		mRoutes.put("api/invite/rule.json", req -> {
			JsonObject o = new JsonObject();
			o.add("rule", mData.get("inviteRule"));
			return o;
		});
		mRoutes.put("api/invite/records.json", req -> {
			JsonObject o = new JsonObject();
			o.add("datas", mine("invites", req));
			return o;
		});
		mRoutes.put("api/invite/integrals.json", req -> {
			JsonObject o = new JsonObject();
			o.add("datas", mine("integrals", req));
			return o;
		});
		mRoutes.put("api/invite/summary.json", this::inviteSummary);
		mRoutes.put("api/user/content.json", this::userContent);
		mRoutes.put("api/user/videos.json", req -> {
			List<JsonObject> cards = new ArrayList<JsonObject>();
			for (JsonObject pl : list("playlists")) {
				if (req.get("showUid", "").equals(str(pl, "uid"))) {
					for (JsonElement wid : pl.getAsJsonArray("videos")) {
						JsonObject card = card("v");
						card.add("video", find("videos", "wid", wid.getAsString()));
						cards.add(card);
					}
				}
			}
			return page(cards, req);
		});
		mRoutes.put("api/badge/all.json", req -> badges(req.get("targetUid", ""), req.get("targetUid", "")));
		mRoutes.put("api/badge/user.json", req -> badges(req.viewer(), req.viewer()));
		mRoutes.put("api/badge/change.json", req -> {
			String id = req.get("badgeId", null);
			JsonObject u = find("users", "uid", req.viewer());
			if (u == null || !u.has("badges") || !u.getAsJsonArray("badges").toString().contains("\"" + id + "\"")) {
				return result(false, "没有这个徽章");
			}
			Set<String> worn = set(mWornBadges, req.viewer());
			if ("1".equals(req.get("dis", "")) && !worn.contains(id) && worn.size() >= 3) {
				return result(false, "最多佩戴3个徽章");
			}
			if ("1".equals(req.get("dis", ""))) {
				worn.add(id);
			} else {
				worn.remove(id);
			}
			return badges(req.viewer(), req.viewer());
		});
		for (String profile : new String[]{"", "general_and", "general_adult", "general_women", "general_aged", "general_child"}) {
			mRoutes.put("v2_1/m/and/" + profile + "/inviteCode.json", req -> {
				JsonObject o = new JsonObject();
				o.add("code", inviteCodes(req));
				return o;
			});
		}
		mRoutes.put("api/snap/my_praise.json", req -> {
			List<JsonObject> cards = new ArrayList<JsonObject>();
			for (String id : set(mSnapLikes, req.viewer())) {
				cards.add(0, snapCard(find("snaps", "qudianId", id), req.viewer()));
			}
			return page(cards, req);
		});
		mRoutes.put("api/playlist/kept.json", req -> {
			List<JsonObject> cards = new ArrayList<JsonObject>();
			for (String id : set(mPlAttends, req.viewer())) {
				JsonObject pl = find("playlists", "id", id).deepCopy();
				playlistVideos(pl);
				pl.remove("videos");
				JsonObject card = card("q");
				card.add("playlist", pl);
				cards.add(0, card);
			}
			return page(cards, req);
		});
	}

	/** The badges a user holds (their "badges"), each marked worn or not, and the worn ones. */
	private JsonObject badges(String uid, String wearer) {
		JsonArray all = new JsonArray();
		JsonArray worn = new JsonArray();
		JsonObject u = find("users", "uid", uid);
		if (u != null && u.has("badges")) {
			for (JsonElement id : u.getAsJsonArray("badges")) {
				JsonObject b = find("badges", "badgeId", id.getAsString()).deepCopy();
				b.addProperty("isCurrentOn", set(mWornBadges, wearer).contains(id.getAsString()));
				all.add(b);
				if (b.get("isCurrentOn").getAsBoolean()) {
					worn.add(b);
				}
			}
		}
		JsonObject o = result(true, null);
		o.add("allBigBadges", all);
		o.add("disBigBadges", worn);
		return o;
	}

	/** A user's centre: the user as the caller sees them, the room on air, and the user's trends (size 10 a page). */
	private Object userContent(Req req) {
		String uid = req.get("anchor", "");
		JsonObject u = user(uid, req.viewer());
		if (u == null) {
			return result(false, "用户不存在");
		}
		List<JsonObject> cards = new ArrayList<JsonObject>();
		List<JsonObject> all = new ArrayList<JsonObject>(list("trends"));
		all.sort(descending("createTime"));
		for (JsonObject t : all) {
			if (uid.equals(str(t, "uid"))) {
				cards.add(trendCard(t, req));
			}
		}
		JsonObject o = page(cards, req);
		o.add("user", u);
		o.add("live", live(liveOf(uid), req.viewer()));
		return o;
	}

	/** A user's live: the one on air, else their first forecast, else their newest. */
	private JsonObject liveOf(String uid) {
		JsonObject found = null;
		for (JsonObject l : list("lives")) {
			int status = l.get("liveStatus").getAsInt();
			if (str(l, "uid").equals(uid) && (status == 100 || found == null || found.get("liveStatus").getAsInt() == 300)) {
				found = l;
			}
		}
		return found;
	}

	/** The entries of a data list that belong to the caller (uid, or fromsid for points). */
	private JsonArray mine(String listName, Req req) {
		JsonArray out = new JsonArray();
		for (JsonObject o : list(listName)) {
			if (req.viewer().equals(str(o, "uid")) || req.viewer().equals(str(o, "fromsid"))) {
				out.add(o);
			}
		}
		return out;
	}

	/** Three codes a user may hand out, less those already used in the user's invites. */
	private JsonArray inviteCodes(Req req) {
		Set<String> used = new LinkedHashSet<String>();
		for (JsonElement e : mine("invites", req)) {
			used.add(str(e.getAsJsonObject(), "code"));
		}
		JsonArray codes = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			String code = "INV" + req.viewer().substring(1) + (char) ('A' + i - 1);
			if (!used.contains(code)) {
				codes.add(code);
			}
		}
		return codes;
	}

	/** Counts of the caller's invites, and points: instant (per invite), hits (earned), cash (less exchanged). */
	private Object inviteSummary(Req req) {
		int invited = 0, instant = 0, hits = 0, exchanged = 0;
		for (JsonElement e : mine("invites", req)) {
			invited += Integer.parseInt(str(e.getAsJsonObject(), "recomNum"));
			instant += e.getAsJsonObject().get("integral").getAsInt();
		}
		for (JsonElement e : mine("integrals", req)) {
			hits += e.getAsJsonObject().get("increase").getAsInt();
			exchanged += e.getAsJsonObject().get("exchange").getAsInt();
		}
		JsonObject integral = new JsonObject();
		integral.addProperty("instalIntegral", instant);
		integral.addProperty("hitIntegral", hits);
		integral.addProperty("cash", instant + hits - exchanged);
		integral.addProperty("usable", instant + hits - exchanged);
		integral.addProperty("sid", req.viewer());
		JsonObject o = new JsonObject();
		o.addProperty("usableCount", inviteCodes(req).size());
		o.addProperty("invateCount", invited);
		o.add("integral", integral);
		return o;
	}

	/** The videos the user's data marks praised ("praisedVideos"), as video cards, paged. */
	private Object praisedVideos(Req req) {
		List<JsonObject> cards = new ArrayList<JsonObject>();
		JsonObject u = find("users", "uid", req.params.get("uid"));
		if (u != null && u.has("praisedVideos")) {
			for (JsonElement wid : u.getAsJsonArray("praisedVideos")) {
				JsonObject card = card("v");
				card.add("video", find("videos", "wid", wid.getAsString()));
				cards.add(card);
			}
		}
		return page(cards, req);
	}

	/** The videos of the playlists not in excludePids ("id;" each), once each, with their play url on this server. */
	private Object zeromVideos(Req req) {
		String excluded = req.get("excludePids", "");
		Set<String> wids = new LinkedHashSet<String>();
		JsonArray datas = new JsonArray();
		for (JsonObject pl : list("playlists")) {
			if (excluded.contains(str(pl, "id") + ";")) {
				continue;
			}
			for (JsonElement wid : pl.getAsJsonArray("videos")) {
				JsonObject v = find("videos", "wid", wid.getAsString());
				if (v != null && wids.add(wid.getAsString())) {
					v = v.deepCopy();
					v.addProperty("playlist", str(pl, "id"));
					v.add("urls", mediaUrls(wid.getAsString()));
					datas.add(v);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		o.addProperty("last_post", "-1");
		return o;
	}

	private JsonArray mediaUrls(String wid) {
		JsonObject url = new JsonObject();
		url.addProperty("url", "http://127.0.0.1:" + getPort() + "/media/" + wid + ".mp4");
		JsonArray urls = new JsonArray();
		urls.add(url);
		return urls;
	}

	// ---------------------------------------------------------------- search

	private void registerSearchRoutes() {
		mRoutes.put("api/search.json", this::search);
		mRoutes.put("api/search/recom.json", this::recomSearch);
		mRoutes.put("api/topic/all.json", this::topicTree);
		mRoutes.put("tool/script2.js", req -> mData.get("parserScript").getAsString());
		mRoutes.put("api/video/parser_support.json", req -> {
			JsonObject o = new JsonObject();
			o.addProperty("success", true);
			o.add("dataList", mData.get("videoSites"));
			return o;
		});
		mRoutes.put("site/video.html", this::siteVideoPage);
		mRoutes.put("api/video/guess_like.json", this::guessLike);
		mRoutes.put("v2.1/m/and/headlineTopics.json", req -> {
			JsonArray topics = new JsonArray();
			for (JsonElement cid : mData.getAsJsonArray("headlines")) {
				JsonObject t = topic(find("topics", "cid", cid.getAsString()), req.viewer());
				t.addProperty("headline", true);
				topics.add(t);
			}
			JsonObject o = new JsonObject();
			o.add("datas", topics);
			return o;
		});
	}

	/**
	 * Search for keyword q (case ignored) in one kind, type: video (titles), qz (playlist names), user
	 * (nicknames), qudian (snap titles); all kinds with no type. cid keeps the results of that topic,
	 * order sorts them (new: newest first, hot: most watched first). topics are the topics of all the
	 * matches; corrects, when nothing matched, the words of the data that share a character with q.
	 */
	private Object search(Req req) {
		String q = req.get("q", "").toLowerCase();
		String type = req.get("type", null);
		String viewer = req.viewer();
		List<JsonObject> cards = new ArrayList<JsonObject>();
		List<String> words = new ArrayList<String>();
		Set<String> cids = new LinkedHashSet<String>();
		if (type == null || "qudian".equals(type)) {
			for (JsonObject s : list("snaps")) {
				words.add(str(s, "title"));
				if (!q.isEmpty() && str(s, "title").toLowerCase().contains(q)) {
					JsonObject snap = s.deepCopy();
					snap.add("userInfo", user(str(s, "uid"), viewer));
					JsonObject card = card("qudian");
					card.add("qudian", snap);
					cards.add(searchHit(card, str(s, "cid"), s, "created", "watchNum", cids));
				}
			}
		}
		if (type == null || "video".equals(type)) {
			for (JsonObject v : list("videos")) {
				words.add(str(v, "title"));
				if (!q.isEmpty() && str(v, "title").toLowerCase().contains(q)) {
					JsonObject card = card("v");
					card.add("video", v);
					cards.add(searchHit(card, str(v, "cid"), v, "createTime", "watchCount", cids));
				}
			}
		}
		if (type == null || "qz".equals(type)) {
			for (JsonObject p : list("playlists")) {
				words.add(str(p, "name"));
				if (!q.isEmpty() && str(p, "name").toLowerCase().contains(q)) {
					JsonObject pl = p.deepCopy();
					JsonArray videos = playlistVideos(pl);
					pl.add("videos", videos);
					JsonObject card = card("q");
					card.add("playlist", pl);
					card.add("hotkeys", hotkeys(str(p, "name"), q));
					String cid = videos.size() == 0 ? null : str(videos.get(0).getAsJsonObject(), "cid");
					cards.add(searchHit(card, cid, pl, "update", "watchCount", cids));
				}
			}
		}
		if (type == null || "user".equals(type)) {
			for (JsonObject u : list("users")) {
				words.add(str(u, "nickName"));
				if (!q.isEmpty() && str(u, "nickName").toLowerCase().contains(q)) {
					JsonObject live = live(liveOf(str(u, "uid")), viewer);
					if (live == null) {
						live = new JsonObject();
						live.add("anchor", user(str(u, "uid"), viewer));
					}
					JsonObject card = card("live_u");
					card.add("live", live);
					cards.add(searchHit(card, null, u, "roomId", "fansCount", cids));
				}
			}
		}
		final String order = req.get("order", null);
		String cid = req.get("cid", null);
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject card : cards) {
			if (cid == null || cid.equals(str(card, "cid"))) {
				hits.add(card);
			}
		}
		if ("new".equals(order) || "hot".equals(order)) {
			hits.sort(descending(order));
		}
		JsonObject o = page(hits, req);
		o.add("sr", o.remove("cards"));
		JsonArray topics = new JsonArray();
		for (String c : cids) {
			JsonObject t = find("topics", "cid", c);
			if (t != null) {
				topics.add(topic(t, viewer));
			}
		}
		o.add("topics", topics);
		JsonArray corrects = new JsonArray();
		for (String w : words) {
			if (cards.isEmpty() && !q.isEmpty() && corrects.size() < 3 && !corrects.contains(new com.google.gson.JsonPrimitive(w))) {
				for (char c : q.toCharArray()) {
					if (w.toLowerCase().indexOf(c) >= 0) {
						corrects.add(w);
						break;
					}
				}
			}
		}
		o.add("corrects", corrects);
		return o;
	}

	/** Where the keyword q stands in a found name, for the cards that mark it. */
	private static JsonArray hotkeys(String name, String q) {
		JsonObject key = new JsonObject();
		key.addProperty("word", q);
		key.addProperty("start", name.toLowerCase().indexOf(q));
		key.addProperty("length", q.length());
		JsonArray keys = new JsonArray();
		keys.add(key);
		return keys;
	}

	/** A search result card with its topic and the values its sort orders compare (the app reads neither). */
	private static JsonObject searchHit(JsonObject card, String cid, JsonObject item, String newKey, String hotKey, Set<String> cids) {
		if (cid != null) {
			card.addProperty("cid", cid);
			cids.add(cid);
		}
		card.addProperty("new", item.has(newKey) ? item.get(newKey).getAsLong() : 0);
		card.addProperty("hot", item.has(hotKey) ? item.get(hotKey).getAsLong() : 0);
		return card;
	}

	/** The recommended search words by group (recomSearch in the data); the group of the caller's profile comes first. */
	private Object recomSearch(Req req) {
		JsonObject groups = mData.getAsJsonObject("recomSearch");
		JsonObject u = find("users", "uid", req.get("uid", null));
		String mine = u == null ? null : str(u, "profile");
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonElement> e : groups.entrySet()) {
			JsonObject g = new JsonObject();
			g.addProperty("name", e.getKey());
			g.add("data", e.getValue());
			if (e.getKey().equals(mine)) {
				JsonArray first = new JsonArray();
				first.add(g);
				first.addAll(out);
				out = first;
			} else {
				out.add(g);
			}
		}
		JsonObject o = new JsonObject();
		o.add("recomSearchs", out);
		return o;
	}

	/**
	 * Guess-you-like: the videos the caller has not watched, those of the topics they attend first, then the most
	 * watched.
	 */
	private Object guessLike(Req req) {
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject v : guessVideos(req)) {
			JsonObject card = card("v");
			card.add("video", v);
			cards.add(card);
		}
		return page(cards, req);
	}

	/** The like tab: the videos to guess (guessVideos) less the scanned (~-separated wids; all again once all were), from start on; last_post is the next start; the first page has recomTopics. */
	private Object likeVideos(Req req) {
		List<String> scanned = Arrays.asList(req.get("scanned", "").split("~"));
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonObject v : guessVideos(req)) {
			if (!scanned.contains(str(v, "wid"))) {
				videos.add(v);
			}
		}
		if (videos.isEmpty()) {
			// all scanned before: they come round again
			videos = guessVideos(req);
		}
		if (videos.isEmpty()) {
			// all watched too: the feed goes on with them all
			videos = list("videos");
		}
		// a feed that does not run out: past its end it comes round again
		int start = Math.max(0, req.getInt("start", 0));
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (int i = 0; i < Math.min(videos.size(), Math.max(1, req.getInt("size", 20))); i++) {
			page.add(videos.get((start + i) % videos.size()));
		}
		JsonObject o = new JsonObject();
		o.add("datas", mGson.toJsonTree(page));
		o.addProperty("last_post", String.valueOf(start + page.size()));
		if (start == 0) {
			// the app puts them after the first video
			o.add("recomTopics", recomTopics(req, ""));
		}
		return o;
	}

	/** The videos from start on, size a page, as "datas"; last_post is the next start (past the end: an empty page). */
	private JsonObject videoPage(List<JsonObject> videos, Req req) {
		int start = Math.max(0, req.getInt("start", 0));
		int end = Math.min(videos.size(), start + Math.max(1, req.getInt("size", 20)));
		JsonObject o = new JsonObject();
		o.add("datas", mGson.toJsonTree(videos.subList(Math.min(start, end), end)));
		o.addProperty("last_post", String.valueOf(end));
		return o;
	}

	/** The videos the caller has not watched, those of the followed topics first, then the most watched. */
	private List<JsonObject> guessVideos(Req req) {
		Set<String> attended = set(mTopicAttends, req.viewer());
		Map<String, JsonObject> watched = his(req.viewer());
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonObject v : list("videos")) {
			if (!watched.containsKey(str(v, "wid"))) {
				videos.add(v);
			}
		}
		videos.sort((a, b) -> attended.contains(str(a, "cid")) != attended.contains(str(b, "cid"))
				? (attended.contains(str(a, "cid")) ? -1 : 1)
				: b.get("watchCount").getAsInt() - a.get("watchCount").getAsInt());
		return videos;
	}

	/** A site's page of video wid: its title and its file in a video tag; an empty page for an unknown wid. */
	private Object siteVideoPage(Req req) {
		JsonObject v = find("videos", "wid", req.get("wid", null));
		if (v == null) {
			return "";
		}
		return "<html><body><h1>" + str(v, "title") + "</h1><video src=\"http://127.0.0.1:" + getPort() + "/media/"
				+ str(v, "wid") + ".mp4\"></video></body></html>";
	}

	/** The topic categories (topicGroups in the data), each with its groups of topics, with the caller's likes. */
	private Object topicTree(Req req) {
		JsonArray categories = new JsonArray();
		for (JsonElement c : mData.getAsJsonArray("topicGroups")) {
			JsonObject category = c.getAsJsonObject();
			JsonArray groups = new JsonArray();
			for (JsonElement g : category.getAsJsonArray("groups")) {
				JsonArray topics = new JsonArray();
				for (JsonElement cid : g.getAsJsonObject().getAsJsonArray("topics")) {
					topics.add(topic(find("topics", "cid", cid.getAsString()), req.viewer()));
				}
				groups.add(topicNode(g.getAsJsonObject(), topics));
			}
			categories.add(topicNode(category, groups));
		}
		JsonObject o = new JsonObject();
		o.add("datas", categories);
		return o;
	}

	private static JsonObject topicNode(JsonObject from, JsonArray childrens) {
		JsonObject node = new JsonObject();
		node.addProperty("cid", str(from, "cid"));
		node.addProperty("name", str(from, "name"));
		node.addProperty("childrenCount", childrens.size());
		node.add("childrens", childrens);
		return node;
	}

	// ---------------------------------------------------------------- messages

	private void registerMessagesRoutes() {
		mRoutes.put("api/article/info.json", this::articleInfo);
		mRoutes.put("api/article/relate.json", this::relateArticles);
		mRoutes.put("api/user/sys_msg.json", req -> userMsgs(req, false));
		mRoutes.put("api/user/msg.json", req -> userMsgs(req, true));
		mRoutes.put("api/user/push_msg.json", this::pushMsgs);
		mRoutes.put("api/user/comment_msg.json", this::commentMsgs);
		mRoutes.put("api/user/send_private_msg.json", this::sendPrivateMsg);
		mRoutes.put("api/playlist/rename.json", this::renamePlaylist);
		mRoutes.put("api/user/bill.json", this::bills);
		mRoutes.put("api/user/del_bill.json", this::deleteBills);
		mRoutes.put("api/im/friend_setting.json", this::friendSetting);
	}

	private JsonObject findComment(String id) {
		for (JsonObject c : mComments) {
			if (id != null && id.equals(str(c, "id"))) {
				return c;
			}
		}
		return null;
	}

	/** Replies kept under the comment id, oldest first. */
	private List<JsonObject> replies(String id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : mComments) {
			if (id != null && id.equals(str(c, "pid"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** A "comment" card; the comment's floor is how many replies it has. */
	private JsonObject commentCard(JsonObject c) {
		JsonObject comment = c.deepCopy();
		comment.addProperty("floor", replies(str(c, "id")).size());
		JsonObject wrapper = new JsonObject();
		wrapper.add("currentComment", comment);
		JsonObject card = card("comment");
		card.add("comment", wrapper);
		return card;
	}

	/** The article with the caller's isFav and praise, its praises, readers and comments counted. */
	private JsonObject article(JsonObject a, String viewer) {
		String id = str(a, "articleId");
		JsonObject article = a.deepCopy();
		article.addProperty("isFav", set(mArticleFavs, viewer).contains(id));
		article.addProperty("isUpvoted", set(mTrendLikes, viewer).contains(id));
		article.addProperty("upvoteNum", a.get("upvoteNum").getAsInt() + likes(mTrendLikes, id));
		article.addProperty("watchCount", a.get("watchCount").getAsLong() + likes(mArticleHis, id));
		int count = 0;
		for (JsonObject c : mComments) {
			if ("article".equals(str(c, "type")) && id.equals(str(c, "rid"))) {
				count++;
			}
		}
		article.addProperty("commentCount", count);
		return article;
	}

	/** An article card: its layout ("one", "two", zero) follows how many pictures it has. */
	private JsonObject articleCard(JsonObject a, String viewer) {
		JsonObject card = card("article");
		int pics = a.has("images") ? a.getAsJsonArray("images").size() : 0;
		if (pics > 0) {
			card.addProperty("vdt", pics == 1 ? "one" : "two");
		}
		card.add("article", article(a, viewer));
		return card;
	}

	private JsonArray articleTopics(JsonObject a, String viewer) {
		JsonArray topics = new JsonArray();
		for (JsonElement cid : a.has("topicids") ? a.getAsJsonArray("topicids") : new JsonArray()) {
			JsonObject t = find("topics", "cid", cid.getAsString());
			if (t != null) {
				topics.add(topic(t, viewer));
			}
		}
		return topics;
	}

	private Object articleInfo(Req req) {
		JsonObject a = find("articles", "articleId", req.get("articleId", null));
		if (a == null) {
			return result(false, "文章不存在");
		}
		JsonObject o = result(true, null);
		o.add("article", article(a, req.viewer()));
		o.add("topics", articleTopics(a, req.viewer()));
		return o;
	}

	/** The other articles, those sharing a topic with artid first. */
	private Object relateArticles(Req req) {
		JsonObject a = find("articles", "articleId", req.get("artid", null));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		JsonArray topics = new JsonArray();
		if (a != null) {
			JsonArray mine = articleTopics(a, req.viewer());
			for (JsonObject other : list("articles")) {
				if (other == a || str(other, "articleId").equals(str(a, "articleId"))) {
					continue;
				}
				JsonArray theirs = articleTopics(other, req.viewer());
				boolean shared = false;
				for (JsonElement t : theirs) {
					shared |= mine.contains(t);
				}
				cards.add(shared ? 0 : cards.size(), articleCard(other, req.viewer()));
				for (JsonElement t : theirs) {
					if (!topics.contains(t)) {
						topics.add(t);
					}
				}
			}
		}
		JsonObject o = page(cards, req);
		o.add("topics", topics);
		return o;
	}

	/** start/size paging of a message list ("data", "lastPos"). */
	private static JsonObject msgPage(List<JsonObject> msgs, Req req) {
		JsonObject o = page(msgs, req);
		o.add("data", o.remove("cards"));
		o.add("lastPos", o.remove("last_pos"));
		return o;
	}

	/**
	 * Notices, newest first: with mine those sent to the caller and the replies others made to
	 * the caller's comments ("opinion_r"), else the ones sent to everybody.
	 */
	private Object userMsgs(Req req, boolean mine) {
		List<JsonObject> msgs = new ArrayList<JsonObject>();
		for (JsonObject m : list("userMsgs")) {
			if (mine ? req.viewer().equals(str(m, "to")) : !m.has("to")) {
				msgs.add(m);
			}
		}
		if (mine) {
			for (JsonObject c : mComments) {
				if (req.viewer().equals(answered(c)) && !req.viewer().equals(str(c, "uid"))) {
					JsonObject m = commentMsg(c, "回复了你的评论");
					m.addProperty("action", "opinion_r");
					msgs.add(m);
				}
			}
		}
		msgs.sort(descending("createTime"));
		return msgPage(msgs, req);
	}

	/** Whom reply c answers: the writer of the reply it was sent to, else of its comment. */
	private String answered(JsonObject c) {
		return c.has("toUid") ? str(c, "toUid") : str(findComment(str(c, "pid")), "uid");
	}

	/** A message about comment c: who wrote it, the comment, and what it is on (sType, sId, sTitle). */
	private JsonObject commentMsg(JsonObject c, String what) {
		JsonObject m = new JsonObject();
		m.addProperty("title", str(c, "nickName") + " " + what);
		JsonObject member = new JsonObject();
		// the detail page that it opens counts its thread's replies
		JsonObject comment = c.deepCopy();
		comment.addProperty("floor", replies(c.has("pid") ? str(c, "pid") : str(c, "id")).size());
		member.add("comment", comment);
		m.add("memberComment", member);
		m.add("sType", c.get("type"));
		m.add("sId", c.get("rid"));
		m.addProperty("sTitle", subjectTitle(str(c, "type"), str(c, "rid")));
		m.addProperty("createTime", Long.parseLong(str(c, "createTime")));
		return m;
	}

	/** What a trend or article is called. */
	private String subjectTitle(String type, String rid) {
		if ("article".equals(type)) {
			return str(find("articles", "articleId", rid), "title");
		}
		JsonObject t = find("trends", "trId", rid);
		if (t == null) {
			return null;
		}
		if (t.has("tuwen")) {
			return str(t.getAsJsonObject("tuwen"), "desc");
		}
		return t.has("wid") ? str(find("videos", "wid", str(t, "wid")), "title") : str(find("lives", "lsid", str(t, "lsid")), "name");
	}

	/** When the caller last read each kind of message ("comment", "praise"). */
	private final Map<String, Long> mMsgRead = new HashMap<String, Long>();

	/**
	 * Comments on the caller's trends and replies to the caller's comments ("comment"), or
	 * praises of the caller's trends ("praise"), newest first; that kind is then read. Both
	 * counts of what was not read come along.
	 */
	private Object commentMsgs(Req req) {
		String viewer = req.viewer();
		List<JsonObject> comments = new ArrayList<JsonObject>();
		for (JsonObject c : mComments) {
			JsonObject parent = findComment(str(c, "pid"));
			JsonObject t = "dynamic".equals(str(c, "type")) ? find("trends", "trId", str(c, "rid")) : null;
			boolean toMe = parent != null ? viewer.equals(answered(c)) : t != null && viewer.equals(str(t, "uid"));
			if (toMe && !viewer.equals(str(c, "uid"))) {
				comments.add(0, commentMsg(c, parent != null ? "回复了你的评论" : "评论了你的动态"));
			}
		}
		List<JsonObject> praises = new ArrayList<JsonObject>();
		for (JsonObject p : mTrendMsgs) {
			if (viewer.equals(str(p, "to")) && "p".equals(str(p, "type"))) {
				JsonObject m = new JsonObject();
				m.addProperty("title", str(user(str(p, "uid"), null), "nickName") + " 赞了你的动态");
				m.addProperty("sType", "dynamic");
				m.add("sId", p.get("rid"));
				m.addProperty("sTitle", subjectTitle("dynamic", str(p, "rid")));
				m.add("createTime", p.get("createTime"));
				praises.add(0, m);
			}
		}
		comments.sort(descending("createTime"));
		String type = "praise".equals(req.get("type", null)) ? "praise" : "comment";
		JsonObject o = msgPage("praise".equals(type) ? praises : comments, req);
		mMsgRead.put(viewer + "|" + type, System.currentTimeMillis());
		o.addProperty("newComment", unread(comments, viewer + "|comment"));
		o.addProperty("newPraise", unread(praises, viewer + "|praise"));
		return o;
	}

	private int unread(List<JsonObject> msgs, String key) {
		long read = mMsgRead.containsKey(key) ? mMsgRead.get(key) : 0;
		int n = 0;
		for (JsonObject m : msgs) {
			if (m.get("createTime").getAsLong() > read) {
				n++;
			}
		}
		return n;
	}

	/** Pushed content by day, newest day first: after the day "tag" the next day's title card and its videos and articles. */
	private Object pushMsgs(Req req) {
		List<JsonObject> days = list("pushMsgs");
		int next = 0;
		for (int i = 0; i < days.size(); i++) {
			if (str(days.get(i), "title").equals(req.get("tag", null))) {
				next = i + 1;
			}
		}
		JsonArray cards = new JsonArray();
		if (next < days.size()) {
			JsonObject day = days.get(next);
			JsonObject title = card("show_title");
			title.add("title", day.get("title"));
			cards.add(title);
			for (JsonElement wid : day.getAsJsonArray("wids")) {
				JsonObject card = card("v");
				card.add("video", find("videos", "wid", wid.getAsString()));
				cards.add(card);
			}
			for (JsonElement id : day.getAsJsonArray("articleIds")) {
				cards.add(articleCard(find("articles", "articleId", id.getAsString()), req.viewer()));
			}
		}
		JsonObject o = new JsonObject();
		o.add("cards", cards);
		o.addProperty("last_pos", next + 1 < days.size() ? next + 1 : -1);
		return o;
	}

	/** A signed-in caller's private message to a known user, kept as a message to that user; the text is required. */
	private Object sendPrivateMsg(Req req) {
		String to = req.get("touid", null);
		String text = req.get("content", "").trim();
		if (find("users", "uid", req.params.get("uid")) == null || user(to, null) == null || text.isEmpty()) {
			return result(false, find("users", "uid", req.params.get("uid")) == null ? "未登录" : "私信发送失败");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", "m" + (mMessages.size() + 1));
		m.addProperty("from", req.viewer());
		m.addProperty("to", to);
		m.addProperty("type", "private");
		m.addProperty("text", text);
		m.addProperty("time", System.currentTimeMillis());
		mMessages.add(m);
		return result(true, null);
	}

	/** The owner renames a playlist; the new name waits for review (renameStatus 1). */
	private Object renamePlaylist(Req req) {
		JsonObject p = find("playlists", "id", req.get("qdid", null));
		String name = req.get("name", "").trim();
		if (p == null || !req.viewer().equals(str(p, "uid")) || name.isEmpty()) {
			return result(false, p == null ? "趣单不存在" : "修改失败");
		}
		p.addProperty("name", name);
		p.addProperty("renameStatus", 1);
		return result(true, null);
	}

	/** Bill ids the caller deleted. */
	private final Map<String, Set<String>> mDeletedBills = new HashMap<String, Set<String>>();

	/** The caller's bills of a type (recharge, cash, income), newest first, less those deleted. */
	private Object bills(Req req) {
		List<JsonObject> bills = new ArrayList<JsonObject>();
		for (JsonObject b : list("bills")) {
			if (req.viewer().equals(str(b, "uid")) && str(b, "billType").equals(req.get("type", ""))
					&& !set(mDeletedBills, req.viewer()).contains(str(b, "id"))) {
				bills.add(0, b);
			}
		}
		JsonObject o = page(bills, req);
		o.add("bills", o.remove("cards"));
		return o;
	}

	/** Deletes one bill of the caller (ids), or all of a type ("all"). */
	private Object deleteBills(Req req) {
		String ids = req.get("ids", "");
		boolean changed = false;
		for (JsonObject b : list("bills")) {
			if (req.viewer().equals(str(b, "uid")) && ("all".equals(ids) ? str(b, "billType").equals(req.get("type", "")) : ids.equals(str(b, "id")))) {
				changed |= set(mDeletedBills, req.viewer()).add(str(b, "id"));
			}
		}
		return result(changed, changed ? null : "账单不存在");
	}

	/** The lowest wadiamond price a signed-in user asks of private messages from strangers, by uid. */

	private Object friendSetting(Req req) {
		JsonObject me = find("users", "uid", req.params.get("uid"));
		if (me == null) {
			return result(false, "未登录");
		}
		int price = req.getInt("wadiamond", -1);
		if (price < 0) {
			return result(false, "价格不对");
		}
		// the price that the user's messages list, applicants and their page answer
		me.addProperty("wadiamond", price);
		return result(true, null);
	}

	/** A picture url (img/...): a small plain PNG, one colour made from its name. */
	private void picture(HttpExchange ex, String name) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", bos);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bos.size());
		OutputStream os = ex.getResponseBody();
		bos.writeTo(os);
		os.close();
	}

	// ---------------------------------------------------------------- snap

	private void registerSnapRoutes() {
		mRoutes.put("api/dynamic/delete.json", req -> {
			JsonObject t = find("trends", "trId", req.get("trid", null));
			// one already gone (deleted from another page) is done, so a card still listing it can go
			if (t == null) {
				return result(true, null);
			}
			if (!req.viewer().equals(str(t, "uid"))) {
				return result(false, "无权删除");
			}
			mData.getAsJsonArray("trends").remove(t);
			mTrendMsgs.removeIf(m -> str(t, "trId").equals(str(m, "rid")));
			// its comments (and the notices of their replies) go with it
			mComments.removeIf(c -> "dynamic".equals(str(c, "type")) && str(t, "trId").equals(str(c, "rid")));
			return result(true, null);
		});
		mRoutes.put("api/snap/media_info.json", this::snapMediaInfo);
		mRoutes.put("api/snap/material.json", this::snapMaterial);
		mRoutes.put("api/snap/record_his.json", req -> {
			boolean known = find("snaps", "qudianId", req.get("qudianId", null)) != null;
			if (known) {
				set(mSnapHis, req.viewer()).remove(req.get("qudianId", null));
				set(mSnapHis, req.viewer()).add(req.get("qudianId", null));
			}
			return result(known, known ? null : "不存在");
		});
		mRoutes.put("pgc/upload/complete.json", this::uploadComplete);
		mRoutes.put("api/upload/update_name.json", this::renameUpload);
	}

	/**
	 * A snap's material: the guess-you-like videos ("sug_video"), then each of the data's material tags
	 * with the videos whose title holds it, as the tag's search finds them ("tag_video"); a tag with none is left out.
	 */
	private Object snapMaterial(Req req) {
		List<JsonObject> cards = new ArrayList<JsonObject>();
		JsonObject sug = card("sug_video");
		JsonArray guessed = new JsonArray();
		guessVideos(req).forEach(guessed::add);
		sug.add("videos", guessed);
		cards.add(sug);
		for (JsonElement tag : mData.getAsJsonArray("materialTags")) {
			JsonArray videos = new JsonArray();
			for (JsonObject v : list("videos")) {
				if (str(v, "title").toLowerCase().contains(tag.getAsString().toLowerCase())) {
					videos.add(v);
				}
			}
			if (videos.size() > 0) {
				JsonObject tagVideo = new JsonObject();
				tagVideo.addProperty("tag", tag.getAsString());
				tagVideo.addProperty("videoCount", videos.size());
				tagVideo.add("videos", videos);
				JsonObject card = card("tag_video");
				card.add("tagVideo", tagVideo);
				cards.add(card);
			}
		}
		return page(cards, req);
	}

	/**
	 * The storage's callback for a finished upload (fileid, type): a video joins its uploader's
	 * videos, checking (status 10), titled as the app named it; a picture answers its url.
	 */
	private Object uploadComplete(Req req) {
		JsonObject upload = mUploads.get(req.get("fileid", ""));
		String key = str(upload, "key");
		if (upload == null || mOss.get(key) == null) {
			return result(false, "文件不存在");
		}
		JsonObject o = result(true, null);
		if ("video".equals(req.get("type", null))) {
			if (find("videos", "wid", str(upload, "wid")) == null) {
				JsonObject v = new JsonObject();
				v.addProperty("wid", str(upload, "wid"));
				v.addProperty("uid", str(upload, "uid"));
				v.addProperty("title", key.substring(key.indexOf('_') + 1));
				// its length as the player takes the stored file: a second a KB
				v.addProperty("duration", mOss.get(key).length / 1024);
				v.add("urls", mediaUrls(str(upload, "wid")));
				// its cover, as the storage makes one from the video (as a snap's)
				v.addProperty("imgUrl", "http://127.0.0.1:8686/img/" + str(upload, "wid") + ".jpg");
				// and the size it transcodes the video to
				v.addProperty("videoSize", "640*360");
				v.addProperty("watchCount", 0);
				v.addProperty("status", 10);
				v.addProperty("createTime", System.currentTimeMillis());
				v.addProperty("uploadTime", System.currentTimeMillis());
				mData.getAsJsonArray("videos").add(v);
			}
		} else if ("qudian".equals(req.get("type", null))) {
			// a published snap: its video at the storage, its title the file name, in the uploader's snaps
			JsonObject snap = new JsonObject();
			snap.addProperty("qudianId", "s" + str(upload, "wid"));
			snap.addProperty("uid", str(upload, "uid"));
			snap.addProperty("title", key.substring(key.indexOf('_') + 1));
			snap.addProperty("key", key);
			// its cover, as the storage makes one from the video
			snap.addProperty("imgUrl", "http://127.0.0.1:8686/img/s" + str(upload, "wid") + ".jpg");
			snap.addProperty("watchNum", 0);
			snap.addProperty("duration", mOss.get(key).length / 1024);
			snap.addProperty("created", System.currentTimeMillis());
			mData.getAsJsonArray("snaps").add(snap);
			JsonObject card = snap.deepCopy();
			card.add("userInfo", user(str(upload, "uid"), str(upload, "uid")));
			o.add("qudian", card);
		} else {
			o.addProperty("url", mOss.url(key));
			// a live poster joins the uploader's poster library; msg is its id
			JsonObject u = find("users", "uid", str(upload, "uid"));
			if ("poster".equals(req.get("type", null)) && u != null) {
				JsonObject poster = new JsonObject();
				poster.addProperty("id", "pp" + str(upload, "wid"));
				poster.addProperty("url", mOss.url(key));
				poster.addProperty("default", 0);
				poster.addProperty("status", 1);
				if (!u.has("posters")) {
					u.add("posters", new JsonArray());
				}
				u.getAsJsonArray("posters").add(poster);
				o.add("msg", poster.get("id"));
			}
			// an album photo joins the uploader's photos; msg is its id
			if ("album".equals(req.get("type", null)) && u != null) {
				JsonObject photo = new JsonObject();
				photo.addProperty("id", "pa" + str(upload, "wid"));
				photo.addProperty("smallUrl", mOss.url(key));
				photo.addProperty("bigUrl", mOss.url(key));
				if (!u.has("photos")) {
					u.add("photos", new JsonArray());
				}
				u.getAsJsonArray("photos").add(photo);
				o.add("smallUrl", photo.get("smallUrl"));
				o.add("bigUrl", photo.get("bigUrl"));
				o.add("msg", photo.get("id"));
			}
		}
		return o;
	}

	/** Renames the caller's own uploaded video; the new title waits for checking (status 22). */
	private Object renameUpload(Req req) {
		JsonObject v = find("videos", "wid", req.get("wid", null));
		String name = req.get("name", "").trim();
		if (v == null || !req.viewer().equals(str(v, "uid"))) {
			return result(false, "无权修改");
		}
		if (name.isEmpty()) {
			return result(false, "名称不能为空");
		}
		v.addProperty("title", name);
		v.addProperty("status", 22);
		return result(true, null);
	}

	/**
	 * A snap of a person's list ("person", their uid in auid), or related to a video ("related", its
	 * wid): made from that video, or in its topic.
	 */
	private boolean snapOf(JsonObject snap, String cid, Req req) {
		if ("person".equals(cid)) {
			return str(snap, "uid") != null && str(snap, "uid").equals(req.get("auid", null));
		}
		if ("history".equals(cid)) {
			return set(mSnapHis, req.viewer()).contains(str(snap, "qudianId"));
		}
		JsonObject v = "related".equals(cid) ? find("videos", "wid", req.get("wid", null)) : null;
		return v != null && (str(v, "wid").equals(str(snap, "wid")) || (str(v, "cid") != null && str(v, "cid").equals(str(snap, "cid"))));
	}

	/** A person's snap list carries their totals: snaps, plays, praises, comments. */
	private JsonObject snapTotals(JsonObject o, List<JsonObject> snaps) {
		int plays = 0;
		int praises = 0;
		int comments = 0;
		for (JsonObject s : snaps) {
			plays += s.has("watchNum") ? s.get("watchNum").getAsInt() : 0;
			praises += likes(mSnapLikes, str(s, "qudianId"));
			comments += comments("qudian", str(s, "qudianId")).size();
		}
		o.addProperty("totalNum", snaps.size());
		o.addProperty("totalPlayNum", plays);
		o.addProperty("totalUpVotedNum", praises);
		o.addProperty("totalCommentNum", comments);
		return o;
	}

	/** A snap's topic as its topics. */
	private void snapTopics(JsonObject snap) {
		JsonObject t = find("topics", "cid", str(snap, "cid"));
		JsonArray topics = new JsonArray();
		if (t != null) {
			topics.add(t);
		}
		snap.add("topics", topics);
	}

	/** A snap as a playable medium (media/<qudianId>.mp4, its duration or 10 s), or null. */
	private JsonObject snapMedia(String qudianId) {
		JsonObject s = find("snaps", "qudianId", qudianId);
		if (s == null) {
			return null;
		}
		JsonObject v = new JsonObject();
		v.addProperty("wid", qudianId);
		v.addProperty("title", str(s, "title"));
		v.addProperty("duration", s.has("duration") ? s.get("duration").getAsInt() : 10);
		JsonArray urls = new JsonArray();
		JsonObject url = new JsonObject();
		// a published snap plays from the storage
		url.addProperty("url", s.has("key") ? mOss.url(str(s, "key")) : "http://127.0.0.1:" + getPort() + "/media/" + qudianId + ".mp4");
		urls.add(url);
		v.add("urls", urls);
		return v;
	}

	/**
	 * A snap's media: the video it was cut from (a "v" card, when it names one), its own play url,
	 * and the other snaps, those of its topic first.
	 */
	private Object snapMediaInfo(Req req) {
		JsonObject s = find("snaps", "qudianId", req.get("qudianId", null));
		if (s == null) {
			return result(false, "快拍不存在");
		}
		JsonObject o = result(true, null);
		JsonObject source = find("videos", "wid", str(s, "wid"));
		if (source != null) {
			JsonObject card = card("v");
			card.add("video", source);
			o.add("sourceVideo", card);
		}
		o.add("video", snapMedia(str(s, "qudianId")));
		List<JsonObject> others = new ArrayList<JsonObject>();
		for (JsonObject other : list("snaps")) {
			if (!str(other, "qudianId").equals(str(s, "qudianId"))) {
				others.add(other);
			}
		}
		others.sort((a, b) -> (Objects.equals(str(s, "cid"), str(b, "cid")) ? 1 : 0) - (Objects.equals(str(s, "cid"), str(a, "cid")) ? 1 : 0));
		JsonArray relate = new JsonArray();
		for (JsonObject other : others) {
			JsonObject snap = other.deepCopy();
			snap.add("userInfo", user(str(other, "uid"), req.viewer()));
			snap.addProperty("isUpvoted", set(mSnapLikes, req.viewer()).contains(str(other, "qudianId")));
			snap.addProperty("favNum", likes(mSnapLikes, str(other, "qudianId")));
			snapTopics(snap);
			relate.add(snap);
		}
		o.add("relateSnaps", relate);
		return o;
	}

	// ---------------------------------------------------------------- live

	private void registerLiveRoutes() {
		mRoutes.put("api/live/group_members.json", this::liveMembers);
		mRoutes.put("api/live/agent_member.json", this::liveAgents);
		mRoutes.put("api/live/kick.json", this::kickMember);
		mRoutes.put("api/live/kick_list.json", this::kickedMembers);
		mRoutes.put("api/live/unban_kick.json", req -> {
			JsonObject l = find("lives", "lsid", req.get("lsid", null));
			if (l == null || !req.viewer().equals(str(l, "uid"))) {
				return result(false, "只有主播可以操作");
			}
			boolean forever = "forever".equals(req.get("type", "only"));
			// one kicked for ever is let in from the for-ever list only
			if (!forever && keptOut(str(l, "uid")).contains(req.get("fanId", ""))) {
				return result(false, "该用户已被永久封禁, 请在永久封禁列表解禁");
			}
			boolean changed = (forever ? keptOut(str(l, "uid")) : set(mLiveKicks, str(l, "lsid"))).remove(req.get("fanId", ""));
			// a kick for ever also kept the user out of this live
			set(mLiveKicks, str(l, "lsid")).remove(req.get("fanId", ""));
			return result(changed, changed ? null : "该用户未被踢出");
		});
		// a user's card in the room
		mRoutes.put("api/live/user_info.json", req -> {
			JsonObject anchor = user(req.get("anchor", null), req.viewer());
			JsonObject o = result(anchor != null, anchor != null ? null : "用户不存在");
			o.add("anchor", anchor);
			return o;
		});
		// a group owner's live for the chat's notice: on air, else their first forecast
		mRoutes.put("api/live/forecast.json", req -> {
			JsonObject o = result(true, null);
			o.add("live", live(liveOf(req.get("anchor", "")), req.viewer()));
			return o;
		});
		// a live invite code of the data makes the caller an anchor; each code is used once
		mRoutes.put("api/live/invite_code.json", req -> {
			JsonObject u = find("users", "uid", req.viewer());
			JsonArray codes = mData.getAsJsonArray("liveInviteCodes");
			if (u == null || !codes.remove(new JsonPrimitive(req.get("code", "")))) {
				return result(false, u == null ? "未登录" : "邀请码无效");
			}
			u.addProperty("isAnchor", true);
			// an anchor's room number, as the data's anchors have (its lives' AV room)
			if (!u.has("roomId")) {
				u.addProperty("roomId", Integer.parseInt(str(u, "uid").substring(1)));
			}
			return result(true, null);
		});
		mRoutes.put("api/live/revoke.json", req -> {
			JsonObject l = find("lives", "lsid", req.get("lsid", null));
			if (l == null || !req.viewer().equals(str(l, "uid")) || l.get("liveStatus").getAsInt() != 200) {
				return result(false, "只能撤销自己的直播预告");
			}
			JsonArray lives = mData.getAsJsonArray("lives");
			lives.remove(l);
			return result(true, null);
		});
		// must the caller register (apply) to be an anchor: not for anchors nor while an application is reviewed
		mRoutes.put("api/live/need_register.json", req -> {
			JsonObject u = user(req.viewer(), null);
			if (u == null) {
				return result(false, "用户不存在");
			}
			if (u.has("isAnchor") && u.get("isAnchor").getAsBoolean()) {
				return result(false, "您已经是主播");
			}
			return mAnchorApplies.containsKey(req.viewer()) ? result(false, "您的主播资料正在审核中，请耐心等待") : result(true, null);
		});
		// what the caller filled in before: an earlier application, else the bound mobile
		mRoutes.put("api/live/register_old_info.json", req -> {
			JsonObject apply = mAnchorApplies.get(req.viewer());
			JsonObject o = apply == null ? new JsonObject() : apply.deepCopy();
			if (apply == null && mMobiles.containsKey(req.viewer())) {
				o.addProperty("mobile", mMobiles.get(req.viewer()));
				o.addProperty("realName", mRealNames.get(req.viewer()));
			}
			return o;
		});
		// the anchor deletes posters (ids) from their poster library; the default poster stays
		mRoutes.put("api/live/delete_posters.json", req -> {
			JsonObject u = find("users", "uid", req.viewer());
			if (u == null || !u.has("posters")) {
				return result(false, "没有可删除的封面图");
			}
			List<String> ids = java.util.Arrays.asList(req.get("id", "").split(","));
			JsonArray kept = new JsonArray();
			boolean changed = false;
			for (JsonElement e : u.getAsJsonArray("posters")) {
				JsonObject poster = e.getAsJsonObject();
				boolean delete = ids.contains(str(poster, "id")) && poster.get("default").getAsLong() != 1;
				changed |= delete;
				if (!delete) {
					kept.add(poster);
				}
			}
			u.add("posters", kept);
			return result(changed, changed ? null : "默认封面图不能删除");
		});
		mRoutes.put("api/live/report_room.json", req -> {
			String target = req.get(req.get("category", "anchor"), null);
			if (target == null || req.get("reason", null) == null) {
				return result(false, "请选择举报原因");
			}
			JsonObject r = new JsonObject();
			r.addProperty("reporter", req.viewer());
			r.addProperty("category", req.get("category", "anchor"));
			r.addProperty("target", target);
			r.addProperty("reason", req.get("reason", null));
			mLiveReports.add(r);
			return result(true, null);
		});
	}

	/** The members of the room whose chat group is groupId (the anchor only with withOwner=1), paged. */
	private Object liveMembers(Req req) {
		JsonObject l = find("lives", "chatroomId", req.get("groupId", null));
		List<JsonObject> users = new ArrayList<JsonObject>();
		if (l != null) {
			if (!"0".equals(req.get("withOwner", "0"))) {
				users.add(user(str(l, "uid"), req.viewer()));
			}
			for (String uid : set(mLiveMembers, str(l, "lsid"))) {
				JsonObject u = user(uid, req.viewer());
				if (u != null && !uid.equals(str(l, "uid"))) {
					users.add(u);
				}
			}
		}
		return faces(users, req);
	}

	/** Orders answers by a number field (a time, a count), largest first. */
	private static Comparator<JsonObject> descending(String key) {
		return (a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
	}

	private static JsonObject faces(List<JsonObject> users, Req req) {
		JsonObject page = page(users, req);
		JsonObject o = new JsonObject();
		o.add("userFaces", page.get("cards"));
		o.add("last_pos", page.get("last_pos"));
		o.addProperty("total", users.size());
		return o;
	}

	/** The agents (brokers) of the anchor of a room, as cards with their broker. */
	private Object liveAgents(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		if (l != null) {
			for (JsonObject u : list("users")) {
				if (str(l, "uid").equals(str(u, "brokerOf"))) {
					JsonObject card = card("broker");
					card.add("broker", user(str(u, "uid"), req.viewer()));
					cards.add(card);
				}
			}
		}
		return page(cards, req);
	}

	/** The anchor kicks fanId out of the room, for this live ("only") or for ever (all the anchor's lives). */
	private Object kickMember(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		String fan = req.get("fanId", null);
		if (l == null || !req.viewer().equals(str(l, "uid"))) {
			return result(false, "只有主播可以踢人");
		}
		if (fan == null || fan.equals(str(l, "uid"))) {
			return result(false, "不能踢出该用户");
		}
		leaves(l, fan);
		set(mLiveKicks, str(l, "lsid")).add(fan);
		if ("forever".equals(req.get("type", "only"))) {
			keptOut(str(l, "uid")).add(fan);
		}
		return result(true, null);
	}

	/** uid is no longer among room l's members; the room is told how many are left. */
	private void leaves(JsonObject l, String uid) {
		set(mLiveMembers, str(l, "lsid")).remove(uid);
		JsonObject ext = new JsonObject();
		ext.addProperty("type", "quit");
		ext.addProperty("onlineCount", set(mLiveMembers, str(l, "lsid")).size());
		tellGroup(l, ext);
	}

	/** Those anchor uid kicked for ever: kept out of all the anchor's lives. */
	private Set<String> keptOut(String anchor) {
		return set(mLiveKicks, anchor + ":forever");
	}

	private Object kickedMembers(Req req) {
		String lsid = req.get("lsid", "");
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (String uid : "forever".equals(req.get("type", "only")) ? keptOut(str(find("lives", "lsid", lsid), "uid")) : set(mLiveKicks, lsid)) {
			JsonObject u = user(uid, req.viewer());
			if (u != null) {
				users.add(u);
			}
		}
		return faces(users, req);
	}

	/** The forecasts (lives not yet on air), soonest first, as fore-notice cards. */
	private List<JsonObject> forecasts(Req req) {
		List<JsonObject> lives = new ArrayList<JsonObject>();
		for (JsonObject l : list("lives")) {
			if (l.get("liveStatus").getAsInt() == 200) {
				lives.add(l);
			}
		}
		lives.sort((a, b) -> Long.compare(a.get("startTime").getAsLong(), b.get("startTime").getAsLong()));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject l : lives) {
			JsonObject card = card("prelive");
			card.add("prelive", live(l, req.viewer()));
			cards.add(card);
		}
		return cards;
	}

	// ---------------------------------------------------------------- player

	private void registerPlayerRoutes() {
		mRoutes.put("v2/m/and/vrv.json", this::relateVideos);
		mRoutes.put("v2_1/m/and/v/relatedplaylist.json", this::relatePlaylists);
		mRoutes.put("v2_1/m/and/v/ad.json", this::playAd);
		mRoutes.put("api/live/playback_recomm.json", this::playbackRecomm);
		mRoutes.put("api/playlist/controller_videos.json", this::playlistCardVideos);
		mRoutes.put("api/video/search_for_play.json", this::searchForPlay);
		mRoutes.put("api/video/search_attend.json", req -> toggle(mSearchAttends, req.viewer(), req.get("q", null), true));
		mRoutes.put("api/video/search_cancel_attend.json", req -> toggle(mSearchAttends, req.viewer(), req.get("q", null), false));
	}

	/** Search words the viewer follows (the play page's search card). */
	private final Map<String, Set<String>> mSearchAttends = new HashMap<String, Set<String>>();

	/** The play page's playlist card: a page of the playlist's videos as cards; with no start, the page holding wid. */
	private Object playlistCardVideos(Req req) {
		JsonObject p = find("playlists", "id", req.get("qdid", null));
		if (p != null && req.get("start", "").isEmpty()) {
			JsonArray wids = p.getAsJsonArray("videos");
			int at = 0;
			for (int i = 0; i < wids.size(); i++) {
				at = wids.get(i).getAsString().equals(req.get("wid", "")) ? i : at;
			}
			int size = Math.max(1, req.getInt("size", 20));
			req.params.put("start", String.valueOf(at / size * size));
		}
		JsonObject o = (JsonObject) playlistVideos(req);
		JsonArray cards = new JsonArray();
		for (JsonElement v : o.has("videos") ? o.getAsJsonArray("videos") : new JsonArray()) {
			JsonObject video = v.getAsJsonObject().deepCopy();
			video.addProperty("playlist", str(p, "id"));
			JsonObject card = card("v");
			card.add("video", video);
			cards.add(card);
		}
		o.add("cards", cards);
		return o;
	}

	/** The play page's search card: the videos whose title holds q (in topic cid if given), start/size paging. */
	private Object searchForPlay(Req req) {
		String q = req.get("q", "").toLowerCase();
		String cid = req.get("cid", null);
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject v : list("videos")) {
			if (!q.isEmpty() && str(v, "title").toLowerCase().contains(q) && (cid == null || cid.equals(str(v, "cid")))) {
				JsonObject card = card("v");
				card.add("video", v);
				cards.add(card);
			}
		}
		JsonObject o = page(cards, req);
		o.addProperty("start_pos", Math.max(0, req.getInt("start", 0)));
		o.addProperty("total", cards.size());
		o.addProperty("isLikeAble", !q.isEmpty());
		o.addProperty("isLike", set(mSearchAttends, req.viewer()).contains(req.get("q", "")));
		return o;
	}

	/** The rooms on air, as live cards, recommended beside a video; start/size paging. */
	private Object playbackRecomm(Req req) {
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject l : list("lives")) {
			if (l.get("liveStatus").getAsInt() == 100) {
				JsonObject card = card("live");
				card.add("live", live(l, req.viewer()));
				cards.add(card);
			}
		}
		JsonObject o = page(cards, req);
		// the replay of a live (a live's video trend) names its anchor
		for (JsonObject t : list("trends")) {
			if (t.has("lsid") && req.get("wid", "").equals(str(t, "wid"))) {
				o.add("anchor", user(str(t, "uid"), req.viewer()));
			}
		}
		return o;
	}

	/** The videos related to wid: those of its category first, then the others; size of them. */
	private Object relateVideos(Req req) {
		JsonObject video = find("videos", "wid", req.get("wid", null));
		if (video == null) {
			return result(false, "视频不存在");
		}
		List<JsonObject> related = new ArrayList<JsonObject>();
		List<JsonObject> others = new ArrayList<JsonObject>();
		for (JsonObject v : list("videos")) {
			if (!str(v, "wid").equals(str(video, "wid"))) {
				(String.valueOf(str(video, "cid")).equals(str(v, "cid")) ? related : others).add(v);
			}
		}
		related.addAll(others);
		JsonArray datas = new JsonArray();
		for (JsonObject v : related.subList(0, Math.min(related.size(), Math.max(1, req.getInt("size", 10))))) {
			// each with its topic: the list keeps no topics of its own, and the play page shows the video's
			JsonObject copy = v.deepCopy();
			copy.add("topics", topicsOf(Arrays.asList(v), req.viewer()));
			datas.add(copy);
		}
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		return o;
	}

	/** The playlists other than the given one. */
	private Object relatePlaylists(Req req) {
		JsonArray datas = new JsonArray();
		for (JsonObject p : list("playlists")) {
			if (!str(p, "id").equals(req.get("playlist", ""))) {
				JsonObject pl = p.deepCopy();
				pl.remove("videos");
				datas.add(pl);
			}
		}
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		return o;
	}

	/** The pre-roll ad of the ad config for the video's topic (or for every topic); none: no url. */
	private Object playAd(Req req) {
		JsonObject o = new JsonObject();
		for (JsonElement e : mData.getAsJsonObject("adConfig").getAsJsonArray("pre")) {
			JsonObject ad = e.getAsJsonObject();
			if (ad.has("url") && (!ad.has("cid") || str(ad, "cid").equals(req.get("cid", "")))) {
				o.addProperty("url", str(ad, "url"));
				break;
			}
		}
		return o;
	}

	// ---------------------------------------------------------------- im

	/** Group notices (join applications) waiting for each group owner. */
	private final List<JsonObject> mGroupNotices = new ArrayList<JsonObject>();
	private int mLastNoticeId;
	/** The banned groups whose owner has appealed. */
	private final Set<String> mAppealedGroups = new LinkedHashSet<String>();

	/**
	 * Friends are users who follow each other; a follow application is answered by agreeing
	 * (both follow) or passing. Group membership lives in the IM stand-in (its server side),
	 * seeded here from imGroups.
	 */
	private void registerImRoutes() {
		for (JsonObject g : list("imGroups")) {
			List<String> members = new ArrayList<String>();
			for (JsonElement m : g.getAsJsonArray("members")) {
				members.add(m.getAsString());
			}
			TIMGroupManager.getInstance().putGroup(str(g, "groupId"), str(g, "groupName"), str(g, "ownerId"), members);
		}
		TIMGroupManager.sForbiddenWords.clear();
		for (JsonElement w : mData.getAsJsonObject("sensitiveWords").getAsJsonArray("forbidenlist")) {
			TIMGroupManager.sForbiddenWords.add(w.getAsString());
		}
		mRoutes.put("api/im/friends.json", this::imFriends);
		mRoutes.put("api/im/apply_attend_list.json", this::applyAttendList);
		mRoutes.put("api/im/agree_or_pass.json", this::agreeOrPass);
		mRoutes.put("api/im/clean_invites.json", req -> {
			mMessages.removeIf(m -> req.viewer().equals(str(m, "to")) && "apply".equals(str(m, "type")));
			return result(true, null);
		});
		mRoutes.put("api/im/group/info.json", req -> {
			JsonObject g = find("imGroups", "groupId", req.get("groupId", null));
			JsonObject o = result(g != null, g != null ? null : "群组不存在");
			if (g != null) {
				o.add("groupInfo", groupInfo(g, req.viewer()));
			}
			return o;
		});
		mRoutes.put("api/im/group/list.json", req -> {
			JsonArray groups = new JsonArray();
			for (JsonObject g : list("imGroups")) {
				if (TIMGroupManager.getInstance().getMembers(str(g, "groupId")).contains(req.viewer())) {
					groups.add(groupInfo(g, req.viewer()));
				}
			}
			JsonObject o = result(true, null);
			o.add("groupInfos", groups);
			return o;
		});
		mRoutes.put("api/live/group_members.json", this::groupMembers);
		mRoutes.put("api/im/group/tips.json", this::groupTips);
		mRoutes.put("api/im/group/apply_join.json", this::applyJoinGroup);
		mRoutes.put("api/im/group/allow_join.json", this::allowJoinGroup);
		mRoutes.put("api/im/group/report.json", req -> {
			JsonObject g = find("imGroups", "groupId", req.get("groupId", null));
			boolean appealed = g != null && req.viewer().equals(str(g, "ownerId")) && mAppealedGroups.add(str(g, "groupId"));
			return result(appealed, appealed ? "申诉已提交，请等待审核" : null);
		});
	}

	private Object imFriends(Req req) {
		List<JsonObject> friends = new ArrayList<JsonObject>();
		for (String uid : set(mFollows, req.viewer())) {
			if (set(mFollows, uid).contains(req.viewer()) && user(uid, null) != null) {
				JsonObject u = user(uid, null);
				JsonObject f = new JsonObject();
				for (String key : new String[]{"uid", "nickName", "picAddress", "pinyin"}) {
					f.add(key, u.get(key));
				}
				friends.add(f);
			}
		}
		// by pinyin, as the list's letter headers go
		friends.sort((a, b) -> String.valueOf(str(a, "pinyin")).compareTo(String.valueOf(str(b, "pinyin"))));
		JsonObject o = result(true, null);
		o.add("friends", mGson.toJsonTree(friends));
		return o;
	}

	/** The follow applications sent to the caller, newest first, paged by start/size. */
	private Object applyAttendList(Req req) {
		List<JsonObject> applies = new ArrayList<JsonObject>();
		for (JsonObject m : mMessages) {
			JsonObject from = user(str(m, "from"), null);
			if (req.viewer().equals(str(m, "to")) && "apply".equals(str(m, "type")) && from != null) {
				JsonObject a = new JsonObject();
				a.add("uid", from.get("uid"));
				a.add("nickName", from.get("nickName"));
				a.add("picAddress", from.get("picAddress"));
				a.add("remarks", m.get("text"));
				a.add("time", m.get("time"));
				a.add("wadiamond", m.get("wadiamond"));
				// what the applicant gave in the caller's rooms
				a.addProperty("giveWadiamond", givenTo(req.viewer()).getOrDefault(str(m, "from"), 0L));
				applies.add(0, a);
			}
		}
		JsonObject page = page(applies, req);
		JsonObject o = result(true, null);
		o.add("friends", page.get("cards"));
		o.add("last_pos", page.get("last_pos"));
		return o;
	}

	/** Agrees (pass=true: both follow each other) or ignores the application of fuid. */
	private Object agreeOrPass(Req req) {
		String from = req.get("fuid", null);
		JsonObject apply = null;
		for (JsonObject m : mMessages) {
			if (req.viewer().equals(str(m, "to")) && "apply".equals(str(m, "type")) && str(m, "from").equals(from)) {
				apply = m;
			}
		}
		if (apply == null) {
			return result(false, "申请不存在");
		}
		mMessages.remove(apply);
		if (Boolean.parseBoolean(req.get("pass", "false"))) {
			set(mFollows, req.viewer()).add(from);
			set(mFollows, from).add(req.viewer());
			credit(wallet(req.viewer()), apply.get("wadiamond").getAsLong());
		}
		return result(true, null);
	}

	private JsonObject groupInfo(JsonObject g, String viewer) {
		JsonObject info = g.deepCopy();
		// a name the owner gave it through IM
		String name = TIMGroupManager.getInstance().getName(str(g, "groupId"));
		if (name != null) {
			info.addProperty("groupName", name);
		}
		List<String> members = TIMGroupManager.getInstance().getMembers(str(g, "groupId"));
		info.remove("members");
		info.addProperty("userNum", members.size());
		info.addProperty("join", members.contains(viewer));
		return info;
	}

	/** An IM group's members as user cards (owner first when withOwner=1), paged by start/size; a live room's chat group answers its members. */
	private Object groupMembers(Req req) {
		JsonObject g = find("imGroups", "groupId", req.get("groupId", null));
		if (g == null) {
			return liveMembers(req);
		}
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (String uid : TIMGroupManager.getInstance().getMembers(str(g, "groupId"))) {
			JsonObject u = user(uid, req.viewer());
			if (u != null && ("1".equals(req.get("withOwner", "0")) || !uid.equals(str(g, "ownerId")))) {
				JsonObject card = card("anchor");
				card.add("anchor", u);
				if (uid.equals(str(g, "ownerId"))) {
					cards.add(0, card);
				} else {
					cards.add(card);
				}
			}
		}
		JsonObject page = page(cards, req);
		JsonObject o = result(true, null);
		o.add("anchors", page.get("cards"));
		o.add("last_pos", page.get("last_pos"));
		return o;
	}

	/** The join applications to the groups the caller owns, newest first, then the bans of its groups (appealed or not). */
	private Object groupTips(Req req) {
		List<JsonObject> notices = new ArrayList<JsonObject>();
		for (JsonObject n : mGroupNotices) {
			if (req.viewer().equals(str(n, "uid"))) {
				notices.add(0, n);
			}
		}
		for (JsonObject g : list("imGroups")) {
			if (req.viewer().equals(str(g, "ownerId")) && g.has("forbid") && g.get("forbid").getAsBoolean()) {
				JsonObject n = new JsonObject();
				n.addProperty("type", mAppealedGroups.contains(str(g, "groupId")) ? "own_group_forbid_applying" : "own_group_forbid");
				n.addProperty("groupId", str(g, "groupId"));
				n.addProperty("uid", req.viewer());
				n.addProperty("msg", str(g, "groupName") + ":" + str(g, "forbidMsg"));
				notices.add(n);
			}
		}
		JsonObject page = page(notices, req);
		JsonObject o = result(true, null);
		o.add("groupNotices", page.get("cards"));
		o.add("lastPos", page.get("last_pos"));
		return o;
	}

	private Object applyJoinGroup(Req req) {
		JsonObject g = find("imGroups", "groupId", req.get("groupId", null));
		String fan = req.get("fanUid", req.viewer());
		if (g == null || user(fan, null) == null) {
			return result(false, "群组不存在");
		}
		if (TIMGroupManager.getInstance().getMembers(str(g, "groupId")).contains(fan)) {
			return result(false, "你已经在群里了");
		}
		JsonObject n = new JsonObject();
		n.addProperty("id", "n" + (++mLastNoticeId));
		n.addProperty("type", "own_applied");
		n.addProperty("groupId", str(g, "groupId"));
		n.addProperty("mainUid", fan);
		n.addProperty("uid", str(g, "ownerId"));
		n.addProperty("msg", user(fan, null).get("nickName").getAsString() + "申请加入" + str(g, "groupName") + ":" + req.get("applyReason", ""));
		mGroupNotices.add(n);
		return result(true, null);
	}

	/** The owner lets the applicant of a notice into the group. */
	private Object allowJoinGroup(Req req) {
		JsonObject g = find("imGroups", "groupId", req.get("groupId", null));
		if (g == null || !req.viewer().equals(str(g, "ownerId"))) {
			return result(false, "只有群主可以添加成员");
		}
		String id = req.get("noticeId", null);
		if (!mGroupNotices.removeIf(n -> str(n, "id").equals(id))) {
			return result(false, "申请不存在");
		}
		List<String> members = TIMGroupManager.getInstance().getMembers(str(g, "groupId"));
		members.add(req.get("fanUid", null));
		TIMGroupManager.getInstance().putGroup(str(g, "groupId"), TIMGroupManager.getInstance().getName(str(g, "groupId")), str(g, "ownerId"), members);
		return result(true, null);
	}

	// ---------------------------------------------------------------- home

	/** The push client id bound to each viewer (the last one bound wins). */
	private final Map<String, String> mPushBinds = new HashMap<String, String>();

	private void registerHomeRoutes() {
		mRoutes.put("api/user/push_config.json", req -> {
			String clientId = req.get("clientId", null);
			if (clientId == null || clientId.isEmpty()) {
				return result(false, "缺少参数");
			}
			mPushBinds.put(req.viewer(), clientId);
			return result(true, null);
		});
		// the word lists that chat text and nicknames are filtered by (SensitiveWordManager's file)
		mRoutes.put("live/sensitive_word.json", req -> mData.get("sensitiveWords"));
		// the newest version of the app (UpdateUtil offers it when newer than the caller's)
		mRoutes.put("api/app/update.json", req -> mData.get("appVersion"));
	}

	// ---------------------------------------------------------------- pay

	/** Balances by uid: {wacoin, wadiamond}, from data.json's wallets, changed by exchanges. */
	private final Map<String, JsonObject> mWallets = new HashMap<String, JsonObject>();

	private void registerPayRoutes() {
		mRoutes.put("api/pay/wallet.json", req -> {
			JsonObject w = wallet(req.viewer()).deepCopy();
			w.addProperty("rate", mData.get("exchangeRate").getAsInt());
			return w;
		});
		mRoutes.put("api/pay/exchange.json", this::exchange);
		mRoutes.put("api/user/bind_lottery.json", this::bindLottery);
		// Weibo's status post (share/sina/SinaAgent, host setting weibo.host): kept when it has a token and a text
		mRoutes.put("2/statuses/update.json", req -> {
			JsonObject o = new JsonObject();
			if (req.get("access_token", null) == null || req.get("status", null) == null) {
				o.addProperty("error", req.get("access_token", null) == null ? "invalid_access_token" : "text not find");
				return o;
			}
			o.addProperty("id", mWeiboPosts.size() + 1);
			o.addProperty("created_at", new java.util.Date().toString());
			o.addProperty("text", req.get("status", ""));
			mWeiboPosts.add(o);
			return o;
		});
		mRoutes.put("api/live/product.json", req -> products(req.get("protype", "wacoin"), false));
		mRoutes.put("api/live/special_product.json", req -> products(null, true));
		mRoutes.put("api/pay/buy_wacoin.json", req -> order(req, "wacoin"));
		mRoutes.put("api/pay/buy_wadiamond.json", req -> order(req, "wadiamond"));
		mRoutes.put("api/pay/wx_web_order.json", req -> order(req, req.get("proType", "wacoin")));
		// no payment reaches this server, so every order it made stays unpaid
		mRoutes.put("api/pay/check.json", req -> {
			JsonObject o = mOrders.get(req.get("orderId", ""));
			JsonObject r = result(o != null, o == null ? "没有这个订单" : null);
			r.addProperty("paySuccess", false);
			r.addProperty("orderId", req.get("orderId", ""));
			return r;
		});
	}

	/** Lottery buyers' managers: uid -> the manager's uid. */
	private final Map<String, String> mLotteryManagers = new HashMap<String, String>();

	/** 彩票: an anchor is a manager (type 1); a buyer is bound to a manager's room (3); else unbound (2). A roomId binds. */
	private JsonObject bindLottery(Req req) {
		JsonObject me = find("users", "uid", req.params.get("uid"));
		if (me == null) {
			return result(false, "请先登录");
		}
		String roomId = req.get("roomId", null);
		if (roomId != null) {
			JsonObject anchor = null;
			for (JsonObject u : list("users")) {
				if (roomId.equals(str(u, "roomId")) && u.has("isAnchor") && u.get("isAnchor").getAsBoolean()) {
					anchor = u;
				}
			}
			if (anchor == null || anchor == me) {
				return result(false, "没有这个管理员");
			}
			mLotteryManagers.put(str(me, "uid"), str(anchor, "uid"));
		}
		JsonObject o = result(true, null);
		String manager = me.has("isAnchor") && me.get("isAnchor").getAsBoolean() ? str(me, "uid") : mLotteryManagers.get(str(me, "uid"));
		o.addProperty("type", manager == null ? 2 : manager.equals(str(me, "uid")) ? 1 : 3);
		if (manager != null) {
			o.add("anchor", find("users", "uid", manager));
		}
		return o;
	}

	/** Statuses posted to Weibo's stand-in, oldest first. */
	private final List<JsonObject> mWeiboPosts = new ArrayList<JsonObject>();

	/** Orders made, by orderId: {orderId, uid, productId, type}. */
	private final Map<String, JsonObject> mOrders = new HashMap<String, JsonObject>();

	/** The products of a buy type (wacoin / wadiamond), or the special channel's. */
	private JsonObject products(String protype, boolean special) {
		JsonArray arr = new JsonArray();
		for (JsonObject p : list("products")) {
			if (special ? p.has("special") : protype.equals(str(p, "protype"))) {
				arr.add(p);
			}
		}
		JsonObject o = new JsonObject();
		o.add("productList", arr);
		return o;
	}

	/** An order for a product of that buy type, with what the pay type (alipay / wechat / web) needs to start. */
	private JsonObject order(Req req, String protype) {
		JsonObject p = find("products", "id", req.get("productId", null));
		if (find("users", "uid", req.params.get("uid")) == null) {
			return result(false, "请先登录");
		}
		if (p == null || !protype.equals(str(p, "protype"))) {
			return result(false, "没有这个商品");
		}
		String id = "o" + (mOrders.size() + 1);
		JsonObject o = result(true, null);
		o.addProperty("orderId", id);
		o.addProperty("requestId", "r" + id);
		o.addProperty("uid", req.params.get("uid"));
		o.addProperty("productId", str(p, "id"));
		String type = req.get("type", "web");
		if ("alipay".equals(type)) {
			o.addProperty("alipayOrderInfo", "out_trade_no=" + id + "&total_fee=" + p.get("price").getAsInt() / 100.0);
		} else {
			o.addProperty("appid", "wx-local");
			o.addProperty("partnerid", "local");
			o.addProperty("prepayid", "prepay-" + id);
			o.addProperty("noncestr", Long.toHexString(System.nanoTime()));
			o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.addProperty("packageValue", "Sign=WXPay");
			o.addProperty("sign", Integer.toHexString((id + str(p, "price")).hashCode()));
			o.addProperty("mwebUrl", "http://127.0.0.1:" + getPort() + "/m/pay/" + id);
		}
		mOrders.put(id, o);
		return o;
	}

	private JsonObject wallet(String viewer) {
		JsonObject w = mWallets.get(viewer);
		if (w == null) {
			JsonObject given = find("wallets", "uid", viewer);
			w = given != null ? given.deepCopy() : new JsonObject();
			if (given == null) {
				w.addProperty("wacoin", 0);
				w.addProperty("wadiamond", 0);
			}
			mWallets.put(viewer, w);
		}
		return w;
	}

	/** Takes cost from the wallet's 蛙钻; false, with nothing taken, when it holds less. */
	private static boolean spend(JsonObject w, long cost) {
		if (cost > w.get("wadiamond").getAsLong()) {
			return false;
		}
		w.addProperty("wadiamond", w.get("wadiamond").getAsLong() - cost);
		return true;
	}

	/** Adds amount to the wallet's 蛙钻. */
	private static void credit(JsonObject w, long amount) {
		w.addProperty("wadiamond", w.get("wadiamond").getAsLong() + amount);
	}

	/** The room's 蛙钻 that its hall shows, 0 when none. */
	private static long wadiamondAmount(JsonObject live) {
		return live.has("wadiamondAmount") ? live.get("wadiamondAmount").getAsLong() : 0;
	}

	/** The room's 蛙币 that its hall shows in a common live, 0 when none. */
	private static long wacoinAmount(JsonObject live) {
		return live.has("wacoinAmount") ? live.get("wacoinAmount").getAsLong() : 0;
	}

	/** The anchor's income: cost adds to the room's 蛙钻 that its hall shows; the new total. */
	private static long earn(JsonObject live, long cost) {
		long total = wadiamondAmount(live) + cost;
		live.addProperty("wadiamondAmount", total);
		return total;
	}

	/** An IM message from user me: its sender, as the room's chat shows it. */
	private static JsonObject imFrom(JsonObject me) {
		JsonObject msg = new JsonObject();
		msg.addProperty("uid", str(me, "uid"));
		msg.addProperty("nickName", str(me, "nickName"));
		msg.addProperty("pic", str(me, "picAddress"));
		return msg;
	}

	/** 蛙钻 to 蛙币 at the rate: the cost must be what the count needs (rounded up) and within the balance. */
	private Object exchange(Req req) {
		if (find("users", "uid", req.params.get("uid")) == null) {
			return result(false, "未登录");
		}
		int count = req.getInt("wacoin", 0);
		int cost = req.getInt("wadiamond", 0);
		int rate = mData.get("exchangeRate").getAsInt();
		JsonObject w = wallet(req.viewer());
		if (count <= 0 || cost != (count + rate - 1) / rate) {
			return result(false, "兑换数量不正确");
		}
		if (!spend(w, cost)) {
			return result(false, "蛙钻不足");
		}
		w.addProperty("wacoin", w.get("wacoin").getAsLong() + count);
		return result(true, null);
	}

	// ---------------------------------------------------------------- room play: mic and seats, show-love, live mode

	/** The least a seat costs when it is free. */
	private static final int MIC_MIN_WADIAMOND = 10;

	/** Each room's seats: lsid -> OnLineMic ({single: seat, minWadiamond}). */
	private final Map<String, JsonObject> mMics = new HashMap<String, JsonObject>();
	/** Each room's top comment (show-love) and the least the next one costs. */
	private final Map<String, JsonObject> mTopComments = new HashMap<String, JsonObject>();
	/** The least price of a top comment that each room's anchor set. */
	private final Map<String, Integer> mTopCommentPrices = new HashMap<String, Integer>();

	private void registerRoomPlayRoutes() {
		mRoutes.put("api/live/mic/on.json", this::onMic);
		mRoutes.put("api/live/mic/off.json", req -> {
			JsonObject seat = seat(req.get("lsid", ""), req.get("sitType", "single"));
			if (!req.viewer().equals(str(seat, "uid"))) {
				return result(false, "你不在麦上");
			}
			seat.addProperty("uid", "");
			seat.addProperty("minWadiamond", MIC_MIN_WADIAMOND);
			return micResult(req.get("lsid", ""));
		});
		mRoutes.put("api/live/mic/ban.json", req -> banMic(req, true));
		mRoutes.put("api/live/mic/unban.json", req -> banMic(req, false));
		mRoutes.put("api/live/change_mode.json", req -> {
			JsonObject l = find("lives", "lsid", req.get("lsid", null));
			if (l == null || !req.viewer().equals(str(l, "uid"))) {
				return result(false, "只有主播可以切换直播方式");
			}
			boolean diamond = "live_wadiamond".equals(req.get("type", ""));
			l.addProperty("receiveWacoin", !diamond);
			JsonObject o = result(true, null);
			JsonObject msg = new JsonObject();
			msg.addProperty("type", "notice");
			msg.addProperty("donate_type", req.get("type", ""));
			msg.addProperty("data", diamond ? "主播切换为蛙钻直播" : "主播切换为普通直播");
			// the room's totals, which the hall counts in the new mode
			msg.addProperty("wadiamondTotalCount", wadiamondAmount(l));
			msg.addProperty("wabiCount", wacoinAmount(l));
			o.add("imMsg", msg);
			return o;
		});
		mRoutes.put("api/live/top_comment_price.json", req -> {
			JsonObject l = find("lives", "lsid", req.get("lsid", null));
			int price = req.getInt("minWadiamond", 0);
			if (l == null || !req.viewer().equals(str(l, "uid"))) {
				return result(false, "只有主播可以设置");
			}
			if (price <= 0) {
				return result(false, "最低价不正确");
			}
			mTopCommentPrices.put(str(l, "lsid"), price);
			topComment(str(l, "lsid")).addProperty("minWadiamond", Math.max(price, topComment(str(l, "lsid")).get("wadiamond").getAsInt() + 1));
			return result(true, null);
		});
		mRoutes.put("api/live/top_comment.json", this::showLove);
		mRoutes.put("api/live/guard_list.json", req -> {
			JsonArray cards = new JsonArray();
			JsonArray notCards = new JsonArray();
			for (JsonObject l : list("lives")) {
				if (l.get("liveStatus").getAsInt() == 100) {
					JsonObject card = card("guardianship");
					card.add("live", live(l, req.viewer()));
					(l.has("guardianship") ? cards : notCards).add(card);
				}
			}
			JsonObject o = result(true, null);
			o.add("cards", cards);
			o.add("notCards", notCards);
			return o;
		});
		mRoutes.put("api/live/become_guard.json", this::becomeGuard);
		mRoutes.put("api/live/pk/before_join.json", req -> {
			JsonObject o = result(true, null);
			java.util.Calendar next = java.util.Calendar.getInstance();
			next.add(java.util.Calendar.HOUR_OF_DAY, 1);
			o.addProperty("timeStr", String.format("%02d00", next.get(java.util.Calendar.HOUR_OF_DAY)));
			o.addProperty("remark", str(mData.getAsJsonObject("pk"), "remark"));
			return o;
		});
		mRoutes.put("api/live/pk/join.json", this::joinPk);
		mRoutes.put("api/live/diamond_gifts.json", req -> {
			JsonObject o = new JsonObject();
			o.add("productList", mData.get("diamondGifts"));
			return o;
		});
		mRoutes.put("api/live/donate_diamond.json", this::donateDiamond);
		mRoutes.put("api/live/risk/finish.json", this::finishRisk);
		mRoutes.put("api/live/game/info.json", req -> zuanzuanle(req, 0));
		mRoutes.put("api/live/game/join_one.json", req -> zuanzuanle(req, 1));
		mRoutes.put("api/live/game/join_all.json", req -> zuanzuanle(req, -1));
		mRoutes.put("api/live/risk/donate.json", req -> {
			JsonObject risk = find("risks", "riskId", req.get("riskId", null));
			if (risk == null || !"2".equals(str(risk, "status"))) {
				return result(false, "冒险还没有完成");
			}
			return donateDiamond(req);
		});
		mRoutes.put("api/live/pk/cancel.json", req -> {
			boolean signed = mPkSigned.remove(req.viewer()) != null;
			JsonObject o = result(signed, signed ? null : "没有报名");
			o.addProperty("nextStatus", 1);
			return o;
		});
		mRoutes.put("api/live/mic/expression.json", req -> {
			JsonObject o = new JsonObject();
			o.add("productList", mData.get("liveFaces"));
			return o;
		});
	}

	/** The seat sitType of room lsid (a free seat has an empty uid). */
	private JsonObject seat(String lsid, String sitType) {
		JsonObject mic = mMics.get(lsid);
		if (mic == null) {
			mic = new JsonObject();
			mic.addProperty("minWadiamond", MIC_MIN_WADIAMOND);
			mMics.put(lsid, mic);
		}
		if (!mic.has(sitType)) {
			JsonObject seat = new JsonObject();
			seat.addProperty("sitType", sitType);
			seat.addProperty("uid", "");
			seat.addProperty("minWadiamond", MIC_MIN_WADIAMOND);
			mic.add(sitType, seat);
		}
		return mic.getAsJsonObject(sitType);
	}

	/** The IM server's message of type to group groupId, data as its JSON text (the room's custom message). */
	private void tellGroup(String groupId, String type, JsonObject data) {
		JsonObject ext = new JsonObject();
		ext.addProperty("type", type);
		ext.addProperty("data", data.toString());
		com.tencent.TIMCustomElem elem = new com.tencent.TIMCustomElem();
		elem.setData(atPort(ext.toString()).getBytes(StandardCharsets.UTF_8));
		com.tencent.TIMMessage msg = new com.tencent.TIMMessage();
		msg.addElement(elem);
		com.tencent.TIMManager.getInstance().sendGroupMessageAsAdmin(groupId, msg);
	}

	/** The seats of room lsid as answered, also told to the room's group. */
	private JsonObject micResult(String lsid) {
		tellGroup(str(find("lives", "lsid", lsid), "chatroomId"), "mic", mMics.get(lsid));
		// the outbid sitter is told once, in that message
		mMics.get(lsid).remove("oldUser");
		mMics.get(lsid).remove("oldUserMsg");
		JsonObject o = result(true, null);
		JsonObject imMsg = new JsonObject();
		imMsg.add("mic", mMics.get(lsid));
		o.add("imMsg", imMsg);
		return o;
	}

	/** A viewer takes a seat for wadiamond: a free one for its price (or the offer, if more), a taken one for more than its sitter paid. */
	private Object onMic(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		JsonObject me = find("users", "uid", req.params.get("uid"));
		if (l == null || l.get("liveStatus").getAsInt() != 100) {
			return result(false, "直播已结束");
		}
		if (me == null) {
			return result(false, "请先登录");
		}
		if (str(l, "uid").equals(str(me, "uid"))) {
			return result(false, "主播不能上麦");
		}
		JsonObject seat = seat(str(l, "lsid"), req.get("sitType", "single"));
		int bid = req.getInt("wadiamond", 0);
		String sitter = str(seat, "uid");
		if (sitter.equals(str(me, "uid"))) {
			return result(false, "你已在麦上");
		}
		if (!sitter.isEmpty() && bid < seat.get("minWadiamond").getAsInt()) {
			return result(false, "该麦位已被" + str(seat, "nickName") + "占用");
		}
		// a free seat costs at least its price
		bid = Math.max(bid, seat.get("minWadiamond").getAsInt());
		if (!spend(wallet(str(me, "uid")), bid)) {
			return result(false, "蛙钻不足");
		}
		JsonObject mic = mMics.get(str(l, "lsid"));
		if (!sitter.isEmpty()) {
			mic.add("oldUser", seat.deepCopy());
			mic.addProperty("oldUserMsg", str(me, "nickName") + "抢走了你的麦位");
		}
		seat.addProperty("uid", str(me, "uid"));
		seat.addProperty("nickName", str(me, "nickName"));
		seat.addProperty("picAddress", str(me, "picAddress"));
		seat.addProperty("currentWadiamond", bid);
		seat.addProperty("minWadiamond", bid + 1);
		seat.addProperty("isSpeak", true);
		seat.addProperty("isForbid", false);
		return micResult(str(l, "lsid"));
	}

	/** The anchor bans (or lets speak again) the sitter targetUid of seat targetSitType. */
	private Object banMic(Req req, boolean ban) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		if (l == null || !req.viewer().equals(str(l, "uid"))) {
			return result(false, "只有主播可以禁麦");
		}
		JsonObject seat = seat(str(l, "lsid"), req.get("targetSitType", "single"));
		if (!str(seat, "uid").equals(req.get("targetUid", ""))) {
			return result(false, "该用户不在麦上");
		}
		seat.addProperty("isForbid", ban);
		seat.addProperty("isSpeak", !ban);
		return micResult(str(l, "lsid"));
	}

	private JsonObject topComment(String lsid) {
		JsonObject top = mTopComments.get(lsid);
		if (top == null) {
			top = new JsonObject();
			top.addProperty("wadiamond", 0);
			top.addProperty("minWadiamond", 1);
			top.addProperty("btnAddStep", 10);
			mTopComments.put(lsid, top);
		}
		return top;
	}

	/** 表白: a comment for wadiamond becomes the room's top comment if it pays at least the least price. */
	private Object showLove(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		JsonObject me = find("users", "uid", req.params.get("uid"));
		if (l == null || me == null || l.get("liveStatus").getAsInt() != 100) {
			return result(false, me == null && l != null ? "请先登录" : "直播已结束");
		}
		JsonObject top = topComment(str(l, "lsid"));
		int bid = req.getInt("wadiamond", 0);
		int min = top.get("minWadiamond").getAsInt();
		if (bid < min || !spend(wallet(str(me, "uid")), bid)) {
			JsonObject o = result(false, bid < min ? "表白至少需要" + min + "蛙钻" : "蛙钻不足");
			o.addProperty("minWadiamond", min);
			return o;
		}
		top.addProperty("uid", str(me, "uid"));
		top.addProperty("nickName", str(me, "nickName"));
		top.addProperty("picAddress", str(me, "picAddress"));
		top.addProperty("comment", req.get("comment", ""));
		top.addProperty("wadiamond", bid);
		Integer price = mTopCommentPrices.get(str(l, "lsid"));
		top.addProperty("minWadiamond", Math.max(price == null ? 1 : price, bid + 1));
		JsonObject o = result(true, null);
		JsonObject imMsg = new JsonObject();
		imMsg.add("topComment", top);
		o.add("imMsg", imMsg);
		return o;
	}
	// ---------------------------------------------------------------- gifts

	/** Gifts in bags: uid -> giftId -> count, from data.json's bags. */
	private final Map<String, Map<String, Integer>> mBags = new HashMap<String, Map<String, Integer>>();
	/** What each user gave in a room, in 蛙钻: lsid -> uid -> sum. */
	private final Map<String, Map<String, Long>> mGiftRanks = new HashMap<String, Map<String, Long>>();
	/** Red packs sent by id: {redpackId, lsid, causeUid, donateType, redpackValue, redpackNum}, and who grabbed them. */
	private final Map<String, JsonObject> mRedPacks = new HashMap<String, JsonObject>();
	private final Map<String, Set<String>> mRedPackGrabs = new HashMap<String, Set<String>>();
	/** New gift packs grabbed from red packs: viewer (a uid, or "sid:" and a guest's device) -> its worth in yuan. */
	private final Map<String, Double> mGiftPacks = new HashMap<String, Double>();

	private void registerGiftRoutes() {
		mRoutes.put("api/live/gifts.json", this::giftTabs);
		mRoutes.put("api/live/donate_gift.json", this::donateGift);
		mRoutes.put("api/live/grab_red_pack.json", this::grabRedPack);
		mRoutes.put("api/live/gift_bag.json", this::giftBag);
		mRoutes.put("m/live/top.html", this::giftRankPage);
	}

	private Map<String, Integer> bag(String uid) {
		Map<String, Integer> bag = mBags.get(uid);
		if (bag == null) {
			bag = new java.util.LinkedHashMap<String, Integer>();
			for (JsonObject b : list("bags")) {
				if (uid.equals(str(b, "uid"))) {
					bag.put(str(b, "giftId"), b.get("num").getAsInt());
				}
			}
			mBags.put(uid, bag);
		}
		return bag;
	}

	/** The gift tabs with their gifts, and the caller's bag as the "pack" tab. */
	private Object giftTabs(Req req) {
		JsonObject o = result(true, null);
		JsonArray tabs = new JsonArray();
		for (JsonObject t : list("giftTabs")) {
			JsonObject tab = t.deepCopy();
			JsonArray gifts = new JsonArray();
			for (JsonObject g : list("gifts")) {
				if (str(t, "tabId").equals(str(g, "tabId"))) {
					gifts.add(g);
				}
			}
			tab.add("productList", gifts);
			tabs.add(tab);
		}
		o.add("typeList", tabs);
		JsonObject pack = new JsonObject();
		pack.addProperty("tabId", "pack");
		pack.addProperty("tabName", "背包");
		JsonArray packGifts = new JsonArray();
		for (Map.Entry<String, Integer> e : bag(req.viewer()).entrySet()) {
			JsonObject g = find("gifts", "giftId", e.getKey()).deepCopy();
			g.addProperty("num", e.getValue());
			g.addProperty("tabId", "pack");
			packGifts.add(g);
		}
		pack.add("productList", packGifts);
		o.add("pack", pack);
		return o;
	}

	/** A signed-in viewer gives num of a gift in a room: paid in 蛙钻, or taken from the bag; the room's rank counts it. */
	private Object donateGift(Req req) {
		JsonObject me = find("users", "uid", req.params.get("uid"));
		if (me == null) {
			return result(false, "请先登录");
		}
		JsonObject live = find("lives", "lsid", req.get("lsid", null));
		JsonObject gift = find("gifts", "giftId", req.get("giftId", null));
		int num = req.getInt("num", 0);
		if (live == null || gift == null) {
			return result(false, "没有这个礼物");
		}
		if (live.get("liveStatus").getAsInt() != 100) {
			return result(false, "直播已结束");
		}
		if (num <= 0 || num > gift.get("maxNum").getAsInt()) {
			return result(false, "一次最多送" + gift.get("maxNum").getAsInt() + "个礼物哦");
		}
		String uid = str(me, "uid");
		long cost = gift.get("wadiamond").getAsLong() * num;
		JsonObject w = wallet(uid);
		if ("true".equals(req.get("isPack", "false"))) {
			Integer have = bag(uid).get(str(gift, "giftId"));
			if (have == null || have < num) {
				return result(false, "背包里没有这么多礼物");
			}
			// the last one given leaves the bag
			if (have == num) {
				bag(uid).remove(str(gift, "giftId"));
			} else {
				bag(uid).put(str(gift, "giftId"), have - num);
			}
		} else if (!spend(w, cost)) {
			return result(false, "蛙钻不足");
		}
		addToRank(str(live, "lsid"), uid, cost);
		JsonObject msg = imFrom(me);
		// the anchor's income: in a room that takes 蛙币 the gift's 蛙钻 at the wallet's rate, else its 蛙钻
		long total = wadiamondAmount(live);
		if (live.has("receiveWacoin") && live.get("receiveWacoin").getAsBoolean()) {
			long wacoin = cost * mData.get("exchangeRate").getAsInt();
			live.addProperty("wacoinAmount", wacoinAmount(live) + wacoin);
			msg.addProperty("donateWacoin", wacoin);
			// a PK running: both rooms are told its new score
			Runnable pk = mPkRunning.get(str(live, "lsid"));
			if (pk != null) {
				pk.run();
			}
		} else {
			total = earn(live, cost);
		}
		msg.addProperty("type", "donate");
		msg.addProperty("donate_type", gift.has("animType") ? str(gift, "animType") : "stamp".equals(str(gift, "imType")) ? "stamp" : "gift");
		msg.addProperty("data", str(me, "nickName") + " 送了" + num + "个" + str(gift, "name"));
		msg.addProperty("lastDuration", 3000);
		msg.addProperty("donateWadiamond", cost);
		msg.addProperty("wadiamondTotalCount", total);
		msg.addProperty("wabiCount", wacoinAmount(live));
		if (gift.has("redpackNum")) {
			JsonObject rp = new JsonObject();
			rp.addProperty("redpackId", "rp" + (mRedPacks.size() + 1));
			rp.addProperty("lsid", str(live, "lsid"));
			rp.addProperty("causeUid", uid);
			rp.addProperty("donateType", "wadiamond");
			rp.addProperty("redpackValue", String.valueOf(cost));
			rp.addProperty("redpackNum", String.valueOf(gift.get("redpackNum").getAsInt() * num));
			mRedPacks.put(str(rp, "redpackId"), rp);
			msg.add("redpack", rp);
		}
		JsonObject o = result(true, null);
		o.addProperty("availableAmount", w.get("wadiamond").getAsLong());
		o.add("imMsg", msg);
		return o;
	}

	/** A viewer grabs a share of a red pack once: what is left over the packs left; a guest or a newcomer gets the new gift pack. */
	private Object grabRedPack(Req req) {
		JsonObject rp = mRedPacks.get(req.get("redpackId", ""));
		JsonObject o = new JsonObject();
		Set<String> grabbed = set(mRedPackGrabs, req.get("redpackId", ""));
		int left = rp == null ? 0 : Integer.parseInt(str(rp, "redpackNum"));
		if (rp == null || !str(rp, "lsid").equals(req.get("lsid", "")) || grabbed.contains(req.viewer()) || left == 0) {
			o.addProperty("isGrabSuccess", false);
			o.addProperty("msg", rp != null && grabbed.contains(req.viewer()) ? "你已经抢过这个红包了" : "很遗憾,红包已经被抢光!");
			return o;
		}
		long value = Long.parseLong(str(rp, "redpackValue"));
		long share = left == 1 ? value : Math.max(1, value / left);
		rp.addProperty("redpackValue", String.valueOf(value - share));
		rp.addProperty("redpackNum", String.valueOf(left - 1));
		grabbed.add(req.viewer());
		JsonObject me = find("users", "uid", req.params.get("uid"));
		JsonObject sender = find("users", "uid", str(rp, "causeUid"));
		o.addProperty("isGrabSuccess", true);
		o.addProperty("num", share);
		o.addProperty("firstMsg", (me == null ? "游客" : str(me, "nickName")) + "抢到了" + str(sender, "nickName") + "的红包");
		if (me == null || me.get("level").getAsInt() < 2) {
			o.addProperty("giftPackMoney", share / 10.0);
			mGiftPacks.put(req.viewer(), share / 10.0);
			o.addProperty("msg", "抢到新人礼包");
			o.addProperty("btnMessage", "立即领取");
		} else {
			credit(wallet(str(me, "uid")), share);
			o.addProperty("msg", "抢到" + share + "蛙钻");
		}
		return o;
	}

	/** The new gift pack (data.json's giftPack) for the caller: grabbed (as the caller, or as a guest on its device) and its worth, and what claims it. */
	private Object giftBag(Req req) {
		Double money = mGiftPacks.containsKey(req.viewer()) ? mGiftPacks.get(req.viewer()) : mGiftPacks.get("sid:" + req.get("sid", ""));
		JsonObject o = result(true, null);
		o.addProperty("isGrabbed", money != null);
		o.addProperty("giftPackMoney", money == null ? 0 : money);
		o.addProperty("firstMsg", money != null ? "你抢到了新人礼包" : "抢红包, 得新人礼包");
		o.addProperty("secondMsg", "首次充值, 礼包里的礼物到你的背包");
		JsonArray gifts = new JsonArray();
		for (JsonObject p : list("giftPack")) {
			JsonObject g = find("gifts", "giftId", str(p, "giftId")).deepCopy();
			g.addProperty("num", p.get("num").getAsInt());
			gifts.add(g);
		}
		o.add("giftList", gifts);
		o.addProperty("btnMessage", find("users", "uid", req.params.get("uid")) == null ? "登录领取" : "立即充值");
		return o;
	}

	/** A member (signed in, or a guest by its guest name; not the anchor) entering room l is told to its group, with its mount's enter effect and its pretty code. */
	private void tellJoin(JsonObject l, JsonObject me) {
		if (me == null || str(me, "uid").equals(str(l, "uid"))) {
			return;
		}
		JsonObject ext = imFrom(me);
		ext.addProperty("type", "join");
		ext.addProperty("data", str(me, "nickName") + " 进入了房间");
		ext.addProperty("onlineCount", set(mLiveMembers, str(l, "lsid")).size());
		JsonObject car = me.has("cars") ? find("gifts", "giftId", me.getAsJsonArray("cars").get(0).getAsString()) : null;
		if (car != null && car.has("enterEffect")) {
			ext.add("enterEffect", car.get("enterEffect"));
		}
		if (me.has("prettyCode")) {
			ext.addProperty("prettyCode", str(me, "prettyCode"));
		}
		tellGroup(l, ext);
	}

	/** A custom message from the server to the room's chat group. */
	private void tellGroup(JsonObject l, JsonObject ext) {
		com.tencent.TIMCustomElem elem = new com.tencent.TIMCustomElem();
		elem.setData(atPort(ext.toString()).getBytes(StandardCharsets.UTF_8));
		com.tencent.TIMMessage msg = new com.tencent.TIMMessage();
		msg.addElement(elem);
		com.tencent.TIMManager.getInstance().sendGroupMessageAsAdmin(str(l, "chatroomId"), msg);
	}

	/** What uid gave in room lsid counts in the room's rank. */
	private void addToRank(String lsid, String uid, long cost) {
		mGiftRanks.computeIfAbsent(lsid, k -> new HashMap<String, Long>()).merge(uid, cost, Long::sum);
	}

	/** The room's rank (榜单) of the 蛙钻 its viewers gave, most first, as a page; nothing here gives 蛙币 (type wacoin). */
	private Object giftRankPage(Req req) {
		return rankPage(!"wacoin".equals(req.get("type", "")) && mGiftRanks.containsKey(req.get("lsid", "")) ? mGiftRanks.get(req.get("lsid", "")) : new HashMap<String, Long>());
	}

	/** Givers by what they gave, most first, as a page. */
	private String rankPage(Map<String, Long> rank) {
		List<Map.Entry<String, Long>> rows = new ArrayList<Map.Entry<String, Long>>(rank.entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		StringBuilder page = new StringBuilder("<html><body><ol>");
		for (Map.Entry<String, Long> e : rows) {
			page.append("<li>").append(str(find("users", "uid", e.getKey()), "nickName")).append(' ').append(e.getValue()).append("蛙钻</li>");
		}
		return page.append("</ol></body></html>").toString();
	}
	// ---------------------------------------------------------------- push and share

	/** Shares of lives reported by each viewer (ShareAddWaCoinTask). */
	private final Map<String, Integer> mLiveShares = new HashMap<String, Integer>();

	private void registerPushRoutes() {
		// a signed-in user's share of a known live: counted; the answer is the user's count
		mRoutes.put("api/live/share.json", req -> {
			if (find("users", "uid", req.params.get("uid")) == null || find("lives", "lsid", req.get("lsid", null)) == null) {
				return result(false, "分享失败");
			}
			JsonObject o = result(true, null);
			o.addProperty("ownShareNum", mLiveShares.merge(req.viewer(), 1, Integer::sum));
			return o;
		});
	}

	// ---------------------------------------------------------------- show

	/** The show's files: each id (type/id: role, action or dress) that the data has, as a package to download. */
	private void registerShowRoutes() {
		mRoutes.put("api/live/waqushow/files.json", req -> {
			JsonArray arr = new JsonArray();
			for (String id : req.get("ids", "").split(",")) {
				String[] t = id.split("/");
				if (t.length == 2 && showItem(t[0], t[1]) != null) {
					JsonObject o = new JsonObject();
					o.addProperty("id", id);
					o.addProperty("version", "1");
					o.addProperty("downloadUrl", "http://127.0.0.1:" + getPort() + "/waqushow/" + t[0] + "_" + t[1] + ".zip");
					arr.add(o);
				}
			}
			JsonObject r = result(true, null);
			r.add("mSubstances", arr);
			return r;
		});
		// the show's shop page (the rooms' waquShowSkinUrl): its roles and dresses
		mRoutes.put("m/live/waqushow.html", req -> {
			StringBuilder page = new StringBuilder("<html><body><ul>");
			for (String type : new String[] {"role", "dress"}) {
				for (JsonElement e : mData.getAsJsonObject("waqushow").getAsJsonArray(type)) {
					page.append("<li>").append(type).append(' ').append(str(e.getAsJsonObject(), "id")).append("</li>");
				}
			}
			return page.append("</ul></body></html>").toString();
		});
	}

	/** A room's show: its anchor's role and the viewer's (a user's showRole in the data), and the ids of the actions named stand, lie and welcome. */
	private JsonObject waquXiuDefault(String anchor, String viewer) {
		JsonObject o = new JsonObject();
		for (String[] role : new String[][] {{"anchorRole", anchor}, {"myRole", viewer}}) {
			JsonObject u = find("users", "uid", role[1]);
			if (u != null && u.has("showRole")) {
				JsonObject r = u.getAsJsonObject("showRole").deepCopy();
				r.addProperty("uid", role[1]);
				r.addProperty("nickName", str(u, "nickName"));
				o.add(role[0], r);
			}
		}
		for (JsonElement a : mData.getAsJsonObject("waqushow").getAsJsonArray("action")) {
			o.addProperty(str(a.getAsJsonObject(), "name") + "ActionId", str(a.getAsJsonObject(), "id"));
		}
		return o;
	}

	private JsonObject showItem(String type, String id) {
		JsonArray items = mData.getAsJsonObject("waqushow").getAsJsonArray(type);
		for (int i = 0; items != null && i < items.size(); i++) {
			if (id.equals(str(items.get(i).getAsJsonObject(), "id"))) {
				return items.get(i).getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * A show package (type_id.zip), made from the data: a role's skeleton (the show's bones and slots, no
	 * attachments) and config (its dresses); an action's config (its animation's name) and skeleton with that
	 * animation (the root turning); a dress's skeleton with one region in its slot, its atlas and its picture
	 * (one solid colour).
	 */
	private void showPackage(HttpExchange ex, String name) throws IOException {
		String[] t = name.split("_");
		JsonObject item;
		JsonArray slots;
		synchronized (this) {
			item = t.length == 2 ? showItem(t[0], t[1]) : null;
			slots = mData.getAsJsonObject("waqushow").getAsJsonArray("slots");
		}
		if (item == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		StringBuilder slotJson = new StringBuilder();
		for (int i = 0; i < slots.size(); i++) {
			slotJson.append(i == 0 ? "" : ",").append("{\"name\":\"").append(slots.get(i).getAsString()).append("\",\"bone\":\"root\"}");
		}
		String skeleton = "{\"skeleton\":{\"spine\":\"3.5.51\"},\"bones\":[{\"name\":\"root\"}],\"slots\":[" + slotJson + "]";
		Map<String, byte[]> files = new java.util.LinkedHashMap<String, byte[]>();
		if ("role".equals(t[0])) {
			files.put("role.json", (skeleton + "}").getBytes(StandardCharsets.UTF_8));
			files.put("config.json", ("{\"dressIds\":" + item.get("dressIds") + "}").getBytes(StandardCharsets.UTF_8));
		} else if ("action".equals(t[0])) {
			String anim = str(item, "name");
			files.put("config.json", ("{\"name\":\"" + anim + "\"}").getBytes(StandardCharsets.UTF_8));
			files.put("a/action.json", (skeleton + ",\"animations\":{\"" + anim + "\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0,\"angle\":0},{\"time\":1,\"angle\":30}]}}}}}").getBytes(StandardCharsets.UTF_8));
		} else {
			String slot = str(item, "slot");
			files.put("dress.json", ("{\"skeleton\":{\"spine\":\"3.5.51\"},\"bones\":[{\"name\":\"root\"}],\"slots\":[{\"name\":\"" + slot + "\",\"bone\":\"root\",\"attachment\":\"" + slot
					+ "\"}],\"skins\":{\"default\":{\"" + slot + "\":{\"" + slot + "\":{\"width\":16,\"height\":16}}}}}").getBytes(StandardCharsets.UTF_8));
			files.put("dress.atlas", ("\ndress.png\nsize: 16,16\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n" + slot
					+ "\n  rotate: false\n  xy: 0, 0\n  size: 16, 16\n  orig: 16, 16\n  offset: 0, 0\n  index: -1\n").getBytes(StandardCharsets.UTF_8));
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			int rgb = 0xff000000 | (name.hashCode() & 0x7f7f7f | 0x404040);
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 16; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", png);
			files.put("dress.png", png.toByteArray());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bos)) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
				zip.write(f.getValue());
				zip.closeEntry();
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.sendResponseHeaders(200, bos.size());
		OutputStream os = ex.getResponseBody();
		bos.writeTo(os);
		os.close();
	}

	/** The viewer guards the anchor of a room on air, paying more than its guard did. */
	private Object becomeGuard(Req req) {
		JsonObject me = find("users", "uid", req.params.get("uid"));
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		if (me == null) {
			return result(false, "请先登录");
		}
		if (l == null || l.get("liveStatus").getAsInt() != 100 || !str(l, "uid").equals(req.get("anchor", ""))) {
			return result(false, "主播不在直播");
		}
		if (str(l, "uid").equals(str(me, "uid"))) {
			return result(false, "不能守护自己");
		}
		int bid = req.getInt("wadiamond", 0);
		int min = l.has("guardianship") ? l.getAsJsonObject("guardianship").get("wadiamond").getAsInt() + 1 : 1;
		if (bid < min) {
			return result(false, "出价不能少于" + min + "蛙钻");
		}
		if (!spend(wallet(str(me, "uid")), bid)) {
			return result(false, "蛙钻不足");
		}
		JsonObject guard = new JsonObject();
		guard.addProperty("uid", str(me, "uid"));
		guard.addProperty("nickName", str(me, "nickName"));
		guard.addProperty("picAddress", str(me, "picAddress"));
		guard.addProperty("wadiamond", bid);
		l.add("guardianship", guard);
		return result(true, null);
	}

	/** Anchors signed up for the next wacoin PK, waiting for a match: uid -> when she signed up. */
	private final Map<String, Long> mPkSigned = new LinkedHashMap<String, Long>();
	/** The rooms whose PK runs: lsid -> its state told again with the seconds left. */
	private final Map<String, Runnable> mPkRunning = new java.util.concurrent.ConcurrentHashMap<String, Runnable>();
	private final java.util.concurrent.ScheduledExecutorService mPkTimer = Executors.newSingleThreadScheduledExecutor();

	/** An anchor on air signs up for the PK; with another signed anchor the two are matched and their rooms told. */
	private Object joinPk(Req req) {
		JsonObject mine = null;
		for (JsonObject l : list("lives")) {
			if (req.viewer().equals(str(l, "uid")) && l.get("liveStatus").getAsInt() == 100) {
				mine = l;
			}
		}
		if (mine == null || mPkSigned.containsKey(req.viewer())) {
			JsonObject o = result(false, mine == null ? "只有直播中的主播可以报名" : "已经报名了");
			o.addProperty("nextStatus", mine == null ? 1 : 2);
			return o;
		}
		JsonObject o = result(true, null);
		o.addProperty("nextStatus", 2);
		for (JsonObject l : list("lives")) {
			if (mPkSigned.containsKey(str(l, "uid")) && l.get("liveStatus").getAsInt() == 100) {
				mPkSigned.remove(str(l, "uid"));
				// matched at once: the answer says so, as the rooms' notice does
				o.addProperty("nextStatus", 3);
				matchPk(mine, l);
				return o;
			}
		}
		final Long at = System.currentTimeMillis();
		final String uid = req.viewer();
		mPkSigned.put(uid, at);
		mPkTimer.schedule(() -> unmatched(uid, at), mData.getAsJsonObject("pk").get("signSecond").getAsInt(), java.util.concurrent.TimeUnit.SECONDS);
		return o;
	}

	/** A sign-up still unmatched after its time is dropped: her room is told so (nextStatus 4), and that the next sign-up is open. */
	private synchronized void unmatched(String uid, Long at) {
		if (!mPkSigned.remove(uid, at)) {
			return;
		}
		for (JsonObject l : list("lives")) {
			if (uid.equals(str(l, "uid")) && l.get("liveStatus").getAsInt() == 100) {
				tellPkSignUp(l, 4);
				tellPkSignUp(l, 1);
			}
		}
	}

	/** Tells room l's group the state of its anchor's sign-up for the next PK (nextStatus), the PK's own state kept. */
	private void tellPkSignUp(JsonObject l, int nextStatus) {
		JsonObject pk = new JsonObject();
		pk.addProperty("pkStatus", -1);
		pk.addProperty("nextStatus", nextStatus);
		tellGroup(str(l, "chatroomId"), "wacoin_pk", pk);
	}

	/** The PK of two rooms: told prepared now, started after its countdown, and its result when its time is up. */
	private void matchPk(final JsonObject a, final JsonObject b) {
		JsonObject pk = mData.getAsJsonObject("pk");
		final int prepare = pk.get("prepareSecond").getAsInt();
		final int duration = pk.get("pkSecond").getAsInt();
		final String pkId = str(a, "lsid") + "-" + str(b, "lsid");
		final long end = System.currentTimeMillis() + (prepare + duration) * 1000L;
		final Runnable running = () -> sendPk(a, b, pkId, 1, -1, (int) ((end - System.currentTimeMillis() + 999) / 1000));
		sendPk(a, b, pkId, 0, 3, prepare);
		mPkTimer.schedule(() -> {
			mPkRunning.put(str(a, "lsid"), running);
			mPkRunning.put(str(b, "lsid"), running);
			running.run();
		}, prepare, java.util.concurrent.TimeUnit.SECONDS);
		mPkTimer.schedule(() -> {
			mPkRunning.remove(str(a, "lsid"));
			mPkRunning.remove(str(b, "lsid"));
			sendPk(a, b, pkId, 2, 1, 0);
		}, prepare + duration, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Tells both rooms' groups the PK's state, each with its own anchor first (wacoin: the wacoin each room has taken); the timer's calls take the lock the routes hold. */
	private synchronized void sendPk(JsonObject a, JsonObject b, String pkId, int pkStatus, int nextStatus, int leftSecond) {
		for (JsonObject[] pair : new JsonObject[][] {{a, b}, {b, a}}) {
			JsonObject pk = new JsonObject();
			pk.addProperty("pkId", pkId);
			pk.addProperty("pkStatus", pkStatus);
			pk.addProperty("nextStatus", nextStatus);
			pk.addProperty("leftSecond", leftSecond);
			pk.add("curAnchor", pkAnchor(pair[0]));
			pk.add("pkAnchor", pkAnchor(pair[1]));
			pk.addProperty("pkRuleUrl", "http://127.0.0.1:" + getPort() + "/m/live/pk_rule.html");
			tellGroup(str(pair[0], "chatroomId"), "wacoin_pk", pk);
		}
	}

	private JsonObject pkAnchor(JsonObject l) {
		JsonObject anchor = user(str(l, "uid"), null).deepCopy();
		anchor.addProperty("wacoin", wacoinAmount(l));
		return anchor;
	}

	/** The viewer gives num wadiamond to the room lsid: taken from the wallet, added to the room, told as a donation. */
	private Object donateDiamond(Req req) {
		JsonObject me = find("users", "uid", req.params.get("uid"));
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		int num = req.getInt("num", 0);
		if (me == null || l == null || l.get("liveStatus").getAsInt() != 100) {
			return result(false, me == null ? "请先登录" : "直播已结束");
		}
		if (num <= 0 || !spend(wallet(str(me, "uid")), num)) {
			return result(false, "蛙钻不足");
		}
		long total = earn(l, num);
		addToRank(str(l, "lsid"), str(me, "uid"), num);
		JsonObject msg = imFrom(me);
		msg.addProperty("type", "donate");
		msg.addProperty("donate_type", "wadiamond");
		msg.addProperty("data", str(me, "nickName") + " 送了" + num + "蛙钻");
		msg.addProperty("donateWadiamond", num);
		msg.addProperty("wadiamondTotalCount", total);
		msg.addProperty("comboTime", req.getInt("comboTime", 0));
		msg.addProperty("seq", req.get("seq", "0"));
		JsonObject o = result(true, null);
		o.add("imMsg", msg);
		return o;
	}

	/** One joins the chat group of room l: a room on air is told of its open dare, and its anchor of the next PK's sign-up. */
	private void joins(JsonObject l, String uid) {
		if (l.get("liveStatus").getAsInt() != 100) {
			return;
		}
		for (JsonObject risk : list("risks")) {
			if (str(l, "lsid").equals(str(risk, "lsid"))) {
				tellGroup(str(l, "chatroomId"), "risk", risk);
			}
		}
		if (uid.equals(str(l, "uid"))) {
			tellPkSignUp(l, mPkSigned.containsKey(uid) ? 2 : 1);
		}
	}

	/** The anchor has done the dare: its viewers may now reward it, as its room's group is told. */
	private Object finishRisk(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		JsonObject risk = find("risks", "riskId", req.get("riskId", null));
		if (l == null || !req.viewer().equals(str(l, "uid")) || risk == null || !str(l, "lsid").equals(str(risk, "lsid"))) {
			return result(false, "只有主播可以完成冒险");
		}
		if (!"1".equals(str(risk, "status"))) {
			return result(false, "冒险已经完成");
		}
		risk.addProperty("status", "2");
		tellGroup(str(l, "chatroomId"), "risk", risk);
		return result(true, null);
	}

	/** The running 钻钻乐 game (one for all rooms) and how often each viewer joined it. */
	private JsonObject mZuanzuanle;
	private final Map<String, Integer> mZuanzuanleJoins = new HashMap<String, Integer>();
	/** The draws so far, newest first, as the record page (开奖记录) lists them. */
	private final List<String> mZuanzuanleDraws = new ArrayList<String>();

	/**
	 * 钻钻乐: the game as the viewer sees it; joining (once, or all that the offered wadiamond pays) fills the jackpot,
	 * which at the lottery's size starts the draw. What the offer does not use is handed back (leftWadiamond).
	 */
	/** The draw, 30 s after the jackpot filled: one join wins it (each join one chance), and the next game opens. */
	private synchronized void drawZuanzuanle() {
		List<String> chances = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : mZuanzuanleJoins.entrySet()) {
			for (int i = 0; i < e.getValue(); i++) {
				chances.add(e.getKey());
			}
		}
		if (!chances.isEmpty()) {
			String winner = chances.get(new java.util.Random().nextInt(chances.size()));
			credit(wallet(winner), mZuanzuanle.get("jackpotWadiamond").getAsInt());
			JsonObject u = find("users", "uid", winner);
			mZuanzuanleDraws.add(0, "第" + str(mZuanzuanle, "gId") + "期 " + (u == null ? winner : str(u, "nickName")) + " 赢得 "
					+ mZuanzuanle.get("jackpotWadiamond").getAsInt() + "蛙钻");
		}
		mZuanzuanleJoins.clear();
		mZuanzuanle.addProperty("gId", String.valueOf(Integer.parseInt(str(mZuanzuanle, "gId")) + 1));
		mZuanzuanle.addProperty("status", 0);
		mZuanzuanle.addProperty("jackpotWadiamond", 0);
		mZuanzuanle.remove("lotteryLeftTime");
	}

	private Object zuanzuanle(Req req, int joinTimes) {
		if (mZuanzuanle == null) {
			mZuanzuanle = mData.getAsJsonObject("zuanzuanle").deepCopy();
			mZuanzuanle.addProperty("gId", "1");
			mZuanzuanle.addProperty("status", 0);
			mZuanzuanle.addProperty("jackpotWadiamond", 0);
			mZuanzuanle.addProperty("html5Url", "http://127.0.0.1:" + getPort() + "/m/live/zzl.html");
		}
		JsonObject o = result(true, null);
		JsonObject zzl = mZuanzuanle.deepCopy();
		int single = zzl.get("singleJoinWadiamond").getAsInt();
		int room = zzl.get("lotteryWadiamond").getAsInt() - zzl.get("jackpotWadiamond").getAsInt();
		int has = mZuanzuanleJoins.containsKey(req.viewer()) ? mZuanzuanleJoins.get(req.viewer()) : 0;
		if (joinTimes != 0) {
			int offer = req.getInt("wadiamond", 0);
			int times = Math.min(Math.min(offer / single, room / single), zzl.get("maxJoinTimes").getAsInt() - has);
			if (joinTimes == 1) {
				times = Math.min(times, 1);
			}
			JsonObject w = wallet(req.viewer());
			if (zzl.get("status").getAsInt() != 0 || times <= 0 || offer > w.get("wadiamond").getAsLong()) {
				o = result(false, zzl.get("status").getAsInt() != 0 ? "开奖中,请稍后" : offer > w.get("wadiamond").getAsLong() ? "蛙钻不足" : "参与次数用尽，请下局再来");
				times = 0;
			}
			w.addProperty("wadiamond", w.get("wadiamond").getAsLong() - times * single);
			has += times;
			mZuanzuanleJoins.put(req.viewer(), has);
			mZuanzuanle.addProperty("jackpotWadiamond", mZuanzuanle.get("jackpotWadiamond").getAsInt() + times * single);
			if (times * single == room && times > 0) {
				mZuanzuanle.addProperty("status", 1);
				mZuanzuanle.addProperty("lotteryLeftTime", 30000);
				mPkTimer.schedule(this::drawZuanzuanle, 30, java.util.concurrent.TimeUnit.SECONDS);
			}
			zzl = mZuanzuanle.deepCopy();
			zzl.addProperty("successJoinTimes", times);
			zzl.addProperty("leftWadiamond", offer - times * single);
		}
		zzl.addProperty("hasJoinTimes", has);
		o.add("zuanzuanle", zzl);
		o.addProperty("zzlJoinStatus", 0);
		return o;
	}

	// ---------------------------------------------------------------- the app's web pages

	private static final String EMPTY_PAGE = "<html><body></body></html>";

	/** The pages the app's web views load from this host: the user's level, mounts and guards, fame, reports, games, orders, and the data's own pages. */
	private void registerPageRoutes() {
		mRoutes.put("m/user/level.html", req -> {
			JsonObject u = find("users", "uid", req.params.get("uid"));
			return u == null ? EMPTY_PAGE : "<html><body><h1>" + str(u, "nickName") + "</h1><p>等级 " + str(u, "level") + "</p><p>星级 "
					+ (u.has("starLevel") ? str(u, "starLevel") : "0") + "</p></body></html>";
		});
		mRoutes.put("m/user/cars.html", req -> {
			JsonObject u = find("users", "uid", req.params.get("uid"));
			StringBuilder page = new StringBuilder("<html><body><ul>");
			for (JsonElement car : u != null && u.has("cars") ? u.getAsJsonArray("cars") : new JsonArray()) {
				page.append("<li>").append(str(find("gifts", "giftId", car.getAsString()), "name")).append("</li>");
			}
			return page.append("</ul></body></html>").toString();
		});
		mRoutes.put("m/user/stars.html", req -> {
			StringBuilder page = new StringBuilder("<html><body><ul>");
			for (JsonObject l : list("lives")) {
				if (l.has("guardianship") && str(l.getAsJsonObject("guardianship"), "uid").equals(req.params.get("uid"))) {
					page.append("<li>").append(str(find("users", "uid", str(l, "uid")), "nickName")).append(' ')
							.append(str(l.getAsJsonObject("guardianship"), "wadiamond")).append("蛙钻</li>");
				}
			}
			return page.append("</ul></body></html>").toString();
		});
		// what viewers gave the anchor in all of the anchor's rooms
		// nothing here gives 蛙币 (type wacoin)
		mRoutes.put("m/live/fame.html", req -> rankPage("wacoin".equals(req.get("type", "")) ? new HashMap<String, Long>() : givenTo(req.get("anchor", ""))));
		mRoutes.put("m/live/agent_report.html", this::agentReportPage);
		mRoutes.put("m/live/pk_rule.html", req -> "<html><body><p>" + str(mData.getAsJsonObject("pk"), "remark") + "</p></body></html>");
		mRoutes.put("m/live/zzl.html", req -> {
			JsonObject zzl = ((JsonObject) zuanzuanle(req, 0)).getAsJsonObject("zuanzuanle");
			return "<html><body><p>奖池 " + str(zzl, "jackpotWadiamond") + "/" + str(zzl, "lotteryWadiamond") + "蛙钻</p><p>"
					+ (zzl.get("status").getAsInt() == 0 ? "参与中" : "开奖中") + "</p><p>已参与 " + str(zzl, "hasJoinTimes") + "/"
					+ str(zzl, "maxJoinTimes") + "次</p><p>" + String.join("</p><p>", mZuanzuanleDraws) + "</p></body></html>";
		});
		// an order's web pay page: no payment reaches this server, so it shows the order unpaid
		mRoutes.put("m/pay/", req -> {
			JsonObject o = mOrders.get(req.path.substring("m/pay/".length()));
			JsonObject p = o == null ? null : find("products", "id", str(o, "productId"));
			return p == null ? EMPTY_PAGE : "<html><body><h1>" + str(p, "name") + "</h1><p>" + p.get("price").getAsInt() / 100.0 + "元</p><p>订单 "
					+ str(o, "orderId") + " 未支付</p></body></html>";
		});
		// the pages that the data's ads and messages link to show their own title and text
		List<JsonObject> linked = new ArrayList<JsonObject>(list("userMsgs"));
		for (JsonElement ad : mData.getAsJsonObject("adConfig").getAsJsonObject("adConfig").getAsJsonArray("ads")) {
			linked.add(ad.getAsJsonObject());
		}
		for (JsonObject d : linked) {
			String url = d.has("url") ? str(d, "url") : str(d, "cid");
			if (url != null && url.startsWith("http://127.0.0.1:8686/m/") && url.endsWith(".html")) {
				mRoutes.put(url.substring("http://127.0.0.1:8686/".length()), req -> "<html><body><h1>" + str(d, "title") + "</h1><p>"
						+ (d.has("desc") ? str(d, "desc") : "") + "</p></body></html>");
			}
		}
	}

	/** The anchor's report of a live: the room, who came and what they gave, and the anchor's agents. */
	private Object agentReportPage(Req req) {
		JsonObject l = find("lives", "lsid", req.get("lsid", null));
		if (l == null) {
			return EMPTY_PAGE;
		}
		long given = 0;
		for (long g : mGiftRanks.containsKey(str(l, "lsid")) ? mGiftRanks.get(str(l, "lsid")).values() : new ArrayList<Long>()) {
			given += g;
		}
		StringBuilder page = new StringBuilder("<html><body><h1>").append(str(l, "name")).append("</h1><p>观众 ")
				.append(l.get("peopleAmount").getAsLong() + set(mLiveWatched, str(l, "lsid")).size()).append("</p><p>收到 ").append(given)
				.append("蛙钻</p><ul>");
		for (JsonObject u : list("users")) {
			if (str(l, "uid").equals(str(u, "brokerOf"))) {
				page.append("<li>经纪人 ").append(str(u, "nickName")).append("</li>");
			}
		}
		return page.append("</ul></body></html>").toString();
	}
	// ---------------------------------------------------------------- voice gifts

	/** Voices paid for and not yet sent: voiceId -> {uid, lsid, cost}. */
	private final Map<String, JsonObject> mVoices = new HashMap<String, JsonObject>();
	private int mVoiceCount;

	private void registerVoiceRoutes() {
		mRoutes.put("api/live/donate_voice.json", this::donateVoice);
		mRoutes.put("api/live/end_donate_voice.json", this::endDonateVoice);
	}

	/** A signed-in viewer pays the voice gift (data.json's voiceGift) in a room; the answer carries the sender (and its show role) for the voice's message. */
	private Object donateVoice(Req req) {
		JsonObject me = find("users", "uid", req.params.get("uid"));
		JsonObject live = find("lives", "lsid", req.get("lsid", null));
		if (me == null || live == null) {
			return result(false, me == null ? "请先登录" : "直播不存在");
		}
		if (live.get("liveStatus").getAsInt() != 100) {
			return result(false, "直播已结束");
		}
		long cost = mData.getAsJsonObject("voiceGift").get("wadiamond").getAsLong();
		if (!spend(wallet(str(me, "uid")), cost)) {
			return result(false, "蛙钻不足");
		}
		JsonObject voice = new JsonObject();
		voice.addProperty("uid", str(me, "uid"));
		voice.addProperty("lsid", str(live, "lsid"));
		voice.addProperty("cost", cost);
		String voiceId = "v" + ++mVoiceCount;
		mVoices.put(voiceId, voice);
		JsonObject msg = imFrom(me);
		msg.addProperty("data", str(me, "nickName") + " 送了一段" + req.get("voiceSeconds", "0") + "秒的语音");
		// the room's 蛙钻 with this voice, as a gift's message carries them
		msg.addProperty("wadiamondTotalCount", wadiamondAmount(live) + cost);
		// a sender with a show role stands in the room's show while the voice plays
		if (me.has("showRole")) {
			JsonObject xiu = new JsonObject();
			xiu.addProperty("actionId", waquXiuDefault(str(live, "uid"), str(me, "uid")).get("standActionId").getAsString());
			xiu.add("donateRole", me.get("showRole"));
			msg.add("waquXiu", xiu);
		}
		JsonObject o = result(true, null);
		o.addProperty("voiceId", voiceId);
		o.add("imMsg", msg);
		return o;
	}

	/** The caller's paid voice, sent to the room: it counts in the room's rank and its 蛙钻. */
	private Object endDonateVoice(Req req) {
		JsonObject voice = mVoices.get(req.get("voiceId", ""));
		if (voice == null || !str(voice, "uid").equals(req.viewer()) || !str(voice, "lsid").equals(req.get("lsid", ""))) {
			return result(false, "没有这段语音");
		}
		mVoices.remove(req.get("voiceId", ""));
		addToRank(str(voice, "lsid"), str(voice, "uid"), voice.get("cost").getAsLong());
		earn(find("lives", "lsid", str(voice, "lsid")), voice.get("cost").getAsLong());
		return result(true, null);
	}
}
