// Stand-in for Google's Analytics API v3, which can't be reached here: a small HTTP server on 127.0.0.1
// that answers the two calls the app makes, from the data in a folder (read again on every request):
//   sites.csv    id,name,website
//   traffic.csv  site,daysAgo,hour,source,socialNetwork,pageviews,visitors,visits   (daysAgo 0 is today)
// management/accounts/~all/webproperties/~all/profiles lists the sites; data/ga sums the metrics of a
// site's traffic per combination of dimension values between start-date and end-date (both included).
// As the real API does, a query whose dimensions are all time dimensions (ga:year, ga:month, ga:week, ga:day,
// ga:hour) gets a row for every period in that range, 0 where nothing was collected; a query with another
// dimension (ga:source, ga:socialNetwork) gets rows only where there is traffic.
package com.cyrotor.analytiks.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AnalyticsServer implements HttpHandler {

    private static final List<String> METRICS = Arrays.asList("ga:pageviews", "ga:visitors", "ga:visits");
    private static final List<String> TIME_DIMENSIONS = Arrays.asList("ga:year", "ga:month", "ga:week", "ga:day", "ga:hour");

    private final File mFolder;
    private final HttpServer mServer;

    private AnalyticsServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static AnalyticsServer start(File folder) throws IOException {
        return new AnalyticsServer(folder);
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Only ids, start-date, end-date, metrics, dimensions and filters are read; parameters
        // such as max-results, start-index or sort, which the real API applies, have no effect
        // here.
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        Object body;
        int status = 200;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            // Any header starting with Bearer passes, whereas the real API checks the token and
            // answers 401 for one it does not accept.
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                throw new ApiError(401, "Login Required");
            } else if (path.endsWith("/management/accounts/~all/webproperties/~all/profiles")) {
                body = profiles();
            } else if (path.endsWith("/data/ga")) {
                body = data(query);
            } else {
                throw new ApiError(404, "Not Found");
            }
        } catch (ApiError e) {
            status = e.status;
            body = map("error", map("code", e.status, "message", e.getMessage()));
        }
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Map<String, Object> profiles() throws IOException {
        List<Object> items = new ArrayList<>();
        for (String[] site : read("sites.csv")) {
            // Each profile carries only these four fields, whereas real profile entries also hold
            // account and web property ids and more.
            items.add(map("kind", "analytics#profile", "id", site[0], "name", site[1], "websiteUrl", site[2]));
        }
        return map("kind", "analytics#profiles", "totalResults", items.size(), "items", items);
    }

    private Map<String, Object> data(Map<String, String> query) throws IOException, ApiError {
        String siteId = query.getOrDefault("ids", "").replaceFirst("^ga:", "");
        String[] site = null;
        for (String[] s : read("sites.csv")) {
            if (s[0].equals(siteId)) {
                site = s;
            }
        }
        if (site == null) {
            throw new ApiError(403, "User does not have sufficient permissions for this profile.");
        }
        LocalDate start = LocalDate.parse(query.get("start-date"));
        LocalDate end = LocalDate.parse(query.get("end-date"));
        List<String> metrics = list(query.get("metrics"));
        List<String> dimensions = list(query.get("dimensions"));
        for (String metric : metrics) {
            if (!METRICS.contains(metric)) {
                throw new ApiError(400, "Unknown metric(s): " + metric);
            }
        }
        String filters = query.get("filters");

        // sums per combination of dimension values, sorted by those values
        TreeMap<String, long[]> sums = new TreeMap<>();
        LocalDate today = LocalDate.now();
        for (String[] record : read("traffic.csv")) {
            LocalDate day = today.minusDays(Long.parseLong(record[1]));
            if (!record[0].equals(siteId) || day.isBefore(start) || day.isAfter(end)
                    || filters != null && !matches(filters, record, day)) {
                continue;
            }
            String key = key(dimensions, record, day);
            long[] sum = sums.get(key);
            if (sum == null) {
                sums.put(key, sum = new long[metrics.size()]);
            }
            for (int i = 0; i < metrics.size(); i++) {
                sum[i] += Long.parseLong(record[5 + METRICS.indexOf(metrics.get(i))]);
            }
        }
        // time dimensions only: every period between start-date and end-date gets a row, 0 where there is no traffic
        if (TIME_DIMENSIONS.containsAll(dimensions)) {
            for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                for (int hour = 0; hour < (dimensions.contains("ga:hour") ? 24 : 1); hour++) {
                    sums.putIfAbsent(key(dimensions, new String[] {siteId, "", Integer.toString(hour)}, day),
                            new long[metrics.size()]);
                }
            }
        }
        List<List<String>> rows = new ArrayList<>();
        for (Map.Entry<String, long[]> entry : sums.entrySet()) {
            List<String> row = new ArrayList<>(Arrays.asList(entry.getKey().split("\0", -1)).subList(0, dimensions.size()));
            for (long value : entry.getValue()) {
                row.add(Long.toString(value));
            }
            rows.add(row);
        }
        // No columnHeaders or totalsForAllResults are sent, which the real API includes, and rows
        // is present even when empty, where the real API leaves it out.
        return map("kind", "analytics#gaData", "totalResults", rows.size(), "rows", rows,
                "profileInfo", map("profileId", site[0], "profileName", site[1]));
    }

    // the dimension values of a record, each followed by '\0'
    private static String key(List<String> dimensions, String[] record, LocalDate day) throws ApiError {
        StringBuilder key = new StringBuilder();
        for (String dimension : dimensions) {
            key.append(dimension(dimension, record, day)).append('\0');
        }
        return key.toString();
    }

    // filters: conditions joined by ',' (OR); ga:dimension==value equals, ga:dimension=@value contains
    private static boolean matches(String filters, String[] record, LocalDate day) throws ApiError {
        // Only ',' is understood here; ';' for AND and operators other than == and =@, which the
        // real API accepts, are not handled.
        for (String filter : filters.split(",")) {
            String[] equals = filter.split("==", 2);
            String[] contains = filter.split("=@", 2);
            if (equals.length == 2 && dimension(equals[0].trim(), record, day).equals(equals[1])
                    || contains.length == 2 && dimension(contains[0].trim(), record, day).contains(contains[1])) {
                return true;
            }
        }
        return false;
    }

    private static String dimension(String dimension, String[] record, LocalDate day) throws ApiError {
        switch (dimension) {
            case "ga:year":
                return Integer.toString(day.getYear());
            case "ga:month":
                return twoDigits(day.getMonthValue());
            case "ga:week":
                // weeks start on Sunday; the week holding January 1st is week 01
                return twoDigits((day.getDayOfYear() - 1 + day.withDayOfYear(1).getDayOfWeek().getValue() % 7) / 7 + 1);
            case "ga:day":
                return twoDigits(day.getDayOfMonth());
            case "ga:hour":
                return twoDigits(Integer.parseInt(record[2]));
            case "ga:source":
                return record[3];
            case "ga:socialNetwork":
                return record[4];
            default:
                throw new ApiError(400, "Unknown dimension(s): " + dimension);
        }
    }

    private static String twoDigits(int value) {
        return String.format("%02d", value);
    }

    private static List<String> list(String commaSeparated) {
        List<String> names = new ArrayList<>();
        for (String name : commaSeparated == null ? new String[0] : commaSeparated.split(",")) {
            names.add(name.trim());
        }
        return names;
    }

    private List<String[]> read(String name) throws IOException {
        List<String[]> records = new ArrayList<>();
        List<String> lines = Files.readAllLines(new File(mFolder, name).toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (!line.trim().isEmpty()) {
                records.add(line.split(",", -1));
            }
        }
        return records;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
