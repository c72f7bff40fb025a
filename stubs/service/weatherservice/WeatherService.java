/*
 * Stand-in for the China Weather city service, which is not to be had here. It serves
 * /data/<city id>.html on loopback from a small table, with today's date and weekday, and 404 for
 * an unknown id. It is not packaged with the app: runs and tests point the JVM's HTTP at it with
 * the standard http.proxyHost/http.proxyPort settings.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class WeatherService {
	private static final Map<String, String[]> CITIES = new HashMap<String, String[]>();
	static {
		CITIES.put("101010100", new String[] { "北京", "晴", "3℃~-6℃" });
		CITIES.put("101020100", new String[] { "上海", "多云", "9℃~3℃" });
		CITIES.put("101280101", new String[] { "广州", "小雨", "20℃~14℃" });
		CITIES.put("101280601", new String[] { "深圳", "阴", "22℃~16℃" });
	}
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private final HttpServer server;

	public WeatherService() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data/", this::answer);
		server.start();
	}

	/** Sends the JVM's plain HTTP requests through this service. */
	public void pointHere() {
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] city = CITIES.get(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
		byte[] body = new byte[0];
		if (city != null) {
			LocalDate today = LocalDate.now();
			body = ("{\"weatherinfo\":{\"city\":\"" + city[0] + "\",\"date_y\":\"" + today.getYear() + "年"
					+ today.getMonthValue() + "月" + today.getDayOfMonth() + "日\",\"week\":\""
					+ WEEK[today.getDayOfWeek().getValue() - 1] + "\",\"temp1\":\"" + city[2]
					+ "\",\"weather1\":\"" + city[1] + "\"}}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(city != null ? 200 : 404, city != null ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
