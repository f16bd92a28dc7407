package com.dalnelor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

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

    /** Les fenêtres du type donné qui sont affichées. */
    public static <T extends Window> List<T> showing(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) found.add(type.cast(w));
        }
        return found;
    }
}
