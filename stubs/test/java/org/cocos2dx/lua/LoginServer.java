// Stand-in for the game's login server, on 127.0.0.1: a GET is answered with the sid and uid of its
// query, a POST with its body.
package org.cocos2dx.lua;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {
	private final HttpServer server;

	public LoginServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply;
			if ("POST".equals(exchange.getRequestMethod())) {
				reply = exchange.getRequestBody().readAllBytes();
			} else {
				Map<String, String> query = new HashMap<>();
				String raw = exchange.getRequestURI().getQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
				reply = ("sid=" + query.get("sid") + ";uid=" + query.get("uid")).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
	}

	public void stop() {
		server.stop(0);
	}
}
