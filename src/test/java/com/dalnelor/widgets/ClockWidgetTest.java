/*
 * Checks that a new clock widget shows the time as HH:MM:SS, falling between two readings taken
 * around its construction, and today's date as French day name, day number, month name and year.
 */
package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.Gui;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClockWidgetTest {

    private static final String[] DAYS = { "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche" };
    private static final String[] MONTHS = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet",
            "août", "septembre", "octobre", "novembre", "décembre" };

    @Test
    void showsTheTimeAsHhMmSsAndTodaysFrenchDate() throws Exception {
        // Nanoseconds are dropped from both bounds so that they compare cleanly with the displayed
        // time, which has whole seconds.
        LocalTime before = LocalTime.now().withNano(0);
        ClockWidget clock = Gui.edt(ClockWidget::new);
        List<String> texts = Gui.texts(clock.getContentPane());
        LocalTime after = LocalTime.now().withNano(0);

        String time = texts.stream().filter(t -> t.matches("\\d\\d:\\d\\d:\\d\\d")).findFirst().get();
        LocalTime shown = LocalTime.parse(time);
        assertTrue(!shown.isBefore(before) && !shown.isAfter(after), time);

        LocalDate today = LocalDate.now();
        // getDayOfWeek counts Monday as 1 and getMonthValue counts from 1, so both subtract 1 to
        // index the arrays, making Monday Lundi.
        String date = DAYS[today.getDayOfWeek().getValue() - 1] + " " + today.getDayOfMonth() + " "
                + MONTHS[today.getMonthValue() - 1] + " " + today.getYear();
        assertTrue(texts.contains(date), texts + " / " + date);
    }
}
