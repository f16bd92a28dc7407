/*
 * Starts the whole application on its own thread and checks that a splash window appears and then
 * gives way to a control frame, eight widget windows and eight checkboxes. Unticking the first box
 * hides the clock widget and saves its visibility as false in the preferences node.
 */
package com.dalnelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.core.BaseWidget;
import com.dalnelor.ui.SplashScreen;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void startupShowsWidgetsAndControlWindowWhoseCheckboxesHideAndSave() throws Exception {
        Gui.clearPrefs();
        // Xvfb n'a pas de zone de notification : Main ouvre la fenêtre de contrôle.
        new Thread(() -> Main.main(new String[0])).start();
        // The splash is awaited first, with a shorter limit. By the time the control frame shows,
        // the splash must already be gone, as the next assertion checks.
        Gui.waitFor("écran d'accueil", 5_000, () -> !Gui.showing(SplashScreen.class).isEmpty());
        Gui.waitFor("fenêtre de contrôle", 10_000, () -> !Gui.showing(JFrame.class).isEmpty());
        assertTrue(Gui.edt(() -> Gui.showing(SplashScreen.class).isEmpty()));

        JFrame control = Gui.edt(() -> Gui.showing(JFrame.class).get(0));
        assertEquals("Desktop Widgets - Contrôle", control.getTitle());
        assertEquals(8, Gui.edt(() -> Gui.showing(BaseWidget.class).size()));
        List<JCheckBox> boxes = Gui.edt(() -> Gui.find(control.getContentPane(), JCheckBox.class));
        assertEquals(8, boxes.size());
        assertEquals("Horloge", boxes.get(0).getText());

        // doClick runs on the Swing thread, so the hide and the preference write are done before
        // the assertions read them. The default of true in getBoolean makes a missing key fail the
        // test.
        Gui.run(() -> boxes.get(0).doClick());
        assertTrue(Gui.edt(() -> Gui.showing(BaseWidget.class).stream().noneMatch(w -> w.getWidgetId().equals("clock"))));
        assertEquals(7, Gui.edt(() -> Gui.showing(BaseWidget.class).size()));
        assertFalse(Gui.prefs().getBoolean("clock.visible", true));
    }
}
