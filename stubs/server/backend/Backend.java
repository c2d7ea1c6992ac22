// Stands in for the app's backend (hosts 203.0.113.1/.10/.130/.133 and the short-URL service), which cannot be had.
// It is the JVM's HTTP(S) proxy on 127.0.0.1 (port: http.proxyPort, which https.proxyPort equals): CONNECT to a backend host
// is answered 200 and the tunnel goes to a local HttpsServer (key pair: the javax.net.ssl.trustStore file made by
// keytool at build time); plain absolute-form requests go to a local HttpServer. It never connects anywhere else.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.awt.Color;
import java.awt.image.BufferedImage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Backend {

	static final Set<String> HOSTS = Set.of("203.0.113.1", "203.0.113.10", "203.0.113.130", "203.0.113.133", "api.t.sina.com.cn");
	static Api api;
	private static boolean started;

	/** Starts the stand-in once per JVM; later calls (also from other class loaders) do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		try {
			ServerSocket proxy;
			try {
				proxy = new ServerSocket(Integer.getInteger("http.proxyPort", 18080), 50, InetAddress.getLoopbackAddress());
			} catch (BindException e) {
				return; // already listening, started from another class loader
			}
			api = new Api();
			Executor pool = Executors.newCachedThreadPool(r -> daemon(r));
			InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
			HttpServer http = HttpServer.create(local, 0);
			HttpsServer https = HttpsServer.create(local, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", Backend::handle);
				s.setExecutor(pool);
			}
			// started from a daemon thread, so that the servers' own threads are daemons as well
			Thread t = daemon(() -> {
				http.start();
				https.start();
				while (true)
					try {
						Socket c = proxy.accept();
						daemon(() -> tunnel(c, http.getAddress().getPort(), https.getAddress().getPort())).start();
					} catch (IOException e) {
						e.printStackTrace();
					}
			});
			t.start();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "backend-stub");
		t.setDaemon(true);
		return t;
	}

	static SSLContext tls() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend-stub.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS"); // the first provider's: under Robolectric that is Conscrypt, which SunJSSE fails beside
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One proxy connection: CONNECT goes to the HttpsServer, anything else to the HttpServer; other hosts get 403. */
	static void tunnel(Socket c, int httpPort, int httpsPort) {
		try {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1 && b != '\n';)
				head.write(b);
			String[] line = head.toString("ISO-8859-1").trim().split(" ");
			boolean connect = line[0].equals("CONNECT");
			String host = connect ? line[1].replaceFirst(":\\d+$", "") : line[1].replaceFirst("^\\w+://", "").split("[/:?]")[0];
			if (!HOSTS.contains(host)) {
				c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				c.close();
				return;
			}
			Socket s = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort);
			if (connect) {
				for (int n = 1, b; n < 2 && (b = in.read()) != -1;) // the rest of the CONNECT head, up to its blank line
					n = b == '\n' ? n + 1 : b == '\r' ? n : 0;
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			} else {
				head.write('\n');
				s.getOutputStream().write(head.toByteArray());
			}
			pipe(in, s.getOutputStream(), c, s);
			pipe(s.getInputStream(), c.getOutputStream(), c, s);
		} catch (IOException | RuntimeException e) {
			close(c);
		}
	}

	static void pipe(InputStream in, OutputStream out, Socket a, Socket b) {
		daemon(() -> {
			try {
				in.transferTo(out);
			} catch (IOException e) {
				// the other side went away
			}
			close(a);
			close(b);
		}).start();
	}

	static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static void handle(HttpExchange x) throws IOException {
		URI uri = x.getRequestURI();
		String path = uri.getPath().toLowerCase().replaceAll("/+$", "");
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		byte[] body = x.getRequestBody().readAllBytes(), out = null;
		String type = "text/plain; charset=utf-8", text = null;
		if (!HOSTS.contains(host))
			path = "";
		if (path.startsWith("/app_api/")) {
			text = api.call(path.substring(9), params(uri.getRawQuery(), body), body);
			type = "application/json; charset=utf-8";
		} else if (path.startsWith("/img/")) {
			out = png(path);
			type = "image/png";
		} else if (path.startsWith("/photo/")) {
			out = api.photos.get(path.substring(7));
			type = "image/jpeg";
		} else if (path.startsWith("/download/")) {
			out = "placeholder apk".getBytes();
			type = "application/vnd.android.package-archive";
		} else if (!path.isEmpty())
			text = api.page(path, params(uri.getRawQuery(), new byte[0]));
		if (text != null)
			out = text.getBytes(StandardCharsets.UTF_8);
		if (out == null) {
			x.sendResponseHeaders(404, -1);
		} else {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
		}
		x.close();
	}

	/** Query and body parameters: the body is JSON or a form; anything else (a raw photo) is left out. */
	static JsonObject params(String query, byte[] body) {
		JsonObject q = new JsonObject();
		form(q, query);
		String text = new String(body, StandardCharsets.UTF_8).trim();
		try {
			if (text.startsWith("{"))
				for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
					q.add(e.getKey(), e.getValue());
			else
				form(q, text);
		} catch (RuntimeException e) {
			// not parameters
		}
		return q;
	}

	static void form(JsonObject q, String text) {
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				q.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
	}

	/** A small one-colour placeholder, its colour taken from the name. */
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int n = 0; n < 64 * 64; n++)
			img.setRGB(n % 64, n / 64, rgb);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}
}
