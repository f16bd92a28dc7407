/*
 * Clock that shows the time as an analog face, a digital label and a French date line. A repeating
 * one-second Swing Timer calls tick, which formats the current local time into both labels and
 * passes hour, minute and second to the nested AnalogClockPanel. That panel stores the values and
 * repaints itself, converting them to hand angles in paintComponent. tick is also called once from
 * the constructor so the labels are filled before the first timer event.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Digital + analog clock with a small date label. Updates once per second via a {@link Timer}.
 */
public class ClockWidget extends BaseWidget {

    private final AnalogClockPanel analogClock = new AnalogClockPanel();
    private final JLabel digitalLabel = new JLabel();
    private final JLabel dateLabel = new JLabel();
    private final DateTimeFormatter timeFmt = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Weekday and month names come out lowercase in French, which is why tick raises the first
     * character of the formatted string.
     */
    private final DateTimeFormatter dateFmt = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH);

    public ClockWidget() {
        super("clock", "Horloge", 210, 250);

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        analogClock.setAlignmentX(Component.CENTER_ALIGNMENT);
        analogClock.setPreferredSize(new Dimension(140, 140));
        analogClock.setMaximumSize(new Dimension(140, 140));

        digitalLabel.setFont(new Font("Monospaced", Font.BOLD, 22));
        digitalLabel.setForeground(TEXT_COLOR);
        digitalLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        dateLabel.setFont(FONT_BASE);
        dateLabel.setForeground(TEXT_MUTED);
        dateLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        content.add(Box.createVerticalStrut(4));
        content.add(analogClock);
        content.add(Box.createVerticalStrut(8));
        content.add(digitalLabel);
        content.add(dateLabel);

        setContent(content);

        // Swing Timer events run on the event dispatch thread, so tick can update the labels
        // directly.
        Timer timer = new Timer(1000, e -> tick());
        timer.setRepeats(true);
        timer.start();
        tick();
    }

    private void tick() {
        LocalDateTime now = LocalDateTime.now();
        digitalLabel.setText(now.format(timeFmt));
        String d = now.format(dateFmt);
        dateLabel.setText(Character.toUpperCase(d.charAt(0)) + d.substring(1));
        analogClock.setTime(now.getHour(), now.getMinute(), now.getSecond());
    }

    /** Small custom-painted analog clock face. */
    private static class AnalogClockPanel extends JComponent {

        private int h, m, s;

        /**
         * Only stores the values; drawing happens in the next paintComponent.
         */
        void setTime(int h, int m, int s) {
            this.h = h;
            this.m = m;
            this.s = s;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Works on a copy so the hints and strokes set here do not leak into the caller's
            // Graphics; the copy is released at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int size = Math.min(getWidth(), getHeight());
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            // The 4-pixel inset keeps the 2-pixel outline from being clipped at the component
            // edge.
            int r = size / 2 - 4;

            // Face.
            g2.setColor(new Color(255, 255, 255, 20));
            g2.fillOval(cx - r, cy - r, r * 2, r * 2);
            g2.setColor(ACCENT);
            g2.setStroke(new BasicStroke(2f));
            g2.drawOval(cx - r, cy - r, r * 2, r * 2);

            // Hour ticks.
            for (int i = 0; i < 12; i++) {
                // Each hour mark is 30 degrees apart; each tick runs inward 6 pixels from the rim.
                double angle = Math.toRadians(i * 30);
                int x1 = cx + (int) (Math.sin(angle) * (r - 6));
                int y1 = cy - (int) (Math.cos(angle) * (r - 6));
                int x2 = cx + (int) (Math.sin(angle) * r);
                int y2 = cy - (int) (Math.cos(angle) * r);
                g2.setColor(TEXT_MUTED);
                g2.drawLine(x1, y1, x2, y2);
            }

            // Hands. Angle 0 points up (north).
            drawHand(g2, cx, cy, (h % 12) * 30 + m * 0.5, r * 0.5, 3f, TEXT_COLOR);
            // Minutes and seconds both use 6 degrees per unit, so 15 points at 90 degrees, to the
            // right.
            drawHand(g2, cx, cy, m * 6, r * 0.75, 2f, TEXT_COLOR);
            drawHand(g2, cx, cy, s * 6, r * 0.85, 1f, ACCENT);

            // Center pivot.
            g2.setColor(ACCENT);
            g2.fillOval(cx - 3, cy - 3, 6, 6);
            g2.dispose();
        }

        /**
         * Degrees are measured clockwise from twelve o'clock: x uses sin and y subtracts cos
         * because screen y grows downward, so 90 degrees ends at (cx + length, cy).
         */
        private void drawHand(Graphics2D g2, int cx, int cy, double degrees, double length, float width, Color color) {
            double angle = Math.toRadians(degrees);
            int x = cx + (int) (Math.sin(angle) * length);
            int y = cy - (int) (Math.cos(angle) * length);
            g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(color);
            g2.drawLine(cx, cy, x, y);
        }
    }
}
