/*
 * Keeps widgets by id in registration order, applies visibility or position changes to all of them
 * at once, and relays every widget's visibility change to the registered change listeners.
 */
package com.dalnelor.core;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registre central des widgets actifs.
 * Permet d'afficher/masquer tous les widgets, de les réorganiser et
 * d'interroger leur état pour la construction du menu tray.
 */
public class WidgetManager {

    private final Map<String, BaseWidget> widgets = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public void register(BaseWidget widget) {
        widgets.put(widget.getWidgetId(), widget);
        // Each registered widget calls fireChanged on visibility change, so listeners hear about
        // single toggles and bulk show or hide alike.
        widget.setOnVisibilityChanged(this::fireChanged);
    }

    public Collection<BaseWidget> all() {
        return widgets.values();
    }

    public void showAll() {
        for (BaseWidget w : widgets.values()) w.setWidgetVisible(true);
    }

    public void hideAll() {
        for (BaseWidget w : widgets.values()) w.setWidgetVisible(false);
    }

    public void toggle(String id) {
        BaseWidget w = widgets.get(id);
        if (w != null) w.setWidgetVisible(!w.isVisible());
    }

    /** Déplace tous les widgets à leur position par défaut (cascade). */
    public void resetPositions() {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int i = 0;
        for (BaseWidget w : widgets.values()) {
            // Diagonal cascade with a 60-pixel step that wraps every six widgets: index 0 goes to
            // (40, 40), 5 to (340, 340), 6 back to (40, 40), relative to the default screen's
            // origin.
            int x = screen.x + 40 + (i % 6) * 60;
            int y = screen.y + 40 + (i % 6) * 60;
            w.setLocation(x, y);
            // Each new position is persisted under "<id>.x" and "<id>.y" right after the move.
            PrefsStore.putInt(w.getWidgetId() + ".x", x);
            PrefsStore.putInt(w.getWidgetId() + ".y", y);
            i++;
        }
    }

    public void addChangeListener(Runnable r) { listeners.add(r); }

    private void fireChanged() { for (Runnable r : listeners) r.run(); }
}
