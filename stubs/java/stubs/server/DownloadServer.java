// Stand-in for the app's download servers (download.vendor.example, www.downloads.example), which
// are not reachable here. It serves the files of one folder (default stubs/www) on loopback: plain
// HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the self-signed build/stub.jks (made by
// prep.sh). The URL path is the file path under the folder, e.g. /restricted/cross/asv_cross.txt;
// a missing file answers 404. stubs/hosts maps the server names to 127.0.0.1.
// Command line: java stubs/java/stubs/server/DownloadServer.java [dir]   (from the project root)
// Tests: try (DownloadServer server = DownloadServer.start(new File("stubs/www"))) { ... }
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DownloadServer implements Closeable {

	static final String KEYSTORE = "build/stub.jks";
	static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

	private final HttpServer http;
	private final HttpsServer https;

	private DownloadServer(HttpServer http, HttpsServer https) {
		this.http = http;
		this.https = https;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "stubs/www");
		start(dir);
		System.out.println("Serving " + dir.getAbsolutePath() + " on http://127.0.0.1:80 and https://127.0.0.1:443");
	}

	// Starts both servers on their own threads; close() stops them.
	public static DownloadServer start(File dir) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpHandler handler = new FileHandler(dir);

		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", handler);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(KEYSTORE))));
		https.createContext("/", handler);

		http.start();
		https.start();
		return new DownloadServer(http, https);
	}

	public static SSLContext sslContext(File keystoreFile) throws IOException {
		try (InputStream in = new FileInputStream(keystoreFile)) {
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, KEYSTORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load " + keystoreFile, e);
		}
	}

	@Override
	public void close() {
		http.stop(0);
		https.stop(0);
	}

	// Answers a request with the file at the URL path under the folder, or 404.
	static class FileHandler implements HttpHandler {

		private final File root;

		FileHandler(File dir) {
			root = dir;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				File file = new File(root, path);
				if (!file.isFile()) {
					byte[] body = ("Not found: " + path + "\n").getBytes("UTF-8");
					exchange.sendResponseHeaders(404, body.length);
					exchange.getResponseBody().write(body);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				// A given length makes the server send it as Content-Length (-1 stands for an empty body).
				exchange.sendResponseHeaders(200, file.length() > 0 ? file.length() : -1);
				try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
					in.transferTo(out);
				}
			} finally {
				exchange.close();
			}
		}
	}
}
