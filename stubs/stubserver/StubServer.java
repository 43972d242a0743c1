package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (the api.*.example hosts), which can't be had: one HTTP server on
 * 127.0.0.1 port 80 and one HTTPS server on port 443 answer every host, since stubs/hosts points
 * all the names at this machine. State lives in memory, seeded from the files of stubs/data/ (one
 * section each, by file name, but the threads_*.json files add to the section threads); the routes
 * (Routes and the *Routes classes) do the servers' work on it. Files under stubs/files/ are served
 * at /files/, and so are the files uploaded to the server, kept under target/stubs/files/.
 * The TLS key is made with keytool at the first start, in target/stubs/keystore.p12, which the
 * app's JVM also takes as its trust store (javax.net.ssl.trustStore).
 * Start it alone with `bash stubs/run`; the tests and the start command start it in their JVM.
 * While the system property stubserver.down is "true", it answers 503 as a server that is down.
 */
public class StubServer {

	public static final String KEYSTORE = "target/stubs/keystore.p12";
	public static final String PASSWORD = "stubstore";
	static final File STUBS = new File("stubs");

	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server: http://127.0.0.1:80 and https://127.0.0.1:443 (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	/** Starts both servers once per JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		JSONObject data = new JSONObject();
		File[] files = new File(STUBS, "data").listFiles();
		Arrays.sort(files);
		for (File file : files) {
			Object section = JSON.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			String name = file.getName().replace(".json", "");
			if (name.startsWith("threads_")) {
				// more of the forum's threads, kept beside the part of the app that lists them
				data.getJSONArray("threads").addAll((JSONArray) section);
			} else {
				data.put(name, section);
			}
		}
		Routes routes = new Routes(data);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", exchange -> serve(routes, exchange));
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		File keystore = new File(KEYSTORE);
		if (!keystore.isFile()) {
			keystore.getParentFile().mkdirs();
			StringBuilder names = new StringBuilder("ip:127.0.0.1");
			for (String line : Files.readAllLines(new File(STUBS, "hosts").toPath())) {
				String[] parts = line.trim().split("\\s+");
				for (int i = 1; i < parts.length && !line.startsWith("#"); i++) {
					names.append(",dns:").append(parts[i]);
				}
			}
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD,
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub server", "-ext", "SAN=" + names).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + KEYSTORE);
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(Routes routes, HttpExchange exchange) throws IOException {
		try {
			if (Boolean.getBoolean("stubserver.down")) {
				reply(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request request = new Request(exchange);
			if (request.path.startsWith("/files/")) {
				File file = new File(STUBS, request.path.substring(1));
				if (!file.isFile()) {
					// files uploaded to the server (AccountRoutes.UPLOADS, ForumSectionRoutes.UPLOADS)
					file = new File("target/stubs", request.path.substring(1));
				}
				if (file.isFile()) {
					reply(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			JSONObject answer = routes.answer(request);
			if (answer == null) {
				reply(exchange, 404, "text/plain", ("no route " + request.route).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "application/json; charset=utf-8",
						JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		}
		if (name.endsWith(".wav")) {
			return "audio/wav";
		}
		if (name.endsWith(".gif")) {
			return "image/gif";
		}
		if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	/** A request: its route key, and its parameters from the query and a form or multipart body. */
	public static class Request {
		/** The path without doubled slashes, and for index.php the m, c and a parameters: "/index.php?forum.forumThread.addSub". */
		public final String route;
		final String path;
		public final Map<String, String> params = new HashMap<>();
		/** The files of a multipart body, by field name, in the order sent. */
		public final Map<String, List<byte[]>> files = new HashMap<>();

		Request(HttpExchange exchange) throws IOException {
			path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			StringBuilder key = new StringBuilder(path);
			if (path.endsWith(".php")) {
				String sep = "?";
				for (String name : new String[] { "m", "c", "a" }) {
					if (params.containsKey(name)) {
						key.append(sep).append(params.get(name));
						sep = ".";
					}
				}
			}
			route = key.toString();
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		private void parseForm(String form) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		/** A multipart/form-data body: its text fields go to params, its files (parts with a filename) to files. */
		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + Pattern.quote(boundary))) {
				int headersEnd = part.indexOf("\r\n\r\n");
				if (headersEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headersEnd);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					files.computeIfAbsent(name.group(1), key -> new ArrayList<>()).add(content);
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
