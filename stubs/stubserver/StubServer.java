/*
 * Stands in for the app's backend (the hosts in stubs/hosts): HTTP on 127.0.0.1:80 and HTTPS on
 * 127.0.0.1:443 with the build's key. Areas (one class per group of screens) put their methods into
 * METHODS from a static register(); each answer is computed from State and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** One backend method: the answer (a JSONObject or text) to a request. */
	public interface Method {
		Object answer(Request r) throws Exception;
	}

	/** A request's query and form fields, its uploaded files, and the address it came in on. */
	public static final class Request {
		public final String path;
		/** "http://host" or "https://host", as the client addressed it. */
		public final String base;
		public final Map<String, String> fields = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();

		Request(String path, String base) {
			this.path = path;
			this.base = base;
		}

		public String get(String name) {
			return fields.get(name);
		}
	}

	/** Method name -> method. submit.do requests are named by their "service" field, others by the path's last segment. */
	public static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
	/** Method name -> the address ("https://host") its last request came in on. */
	public static final Map<String, String> BASES = new ConcurrentHashMap<>();
	/** Path prefix -> handler that takes every request under it. */
	private static final Map<String, HttpHandler> MOUNTS = new ConcurrentHashMap<>();
	/** The key ApiUtil decrypts submit.do answers with. */
	static final String AES_KEY = "YOUR_AES_KEY_16B";

	private static boolean started;

	public static void mount(String prefix, HttpHandler handler) {
		MOUNTS.put(prefix, handler);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		// one line per area
		Upgrade.register();
		Account.register();
		mount("/secure/", new PayGateway());
		Certification.register();
		Audit.register();
		Money.register();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/tls.jks"))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		started = true;
		log("listening on 127.0.0.1:80 and 127.0.0.1:443");
	}

	public static void log(String line) {
		System.out.println("[stub] " + line);
	}

	private static void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		try {
			for (Map.Entry<String, HttpHandler> m : MOUNTS.entrySet()) {
				if (path.startsWith(m.getKey())) {
					log(ex.getRequestMethod() + " " + path);
					m.getValue().handle(ex);
					return;
				}
			}
			Request r = new Request(path, (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
					+ ex.getRequestHeaders().getFirst("Host"));
			parseForm(ex.getRequestURI().getRawQuery(), r);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), r);
			}
			boolean submit = path.endsWith("/submit.do");
			String name = submit ? r.get("service") : path.substring(path.lastIndexOf('/') + 1);
			Method method = name == null ? null : METHODS.get(name);
			if (method == null) {
				log(path + " " + name + ": no such method");
				send(ex, 404, "no such method: " + name);
				return;
			}
			BASES.put(name, r.base);
			String answer = String.valueOf(method.answer(r));
			log(path + " " + name + " " + r.fields.keySet() + " -> " + answer);
			send(ex, 200, submit ? encrypt(answer) : answer);
		} catch (Exception e) {
			log(path + " failed: " + e);
			try {
				send(ex, 500, String.valueOf(e));
			} catch (Exception ignored) {
			}
		}
	}

	public static void send(HttpExchange ex, int status, String text) throws java.io.IOException {
		send(ex, status, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int status, byte[] bytes) throws java.io.IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** AES/ECB/PKCS5Padding with the 16-character key, as Base64: the scheme the app's AES reads. */
	static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static void parseForm(String text, Request r) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			r.fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Request r) {
		byte[] open = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(body, open, 0);
		while (p >= 0) {
			int start = p + open.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				return;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				if (FILENAME.matcher(head).find()) {
					r.files.put(name.group(1), content);
				} else {
					r.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			p = end + 2;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) {
		start();
	}

}
