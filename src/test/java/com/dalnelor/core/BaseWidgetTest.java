/*
 * Drives a real mouse drag across a calculator widget's header. It checks that the widget moves by
 * the drag distance, that the new position is saved and used again by a new widget, and that the
 * close button hides the widget, saves it as hidden and fires the manager's change listener once.
 */
package com.dalnelor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalnelor.Gui;
import com.dalnelor.widgets.CalculatorWidget;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BaseWidgetTest {

    @Test
    void draggingTheHeaderMovesAndSavesThePositionAndCloseHidesAndNotifies() throws Exception {
        Gui.clearPrefs();
        WidgetManager manager = new WidgetManager();
        AtomicInteger changes = new AtomicInteger();
        manager.addChangeListener(changes::incrementAndGet);
        CalculatorWidget w = Gui.edt(CalculatorWidget::new);
        manager.register(w);
        Gui.run(() -> { w.setLocation(100, 100); w.setVisible(true); });
        Gui.settle();

        Component header = Gui.edt(() -> ((JPanel) w.getContentPane()).getComponent(0));
        Point start = Gui.edt(header::getLocationOnScreen);
        Robot r = Gui.robot();
        r.mouseMove(start.x + 120, start.y + 8);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten steps of 15 by 10 pixels move the pointer 150 right and 100 down, so the window
        // placed at 100,100 should end at 250,200. The stepping sends a series of motion events
        // instead of one jump.
        for (int i = 1; i <= 10; i++) r.mouseMove(start.x + 120 + i * 15, start.y + 8 + i * 10);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Gui.settle();

        assertEquals(new Point(250, 200), Gui.edt(w::getLocation));
        assertEquals(250, Gui.prefs().getInt("calculator.x", -1));
        assertEquals(200, Gui.prefs().getInt("calculator.y", -1));
        // A widget built after the drag starts at the saved position.
        assertEquals(new Point(250, 200), Gui.edt(() -> new CalculatorWidget().getLocation()));

        Gui.run(Gui.button(w.getContentPane(), "✕")::doClick);
        assertFalse(Gui.edt(w::isVisible));
        assertFalse(Gui.prefs().getBoolean("calculator.visible", true));
        assertEquals(1, changes.get());
    }
}
