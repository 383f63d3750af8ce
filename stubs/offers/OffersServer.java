// Stand-in for the offers server that OfferActivity posts to (stubs/): a small HTTP server that
// answers the POST at the offers path with {"data":[{"AppName","PkgName","AppIcon"},...]} built
// from a data file of offers (one "name|package|icon file" a line), and serves those icons under
// /icons/. Run: java offers.OffersServer [offers file] [port]; by default stubs/offers/offers.txt
// on port 80, with the offers host mapped to 127.0.0.1 (jdk.net.hosts.file).
package offers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OffersServer {

	public static final String OFFERS_PATH = "/MagicalFlashBlackBirds/MagicFlashBlackOffer/magicflashbirdsoffer.php";

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/offers/offers.txt"),
				args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public static HttpServer start(final File offers, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(OFFERS_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equals(exchange.getRequestMethod())) {
					send(exchange, 405, "text/plain", new byte[0]);
					return;
				}
				String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
				StringBuilder json = new StringBuilder("{\"data\":[");
				for (String line : Files.readAllLines(offers.toPath(), StandardCharsets.UTF_8)) {
					String[] offer = line.split("\\|");
					if (offer.length < 3) {
						continue;
					}
					if (json.charAt(json.length() - 1) == '}') {
						json.append(',');
					}
					json.append("{\"AppName\":").append(quote(offer[0].trim()))
							.append(",\"PkgName\":").append(quote(offer[1].trim()))
							.append(",\"AppIcon\":").append(quote(iconBase + offer[2].trim())).append('}');
				}
				send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/icons/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File icon = new File(new File(offers.getParentFile(), "icons"),
						new File(exchange.getRequestURI().getPath()).getName());
				if (icon.isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
			}
		});
		server.start();
		return server;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
