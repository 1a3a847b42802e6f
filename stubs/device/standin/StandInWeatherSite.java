package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the weather site that WeatherNet reads (an outside server that can't be had here):
 * a local HTTP server (the JDK's com.sun.net.httpserver) that serves, for any latitude/longitude,
 * the "today" page and the "ten day" page in the form that assets/weather.json's markers describe,
 * made from the weather its caller gives (temperatures in °F, or "--" where the site shows none). It
 * records the paths it was asked for.
 */
public class StandInWeatherSite {

    /** The paths of the pages served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final String today;
    private final StringBuilder tenDay = new StringBuilder("<html><head><title>Ten day</title></head><body>");
    private final HttpServer server;

    /** Today's current conditions. */
    public StandInWeatherSite(Object temperature, String phrase, int high, int low, Object humidity) throws IOException {
        today = "<html><head><title>Today</title></head><body>\n"
                + "<span class=\"CurrentConditions--tempValue\">" + temperature + "°</span>\n"
                + "<div class=\"CurrentConditions--phraseValue\">" + phrase + "</div>\n"
                + "<div>High / Low</div><span data-testid=\"TemperatureValue\">" + high + "°</span>/"
                + "<span data-testid=\"TemperatureValue\">" + low + "°</span>\n"
                + "<div>Humidity</div><span data-testid=\"PercentageValue\">" + humidity + "%</span>\n</body></html>";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] page = (path.contains("/tenday/") ? tenDay + "</body></html>" : today).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
    }

    /** Adds a day to the ten-day page. */
    public StandInWeatherSite day(LocalDate date, String phrase, Object high, int low) {
        tenDay.append("\n<div class=\"slot title\"><h4>").append(date.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)))
                .append("</h4><p>").append(phrase).append("</p><div class=\"slot temp\">")
                .append(high).append("°/").append(low).append("°</div></div>");
        return this;
    }

    /** The address to put in place of the site's. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
