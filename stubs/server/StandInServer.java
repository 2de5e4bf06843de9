// Stand-in for the outside servers the app downloads from, which cannot be reached here:
//  - the JSON weather feed  http://forecast.weatherfeed.example/api/v1/weather?lat=..&lon=..  (read by JSONParse),
//  - the XML weather feed   http://htc2.accu-weather.com/widget/htc2/weather-data.asp?slat=..&slon=..  (read by XmlParse),
//  - two geocoders  https://maps.googleapis.com/maps/api/geocode/json?address=..|latlng=LAT,LON  and
//    https://geocoder.example/geo_translation.php?f=json&address=..  (read by CityManageActivity.handleSearchResult).
// The weather is made up from the request's coordinates and the current date and hour (no recorded
// answers); geocoding searches the small gazetteer stubs/server/cities.tsv.
// Run: java stubs/server/StandInServer.java [KEYSTORE PASSWORD [CITIES_TSV]]
// HTTP on 127.0.0.1:80 and, when a PKCS12 keystore is given, HTTPS on 127.0.0.1:443 (ports can be
// moved with -Dstandins.http=.. -Dstandins.https=..). stubs/standins.sh starts and stops it.
// Times are in this JVM's default time zone, as the app's parsers expect; sunrise and sunset are
// computed from latitude and date with solar noon at about 12:10, whatever the longitude.

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final List<String[]> CITIES = new ArrayList<>(); // name, country, lat, lon

    // Weather kinds: JSON symbol code (and its snow variant), icon numbers of the XML feed, texts.
    // Every code is one that both JSONParse.getWeatherIcon and getWeatherText know.
    private static final String[] CODE = {"000", "100", "200", "300", "400", "210", "430", "240", "600"};
    private static final String[] SNOW_CODE = {"", "", "", "", "", "212", "432", "242", ""};
    private static final int[] ICON_DAY = {1, 2, 3, 7, 8, 12, 18, 15, 11};
    private static final int[] ICON_NIGHT = {33, 34, 35, 7, 8, 12, 18, 15, 11};
    private static final String[] TEXT_DAY = {"Sunny", "Mostly sunny", "Partly sunny", "Cloudy", "Dreary",
            "Showers", "Rain", "T-storms", "Fog"};
    private static final String[] TEXT_NIGHT = {"Clear", "Mostly clear", "Partly cloudy", "Cloudy", "Dreary",
            "Showers", "Rain", "T-storms", "Fog"};
    private static final double[] RAIN_MM = {0, 0, 0, 0, 0, 0.8, 2.5, 4, 0}; // per hour
    private static final int[] RAIN_CHANCE = {0, 5, 10, 20, 30, 60, 90, 70, 10};
    private static final int[] PICK = {0, 0, 1, 1, 2, 2, 2, 3, 3, 4, 5, 5, 6, 7, 8}; // fair weather is likelier
    private static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final DateTimeFormatter HOUR_12 = DateTimeFormatter.ofPattern("hha", Locale.US);
    private static final DateTimeFormatter HOUR_24 = DateTimeFormatter.ofPattern("HH:mm");

    public static void main(String[] args) throws Exception {
        String cities = args.length > 2 ? args[2] : "stubs/server/cities.tsv";
        for (String line : Files.readAllLines(Paths.get(cities), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length >= 4) CITIES.add(f);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        List<HttpServer> servers = new ArrayList<>();
        servers.add(HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standins.http", 80)), 50));
        if (args.length >= 2) {
            char[] password = args[1].toCharArray();
            KeyStore keyStore = KeyStore.getInstance(new File(args[0]), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standins.https", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in server ready, " + CITIES.size() + " cities");
    }

    // Dispatches by path; the four paths differ, so the Host header is not needed.
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body;
        int status = 200;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/v1/weather")) {
                body = new Weather(number(q, "lat"), number(q, "lon"), LocalDateTime.now()).json();
            } else if (path.equals("/widget/htc2/weather-data.asp")) {
                body = new Weather(number(q, "slat"), number(q, "slon"), LocalDateTime.now()).xml();
            } else if (path.equals("/maps/api/geocode/json") || path.equals("/geo_translation.php")) {
                body = geocode(q);
            } else {
                status = 404;
                body = "not found\n";
            }
        } catch (RuntimeException e) { // bad or missing numbers
            if (!(e instanceof IllegalArgumentException)) e.printStackTrace();
            status = 400;
            body = "bad request: " + e + "\n";
        }
        System.out.println(status + " " + ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (status != 200 ? "text/plain"
                : path.endsWith(".asp") ? "text/xml" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static double number(Map<String, String> q, String name) {
        if (!q.containsKey(name)) throw new IllegalArgumentException("missing " + name);
        return Double.parseDouble(q.get(name).trim());
    }

    // ---- geocoding: address= searches cities.tsv, latlng= answers the nearest city ----

    private static String geocode(Map<String, String> q) {
        List<String[]> found = new ArrayList<>();
        if (q.containsKey("latlng")) {
            String[] p = q.get("latlng").split(",");
            if (p.length != 2) throw new IllegalArgumentException("latlng");
            double lat = Double.parseDouble(p[0].trim()), lon = Double.parseDouble(p[1].trim());
            // Only the nearest gazetteer city comes back, however far away; Google's reverse
            // geocoding answers with addresses for the point itself.
            CITIES.stream().min(Comparator.comparingDouble(c -> distanceKm(lat, lon, Double.parseDouble(c[2]),
                    Double.parseDouble(c[3])))).ifPresent(found::add);
        } else {
            // Names are compared lower-case without accents or punctuation; name prefixes come
            // first, then other substrings of "name country".
            String key = fold(q.getOrDefault("address", ""));
            for (int pass = 0; pass < 2 && !key.isEmpty(); pass++) {
                for (String[] c : CITIES) {
                    boolean prefix = fold(c[0]).startsWith(key);
                    if (pass == 0 ? prefix : !prefix && fold(c[0] + " " + c[1]).contains(key)) found.add(c);
                }
            }
        }
        StringJoiner results = new StringJoiner(",", "[", "]");
        for (String[] c : found.subList(0, Math.min(5, found.size()))) {
            results.add(obj("formatted_address", c[0] + ", " + c[1],
                    "geometry", raw(obj("location", raw(obj("lat", Double.valueOf(c[2]), "lng", Double.valueOf(c[3]))))),
                    "address_components", raw("[" + obj("long_name", c[0], "short_name", c[0], "types", raw("[\"locality\",\"political\"]"))
                            + "," + obj("long_name", c[1], "short_name", c[1], "types", raw("[\"country\",\"political\"]")) + "]")));
        }
        return obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "results", raw(results.toString()));
    }

    // {"k1":v1,"k2":v2,...}: strings are quoted, other values (numbers, raw(json)) are not.
    private static String obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add("\"" + kv[i] + "\":" + (v instanceof String ? "\"" + ((String) v).replace("\"", "\\\"") + "\"" : v));
        }
        return j.toString();
    }

    private static Object raw(String json) {
        return new StringBuilder(json);
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{L}\\p{N} ]", "").toLowerCase(Locale.ROOT);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- the weather model and the two feeds ----

    private record Weather(double lat, double lon, LocalDateTime now) {
        // Stable pseudo-random number from the coordinates (to 0.01 degree), a day and a key < 131.
        int hash(long day, long key) {
            long seed = Math.round(lat * 100) * 1_000_003L + Math.round(lon * 100) * 7919L + day * 131 + key;
            return new SplittableRandom(seed).nextInt(Integer.MAX_VALUE);
        }

        static double hours(LocalDateTime t) {
            return t.getHour() + t.getMinute() / 60.0;
        }

        // The weather kind changes every six hours.
        int kind(LocalDateTime t) {
            return PICK[hash(t.toLocalDate().toEpochDay(), 20 + t.getHour() / 6) % PICK.length];
        }

        double declination(LocalDate d) {
            return 23.44 * Math.sin(2 * Math.PI * (284 + d.getDayOfYear()) / 365.0);
        }

        // Sunrise and sunset in hours of the day, kept within 00:40..23:40 at polar latitudes.
        double[] sun(LocalDate d) {
            double phi = Math.toRadians(lat), delta = Math.toRadians(declination(d));
            double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(delta)) / (Math.cos(phi) * Math.cos(delta));
            double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
            half = Math.max(0.5, Math.min(11.5, half));
            return new double[]{12.17 - half, 12.17 + half};
        }

        boolean isDay(LocalDateTime t) {
            double[] sun = sun(t.toLocalDate());
            return hours(t) >= sun[0] && hours(t) < sun[1];
        }

        // Celsius: colder away from the equator, a season opposite in the two hemispheres, a
        // day-to-day offset eased across midnight, warmest at 15:00 and coldest at 03:00.
        double temperature(LocalDateTime t) {
            LocalDate d = t.toLocalDate();
            double a = Math.abs(lat), h = hours(t);
            double base = 26 - 0.3 * a + Math.signum(lat) * 0.14 * a * Math.cos(2 * Math.PI * (d.getDayOfYear() - 196) / 365.25);
            double today = hash(d.toEpochDay(), 99) % 7 - 3, tomorrow = hash(d.toEpochDay() + 1, 99) % 7 - 3;
            double swing = (kind(t) >= 3 ? 3 : 5) * Math.sin(2 * Math.PI * (h - 9) / 24);
            return base + today + (tomorrow - today) * h / 24 + swing;
        }

        double windSpeed(LocalDateTime t) { // m/s, the unit ToolUtils.getConvertedSpeedVal expects
            double v = 1 + hash(t.toLocalDate().toEpochDay(), 7) % 50 / 10.0 + 1.2 * Math.sin(2 * Math.PI * (hours(t) - 8) / 24);
            return Math.max(0.3, v + (kind(t) == 7 ? 4 : 0));
        }

        String windDirection(LocalDateTime t) {
            return DIRS[(hash(t.toLocalDate().toEpochDay(), 8) + t.getHour() / 8) % DIRS.length];
        }

        int humidity(LocalDateTime t) {
            int k = kind(t);
            double rh = 58 + 18 * Math.cos(2 * Math.PI * (hours(t) - 5) / 24) + (k >= 5 ? 20 : k >= 3 ? 8 : 0);
            return (int) Math.round(Math.max(15, Math.min(100, rh)));
        }

        int pressureHpa(LocalDateTime t) {
            return 1003 + hash(t.toLocalDate().toEpochDay(), 9) % 21 - (kind(t) >= 5 ? 6 : 0)
                    + (int) Math.round(1.5 * Math.sin(2 * Math.PI * hours(t) / 12));
        }

        int uvMax(LocalDateTime t) {
            double c = Math.max(0, Math.cos(Math.toRadians(lat - declination(t.toLocalDate()))));
            int k = kind(t);
            return (int) Math.round(12 * Math.pow(c, 2.5) * (k <= 1 ? 1 : k == 2 ? 0.8 : 0.45));
        }

        int uv(LocalDateTime t) {
            double[] sun = sun(t.toLocalDate());
            if (!isDay(t)) return 0;
            return (int) Math.round(uvMax(t.withHour(12)) * Math.sin(Math.PI * (hours(t) - sun[0]) / (sun[1] - sun[0])));
        }

        double rain(LocalDateTime t) { // mm in the hour
            return RAIN_MM[kind(t)] * (0.5 + hash(t.toLocalDate().toEpochDay(), 30 + t.getHour()) % 10 / 10.0);
        }

        int thunderChance(LocalDateTime t) {
            int k = kind(t);
            return k == 7 ? 60 + hash(t.toLocalDate().toEpochDay(), 10) % 30 : k >= 5 ? 5 : 0;
        }

        int feelsLike(LocalDateTime t) {
            double temp = temperature(t);
            if (temp < 10) temp -= 0.7 * windSpeed(t);
            else if (temp > 26) temp += (humidity(t) - 40) / 10.0;
            return (int) Math.round(temp);
        }

        int dewPoint(LocalDateTime t) {
            double temp = temperature(t), g = Math.log(humidity(t) / 100.0) + 17.62 * temp / (243.12 + temp);
            return (int) Math.round(243.12 * g / (17.62 - g));
        }

        int visibilityMetres(LocalDateTime t) {
            int k = kind(t), h = hash(t.toLocalDate().toEpochDay(), 11);
            return k == 8 ? 600 + h % 600 : k >= 5 ? 5000 + h % 3000 : 12000 + h % 8000;
        }

        boolean snows(LocalDateTime t) { // showers, rain and thunder fall as snow at 1 degree or less
            return temperature(t) <= 1 && kind(t) >= 5 && kind(t) <= 7;
        }

        String symbol(LocalDateTime t, boolean day) {
            return (day ? "d" : "n") + (snows(t) ? SNOW_CODE : CODE)[kind(t)];
        }

        int icon(LocalDateTime t, boolean day) {
            return snows(t) ? 22 : (day ? ICON_DAY : ICON_NIGHT)[kind(t)];
        }

        String text(LocalDateTime t, boolean day) {
            return snows(t) ? "Snow" : (day ? TEXT_DAY : TEXT_NIGHT)[kind(t)];
        }

        // {highest, lowest} temperature, strongest wind and rain total over the 24 hours of a day.
        double[] daySummary(LocalDate d) {
            double[] s = {-999, 999, 0, 0};
            for (int h = 0; h < 24; h++) {
                LocalDateTime t = d.atTime(h, 0);
                s[0] = Math.max(s[0], temperature(t));
                s[1] = Math.min(s[1], temperature(t));
                s[2] = Math.max(s[2], windSpeed(t));
                s[3] += rain(t);
            }
            return s;
        }

        static String clock(double hours, String pattern) {
            int minutes = (int) Math.round(hours * 60) % (24 * 60);
            return LocalDate.now().atTime(minutes / 60, minutes % 60).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
        }

        static double r1(double v) {
            return Math.round(v * 10) / 10.0;
        }

        static String el(String tag, Object value) {
            return "<" + tag + ">" + value + "</" + tag + ">";
        }

        // JSONParse divides "p" by 10 and ToolUtils.presConversion takes kPa, so "p" is in hPa
        // (1013 shows as 101.3 kPa); "ws" in m/s; "v" in metres; "dt" in local time.
        String json() {
            String cc = obj("s", symbol(now, isDay(now)), "rh", humidity(now), "td", dewPoint(now), "p", pressureHpa(now),
                    "v", visibilityMetres(now), "uv", uv(now), "tf", feelsLike(now), "t", Math.round(temperature(now)),
                    "wn", windDirection(now), "ws", r1(windSpeed(now)), "pr", r1(rain(now)), "dt", now.format(DATE_TIME));
            // From two hours before the current hour, so the app finds the hour of its last update.
            StringJoiner hours = new StringJoiner(",", "[", "]"), days = new StringJoiner(",", "[", "]");
            LocalDateTime first = now.truncatedTo(ChronoUnit.HOURS).minusHours(2);
            for (int i = 0; i <= 28; i++) {
                LocalDateTime t = first.plusHours(i);
                hours.add(obj("dt", t.format(DATE_TIME), "s", symbol(t, isDay(t)), "t", Math.round(temperature(t)),
                        "tf", feelsLike(t), "pr", r1(rain(t)), "ws", r1(windSpeed(t)), "wn", windDirection(t),
                        "rh", humidity(t), "p", pressureHpa(t), "tp", thunderChance(t), "td", dewPoint(t), "uv", uv(t)));
            }
            for (int i = 0; i < 9; i++) {
                LocalDate d = now.toLocalDate().plusDays(i);
                LocalDateTime noon = d.atTime(12, 0);
                double[] sun = sun(d), s = daySummary(d);
                double moonAge = ((d.toEpochDay() - 10962.76) % 29.53 + 29.53) % 29.53; // days since new moon
                double moonRise = (sun[0] + moonAge / 29.53 * 24) % 24;
                days.add(obj("dt", d.toString(), "rise", clock(sun[0], "HH:mm"), "set", clock(sun[1], "HH:mm"),
                        "mrise", clock(moonRise, "HH:mm"), "mset", clock((moonRise + 12.4) % 24, "HH:mm"),
                        "mp", Math.round(moonAge / 29.53 * 100), "uv", uvMax(noon), "dl", Math.round((sun[1] - sun[0]) * 60),
                        "pr", r1(s[3]), "pp", RAIN_CHANCE[kind(noon)], "tp", thunderChance(noon), "s", symbol(noon, true),
                        "tx", Math.round(s[0]), "tn", Math.round(s[1]), "wsx", r1(s[2]), "wn", windDirection(noon)));
            }
            return "{\"d_id\":1,\"status\":\"ok\",\"cc\":" + cc + ",\"fch\":" + hours + ",\"fcd\":" + days + "}";
        }

        // XmlParse fills slots by how often a tag has appeared: the first temperature, realfeel,
        // weathericon, winddirection and windspeed are the current conditions; then 9 days of
        // (daytime, nighttime) give 18 txtshort/weathericon/winddirection/windspeed and
        // high/lowtemperature; then 24 hours. Wind speeds in km/h (metric=1), pressure in kPa,
        // visibility in km, sun times "hh:mma", hours "hha".
        String xml() {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adc_database>\n");
            sb.append("<local>").append(el("lat", lat)).append(el("lon", lon)).append(el("time", now.format(HOUR_24)))
                    .append("</local>\n<currentconditions daylight=\"").append(isDay(now) ? "True" : "False").append("\">")
                    .append(el("temperature", Math.round(temperature(now)))).append(el("realfeel", feelsLike(now)))
                    .append(el("humidity", humidity(now) + "%")).append(el("weathertext", text(now, isDay(now))))
                    .append(el("weathericon", icon(now, isDay(now)))).append(wind(now)).append(el("uvindex", uv(now)))
                    .append(el("pressure", r1(pressureHpa(now) / 10.0))).append(el("visibility", visibilityMetres(now) / 1000))
                    .append("</currentconditions>\n<forecast>\n");
            for (int i = 0; i < 9; i++) {
                LocalDate d = now.toLocalDate().plusDays(i);
                double[] sun = sun(d), s = daySummary(d);
                sb.append("<day number=\"").append(i + 1).append("\">").append(el("obsdate", d))
                        .append(el("daycode", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)))
                        .append(el("sunrise", clock(sun[0], "hh:mma"))).append(el("sunset", clock(sun[1], "hh:mma"))).append('\n');
                for (int part = 0; part < 2; part++) {
                    LocalDateTime t = d.atTime(part == 0 ? 13 : 22, 0);
                    String tag = part == 0 ? "daytime" : "nighttime";
                    sb.append(" <").append(tag).append('>').append(el("txtshort", text(t, part == 0)))
                            .append(el("weathericon", icon(t, part == 0))).append(el("hightemperature", Math.round(s[0])))
                            .append(el("lowtemperature", Math.round(s[1]))).append(wind(t)).append("</").append(tag).append(">\n");
                }
                sb.append("</day>\n");
            }
            // Each hour comes as two hour tags, an empty marker and the hour itself, as XmlParse
            // reads them.
            sb.append("</forecast>\n<hourly>\n");
            LocalDateTime first = now.truncatedTo(ChronoUnit.HOURS);
            for (int i = 0; i < 24; i++) {
                LocalDateTime t = first.plusHours(i);
                String time = t.format(HOUR_12);
                sb.append("<hour time=\"").append(time).append("\"/>");
                sb.append("<hour time=\"").append(time).append("\">").append(el("weathericon", icon(t, isDay(t))))
                        .append(el("temperature", Math.round(temperature(t)))).append(el("realfeel", feelsLike(t)))
                        .append(wind(t)).append(el("txtshort", text(t, isDay(t)))).append("</hour>\n");
            }
            return sb.append("</hourly>\n</adc_database>\n").toString();
        }

        String wind(LocalDateTime t) {
            return el("windspeed", String.format(Locale.ROOT, "%.3f", windSpeed(t) * 3.6)) + el("winddirection", windDirection(t));
        }
    }
}
