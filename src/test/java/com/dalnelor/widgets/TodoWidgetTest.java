package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnelor.Gui;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TodoWidgetTest {

    /** Les lignes telles que la liste les dessine : "1|texte" pour une tâche faite. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(TodoWidget w) throws Exception {
        // Each row is read by asking the renderer for its component, unselected and without focus,
        // and then reading that component's checkbox and first label. The check therefore follows
        // what is drawn.
        return Gui.edt(() -> {
            JList list = Gui.find(w.getContentPane(), JList.class).get(0);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                JPanel cell = (JPanel) list.getCellRenderer().getListCellRendererComponent(
                        list, list.getModel().getElementAt(i), i, false, false);
                // Each row becomes "1|" or "0|" plus the text, the same shape as the saved format.
                rows.add((Gui.find(cell, JCheckBox.class).get(0).isSelected() ? "1|" : "0|")
                        + Gui.find(cell, JLabel.class).get(0).getText());
            }
            return rows;
        });
    }

    @Test
    void enterAddsTasksClicksMarkAndDeleteAndTheListIsReadBack() throws Exception {
        Gui.clearPrefs();
        TodoWidget todo = Gui.edt(TodoWidget::new);
        Gui.run(() -> todo.setVisible(true));
        Gui.settle();
        JTextField input = Gui.edt(() -> Gui.find(todo.getContentPane(), JTextField.class).get(0));
        JList<?> list = Gui.edt(() -> Gui.find(todo.getContentPane(), JList.class).get(0));

        Gui.click(input);
        // A new widget starts with one default task, so the typed task is second. Three spaces
        // followed by Enter add nothing.
        Gui.type("acheter du pain", KeyEvent.VK_ENTER);
        Gui.type("   ", KeyEvent.VK_ENTER);
        // The saved text has one line per task: the done flag, a bar, then the text, each line
        // ending with a newline.
        assertEquals("0|Faire glisser ce widget où vous voulez\n0|acheter du pain\n",
                Gui.prefs().get("todo.items", null));

        Rectangle second = Gui.edt(() -> list.getCellBounds(1, 1));
        // A click at x + 8 lands on the checkbox of the second row and marks that task done.
        Gui.click(list, second.x + 8, second.y + second.height / 2, 1);
        Rectangle first = Gui.edt(() -> list.getCellBounds(0, 0));
        // A double-click at x + 80 on the first row's text removes the default task, so the marked
        // task becomes the only row.
        Gui.click(list, first.x + 80, first.y + first.height / 2, 2);

        assertEquals("1|acheter du pain\n", Gui.prefs().get("todo.items", null));
        // Sous la dernière ligne, ni la case ni le double-clic ne touchent une tâche.
        Gui.click(list, first.x + 8, first.y + 3 * first.height, 1);
        Gui.click(list, first.x + 80, first.y + 3 * first.height, 2);
        assertEquals("1|acheter du pain\n", Gui.prefs().get("todo.items", null));
        List<String> reopened = rows(Gui.edt(TodoWidget::new));
        // A new widget reads the saved list and draws the same rows as the first one.
        assertEquals(rows(todo), reopened);
        assertEquals("[1|acheter du pain]", reopened.toString());
    }
}
