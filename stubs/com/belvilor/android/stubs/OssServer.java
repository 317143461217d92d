/*
 * Stand-in for the Aliyun OSS storage endpoint, which can't be had: a small HTTPS server (a TLS
 * server socket of the JDK) on 127.0.0.1 that takes the requests the served Aliyun OSS SDK
 * sends for an upload (multipart: initiate, upload part, list parts, complete, abort; and a plain
 * put), keeps the bytes in memory and answers GET with them. It is the bucket's own domain
 * (localhost: the SDK refuses an https endpoint given as an IP), so a path is the object's key. When the
 * completing request carries an x-oss-callback, it posts the callback body to the callback url's
 * path on the API server stand-in (the upload's server, on this machine) and answers with its
 * reply, as OSS does. Its certificate is made by the build (target/oss/keystore.p12, system
 * property "waqu.oss.keystore") and trusted by the runs through javax.net.ssl.trustStore.
 */
package com.belvilor.android.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OssServer {

	private static final char[] PASSWORD = "changeit".toCharArray();

	private final ServerSocket mServer;
	private final ExecutorService mPool;
	private final int mApiPort;
	/** The one bucket this domain serves. */
	private final String mBucket;
	/** Finished objects: key -> bytes. */
	private final Map<String, byte[]> mObjects = new HashMap<String, byte[]>();
	/** Multipart uploads in progress: uploadId -> part number -> bytes. */
	private final Map<String, TreeMap<Integer, byte[]>> mParts = new HashMap<String, TreeMap<Integer, byte[]>>();
	private int mNextUpload;

	OssServer(int apiPort, String bucket) throws Exception {
		mApiPort = apiPort;
		mBucket = bucket;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("waqu.oss.keystore", "target/oss/keystore.p12"));
		try {
			ks.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		mServer = ssl.getServerSocketFactory().createServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
		mPool = Executors.newFixedThreadPool(3);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket socket = mServer.accept();
						mPool.execute(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		// The JVM's default HTTPS host check refuses every host (it is only a fallback); Android's,
		// which the SDK asks for, checks the certificate's names: the host runs Android's.
		HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
			// already closed
		}
		mPool.shutdownNow();
	}

	/**
	 * One HTTP/1.1 request on the connection (a body by Content-Length or chunked), one answer, and
	 * the connection closes. Header names go out as written: the SDK reads them case by case.
	 */
	private void serve(Socket socket) {
		try {
			InputStream in = new java.io.BufferedInputStream(socket.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
				for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer.parseInt(readLine(in).trim(), 16)) {
					body.write(readFully(in, n));
					readLine(in);
				}
				readLine(in);
			} else if (headers.containsKey("Content-Length")) {
				body.write(readFully(in, Integer.parseInt(headers.get("Content-Length"))));
			}
			Map<String, String> outHeaders = new java.util.LinkedHashMap<String, String>();
			int[] code = new int[1];
			byte[] out = handle(line[0], new java.net.URI(line[1]), headers, body.toByteArray(), code, outHeaders);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + code[0] + " " + (code[0] < 300 ? "OK" : "Error") + "\r\n");
			outHeaders.put("Content-Length", String.valueOf(out.length));
			outHeaders.put("Connection", "close");
			for (Map.Entry<String, String> h : outHeaders.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			OutputStream os = socket.getOutputStream();
			os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// gone
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int got = 0, r; got < n; got += r) {
			if ((r = in.read(b, got, n - got)) < 0) {
				throw new IOException("body cut short");
			}
		}
		return b;
	}

	/** The bytes kept under key, or null. */
	public synchronized byte[] get(String key) {
		return mObjects.get(key);
	}

	/** Where the object's bytes are read back. */
	public String url(String key) {
		// each part of the key escaped: a file name can hold spaces or Chinese
		StringBuilder path = new StringBuilder();
		try {
			for (String part : key.split("/")) {
				path.append('/').append(java.net.URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return "https://localhost:" + getPort() + path;
	}

	private byte[] handle(String method, java.net.URI uri, Map<String, String> headers, byte[] body, int[] status,
			Map<String, String> outHeaders) throws IOException {
		String key = uri.getPath().replaceFirst("^/+", "");
		Map<String, String> q = new HashMap<String, String>();
		String raw = uri.getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int code = 200;
		String type = "application/xml";
		byte[] out = new byte[0];
		String etag = null;
		String bucket = mBucket;
		// the key as the answers' XML text holds it
		String text = key.replace("&", "&amp;").replace("<", "&lt;");
		synchronized (this) {
			// a public-read bucket: the addresses handed out are read unsigned; writes are signed
			if (key.isEmpty() || (headers.get("Authorization") == null && !"GET".equals(method))) {
				code = 403;
				out = error("AccessDenied", "a signed request for an object is needed");
			} else if ("POST".equals(method) && q.containsKey("uploads")) {
				String id = "upload" + (++mNextUpload);
				mParts.put(id, new TreeMap<Integer, byte[]>());
				out = xml("InitiateMultipartUploadResult", "<Bucket>" + bucket + "</Bucket><Key>" + text
						+ "</Key><UploadId>" + id + "</UploadId>");
			} else if (q.containsKey("uploadId") && !mParts.containsKey(q.get("uploadId"))) {
				code = 404;
				out = error("NoSuchUpload", "no upload " + q.get("uploadId"));
			} else if ("PUT".equals(method) && q.containsKey("partNumber")) {
				mParts.get(q.get("uploadId")).put(Integer.valueOf(q.get("partNumber")), body);
				etag = md5(body);
			} else if ("GET".equals(method) && q.containsKey("uploadId")) {
				StringBuilder parts = new StringBuilder("<Bucket>" + bucket + "</Bucket><Key>" + text
						+ "</Key><UploadId>" + q.get("uploadId") + "</UploadId><IsTruncated>false</IsTruncated>");
				for (Map.Entry<Integer, byte[]> p : mParts.get(q.get("uploadId")).entrySet()) {
					parts.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><LastModified>2016-01-01T00:00:00.000Z</LastModified><ETag>\"")
							.append(md5(p.getValue())).append("\"</ETag><Size>").append(p.getValue().length).append("</Size></Part>");
				}
				out = xml("ListPartsResult", parts.toString());
			} else if ("DELETE".equals(method) && q.containsKey("uploadId")) {
				mParts.remove(q.get("uploadId"));
				code = 204;
			} else if ("POST".equals(method) && q.containsKey("uploadId")) {
				// the parts the completion lists, in its order
				TreeMap<Integer, byte[]> have = mParts.remove(q.get("uploadId"));
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
				while (m.find()) {
					byte[] part = have.get(Integer.valueOf(m.group(1)));
					all.write(part == null ? new byte[0] : part);
				}
				mObjects.put(key, all.toByteArray());
				etag = md5(all.toByteArray());
				out = xml("CompleteMultipartUploadResult", "<Location>" + url(key) + "</Location><Bucket>" + bucket + "</Bucket><Key>" + text + "</Key><ETag>\"" + etag + "\"</ETag>");
			} else if ("PUT".equals(method)) {
				mObjects.put(key, body);
				etag = md5(body);
			} else if ("GET".equals(method) && mObjects.containsKey(key)) {
				out = mObjects.get(key);
				type = "application/octet-stream";
			} else {
				code = 404;
				out = error("NoSuchKey", "no object " + key);
			}
		}
		String callback = headers.get("x-oss-callback");
		if (code == 200 && callback != null && mObjects.containsKey(key) && !q.containsKey("partNumber")) {
			out = callback(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8), bucket, key, mObjects.get(key).length);
			type = "application/json";
		}
		status[0] = code;
		outHeaders.put("Content-Type", type);
		outHeaders.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
		if (etag != null) {
			outHeaders.put("ETag", "\"" + etag + "\"");
		}
		return out;
	}

	/**
	 * Posts the callback body (its ${bucket}, ${object}, ${size} filled) to the callback url's path
	 * on the API server and hands back its answer.
	 */
	private byte[] callback(String json, String bucket, String key, int size) throws IOException {
		com.google.gson.JsonObject cb = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
		if (!cb.has("callbackUrl")) {
			return error("InvalidArgument", "no callbackUrl");
		}
		String body = !cb.has("callbackBody") ? "" : cb.get("callbackBody").getAsString().replace("${bucket}", bucket)
				.replace("${object}", key).replace("${size}", String.valueOf(size));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + mApiPort
				+ new URL(cb.get("callbackUrl").getAsString()).getFile()).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(body.getBytes(StandardCharsets.UTF_8));
		os.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return readAll(in);
	}

	private static byte[] xml(String root, String inner) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + inner + "</" + root + ">")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] error(String code, String msg) {
		return xml("Error", "<Code>" + code + "</Code><Message>" + msg + "</Message><RequestId>0</RequestId><HostId>127.0.0.1</HostId>");
	}

	private static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				s.append(String.format("%02X", x));
			}
			return s.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in == null) {
			return new byte[0];
		}
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
