/*
 * Shows the current weather and a short forecast for one city, with the city kept in PrefsStore
 * under KEY_CITY. The constructor builds the UI, shows any cached result for the city, starts a
 * fetch, and repeats the fetch every 20 minutes. fetchWeather geocodes the city (reusing the last
 * location when the city matches) and gets the forecast on a SwingWorker thread. Back on the event
 * thread, it applies the result and caches it in PrefsStore under a key made from the city, or
 * sends the failure to handleFailure. promptCity changes the city, clears the display, loads that
 * city's cache and fetches again.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;
import com.dalnelor.core.PrefsStore;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class WeatherWidget extends BaseWidget {

    /**
     * Preference key for the chosen city; the constructor falls back to "Paris" when no value is
     * stored.
     */
    private static final String KEY_CITY = "weather.city";

    private static final DateTimeFormatter DAY_FMT =
            DateTimeFormatter.ofPattern("EEE", Locale.FRENCH);
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    private String city;
    /**
     * The geocoded location and the city it was resolved for are a pair; workers read and write
     * both together under the widget's lock.
     */
    private WeatherService.GeoLocation cachedLocation;
    private String cachedLocationCity;

    private final JLabel cityLabel = new JLabel();
    private final JButton refreshButton = new JButton("↻");

    private final JLabel bigIcon = new JLabel();
    private final JLabel bigTemp = new JLabel();
    private final JLabel feelsLikeLabel = new JLabel();
    private final JLabel humidityLabel = new JLabel();
    private final JLabel windLabel = new JLabel();
    private final JLabel conditionLabel = new JLabel();

    /**
     * One row of three cells with 6 px gaps, refilled by applyResult on every result.
     */
    private final JPanel forecastRow = new JPanel(new GridLayout(1, 3, 6, 0));
    /**
     * A single space rather than empty text keeps the label's line height, so the bottom bar does
     * not collapse before the first status is shown.
     */
    private final JLabel statusLabel = new JLabel(" ");

    public WeatherWidget() {
        super("weather", "Météo", 250, 300);
        this.city = PrefsStore.getString(KEY_CITY, "Paris");
        setContent(buildUi());

        // 20 * 60_000 ms is 1,200,000 ms, or 20 minutes; a Swing Timer repeats and fires on the
        // event thread, which fetchWeather needs because it updates labels.
        Timer autoRefresh = new Timer(20 * 60_000, e -> fetchWeather());
        autoRefresh.start();

        // The cache is applied first so last known data appears at once, marked as offline, until
        // the fetch below replaces it.
        loadCacheIfAny();
        fetchWeather();
    }

    /**
     * Builds a vertical stack of header, current conditions, details, forecast row and bottom bar;
     * the panels are non-opaque so the base widget's background shows through.
     */
    private JComponent buildUi() {
        cityLabel.setFont(FONT_TITLE);
        cityLabel.setForeground(TEXT_COLOR);

        refreshButton.setFocusable(false);
        refreshButton.setContentAreaFilled(false);
        refreshButton.setForeground(ACCENT);
        refreshButton.setFont(new Font("SansSerif", Font.BOLD, 13));
        refreshButton.setBorder(BorderFactory.createEmptyBorder());
        refreshButton.setToolTipText("Actualiser");
        refreshButton.addActionListener(e -> fetchWeather());

        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.add(cityLabel, BorderLayout.CENTER);
        top.add(refreshButton, BorderLayout.EAST);

        bigIcon.setFont(new Font("SansSerif", Font.PLAIN, 34));
        bigTemp.setFont(new Font("SansSerif", Font.BOLD, 28));
        bigTemp.setForeground(TEXT_COLOR);
        conditionLabel.setFont(FONT_BASE);
        conditionLabel.setForeground(TEXT_MUTED);

        JPanel tempColumn = new JPanel();
        tempColumn.setOpaque(false);
        tempColumn.setLayout(new BoxLayout(tempColumn, BoxLayout.Y_AXIS));
        bigTemp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        conditionLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        tempColumn.add(bigTemp);
        tempColumn.add(conditionLabel);

        JPanel currentRow = new JPanel(new BorderLayout(10, 0));
        currentRow.setOpaque(false);
        currentRow.add(bigIcon, BorderLayout.WEST);
        currentRow.add(tempColumn, BorderLayout.CENTER);

        Font detailFont = new Font("SansSerif", Font.PLAIN, 11);
        for (JLabel label : new JLabel[]{feelsLikeLabel, humidityLabel, windLabel}) {
            label.setFont(detailFont);
            label.setForeground(TEXT_MUTED);
        }
        JPanel details = new JPanel();
        details.setOpaque(false);
        details.setLayout(new BoxLayout(details, BoxLayout.Y_AXIS));
        details.add(feelsLikeLabel);
        details.add(humidityLabel);
        details.add(windLabel);

        forecastRow.setOpaque(false);
        forecastRow.setBorder(new EmptyBorder(4, 0, 0, 0));

        statusLabel.setFont(new Font("SansSerif", Font.ITALIC, 9));
        statusLabel.setForeground(TEXT_MUTED);

        JButton changeCity = new JButton("Changer de ville");
        changeCity.setFocusable(false);
        changeCity.setFont(new Font("SansSerif", Font.PLAIN, 10));
        changeCity.setContentAreaFilled(false);
        changeCity.setForeground(ACCENT);
        changeCity.setBorder(BorderFactory.createEmptyBorder());
        changeCity.addActionListener(e -> promptCity());

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setOpaque(false);
        bottom.add(statusLabel, BorderLayout.WEST);
        bottom.add(changeCity, BorderLayout.EAST);

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        // A Y_AXIS BoxLayout places children by their alignmentX, so every child is set to left
        // alignment to stop them shifting against each other.
        top.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        currentRow.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        details.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        forecastRow.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        bottom.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        content.add(top);
        content.add(Box.createVerticalStrut(6));
        content.add(currentRow);
        content.add(Box.createVerticalStrut(4));
        content.add(details);
        content.add(Box.createVerticalStrut(10));
        content.add(forecastRow);
        // The glue takes up spare height, which pins the bottom bar to the widget's lower edge.
        content.add(Box.createVerticalGlue());
        content.add(bottom);

        cityLabel.setText(city);
        conditionLabel.setText("Chargement...");
        return content;
    }

    private void promptCity() {
        String newCity = JOptionPane.showInputDialog(this, "Ville :", city);
        // showInputDialog returns null on cancel; blank input is ignored too.
        if (newCity == null || newCity.trim().isEmpty()) return;
        // The same city in another case, such as "paris" for "Paris", is ignored, so no refetch
        // happens.
        if (newCity.trim().equalsIgnoreCase(city)) return;
        city = newCity.trim();
        PrefsStore.putString(KEY_CITY, city);
        // Dropping the location makes the next worker geocode the new city.
        cachedLocation = null;
        clearDisplay();
        // This runs after city is updated, so cacheKey reads the new city's cache, not the old
        // one.
        loadCacheIfAny();
        fetchWeather();
    }

    private void clearDisplay() {
        cityLabel.setText(city);
        bigIcon.setText("");
        bigTemp.setText("");
        conditionLabel.setText("Chargement...");
        feelsLikeLabel.setText("");
        humidityLabel.setText("");
        windLabel.setText("");
        forecastRow.removeAll();
        statusLabel.setText(" ");
    }

    /**
     * Lowercases with the root locale, so the key does not depend on the default locale, and turns
     * each run of whitespace into one underscore; "Le  Mans" gives "weather.cache.le_mans".
     */
    private String cacheKey() {
        return "weather.cache." + city.toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
    }

    private void loadCacheIfAny() {
        String cached = PrefsStore.getString(cacheKey(), "");
        // The empty default means nothing has been cached; a string that fromCacheString cannot
        // read (null) is also skipped.
        if (cached.isEmpty()) return;
        WeatherService.WeatherResult result = WeatherService.fromCacheString(cached);
        if (result != null) {
            applyResult(result, true);
        }
    }

    /**
     * Must be called on the event thread. The refresh button stays disabled until done runs.
     */
    private void fetchWeather() {
        refreshButton.setEnabled(false);
        statusLabel.setText("Actualisation...");
        // The city is captured at start so done can tell whether the user switched cities while
        // the request was running.
        final String requestedCity = city;

        SwingWorker<WeatherService.WeatherResult, Void> worker = new SwingWorker<WeatherService.WeatherResult, Void>() {
            // Set on either failure path in doInBackground and read in done, which only runs after
            // doInBackground has finished.
            private WeatherService.WeatherException failure;

            @Override
            protected WeatherService.WeatherResult doInBackground() {
                try {
                    WeatherService.GeoLocation loc;
                    String locCity;
                    // The pair is read and written under one lock, as two workers may overlap.
                    synchronized (WeatherWidget.this) { loc = cachedLocation; locCity = cachedLocationCity; }
                    // Geocoding is skipped only when a location exists and was resolved for
                    // exactly this city string.
                    if (loc == null || !requestedCity.equals(locCity)) {
                        loc = WeatherService.geocode(requestedCity);
                    }
                    WeatherService.WeatherResult result = WeatherService.forecast(loc);
                    // The pair is stored only after the forecast succeeds, so a failed forecast
                    // leaves the previous location in place.
                    synchronized (WeatherWidget.this) {
                        cachedLocation = loc;
                        cachedLocationCity = requestedCity;
                    }
                    return result;
                } catch (WeatherService.WeatherException we) {
                    failure = we;
                    return null;
                } catch (Exception e) {
                    failure = new WeatherService.WeatherException("Erreur inattendue : " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void done() {
                refreshButton.setEnabled(true);
                // A result for a city that is no longer current is dropped, so it is neither shown
                // nor cached under the new city's key.
                if (!requestedCity.equals(city)) return;
                try {
                    WeatherService.WeatherResult result = get();
                    if (result != null) {
                        applyResult(result, false);
                        // cacheKey uses city, which equals requestedCity here, so the entry lands
                        // under the city that was fetched.
                        PrefsStore.putString(cacheKey(), WeatherService.toCacheString(result));
                        PrefsStore.flushQuietly();
                    } else {
                        handleFailure(failure);
                    }
                } catch (Exception e) {
                    // If get throws, the same path runs; handleFailure shows "Erreur inconnue"
                    // when failure is still null.
                    handleFailure(failure);
                }
            }
        };
        worker.execute();
    }

    /**
     * When a temperature is already on screen (from the cache or an earlier fetch), that data
     * stays and only the status shows the offline note; otherwise the message replaces the loading
     * text.
     */
    private void handleFailure(WeatherService.WeatherException failure) {
        String message = failure != null ? failure.getMessage() : "Erreur inconnue";
        if (bigTemp.getText() != null && !bigTemp.getText().isEmpty()) {
            statusLabel.setText("Hors ligne — " + message);
        } else {
            conditionLabel.setText(message);
            statusLabel.setText(" ");
        }
    }

    private void applyResult(WeatherService.WeatherResult r, boolean fromCache) {
        cityLabel.setText(r.locationLabel);
        bigIcon.setText(WeatherService.icon(r.code));
        // Math.round rounds halves upward: 21.5 shows as 22 °C and -2.5 as -2 °C.
        bigTemp.setText(Math.round(r.temp) + "°C");
        conditionLabel.setText(WeatherService.describe(r.code));

        feelsLikeLabel.setText("Ressenti " + Math.round(r.feelsLike) + "°C");
        humidityLabel.setText("Humidité " + Math.round(r.humidity) + " %");
        windLabel.setText("Vent " + Math.round(r.windSpeed) + " km/h");

        forecastRow.removeAll();
        // With at least two entries, index 0 is skipped and up to three of the following entries
        // are shown. For example, seven entries show indices 1 to 3, two entries show index 1, and
        // a single entry is shown itself.
        int start = r.daily.size() > 1 ? 1 : 0;
        int shown = 0;
        for (int i = start; i < r.daily.size() && shown < 3; i++, shown++) {
            forecastRow.add(buildDayColumn(r.daily.get(i)));
        }
        // Children were removed and added after layout, so the row must be laid out and painted
        // again.
        forecastRow.revalidate();
        forecastRow.repaint();

        // The time is the local clock when the result is applied, not a timestamp from the data.
        String time = LocalTime.now().format(TIME_FMT);
        if (fromCache) {
            statusLabel.setText("Dernière donnée connue (hors ligne)");
        } else {
            statusLabel.setText("Mis à jour à " + time);
        }
    }

    private JPanel buildDayColumn(WeatherService.DayForecast d) {
        JPanel col = new JPanel();
        col.setOpaque(false);
        col.setLayout(new BoxLayout(col, BoxLayout.Y_AXIS));

        // A missing date shows "?".
        String dayName = "?";
        if (d.date != null) {
            dayName = d.date.getDayOfWeek().getDisplayName(
                    TextStyle.SHORT, Locale.FRENCH);
            // Capitalises the first letter and drops periods, so a short name such as "lun."
            // becomes "Lun".
            dayName = Character.toUpperCase(dayName.charAt(0)) + dayName.substring(1).replace(".", "");
        }

        JLabel day = new JLabel(dayName);
        day.setFont(new Font("SansSerif", Font.BOLD, 10));
        day.setForeground(TEXT_MUTED);
        day.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        JLabel icon = new JLabel(WeatherService.icon(d.code));
        icon.setFont(new Font("SansSerif", Font.PLAIN, 18));
        icon.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        // The high comes before the low, each rounded: 18.4 and 9.6 give "18°/10°".
        JLabel temps = new JLabel(Math.round(d.max) + "°/" + Math.round(d.min) + "°");
        temps.setFont(new Font("SansSerif", Font.PLAIN, 10));
        temps.setForeground(TEXT_COLOR);
        temps.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        col.add(day);
        col.add(icon);
        col.add(temps);
        return col;
    }
}
