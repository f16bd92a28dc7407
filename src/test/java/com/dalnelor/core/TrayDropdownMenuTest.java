/*
 * Builds three widgets and a dropdown menu the same way the application does. It checks that the
 * menu's toggle switches, its show-all and hide-all buttons and each widget's own close button
 * keep widget visibility and switch state in step. It also checks that reorganising cascades and
 * saves positions, that quit runs the given action, and that the menu hides when another window
 * takes focus.
 */
package com.dalnelor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.Gui;
import com.dalnelor.widgets.CalculatorWidget;
import com.dalnelor.widgets.CalendarWidget;
import com.dalnelor.widgets.NotesWidget;

import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrayDropdownMenuTest {

    private final WidgetManager manager = new WidgetManager();
    /**
     * The LinkedHashMap keeps calendar, notes and calculator in that order, which states() relies
     * on to pair each position with a widget.
     */
    private final Map<String, BaseWidget> widgets = new LinkedHashMap<>();
    private final AtomicBoolean quit = new AtomicBoolean();
    private TrayDropdownMenu menu;
    private List<ToggleSwitch> switches;

    /** Comme Main : widgets enregistrés, visibilité restaurée, puis le menu. */
    @BeforeEach
    void build() throws Exception {
        Gui.clearPrefs();
        Gui.run(() -> {
            widgets.put("calendar", new CalendarWidget());
            widgets.put("notes", new NotesWidget());
            widgets.put("calculator", new CalculatorWidget());
            Map<String, String> icons = new LinkedHashMap<>();
            // Only the calendar entry gets an icon; the other two widgets have none in the map.
            icons.put("calendar", "📅");
            for (BaseWidget w : widgets.values()) {
                manager.register(w);
                // After clearPrefs, loadInitialVisibility decides the starting state. The first
                // test's expected states show that all three widgets start visible.
                w.setVisible(w.loadInitialVisibility());
            }
            menu = new TrayDropdownMenu(manager, widgets, icons, () -> quit.set(true));
            // The switches are looked up once here. The tests rely on them following the widget
            // order, with the first switch belonging to calendar.
            switches = Gui.find(menu.getContentPane(), ToggleSwitch.class);
        });
    }

    @AfterEach
    void dispose() throws Exception {
        // Every window, including the menu and the widgets, is disposed, so the next test starts
        // with none showing.
        Gui.run(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    /**
     * Returns the three widget visibilities followed by the three switch states, all read in one
     * pass on the Swing thread.
     */
    private List<Boolean> states() throws Exception {
        return Gui.edt(() -> {
            List<Boolean> s = new ArrayList<>();
            for (BaseWidget w : widgets.values()) s.add(w.isVisible());
            for (ToggleSwitch t : switches) s.add(t.isOn());
            return s;
        });
    }

    @Test
    void switchesShowAllHideAllAndCloseElsewhereStayInStep() throws Exception {
        Gui.run(() -> menu.showNear(new Point(600, 100)));
        Gui.settle();
        // This is a real mouse click, so the menu must be shown and laid out first. The first
        // widget and its switch turn off together, and the preference records the change.
        Gui.click(switches.get(0));
        assertEquals("[false, true, true, false, true, true]", states().toString());
        assertFalse(Gui.prefs().getBoolean("calendar.visible", true));
        Gui.click(switches.get(0));
        assertTrue(Gui.edt(widgets.get("calendar")::isVisible));

        Gui.run(Gui.button(menu.getContentPane(), "Tout masquer")::doClick);
        assertEquals("[false, false, false, false, false, false]", states().toString());
        Gui.run(Gui.button(menu.getContentPane(), "Tout afficher")::doClick);
        assertEquals("[true, true, true, true, true, true]", states().toString());

        // Closing notes with its own button also turns off the second switch, so the menu follows
        // changes made outside it.
        Gui.run(Gui.button(widgets.get("notes").getContentPane(), "✕")::doClick);
        assertEquals("[true, false, true, true, false, true]", states().toString());
    }

    @Test
    void reorganiseCascadesAndSavesAndQuitRunsTheQuitAction() throws Exception {
        Gui.run(() -> { for (BaseWidget w : widgets.values()) w.setLocation(500, 400); });
        Gui.run(Gui.button(menu.getContentPane(), "↻  Réorganiser les widgets")::doClick);
        // All widgets start at 500,400. Reorganising places notes, the second widget, at 100,100
        // and saves calculator, the third, at 160,160, a step of 60 pixels between them.
        assertEquals(new Point(100, 100), Gui.edt(widgets.get("notes")::getLocation));
        assertEquals(160, Gui.prefs().getInt("calculator.x", -1));
        assertEquals(160, Gui.prefs().getInt("calculator.y", -1));

        assertFalse(quit.get());
        Gui.run(Gui.button(menu.getContentPane(), "✕  Quitter")::doClick);
        assertTrue(quit.get());
    }

    @Test
    void focusGivenToAnotherWindowHidesTheMenu() throws Exception {
        BaseWidget notes = widgets.get("notes");
        Gui.run(() -> notes.setLocation(700, 450));
        Gui.run(() -> menu.showNear(new Point(600, 100)));
        // The menu must have focus before another window is clicked; otherwise the click would not
        // take focus away from it.
        Gui.waitFor("menu actif", 3_000, menu::isFocused);

        // The notes window is placed away from the menu, so clicking its text area lands outside
        // the menu and gives focus to that window.
        Gui.click(Gui.edt(() -> Gui.find(notes.getContentPane(), JTextArea.class).get(0)));
        Gui.waitFor("menu fermé", 3_000, () -> !menu.isVisible());
    }
}
