package com.dalnelor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Outils communs aux tests d'interface (Xvfb, préférences sous target/). */
public final class Gui {

    private Gui() {}

    /** Le nœud que PrefsStore utilise ; surefire le place sous target/prefs. */
    public static Preferences prefs() {
        return Preferences.userRoot().node("com/dalnelor");
    }

    public static void clearPrefs() throws Exception {
        prefs().clear();
    }

    /** Exécute sur le thread Swing et rend le résultat. */
    public static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(task.call()); } catch (Exception e) { failure.set(e); }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        edt(() -> { task.run(); return null; });
    }

    /** Attend que la condition, lue sur le thread Swing, soit vraie. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("attente dépassée : " + what);
            Thread.sleep(50);
        }
    }

    /** Tous les composants du type donné sous le conteneur, dans l'ordre de l'arbre. */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** Le bouton portant ce texte sous le conteneur. */
    public static JButton button(Container root, String text) {
        for (JButton b : find(root, JButton.class)) if (text.equals(b.getText())) return b;
        throw new AssertionError("pas de bouton « " + text + " »");
    }

    /** Les textes des étiquettes sous le conteneur, dans l'ordre de l'arbre. */
    public static List<String> texts(Container root) throws Exception {
        return edt(() -> find(root, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList()));
    }

    /** Attend le dialogue affiché dont cette fenêtre est propriétaire, et le rend. */
    public static JDialog dialogOf(Window owner) throws Exception {
        waitFor("dialogue", 3_000, () -> showing(JDialog.class).stream().anyMatch(d -> d.getOwner() == owner));
        return edt(() -> showing(JDialog.class).stream().filter(d -> d.getOwner() == owner).findFirst().get());
    }

    /** Les fenêtres du type donné qui sont affichées. */
    public static <T extends Window> List<T> showing(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) found.add(type.cast(w));
        }
        return found;
    }

    private static Robot robot;

    public static synchronized Robot robot() throws Exception {
        if (robot == null) {
            robot = new Robot();
            robot.setAutoDelay(20);
        }
        return robot;
    }

    /** Clique (une ou plusieurs fois) au point donné du composant, en coordonnées locales. */
    public static void click(Component c, int x, int y, int count) throws Exception {
        Point p = edt(c::getLocationOnScreen);
        Robot r = robot();
        r.mouseMove(p.x + x, p.y + y);
        for (int i = 0; i < count; i++) {
            r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        settle();
    }

    public static void click(Component c) throws Exception {
        click(c, edt(c::getWidth) / 2, edt(c::getHeight) / 2, 1);
    }

    /** Tape au clavier un texte de minuscules, chiffres et espaces, puis les touches données. */
    public static void type(String text, int... keys) throws Exception {
        for (char ch : text.toCharArray()) key(KeyEvent.getExtendedKeyCodeForChar(ch));
        for (int k : keys) key(k);
        settle();
    }

    private static void key(int code) throws Exception {
        robot().keyPress(code);
        robot().keyRelease(code);
    }

    /** Laisse le thread Swing traiter les événements en attente. */
    public static void settle() throws Exception {
        robot().waitForIdle();
        run(() -> {});
    }
}
