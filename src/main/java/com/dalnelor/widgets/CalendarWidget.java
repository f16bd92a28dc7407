/*
 * Month grid whose rows are rebuilt from scratch by render each time the shown month changes,
 * either at construction or when one of the arrow buttons is pressed. Each render writes a
 * capitalized French month title, then fills a seven-column grid with day headers, blank cells
 * that shift day 1 under its weekday, and one cell per day. Today's cell is given the accent
 * colour.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Monthly calendar view with previous/next navigation, highlighting today's date.
 */
public class CalendarWidget extends BaseWidget {

    /**
     * The only state behind the view; the arrow buttons move it one month at a time and then call
     * render.
     */
    private YearMonth shownMonth = YearMonth.now();
    private final JLabel monthLabel = new JLabel();
    /**
     * Zero rows makes GridLayout add rows as needed, so months spanning five or six weeks both
     * fit.
     */
    private final JPanel grid = new JPanel(new GridLayout(0, 7, 2, 2));

    public CalendarWidget() {
        super("calendar", "Calendrier", 240, 250);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setOpaque(false);

        JPanel nav = new JPanel(new BorderLayout());
        nav.setOpaque(false);
        JButton prev = flatButton("‹");
        JButton next = flatButton("›");
        prev.addActionListener(e -> { shownMonth = shownMonth.minusMonths(1); render(); });
        next.addActionListener(e -> { shownMonth = shownMonth.plusMonths(1); render(); });

        monthLabel.setFont(FONT_TITLE);
        monthLabel.setForeground(TEXT_COLOR);
        monthLabel.setHorizontalAlignment(SwingConstants.CENTER);

        nav.add(prev, BorderLayout.WEST);
        nav.add(monthLabel, BorderLayout.CENTER);
        nav.add(next, BorderLayout.EAST);

        grid.setOpaque(false);

        content.add(nav, BorderLayout.NORTH);
        content.add(grid, BorderLayout.CENTER);

        setContent(content);
        render();
    }

    private JButton flatButton(String text) {
        JButton b = new JButton(text);
        b.setFocusable(false);
        b.setContentAreaFilled(false);
        b.setBorder(new EmptyBorder(0, 8, 0, 8));
        b.setForeground(ACCENT);
        b.setFont(new Font("SansSerif", Font.BOLD, 14));
        return b;
    }

    private void render() {
        // Clearing first is required, otherwise each navigation would append a further month below
        // the previous one.
        grid.removeAll();
        DateTimeFormatter monthFmt = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH);
        String label = shownMonth.atDay(1).format(monthFmt);
        // French month names are lowercase, so only the first letter is raised for the title.
        monthLabel.setText(Character.toUpperCase(label.charAt(0)) + label.substring(1));

        // Day-of-week headers (Monday first).
        String[] days = { "L", "M", "M", "J", "V", "S", "D" };
        for (String d : days) {
            JLabel l = new JLabel(d, SwingConstants.CENTER);
            l.setFont(new Font("SansSerif", Font.BOLD, 11));
            l.setForeground(TEXT_MUTED);
            grid.add(l);
        }

        LocalDate first = shownMonth.atDay(1);
        // getValue runs from Monday = 1 to Sunday = 7, so a month starting on a Wednesday gets 2
        // blank cells and a Monday start gets none.
        int leading = first.getDayOfWeek().getValue() - 1; // Monday = 1
        for (int i = 0; i < leading; i++) {
            grid.add(new JLabel(""));
        }

        // Today is read at render time, so the highlight moves to a new day only on the next
        // navigation.
        LocalDate today = LocalDate.now();
        int daysInMonth = shownMonth.lengthOfMonth();
        for (int day = 1; day <= daysInMonth; day++) {
            LocalDate date = shownMonth.atDay(day);
            JLabel cell = new JLabel(String.valueOf(day), SwingConstants.CENTER);
            cell.setOpaque(true);
            cell.setFont(FONT_BASE);
            boolean isToday = date.equals(today);
            cell.setBackground(isToday ? ACCENT : new Color(0, 0, 0, 0));
            cell.setForeground(isToday ? Color.WHITE : TEXT_COLOR);
            grid.add(cell);
        }

        // Components were swapped after layout, so revalidate and repaint are needed for the new
        // cells to appear.
        grid.revalidate();
        grid.repaint();
    }
}
