package reward;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the reward service's two hosts that JuliusActivity calls (the claim host and the
 * claim-result host), reached through the JVM's HTTP proxy setting. A GET claims the reward of its
 * path: 200 the first time that path is claimed with an apt token, 403 without a token, 409 when
 * the path was claimed already. A POST is a claim result: it is logged and answered 200.
 * Run: java stubs/reward/RewardServer.java [port]
 */
public class RewardServer {
	private final Set<String> claimed = new HashSet<>();

	public static HttpServer start(int port) throws IOException {
		RewardServer rewards = new RewardServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", rewards::handle);
		server.start();
		System.out.println("reward server on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		int status;
		String body;
		if ("POST".equals(exchange.getRequestMethod())) {
			status = 200;
			body = "logged";
			System.out.println("claim result from " + host + path + ":\n" + read(exchange.getRequestBody()));
		} else if (query == null || !query.matches("(.*&)?apt=[^&]+(&.*)?")) {
			status = 403;
			body = "missing apt token";
		} else if (!claimed.add(path)) {
			status = 409;
			body = "already claimed";
		} else {
			status = 200;
			body = "claimed " + path;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			System.out.println("claim " + host + path + "?" + query + " -> " + status + " " + body);
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}
}
