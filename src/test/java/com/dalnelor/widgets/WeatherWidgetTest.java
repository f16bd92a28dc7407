package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.Gui;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeatherWidgetTest {

    /** Réponses au format du vrai service (objets *_units compris). */
    private static final String PARIS = "{\"results\":[{\"id\":2988507,\"name\":\"Paris\","
            + "\"latitude\":48.85341,\"longitude\":2.3488,\"country\":\"France\",\"admin1\":\"Île-de-France\"}],"
            + "\"generationtime_ms\":0.4}";
    private static final String FORECAST = "{\"latitude\":48.86,\"longitude\":2.34,\"timezone\":\"Europe/Paris\","
            + "\"current_units\":{\"time\":\"iso8601\",\"temperature_2m\":\"°C\"},"
            + "\"current\":{\"time\":\"2026-12-18T10:00\",\"interval\":900,\"temperature_2m\":11.6,"
            + "\"apparent_temperature\":9.2,\"relative_humidity_2m\":81,\"weather_code\":3,\"wind_speed_10m\":14.4},"
            + "\"daily_units\":{\"time\":\"iso8601\",\"temperature_2m_max\":\"°C\"},"
            + "\"daily\":{\"time\":[\"2026-12-18\",\"2026-12-19\",\"2026-12-20\",\"2026-12-21\"],"
            + "\"temperature_2m_max\":[12.1,10.4,9.0,8.2],\"temperature_2m_min\":[6.3,5.1,3.9,2.0],"
            + "\"weather_code\":[3,61,2,0]}}";

    private HttpServer server;
    private volatile int status = 200;
    private volatile String forecastQuery;

    @BeforeEach
    void startServer() throws Exception {
        Gui.clearPrefs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/search", ex -> reply(ex,
                ex.getRequestURI().getQuery().startsWith("name=Paris&") ? PARIS : "{\"generationtime_ms\":0.2}"));
        server.createContext("/v1/forecast", ex -> {
            forecastQuery = ex.getRequestURI().getQuery();
            reply(ex, FORECAST);
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("weather.geocoding.url", base + "/v1/search");
        System.setProperty("weather.forecast.url", base + "/v1/forecast");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        if (status != 200) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void waitForText(WeatherWidget w, String prefix) throws Exception {
        Gui.waitFor("« " + prefix + " »", 10_000, () -> {
            for (JLabel l : Gui.find(w.getContentPane(), JLabel.class)) if (l.getText().startsWith(prefix)) return true;
            return false;
        });
    }

    @Test
    void cityResolvesAndTheCardShowsCurrentValuesAndThreeDaysThenIsCached() throws Exception {
        WeatherWidget w = Gui.edt(WeatherWidget::new);
        waitForText(w, "Mis à jour à");

        List<String> t = Gui.texts(w.getContentPane());
        assertTrue(t.containsAll(Arrays.asList("Paris, Île-de-France", "12°C", "Couvert",
                "Ressenti 9°C", "Humidité 81 %", "Vent 14 km/h")), t.toString());
        List<String> days = new ArrayList<>();
        for (String s : t) if (s.matches("-?\\d+°/-?\\d+°")) days.add(s);
        assertEquals(Arrays.asList("10°/5°", "9°/4°", "8°/2°"), days);
        assertTrue(forecastQuery.startsWith("latitude=48.85341&longitude=2.3488&"), forecastQuery);
        assertTrue(Gui.prefs().get("weather.cache.paris", "").startsWith("Paris, Île-de-France|11.6|9.2|81.0|14.4|3|"));
    }

    @Test
    void unknownCityServerErrorAndOfflineWithCache() throws Exception {
        WeatherWidget w = Gui.edt(WeatherWidget::new);
        waitForText(w, "Mis à jour à");

        // « Changer de ville » : le dialogue de saisie, puis Entrée.
        SwingUtilities.invokeLater(Gui.button(w.getContentPane(), "Changer de ville")::doClick);
        JDialog dialog = Gui.dialogOf(w);
        JTextField field = Gui.edt(() -> Gui.find(dialog.getContentPane(), JTextField.class).get(0));
        Gui.run(() -> field.setText(""));
        Gui.click(field);
        Gui.type("atlantide", KeyEvent.VK_ENTER);
        waitForText(w, "Ville introuvable : « atlantide »");
        assertEquals("atlantide", Gui.prefs().get("weather.city", null));

        status = 500;
        Gui.run(Gui.button(w.getContentPane(), "↻")::doClick);
        waitForText(w, "Service météo indisponible (code HTTP 500)");

        // Serveur arrêté : la dernière donnée de Paris reste affichée, marquée hors ligne.
        server.stop(0);
        Gui.prefs().put("weather.city", "Paris");
        WeatherWidget offline = Gui.edt(WeatherWidget::new);
        waitForText(offline, "Hors ligne — ");
        assertTrue(Gui.texts(offline.getContentPane()).containsAll(Arrays.asList("Paris, Île-de-France", "12°C")));
    }
}
