package weatherstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the weather API server that the app asks (http://www.google.com/ig/api), which
 * can't be had here. It answers GET /ig/api?weather=PLACE in that API's XML from a data file of
 * places, one a line as place|condition|temperature in °F ('#' starts a comment); a place not
 * in the file gets problem_cause. Places match without regard to case, form-encoded ("+") or
 * with %20. The app keeps its URL: the JVM's http.proxyHost / http.proxyPort send it here.
 *
 * Start: java stubs/weatherstub/WeatherServer.java stubs/places.txt 8080
 */
public class WeatherServer {

	public static HttpServer start(Path places, int port) throws IOException {
		Map<String, String[]> table = new HashMap<>();
		for (String line : Files.readAllLines(places, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|");
			if (!line.startsWith("#") && fields.length == 3) {
				table.put(fields[0].trim().toLowerCase(), fields);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ig/api", exchange -> {
			String place = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("weather=")) {
					place = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
				}
			}
			String[] fields = table.get(place.trim().toLowerCase());
			String weather = "<problem_cause data=\"\"/>";
			if (fields != null) {
				int tempF = Integer.parseInt(fields[2].trim());
				weather = "<current_conditions><condition data=\"" + fields[1].trim().replace("&", "&amp;").replace("\"", "&quot;")
						+ "\"/><temp_f data=\"" + tempF + "\"/></current_conditions>";
			}
			byte[] body = ("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>" + weather
					+ "</weather></xml_api_reply>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("weather stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
