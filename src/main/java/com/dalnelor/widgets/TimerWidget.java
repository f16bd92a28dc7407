/*
 * Builds a two-tab widget: a countdown set by minute and second spinners, and a stopwatch shown to
 * the tenth of a second. Each builder keeps its state in final one-element arrays that its button
 * and Timer lambdas capture, so each panel owns its own state. That state is only changed on the
 * Swing event thread, where both clicks and Swing Timer ticks run. The countdown removes one
 * second per tick, while the stopwatch recomputes its total from the wall clock on every tick, so
 * late ticks do not add up. Shared helpers give both tabs the same label and button style and
 * format the times.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Petit widget de productivité regroupant un minuteur à rebours et un chronomètre
 * (onglets). Les durées sont en mémoire uniquement.
 */
public class TimerWidget extends BaseWidget {

    public TimerWidget() {
        super("timer", "Minuteur", 220, 210);
        // Champs de minutes et secondes : la fenêtre doit pouvoir prendre le focus clavier.
        setFocusableWindowState(true);

        JTabbedPane tabs = new JTabbedPane();
        tabs.setOpaque(false);
        tabs.setFont(FONT_BASE);
        tabs.addTab("Minuteur", buildCountdown());
        tabs.addTab("Chrono", buildStopwatch());
        setContent(tabs);
    }

    // Compte à rebours

    private JPanel buildCountdown() {
        JLabel display = bigLabel("00:00");

        JSpinner minutes = new JSpinner(new SpinnerNumberModel(5, 0, 180, 1));
        JSpinner seconds = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        minutes.setPreferredSize(new Dimension(55, 24));
        seconds.setPreferredSize(new Dimension(55, 24));

        JButton startBtn = smallButton("Démarrer");
        JButton resetBtn = smallButton("Réinit.");

        // One-element arrays let the lambdas change state while the captured variables stay
        // effectively final. remaining counts the seconds left, and zero means no countdown is
        // running or paused.
        final int[] remaining = {0};
        // A new Timer is made on every start, so this slot holds the latest one for the running
        // check, pause and reset to act on.
        final Timer[] timerRef = {null};

        startBtn.addActionListener(e -> {
            // A running timer makes this click a pause: ticks stop but remaining keeps its value,
            // so the next click resumes from it instead of rereading the spinners.
            if (timerRef[0] != null && timerRef[0].isRunning()) {
                // Mise en pause
                timerRef[0].stop();
                startBtn.setText("Démarrer");
                return;
            }
            // The spinner bounds cap the total at 180 × 60 + 59 = 10859 seconds. A zero total
            // returns before the button or timer is touched. After a pause the time left is kept.
            if (remaining[0] <= 0) {
                remaining[0] = ((Integer) minutes.getValue()) * 60 + ((Integer) seconds.getValue());
            }
            if (remaining[0] <= 0) return;
            startBtn.setText("Pause");
            // Fires every 1000 ms. The label is not updated on start, so it keeps its previous
            // text until the first tick; for example, remaining 65 becomes 64 and shows 01:04 one
            // second after the click.
            timerRef[0] = new Timer(1000, ev -> {
                remaining[0]--;
                display.setText(formatSeconds(remaining[0]));
                // At zero the tick stops its own Timer through the event source and leaves
                // remaining at 0, so the next start reads the spinners again. The modal dialog
                // then blocks this handler until it is closed.
                if (remaining[0] <= 0) {
                    ((Timer) ev.getSource()).stop();
                    startBtn.setText("Démarrer");
                    display.setText("00:00");
                    // Petite alerte auditive
                    Toolkit.getDefaultToolkit().beep();
                    JOptionPane.showMessageDialog(TimerWidget.this, "Temps écoulé !",
                            "Minuteur", JOptionPane.INFORMATION_MESSAGE);
                }
            });
            timerRef[0].start();
        });

        resetBtn.addActionListener(e -> {
            if (timerRef[0] != null) timerRef[0].stop();
            // The next start takes the spinners again.
            remaining[0] = 0;
            startBtn.setText("Démarrer");
            display.setText("00:00");
        });

        JPanel spinnerRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        spinnerRow.setOpaque(false);
        spinnerRow.add(minutes);
        spinnerRow.add(new JLabel("min", SwingConstants.CENTER) {{ setForeground(TEXT_MUTED); }});
        spinnerRow.add(seconds);
        spinnerRow.add(new JLabel("s") {{ setForeground(TEXT_MUTED); }});

        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        buttonRow.setOpaque(false);
        buttonRow.add(startBtn);
        buttonRow.add(resetBtn);

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        display.setAlignmentX(CENTER_ALIGNMENT);
        spinnerRow.setAlignmentX(CENTER_ALIGNMENT);
        buttonRow.setAlignmentX(CENTER_ALIGNMENT);
        panel.add(Box.createVerticalStrut(6));
        panel.add(display);
        panel.add(Box.createVerticalStrut(8));
        panel.add(spinnerRow);
        panel.add(Box.createVerticalStrut(8));
        panel.add(buttonRow);
        return panel;
    }

    // Chronomètre

    private JPanel buildStopwatch() {
        JLabel display = bigLabel("00:00.0");
        JButton startBtn = smallButton("Démarrer");
        JButton resetBtn = smallButton("Réinit.");

        // startedAt is the wall-clock time of the latest start, and elapsedBefore holds the
        // milliseconds banked from earlier run segments. The shown total is their sum plus the
        // running segment.
        final long[] startedAt = {0L};
        final long[] elapsedBefore = {0L};
        final Timer[] timerRef = {null};
        // One Timer is made here and reused by every start. Each 100 ms tick recomputes the total:
        // for example, 2300 ms banked plus 1750 ms since resuming gives 4050 ms, shown as 00:04.0.
        timerRef[0] = new Timer(100, e -> {
            long elapsed = elapsedBefore[0] + (System.currentTimeMillis() - startedAt[0]);
            display.setText(formatMillis(elapsed));
        });

        startBtn.addActionListener(e -> {
            if (timerRef[0].isRunning()) {
                // The current segment is banked before stopping, so a later resume adds to it
                // rather than losing it.
                elapsedBefore[0] += System.currentTimeMillis() - startedAt[0];
                timerRef[0].stop();
                startBtn.setText("Reprendre");
            } else {
                startedAt[0] = System.currentTimeMillis();
                timerRef[0].start();
                startBtn.setText("Pause");
            }
        });
        resetBtn.addActionListener(e -> {
            // Stopping first means no later tick rewrites the cleared label. startedAt needs no
            // reset because the next start sets it.
            timerRef[0].stop();
            elapsedBefore[0] = 0;
            display.setText("00:00.0");
            startBtn.setText("Démarrer");
        });

        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        buttonRow.setOpaque(false);
        buttonRow.add(startBtn);
        buttonRow.add(resetBtn);

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        display.setAlignmentX(CENTER_ALIGNMENT);
        buttonRow.setAlignmentX(CENTER_ALIGNMENT);
        panel.add(Box.createVerticalStrut(16));
        panel.add(display);
        panel.add(Box.createVerticalStrut(16));
        panel.add(buttonRow);
        return panel;
    }

    // Utilitaires

    private JLabel bigLabel(String text) {
        JLabel l = new JLabel(text);
        l.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        l.setForeground(TEXT_COLOR);
        l.setHorizontalAlignment(SwingConstants.CENTER);
        return l;
    }

    private JButton smallButton(String text) {
        JButton b = new JButton(text);
        // Not focusable, so clicking a button leaves keyboard focus where it was, for example in a
        // spinner field.
        b.setFocusable(false);
        b.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        b.setBackground(ACCENT);
        b.setForeground(Color.WHITE);
        return b;
    }

    /**
     * Minutes are not folded into hours: 65 s gives 01:05, and the 10859 s maximum gives 180:59.
     */
    private String formatSeconds(int totalSeconds) {
        int m = totalSeconds / 60;
        int s = totalSeconds % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Tenths are truncated, not rounded: 125678 ms is 125 s, shown as 02:05, and the 678 ms left
     * over gives 6, so the result is 02:05.6.
     */
    private String formatMillis(long millis) {
        long totalSeconds = millis / 1000;
        int m = (int) (totalSeconds / 60);
        int s = (int) (totalSeconds % 60);
        int tenths = (int) ((millis % 1000) / 100);
        return String.format("%02d:%02d.%d", m, s, tenths);
    }
}
