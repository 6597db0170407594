/*
 * Stand-in for the game's config server, which is not here: answers
 * /MyTetris/getConfigText.jsp?ConfigName=NAME on 127.0.0.1, port http.proxyPort, with the value
 * that stubs/configserver/config.properties gives for NAME, or an empty body. Requests to the
 * server's address reach it through http.proxyHost and http.proxyPort.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class ConfigServer {
	/** The values served; tests may change them. */
	public static final Properties values = new Properties();
	/** Each ConfigName asked for, once answered. */
	public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	/** Loads the data file and starts serving, once. */
	public static synchronized void start() throws IOException {
		// Reset on every call, even with the server running, so each test starts from the file's
		// values.
		values.clear();
		asked.clear();
		try (InputStream in = new FileInputStream("stubs/configserver/config.properties")) {
			values.load(in);
		}
		// The server is made once per JVM and its port stays bound across tests.
		if (server != null) {
			return;
		}
		// http.proxyPort must be set; otherwise getInteger gives null and unboxing it throws.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/MyTetris/getConfigText.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = "";
				String query = exchange.getRequestURI().getRawQuery();
				// The last ConfigName wins; with none the name is "" and the reply is empty.
				for (String pair : (query == null ? "" : query).split("&")) {
					if (pair.startsWith("ConfigName=")) {
						name = URLDecoder.decode(pair.substring("ConfigName=".length()), StandardCharsets.UTF_8);
					}
				}
				byte[] body = values.getProperty(name, "").getBytes(StandardCharsets.UTF_8);
				// -1 sends the reply with no body when the value is missing or empty.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
				// Added only after the reply is written, so waiters that see the name can read the
				// answer.
				asked.add(name);
			}
		});
		server.start();
	}
}
