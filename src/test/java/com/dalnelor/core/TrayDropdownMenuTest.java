package com.dalnelor.core;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalnelor.Gui;
import com.dalnelor.widgets.NotesWidget;

import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class TrayDropdownMenuTest {

    @Test
    void focusGivenToAnotherWindowHidesTheMenu() throws Exception {
        Gui.clearPrefs();
        WidgetManager manager = new WidgetManager();
        Map<String, BaseWidget> widgets = new LinkedHashMap<>();
        NotesWidget notes = Gui.edt(NotesWidget::new);
        widgets.put("notes", notes);
        manager.register(notes);
        Map<String, String> icons = new LinkedHashMap<>();
        TrayDropdownMenu menu = Gui.edt(() -> new TrayDropdownMenu(manager, widgets, icons, () -> {}));
        Gui.run(() -> { notes.setLocation(20, 20); notes.setVisible(true); });
        Gui.run(() -> menu.showNear(new Point(600, 100)));
        Gui.waitFor("menu actif", 3_000, menu::isFocused);

        Gui.click(Gui.edt(() -> Gui.find(notes.getContentPane(), JTextArea.class).get(0)));
        Gui.waitFor("menu fermé", 3_000, () -> !menu.isVisible());
        assertFalse(Gui.edt(menu::isVisible));
    }
}
