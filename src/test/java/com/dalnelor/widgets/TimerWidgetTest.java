/*
 * Drives both tabs of a timer widget: the countdown in tab 0, set by minute and second spinners,
 * and the stopwatch in tab 1. It checks that zero does not start, that a finished countdown opens
 * a "Temps écoulé !" dialog, that a pause resumes from the time left, and that reset restarts from
 * the spinners. It also checks that the stopwatch holds its time while paused and that minutes
 * typed into the spinner are used.
 */
package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.Gui;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class TimerWidgetTest {

    private static JPanel tab(TimerWidget timer, int index) throws Exception {
        // The cast requires each tab's component to be a JPanel.
        return Gui.edt(() -> (JPanel) Gui.find(timer.getContentPane(), JTabbedPane.class).get(0).getComponentAt(index));
    }

    private static String display(JPanel tab) throws Exception {
        // The first label in a tab is taken as its time display.
        return Gui.edt(() -> Gui.find(tab, JLabel.class).get(0).getText());
    }

    @Test
    void zeroDoesNotStartAndTwoSecondsRunOutWithTheDialog() throws Exception {
        TimerWidget timer = Gui.edt(TimerWidget::new);
        JPanel countdown = tab(timer, 0);
        List<JSpinner> spinners = Gui.edt(() -> Gui.find(countdown, JSpinner.class));
        // Spinner 0 holds minutes and spinner 1 seconds. With both at zero, as the next check
        // shows, Démarrer must not start a countdown.
        Gui.run(() -> { spinners.get(0).setValue(0); Gui.button(countdown, "Démarrer").doClick(); });
        Thread.sleep(1_200);
        assertEquals("00:00", display(countdown));
        // Gui.button throws if no button reads Démarrer, so this checks that the button was not
        // relabelled by a start.
        Gui.edt(() -> Gui.button(countdown, "Démarrer"));

        Gui.run(() -> { spinners.get(1).setValue(2); Gui.button(countdown, "Démarrer").doClick(); });
        // With 2 seconds set, 00:01 shows within the wait. The dialog owned by the widget is then
        // expected to open.
        Gui.waitFor("une seconde", 2_000, () -> "00:01".equals(Gui.find(countdown, JLabel.class).get(0).getText()));
        JDialog done = Gui.dialogOf(timer);
        assertTrue(Gui.texts(done.getContentPane()).contains("Temps écoulé !"));
        // By the time the dialog shows, the display has reached 00:00.
        assertEquals("00:00", display(countdown));
        Gui.run(done::dispose);
    }

    @Test
    void countdownResumesWhereItWasPausedAndStartsAfreshAfterAReset() throws Exception {
        JPanel countdown = tab(Gui.edt(TimerWidget::new), 0);
        List<JSpinner> spinners = Gui.edt(() -> Gui.find(countdown, JSpinner.class));
        Gui.run(() -> { spinners.get(0).setValue(0); spinners.get(1).setValue(5); });
        Gui.run(Gui.button(countdown, "Démarrer")::doClick);
        // With 5 seconds set, 00:03 shows after about two seconds.
        Gui.waitFor("deux secondes", 3_000, () -> "00:03".equals(Gui.find(countdown, JLabel.class).get(0).getText()));
        Gui.run(Gui.button(countdown, "Pause")::doClick);
        Gui.run(Gui.button(countdown, "Démarrer")::doClick);
        // Repris à 3 s, le décompte montre 00:02 une seconde après, non 00:04 ni 00:03.
        Gui.waitFor("reprise", 1_800, () -> "00:02".equals(Gui.find(countdown, JLabel.class).get(0).getText()));

        Gui.run(Gui.button(countdown, "Réinit.")::doClick);
        Gui.run(Gui.button(countdown, "Démarrer")::doClick);
        // After a reset, a start counts from the spinners' 5 seconds again, so 00:04 appears one
        // second in.
        Gui.waitFor("nouveau départ", 1_800, () -> "00:04".equals(Gui.find(countdown, JLabel.class).get(0).getText()));
        Gui.run(Gui.button(countdown, "Réinit.")::doClick);
    }

    @Test
    void stopwatchKeepsItsTimeOverAPauseAndResets() throws Exception {
        JPanel stopwatch = tab(Gui.edt(TimerWidget::new), 1);
        Gui.run(Gui.button(stopwatch, "Démarrer")::doClick);
        Thread.sleep(450);
        Gui.run(Gui.button(stopwatch, "Pause")::doClick);
        String paused = display(stopwatch);
        // Displays are zero-padded like "00:00.0", so comparing the strings orders them as times.
        assertTrue(paused.compareTo("00:00.0") > 0, paused);
        Thread.sleep(400);
        // After 400 ms, the paused display is unchanged.
        assertEquals(paused, display(stopwatch));

        // After a pause the button reads Reprendre. Resuming adds to the held time, so the display
        // after the second pause is larger.
        Gui.run(Gui.button(stopwatch, "Reprendre")::doClick);
        Thread.sleep(350);
        Gui.run(Gui.button(stopwatch, "Pause")::doClick);
        assertTrue(display(stopwatch).compareTo(paused) > 0);
        Gui.run(Gui.button(stopwatch, "Réinit.")::doClick);
        assertEquals("00:00.0", display(stopwatch));
        // Reset brings the first button back to Démarrer.
        assertEquals("Démarrer", Gui.edt(() -> Gui.find(stopwatch, JButton.class).get(0).getText()));
    }

    @Test
    void minutesTypedIntoTheSpinnerAreWhereTheCountdownStarts() throws Exception {
        Gui.clearPrefs();
        TimerWidget timer = Gui.edt(TimerWidget::new);
        Gui.run(() -> timer.setVisible(true));
        Gui.settle();
        JPanel countdown = tab(timer, 0);
        JSpinner minutes = Gui.edt(() -> Gui.find(countdown, JSpinner.class).get(0));
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) minutes.getEditor();

        // Three clicks select all the editor text, so the typed 2 replaces it, and Enter commits
        // it to the spinner's value.
        Gui.click(editor.getTextField(), 5, 5, 3);
        Gui.type("2", KeyEvent.VK_ENTER);
        Gui.run(() -> Gui.button(countdown, "Démarrer").doClick());

        // Two minutes show 01:59 one second in, which proves the typed minutes were used.
        Gui.waitFor("premier décompte", 3_000, () -> "01:59".equals(Gui.find(countdown, JLabel.class).get(0).getText()));
        Gui.run(() -> Gui.button(countdown, "Réinit.").doClick());
        // Reset leaves the spinner at the typed 2.
        assertEquals(2, Gui.edt(minutes::getValue));
    }
}
