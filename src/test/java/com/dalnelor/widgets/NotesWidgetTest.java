/*
 * Types into a notes widget with real key events, waits until the notes.text preference holds the
 * text, and checks that a new widget reads it back.
 */
package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnelor.Gui;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class NotesWidgetTest {

    @Test
    void typedTextShowsIsSavedOncePausedAndReadBack() throws Exception {
        Gui.clearPrefs();
        NotesWidget notes = Gui.edt(NotesWidget::new);
        JTextArea area = Gui.edt(() -> Gui.find(notes.getContentPane(), JTextArea.class).get(0));
        // The area is emptied first because a new widget may load earlier text. The window must be
        // visible for real keystrokes to reach it.
        Gui.run(() -> { area.setText(""); notes.setVisible(true); });
        Gui.settle();

        Gui.click(area);
        Gui.type("pain et lait");
        assertEquals("pain et lait", Gui.edt(area::getText));

        // Saving is not immediate, so the test polls for up to three seconds.
        Gui.waitFor("enregistrement", 3_000, () -> "pain et lait".equals(Gui.prefs().get("notes.text", null)));
        NotesWidget reopened = Gui.edt(NotesWidget::new);
        assertEquals("pain et lait",
                Gui.edt(() -> Gui.find(reopened.getContentPane(), JTextArea.class).get(0).getText()));
    }
}
