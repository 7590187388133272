/*
 * Stand-in for the app's server, http://service.example, which can't be had here. It listens on
 * 127.0.0.1:80 (stubs/hosts points service.example there) and serves what Main calls:
 *  - GET /dom/reklam.png: the ad banner; an ad service is not rebuilt, stubs/reklam.png is a plain
 *    placeholder image.
 *  - GET /dom/kontrol.php?alanadi=NAME&uzanti[]=EXT...: one JSON object keyed by each asked
 *    extension, 1 when NAME.EXT is free and 0 when it is taken, decided from stubs/taken.txt
 *    (one full name a line).
 * Run it from the project's root: java stubs/DomainService.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public class DomainService {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/dom/reklam.png", exchange -> send(exchange, "image/png",
				Files.readAllBytes(Path.of("stubs/reklam.png"))));
		server.createContext("/dom/kontrol.php", DomainService::kontrol);
		server.start();
		System.out.println("service.example stand-in on 127.0.0.1:80");
	}

	private static void kontrol(HttpExchange exchange) throws IOException {
		Set<String> taken = new HashSet<>();
		for (String line : Files.readAllLines(Path.of("stubs/taken.txt")))
			taken.add(line.trim().toLowerCase());
		String name = "";
		StringBuilder json = new StringBuilder("{");
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (key.equals("alanadi")) {
				name = value.toLowerCase();
			} else if (key.equals("uzanti[]")) {
				boolean free = !taken.contains(name + "." + value.toLowerCase());
				json.append(json.length() > 1 ? "," : "").append('"').append(value)
						.append("\":").append(free ? 1 : 0);
			}
		}
		send(exchange, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
