// Stand-in for the app's horoscope API server (api-primary.example, and api-secondary.example for
// Chinese), which can't be had here. It speaks DataLoader's protocol on 127.0.0.1 port 80; stubs/hosts
// points both host names at it. Settings (system properties): stub.adtype, the ad type it sends
// (default 2, no ads), and stub.rating, the rating flag (default on). Texts: stubs/horoscope-texts.txt.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ApiServer {

    /** The app's checksum salt, as DataLoader writes it. */
    private static final String SALT = "CHECKSUM_SALT_PLACEHOLDER";
    private static HttpServer server;
    /** The Host header of the last request. */
    public static volatile String lastHost;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/horoscope_getDataAndAdType", ApiServer::answer);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        lastHost = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            if (!md5(SALT + q.get("rd") + q.get("year") + q.get("month") + q.get("day")).equals(q.get("chk"))) {
                throw new IllegalArgumentException("checksum");
            }
            LocalDate date = LocalDate.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")),
                    Integer.parseInt(q.get("day")));
            // the hash covers the settings too, so that a change of them sends the whole answer
            String settings = System.getProperty("stub.adtype", "2") + "§" + System.getProperty("stub.rating", "on");
            String data = data(date, q.getOrDefault("lang", "en"));
            String hash = md5(settings + "§" + data);
            body = "OK§" + hash + "§" + settings + (hash.equals(q.get("hash")) ? "" : "§" + data);
        } catch (RuntimeException e) {
            status = 400;
            body = "KO§" + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The day's data: its date in the language, then each sign's three decans of title|text. */
    public static String data(LocalDate date, String lang) throws IOException {
        Locale locale = Locale.forLanguageTag(lang.replace('_', '-'));
        List<String> titles = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        List<String> into = titles;
        for (String line : Files.readAllLines(Paths.get("stubs", "horoscope-texts.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty()) {
                into = texts;
            } else if (!line.startsWith("#")) {
                into.add(line);
            }
        }
        StringBuilder sb = new StringBuilder(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale).format(date));
        long day = date.toEpochDay();
        for (int sign = 0; sign < 12; sign++) {
            sb.append('§');
            for (int decan = 0; decan < 3; decan++) {
                int k = sign * 3 + decan;
                sb.append(decan == 0 ? "" : "^").append(titles.get((int) ((day + k) % titles.size())))
                        .append('|').append(texts.get((int) ((day * 3 + k) % texts.size())));
            }
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
