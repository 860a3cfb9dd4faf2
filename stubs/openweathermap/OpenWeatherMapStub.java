package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A STAND-IN for the OpenWeatherMap weather service, for tests and the start example; not that
 * service. It listens on loopback only (127.0.0.1, a free port) and answers the two calls the
 * weather widget makes, by city id: {@code <base>/weather?id=<cityId>} (current weather) and
 * {@code <base>/forecast?id=<cityId>} (5-day forecast), with the JSON it was given at start for
 * that city, or 404 for an unknown city. Other query parameters are ignored. Point the app at it
 * with {@code LibSettings.OpenWeatherMap.setBaseUri(stub.getBaseUri())}.
 * <p>
 * Run alone: {@code java stubs/openweathermap/OpenWeatherMapStub.java [cityId current.json
 * forecast.json]...} (no arguments: one sample city, London, id 2643743); it prints its base
 * address and serves until stopped.
 */
public final class OpenWeatherMapStub {

    private final HttpServer mServer;

    /**
     * City id to {current weather JSON, forecast JSON}.
     */
    private final Map<Long, String[]> mData;

    private final AtomicInteger mRequestCount = new AtomicInteger();

    private OpenWeatherMapStub(Map<Long, String[]> data) throws IOException {
        mData = new HashMap<>(data);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts a stand-in that answers from <var>data</var>.
     *
     * @param data city id to {current weather JSON object, 5-day forecast JSON object}.
     */
    public static OpenWeatherMapStub start(Map<Long, String[]> data) throws IOException {
        return new OpenWeatherMapStub(data);
    }

    /**
     * @return the base address to give the app, e.g. {@code http://127.0.0.1:40000}.
     */
    public String getBaseUri() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * @return how many requests were received, answered or not.
     */
    public int getRequestCount() {
        return mRequestCount.get();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        mRequestCount.incrementAndGet();
        final String path = exchange.getRequestURI().getPath();
        final int index = path.endsWith("/weather") ? 0 : path.endsWith("/forecast") ? 1 : -1;
        String[] city = null;
        final String query = exchange.getRequestURI().getQuery();
        if (query != null)
            for (String parameter : query.split("&"))
                if (parameter.startsWith("id="))
                    try {
                        city = mData.get(Long.parseLong(parameter.substring(3)));
                    } catch (NumberFormatException e) {
                        city = null;
                    }

        final boolean found = index >= 0 && city != null && city[index] != null;
        final byte[] body = (found ? city[index] : "{\"cod\":\"404\",\"message\":\"city not found\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * @return a weather item in the service's shape (the current weather, or one forecast item
     * when <var>name</var> is {@code null}).
     */
    public static String weather(String name, String description, String icon, double temp, long dt) {
        return String.format(Locale.ROOT, "{%s\"dt\":%d,\"weather\":[{\"description\":%s,\"icon\":%s}],"
                        + "\"main\":{\"temp\":%s}}", name == null ? "" : "\"name\":" + quote(name) + ",",
                dt, quote(description), quote(icon), temp);
    }

    /**
     * @return a 5-day forecast in the service's shape, of the given {@link #weather} items.
     */
    public static String forecast(long cityId, String cityName, String... items) {
        return String.format(Locale.ROOT, "{\"cnt\":%d,\"list\":[%s],\"city\":{\"id\":%d,\"name\":%s}}",
                items.length, String.join(",", items), cityId, quote(cityName));
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        final Map<Long, String[]> data = new HashMap<>();
        if (args.length == 0) {
            final long now = System.currentTimeMillis() / 1000;
            data.put(2643743L, new String[]{weather("London", "light rain", "10d", 12.5, now),
                    forecast(2643743L, "London", weather(null, "overcast clouds", "04d", 13, now + 3 * 3600),
                            weather(null, "clear sky", "01d", 15, now + 6 * 3600))});
        }
        for (int i = 0; i + 2 < args.length; i += 3)
            data.put(Long.parseLong(args[i]), new String[]{
                    new String(Files.readAllBytes(Paths.get(args[i + 1])), StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(Paths.get(args[i + 2])), StandardCharsets.UTF_8)});
        System.out.println(start(data).getBaseUri());
    }
}
