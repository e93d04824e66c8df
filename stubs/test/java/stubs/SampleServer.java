package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.solitaire.MessageFetcher;
import app.solitaire.MoreApps;

/**
 * Stand-in for the apps servers (more-apps list, icons, house-ad images, messages feed, locate):
 * an HTTP server on 127.0.0.1 (a free port) that serves the sample files in stubs/server at the
 * paths of the app's URLs. start() points those URL settings at it.
 */
public final class SampleServer {
	public static final File ROOT = new File("stubs/server");
	private static HttpServer server;

	private SampleServer() {
	}

	/** Starts the server once and returns its base URL, e.g. http://127.0.0.1:40123/ */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					File file = new File(ROOT, exchange.getRequestURI().getPath()).getCanonicalFile();
					boolean inside = file.getPath().startsWith(ROOT.getCanonicalPath() + File.separator);
					byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
					exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
					if (body != null) {
						OutputStream out = exchange.getResponseBody();
						out.write(body);
						out.close();
					}
					exchange.close();
				}
			});
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		MoreApps.moreAppsVersionUrl = local(base, MoreApps.moreAppsVersionUrl);
		MoreApps.moreAppsUrl = local(base, MoreApps.moreAppsUrl);
		MoreApps.iconsUrl = local(base, MoreApps.iconsUrl);
		MoreApps.houseAdsUrl = local(base, MoreApps.houseAdsUrl);
		MessageFetcher.messagesHost = local(base, MessageFetcher.messagesHost);
		System.setProperty("privacy.locate.url", base + "locate");
		return base;
	}

	/** The same path on this server. */
	private static String local(String base, String url) {
		return base + url.replaceFirst("^[a-z]+://[^/]+/", "");
	}
}
