/*
 * Fetches weather for a city name in two blocking HTTP calls. geocode turns the name into
 * coordinates and a display label, and forecast takes that GeoLocation and returns current
 * conditions with a short daily series. Both go through httpGet, which maps network failures to
 * specific messages; both parse the body with MiniJson and turn exceptions into a WeatherException
 * whose message is ready to show. describe and icon turn a WMO weather code into French text and a
 * pictogram. toCacheString and fromCacheString convert a WeatherResult to and from one delimited
 * line for storage.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.MiniJson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Couche de données du widget météo : géocodage puis prévisions via Open-Meteo.
 *
 * Le service est *bloquant* (HttpURLConnection) : il ne doit pas être appelé
 * depuis l'EDT.
 */
public final class WeatherService {

    /** Erreur lisible, déjà formatée pour être affichée telle quelle à l'utilisateur. */
    public static class WeatherException extends Exception {
        WeatherException(String message) { super(message); }
        WeatherException(String message, Throwable cause) { super(message, cause); }
    }

    public static class GeoLocation {
        public double lat;
        public double lon;
        public String label;       // "Paris, Île-de-France"
    }

    public static class DayForecast {
        public LocalDate date;
        public double max;
        public double min;
        public int code;           // weather code WMO
    }

    /**
     * temp, feelsLike, humidity, windSpeed and code come from the current block of the response.
     * fetchedAtMillis is the local clock at parse time, and daily has at most one entry per day
     * returned.
     */
    public static class WeatherResult {
        public String locationLabel;
        public double temp;
        public double feelsLike;
        public double humidity;
        public double windSpeed;
        public int code;
        public long fetchedAtMillis;
        public List<DayForecast> daily = new ArrayList<>();
    }

    /**
     * Adresses par défaut ; les propriétés système weather.geocoding.url et
     * weather.forecast.url les remplacent (par exemple pour un service local).
     */
    private static final String GEOCODING_URL = "https://geocoding-api.open-meteo.com/v1/search";
    private static final String FORECAST_URL = "https://api.open-meteo.com/v1/forecast";

    private WeatherService() {}

    /**
     * Cherche une ville et retourne sa localisation.
     * Lève {@link WeatherException} si introuvable ou si le réseau est indisponible.
     */
    public static GeoLocation geocode(String city) throws WeatherException {
        try {
            // The city is URL-encoded as UTF-8, and count=1 asks for a single match, so only the
            // first result is used.
            String url = System.getProperty("weather.geocoding.url", GEOCODING_URL) + "?name="
                    + URLEncoder.encode(city, "UTF-8")
                    + "&count=1&language=fr&format=json";
            String json = httpGet(url);
            String obj = MiniJson.isolateFirstArrayObject(json, "results");
            // A null from the results lookup is reported as an unknown city, with the query quoted
            // in the message.
            if (obj == null) {
                throw new WeatherException("Ville introuvable : « " + city + " »");
            }
            Double lat = MiniJson.getDouble(obj, "latitude");
            Double lon = MiniJson.getDouble(obj, "longitude");
            if (lat == null || lon == null) {
                throw new WeatherException("Réponse de géolocalisation invalide");
            }
            String name = MiniJson.getString(obj, "name");
            String admin1 = MiniJson.getString(obj, "admin1");
            // The label falls back to the query when name is absent. The region is appended only
            // when it differs ignoring case, so name Monaco with admin1 Monaco stays Monaco.
            String label = (name != null) ? name : city;
            if (admin1 != null && !admin1.equalsIgnoreCase(label)) label += ", " + admin1;
            GeoLocation loc = new GeoLocation();
            loc.lat = lat; loc.lon = lon; loc.label = label;
            return loc;
        } catch (WeatherException e) {
            throw e;
        } catch (Exception e) {
            throw new WeatherException("Erreur de géolocalisation : " + e.getMessage(), e);
        }
    }

    /** Récupère les conditions actuelles et 4 jours de prévisions pour une localisation. */
    public static WeatherResult forecast(GeoLocation loc) throws WeatherException {
        try {
            // Coordinates use Java's default double-to-text formatting, and forecast_days=4 asks
            // for four daily entries.
            String url = System.getProperty("weather.forecast.url", FORECAST_URL) + "?"
                    + "latitude=" + loc.lat + "&longitude=" + loc.lon
                    + "&current=temperature_2m,apparent_temperature,relative_humidity_2m,weather_code,wind_speed_10m"
                    + "&daily=temperature_2m_max,temperature_2m_min,weather_code"
                    + "&timezone=auto&forecast_days=4";
            String json = httpGet(url);

            String current = MiniJson.isolateObject(json, "current");
            String daily = MiniJson.isolateObject(json, "daily");
            // Only the current block is required; without a daily block the result is returned
            // with an empty daily list.
            if (current == null) {
                throw new WeatherException("Réponse météo invalide");
            }

            WeatherResult r = new WeatherResult();
            r.locationLabel = loc.label;
            // Absent values become 0 through orZero, and a missing weather code also becomes 0, so
            // a partial current block still gives a complete result.
            r.temp = orZero(MiniJson.getDouble(current, "temperature_2m"));
            r.feelsLike = orZero(MiniJson.getDouble(current, "apparent_temperature"));
            r.humidity = orZero(MiniJson.getDouble(current, "relative_humidity_2m"));
            r.windSpeed = orZero(MiniJson.getDouble(current, "wind_speed_10m"));
            Integer code = MiniJson.getInt(current, "weather_code");
            r.code = (code == null) ? 0 : code;
            r.fetchedAtMillis = System.currentTimeMillis();

            if (daily != null) {
                List<String> dates = MiniJson.getStringArray(daily, "time");
                double[] maxT = MiniJson.getDoubleArray(daily, "temperature_2m_max");
                double[] minT = MiniJson.getDoubleArray(daily, "temperature_2m_min");
                int[] codes = MiniJson.getIntArray(daily, "weather_code");
                // The four daily arrays are read side by side up to the shortest one; for example,
                // four dates but three maxima give three days. A date that fails to parse keeps
                // its day, with a null date.
                int n = Math.min(dates.size(), Math.min(maxT.length, Math.min(minT.length, codes.length)));
                for (int i = 0; i < n; i++) {
                    DayForecast d = new DayForecast();
                    try { d.date = LocalDate.parse(dates.get(i)); }
                    catch (DateTimeParseException ex) { d.date = null; }
                    d.max = maxT[i];
                    d.min = minT[i];
                    d.code = codes[i];
                    r.daily.add(d);
                }
            }
            return r;
        } catch (WeatherException e) {
            throw e;
        } catch (Exception e) {
            throw new WeatherException("Erreur météo : " + e.getMessage(), e);
        }
    }

    private static double orZero(Double d) { return (d == null) ? 0.0 : d; }

    /** Libellé français pour un code WMO. */
    public static String describe(int code) {
        // Variant codes of one phenomenon share a label. Any code not listed, including negative
        // ones, gets the default text.
        switch (code) {
            case 0: return "Ciel dégagé";
            case 1: return "Plutôt dégagé";
            case 2: return "Partiellement nuageux";
            case 3: return "Couvert";
            case 45: case 48: return "Brouillard";
            case 51: case 53: case 55: return "Bruine";
            case 56: case 57: return "Bruine verglaçante";
            case 61: case 63: case 65: return "Pluie";
            case 66: case 67: return "Pluie verglaçante";
            case 71: case 73: case 75: return "Neige";
            case 77: return "Neige en grains";
            case 80: case 81: case 82: return "Averses";
            case 85: case 86: return "Averses de neige";
            case 95: return "Orage";
            case 96: case 99: return "Orage avec grêle";
            default: return "Conditions inconnues";
        }
    }

    /** Pictogramme Unicode pour un code WMO. */
    public static String icon(int code) {
        // Groups are coarser than in describe: codes 1 and 2 share a pictogram, every drizzle code
        // shares one with showers 80 to 82, and all snow codes share one. Unlisted codes get the
        // default.
        switch (code) {
            case 0: return "\u2600\ufe0f";
            case 1: case 2: return "\u26c5";
            case 3: return "\u2601\ufe0f";
            case 45: case 48: return "\ud83c\udf2b\ufe0f";
            case 51: case 53: case 55: case 56: case 57: return "\ud83c\udf26\ufe0f";
            case 61: case 63: case 65: case 66: case 67: return "\ud83c\udf27\ufe0f";
            case 71: case 73: case 75: case 77: case 85: case 86: return "\u2744\ufe0f";
            case 80: case 81: case 82: return "\ud83c\udf26\ufe0f";
            case 95: case 96: case 99: return "\u26c8\ufe0f";
            default: return "\ud83c\udf24\ufe0f";
        }
    }

    // Client HTTP

    /**
     * Effectue un GET et renvoie le corps en texte UTF-8.
     *
     *  - User-Agent et Accept explicites ;
     *  - délais d'attente courts pour ne pas figer le widget en cas de réseau lent.
     */
    private static String httpGet(String urlStr) throws WeatherException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "DalneLor-JavaApp/1.0 (+desktop widget, JRE8)");
            conn.setRequestProperty("Accept", "application/json");
            // Connecting may take at most 7 s and each read at most 9 s. Going over either limit
            // throws SocketTimeoutException, which is reported below as a slow service.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(9000);
            conn.setUseCaches(false);

            // getResponseCode sends the request. Any status other than 200, even another 2xx, is
            // an error whose message adds up to 120 characters of the error body.
            int status = conn.getResponseCode();
            if (status != 200) {
                // getErrorStream can return null, which readQuietly turns into an empty detail, so
                // the message ends at the status code.
                String detail = readQuietly(conn.getErrorStream());
                throw new WeatherException("Service météo indisponible (code HTTP " + status + ")"
                        + (detail.isEmpty() ? "" : " : " + trimTo(detail, 120)));
            }
            InputStream in = conn.getInputStream();
            String body = readAll(in);
            in.close();
            return body;
        } catch (UnknownHostException e) {
            throw new WeatherException("Pas de connexion Internet (hôte introuvable)", e);
        } catch (SocketTimeoutException e) {
            throw new WeatherException("Le service météo met trop de temps à répondre", e);
        } catch (SSLException e) {
            throw new WeatherException("Erreur de sécurité SSL : vérifiez que l'horloge de votre "
                    + "système est correcte, ou mettez à jour votre version de Java", e);
        } catch (WeatherException e) {
            throw e;
        } catch (IOException e) {
            throw new WeatherException("Erreur réseau : " + e.getMessage(), e);
        } finally {
            // Called on every path once a connection was opened, errors included.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Decodes the stream as UTF-8 and rebuilds the text line by line, adding a newline after each
     * line. As a result, CRLF endings become LF, and an empty stream gives an empty string.
     */
    private static String readAll(InputStream in) throws IOException {
        // Lecture manuelle plutôt que InputStream.readAllBytes() (Java 9+) pour rester en Java 8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        return sb.toString();
    }

    private static String readQuietly(InputStream in) {
        // Never throws: a null or unreadable stream gives an empty string; otherwise the text is
        // trimmed.
        if (in == null) return "";
        try { return readAll(in).trim(); } catch (IOException e) { return ""; }
    }

    private static String trimTo(String s, int max) {
        // For example, a 200-character body with max 120 becomes its first 120 characters followed
        // by three dots.
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    //  Sérialisation simple pour le cache

    /** Sérialise un résultat sur une seule ligne pour le cache. */
    public static String toCacheString(WeatherResult r) {
        // Head fields are joined with | in the order label, temp, feelsLike, humidity, windSpeed,
        // code, fetchedAtMillis. Each day then adds a semicolon, its ISO date (or nothing when the
        // date is null), and then ,max,min,code, for example ,18.0,9.5,61.
        StringBuilder sb = new StringBuilder();
        sb.append(r.locationLabel).append('|')
          .append(r.temp).append('|')
          .append(r.feelsLike).append('|')
          .append(r.humidity).append('|')
          .append(r.windSpeed).append('|')
          .append(r.code).append('|')
          .append(r.fetchedAtMillis);
        for (DayForecast d : r.daily) {
            sb.append(';')
              .append(d.date == null ? "" : d.date.toString()).append(',')
              .append(d.max).append(',')
              .append(d.min).append(',')
              .append(d.code);
        }
        return sb.toString();
    }

    /** Reconstruit un résultat depuis la chaîne de cache, ou null si illisible. */
    public static WeatherResult fromCacheString(String cached) {
        try {
            // A limit of -1 keeps empty trailing fields, so a day with a null date still splits
            // into four fields. Blank day segments are skipped.
            String[] parts = cached.split(";", -1);
            String[] head = parts[0].split("\\|", -1);
            WeatherResult r = new WeatherResult();
            // The head is read by position, in the order toCacheString writes it. A missing field
            // or a bad number throws, and the whole entry is dropped.
            r.locationLabel = head[0];
            r.temp = Double.parseDouble(head[1]);
            r.feelsLike = Double.parseDouble(head[2]);
            r.humidity = Double.parseDouble(head[3]);
            r.windSpeed = Double.parseDouble(head[4]);
            r.code = Integer.parseInt(head[5]);
            r.fetchedAtMillis = Long.parseLong(head[6]);
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].trim().isEmpty()) continue;
                String[] f = parts[i].split(",", -1);
                DayForecast d = new DayForecast();
                try { d.date = f[0].isEmpty() ? null : LocalDate.parse(f[0]); }
                catch (DateTimeParseException ex) { d.date = null; }
                d.max = Double.parseDouble(f[1]);
                d.min = Double.parseDouble(f[2]);
                d.code = Integer.parseInt(f[3]);
                r.daily.add(d);
            }
            return r;
        } catch (Exception e) {
            return null;
        }
    }
}
