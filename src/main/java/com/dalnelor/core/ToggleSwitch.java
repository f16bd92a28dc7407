/*
 * Draws a fixed 36 by 18 pixel on/off switch and holds its state. A click flips the state and
 * passes the new value to the registered listeners. setOnSilently changes only the display. Every
 * change goes through applySelection, which ignores a value equal to the current one, so listeners
 * hear only real changes.
 */
package com.dalnelor.core;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * Petit interrupteur dessiné (style iOS).
 */
public class ToggleSwitch extends JComponent {

    private static final int W = 36;
    private static final int H = 18;

    private boolean selected;
    private final List<Consumer<Boolean>> listeners = new ArrayList<>();

    public ToggleSwitch(boolean initial) {
        this.selected = initial;
        // Preferred, minimum and maximum sizes are all equal, so layouts never stretch the switch.
        setPreferredSize(new Dimension(W, H));
        setMinimumSize(new Dimension(W, H));
        setMaximumSize(new Dimension(W, H));
        setOpaque(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                applySelection(!selected, true);
            }
        });
    }

    public boolean isOn() {
        return selected;
    }

    public void setOn(boolean value) {
        applySelection(value, true);
    }

    /** Met à jour l'affichage sans déclencher les listeners (synchronisation externe). */
    public void setOnSilently(boolean value) {
        applySelection(value, false);
    }

    public void addToggleListener(Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    private void applySelection(boolean value, boolean notify) {
        // Setting the same value does nothing: no repaint and no notification. This also stops a
        // listener that calls setOn with the new value from looping.
        if (this.selected == value) return;
        this.selected = value;
        repaint();
        if (notify) {
            // Listeners are called in the order they were added, on the thread that changed the
            // state.
            for (Consumer<Boolean> l : listeners) l.accept(value);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color track = selected ? BaseWidget.ACCENT : new Color(255, 255, 255, 45);
        g2.setColor(track);
        // The arc equals the height, which gives the track fully rounded ends.
        g2.fillRoundRect(0, 0, W - 1, H - 1, H, H);

        int knobSize = H - 4;
        // The knob is 14 pixels. When on, it sits at x = 36 - 14 - 2 = 20; when off, at x = 2.
        // Either way it keeps a 2-pixel margin to the track edge.
        int knobX = selected ? W - knobSize - 2 : 2;
        g2.setColor(Color.WHITE);
        g2.fillOval(knobX, 2, knobSize, knobSize);
        g2.dispose();
    }
}
