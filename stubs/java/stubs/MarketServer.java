/*
 * Stand-in for the app market server, which can't be had here. Serves a catalogue in the form
 * SoftUpdateUtil reads, on 127.0.0.1 only:
 *   GET /index.php/api/getversion               <info id=".." name=".."/> for each model
 *   GET /index.php/api/bao?bao=PKG[&model_id=N] <appdata version=".." download=".."/> for PKG
 *   GET /download/I                             the bytes of the catalogue's I-th APK
 * Catalogue lines ('#' starts a comment; APK paths are relative to the catalogue's folder):
 *   model ID NAME
 *   app PACKAGE VERSION_CODE APK_FILE [MODEL_ID]
 * Run: java stubs/java/stubs/MarketServer.java CATALOGUE PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketServer {
	private final Map<String, String> models = new HashMap<>();
	private final List<String[]> apps = new ArrayList<>();
	private final File folder;

	private MarketServer(File catalogue) throws IOException {
		folder = catalogue.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(catalogue.toPath())) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].equals("model") && fields.length == 3) {
				models.put(fields[1], fields[2]);
			} else if (fields[0].equals("app") && fields.length >= 4) {
				apps.add(fields);
			}
		}
	}

	/** Starts serving the catalogue on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(File catalogue, int port) throws IOException {
		MarketServer market = new MarketServer(catalogue);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/index.php/api/getversion", market::deviceTypes);
		server.createContext("/index.php/api/bao", market::appData);
		server.createContext("/download/", market::download);
		server.start();
		return server;
	}

	private void deviceTypes(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><versions>");
		for (Map.Entry<String, String> model : models.entrySet()) {
			xml.append("<info id=\"").append(model.getKey()).append("\" name=\"").append(model.getValue()).append("\"/>");
		}
		send(exchange, 200, xml.append("</versions>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The entries for the model asked for win over those for any model. */
	private void appData(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String modelId = query.get("model_id");
		List<Integer> generic = new ArrayList<>();
		List<Integer> forModel = new ArrayList<>();
		for (int i = 0; i < apps.size(); i++) {
			String[] app = apps.get(i);
			if (!app[1].equals(query.get("bao"))) {
				continue;
			}
			if (app.length == 4) {
				generic.add(i);
			} else if (app[4].equals(modelId)) {
				forModel.add(i);
			}
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><apps>");
		for (int i : forModel.isEmpty() ? generic : forModel) {
			xml.append("<appdata version=\"").append(apps.get(i)[2]).append("\" download=\"http://").append(host)
					.append("/download/").append(i).append("\"/>");
		}
		send(exchange, 200, xml.append("</apps>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException {
		String index = exchange.getRequestURI().getPath().substring("/download/".length());
		File apk = index.matches("\\d+") && Integer.parseInt(index) < apps.size()
				? new File(folder, apps.get(Integer.parseInt(index))[3]) : null;
		if (apk == null || !apk.isFile()) {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, Files.readAllBytes(apk.toPath()));
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("market on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
