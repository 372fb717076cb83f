package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the promotion registration server, which cannot be had here. It answers
 * GET /promotions/{id}/registrations with {"registrationId": "..."}, a new id per request, and
 * every other path with 404. Start it with: java stubs/promo/RegistrationServer.java [port]
 */
public class RegistrationServer {

	private final HttpServer server;

	private RegistrationServer(HttpServer server) {
		this.server = server;
	}

	public static RegistrationServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/promotions/", RegistrationServer::handle);
		server.start();
		return new RegistrationServer(server);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		boolean registration = "GET".equals(exchange.getRequestMethod())
				&& exchange.getRequestURI().getPath().matches("/promotions/\\d+/registrations");
		byte[] body = registration
				? ("{\"registrationId\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8)
				: new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(registration ? 200 : 404, registration ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("Registration stand-in listening on localhost:" + port);
	}
}
