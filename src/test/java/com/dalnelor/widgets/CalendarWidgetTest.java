/*
 * Reads a calendar widget's labels to find the shown month and year, the grid column of a given
 * day, and whether that day's background is the accent colour. It checks today's highlight, the
 * column of the first day, and navigation two months forward and one back.
 */
package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnelor.Gui;
import com.dalnelor.core.BaseWidget;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class CalendarWidgetTest {

    private static final List<String> MONTHS = Arrays.asList("Janvier", "Février", "Mars", "Avril", "Mai",
            "Juin", "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre");

    /**
     * Builds the expected header text; for example, month value 3 maps to index 2, Mars, followed
     * by the year.
     */
    private static String label(YearMonth m) {
        return MONTHS.get(m.getMonthValue() - 1) + " " + m.getYear();
    }

    /** Le mois affiché, et la colonne (0 = lundi) et la couleur de fond de chaque jour. */
    private static String[] read(CalendarWidget w, int day) throws Exception {
        return Gui.edt(() -> {
            List<JLabel> labels = Gui.find(w.getContentPane(), JLabel.class);
            String month = null;
            // The month header is the last label made of one word, a space and four digits.
            for (JLabel l : labels) if (l.getText().matches("\\S+ \\d{4}")) month = l.getText();
            // The grid is the parent of the "L" label, the Monday heading. The headings fill the
            // first row of seven and the day cells follow them.
            Container grid = labels.stream().filter(l -> l.getText().equals("L")).findFirst().get().getParent();
            List<Component> cells = Arrays.asList(grid.getComponents());
            for (Component c : cells) {
                if (((JLabel) c).getText().equals(String.valueOf(day))) {
                    // The column is the cell index modulo 7. For example, cell 10, counted after
                    // the seven headings, is in column 3, Thursday.
                    return new String[] { month, String.valueOf(cells.indexOf(c) % 7),
                            String.valueOf(c.getBackground().equals(BaseWidget.ACCENT)) };
                }
            }
            // The result is null when no cell shows that day number.
            return null;
        });
    }

    @Test
    void frenchMonthNavigationTodayHighlightAndFirstDayColumn() throws Exception {
        CalendarWidget w = Gui.edt(CalendarWidget::new);
        YearMonth now = YearMonth.now();
        LocalDate today = LocalDate.now();

        String[] todayCell = read(w, today.getDayOfMonth());
        assertEquals(label(now), todayCell[0]);
        assertEquals("true", todayCell[2]);
        String[] first = read(w, 1);
        // getDayOfWeek gives 1 for Monday through 7 for Sunday, so subtracting 1 matches the
        // grid's columns counted from 0 on Monday.
        assertEquals(String.valueOf(now.atDay(1).getDayOfWeek().getValue() - 1), first[1]);
        // Day 1 is highlighted only when today is the first of the month.
        assertEquals(String.valueOf(today.getDayOfMonth() == 1), first[2]);

        Gui.run(Gui.button(w.getContentPane(), "›")::doClick);
        Gui.run(Gui.button(w.getContentPane(), "›")::doClick);
        YearMonth later = now.plusMonths(2);
        first = read(w, 1);
        assertEquals(label(later), first[0]);
        assertEquals(String.valueOf(later.atDay(1).getDayOfWeek().getValue() - 1), first[1]);
        // Two months ahead nothing is highlighted, so the accent marks today only in the current
        // month.
        assertEquals("false", first[2]);

        Gui.run(Gui.button(w.getContentPane(), "‹")::doClick);
        assertEquals(label(now.plusMonths(1)), read(w, 1)[0]);
    }
}
