package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnelor.Gui;

import java.awt.event.KeyEvent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class TimerWidgetTest {

    @Test
    void minutesTypedIntoTheSpinnerAreWhereTheCountdownStarts() throws Exception {
        Gui.clearPrefs();
        TimerWidget timer = Gui.edt(TimerWidget::new);
        Gui.run(() -> timer.setVisible(true));
        Gui.settle();
        JPanel countdown = Gui.edt(() -> (JPanel) Gui.find(timer.getContentPane(), JTabbedPane.class).get(0).getComponentAt(0));
        JSpinner minutes = Gui.edt(() -> Gui.find(countdown, JSpinner.class).get(0));
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) minutes.getEditor();

        Gui.click(editor.getTextField(), 5, 5, 3);
        Gui.type("2", KeyEvent.VK_ENTER);
        Gui.run(() -> Gui.button(countdown, "Démarrer").doClick());

        JLabel display = Gui.edt(() -> Gui.find(countdown, JLabel.class).get(0));
        Gui.waitFor("premier décompte", 3_000, () -> "01:59".equals(display.getText()));
        Gui.run(() -> Gui.button(countdown, "Réinit.").doClick());
        assertEquals(2, Gui.edt(minutes::getValue));
    }
}
