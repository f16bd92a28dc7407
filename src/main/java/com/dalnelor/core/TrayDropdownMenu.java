/*
 * Builds a borderless, always-on-top dialog with one toggle switch per widget, show-all, hide-all,
 * reposition and quit actions, and places it next to a screen point. The constructor lays out the
 * panel once. Each switch writes straight to its widget, while refreshStates reads visibility back
 * into the switches whenever the WidgetManager fires a change, when the panel is shown, and after
 * the bulk buttons. The switches map and the widgets map meet through shared widget-id keys. The
 * dialog hides itself as soon as it loses window focus.
 */
package com.dalnelor.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Popup (JDialog sans décoration) stylisée affichée près de l'icône du tray.
 * Contient les toggles de visibilité des widgets, actions globales et Quitter.
 */
public class TrayDropdownMenu extends JDialog {

    private static final int WIDTH = 250;
    /**
     * Filled by buildWidgetRow under each widget's id; refreshStates looks them up by the keys of
     * the widgets map, so those keys must equal getWidgetId() or that switch is never
     * resynchronised.
     */
    private final Map<String, ToggleSwitch> switches = new LinkedHashMap<>();
    private final WidgetManager manager;
    private final Map<String, BaseWidget> widgets;

    public TrayDropdownMenu(WidgetManager manager, Map<String, BaseWidget> widgets,
                            Map<String, String> icons, Runnable onQuit) {
        this.manager = manager;
        this.widgets = widgets;

        setAlwaysOnTop(true);
        // Undecorated before the transparent background, which a decorated window refuses.
        setUndecorated(true);
        // Fully transparent window background, so only the rounded card painted by RoundedCard
        // shows and the square corners outside the arc stay see-through.
        setBackground(new Color(0, 0, 0, 0));
        // The dialog must be able to take focus, otherwise it can never lose it and the focus
        // listener below would never hide it.
        setFocusableWindowState(true);

        RoundedCard card = new RoundedCard();
        card.setLayout(new BorderLayout());
        setContentPane(card);

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(new EmptyBorder(10, 12, 10, 12));

        // Header
        JLabel title = new JLabel("Desktop Widgets");
        title.setFont(new Font("SansSerif", Font.BOLD, 13));
        title.setForeground(BaseWidget.TEXT_COLOR);
        // Every child gets LEFT_ALIGNMENT because BoxLayout lines children up by alignmentX, and
        // mixed values would offset rows against each other.
        title.setAlignmentX(LEFT_ALIGNMENT);
        content.add(title);

        content.add(Box.createVerticalStrut(2));
        JLabel subtitle = new JLabel("Cliquez pour afficher / masquer");
        subtitle.setFont(new Font("SansSerif", Font.PLAIN, 10));
        subtitle.setForeground(BaseWidget.TEXT_MUTED);
        subtitle.setAlignmentX(LEFT_ALIGNMENT);
        content.add(subtitle);
        content.add(Box.createVerticalStrut(8));

        content.add(separator());
        content.add(Box.createVerticalStrut(4));

        // Une ligne par widget
        for (Map.Entry<String, BaseWidget> entry : widgets.entrySet()) {
            BaseWidget w = entry.getValue();
            String icon = icons.getOrDefault(entry.getKey(), "■");
            content.add(buildWidgetRow(w, icon));
        }

        // The bulk buttons below call refreshStates right after showAll or hideAll, so the
        // switches follow at once.
        content.add(Box.createVerticalStrut(4));
        content.add(separator());
        content.add(Box.createVerticalStrut(4));

        // Afficher / masquer tout
        content.add(actionRow("Tout afficher", "Tout masquer",
                e -> { manager.showAll(); refreshStates(); },
                e -> { manager.hideAll(); refreshStates(); }));

        content.add(Box.createVerticalStrut(4));
        content.add(linkButton("↻  Réorganiser les widgets", e -> manager.resetPositions()));

        content.add(Box.createVerticalStrut(8));
        content.add(separator());
        content.add(Box.createVerticalStrut(4));

        JButton quit = linkButton("✕  Quitter", e -> onQuit.run());
        quit.setForeground(new Color(240, 120, 120));
        content.add(quit);

        card.add(content, BorderLayout.CENTER);
        // pack computes the layout; setSize then forces the width to WIDTH while keeping the
        // packed preferred height.
        pack();
        setSize(WIDTH, getPreferredSize().height);

        // The manager fires on any registered widget's visibility change, so a widget hidden from
        // elsewhere still updates its switch here.
        manager.addChangeListener(this::refreshStates);
        // Se ferme quand on clique ailleurs
        addWindowFocusListener(new WindowFocusListener() {
            @Override public void windowGainedFocus(WindowEvent e) {}
            // Losing focus to any other window hides the menu, so a later toggleNear call shows it
            // again rather than hiding it.
            @Override public void windowLostFocus(WindowEvent e) { setVisible(false); }
        });
    }

    // ── Construction UI ─────────────────────────────────────────────────────

    private JPanel buildWidgetRow(BaseWidget widget, String icon) {
        JPanel row = new JPanel(new BorderLayout(8, 0));
        row.setOpaque(false);
        row.setBorder(new EmptyBorder(4, 2, 4, 2));
        row.setAlignmentX(LEFT_ALIGNMENT);
        // Unbounded width but capped height stops BoxLayout from stretching the row vertically
        // when the dialog has spare room.
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 26));

        JLabel label = new JLabel(icon + "   " + widget.getTitleText());
        label.setFont(BaseWidget.FONT_BASE);
        label.setForeground(BaseWidget.TEXT_COLOR);

        // Starts from the widget's current visibility; flipping it calls setWidgetVisible, which
        // can in turn fire the manager's listeners and refreshStates.
        ToggleSwitch toggle = new ToggleSwitch(widget.isVisible());
        toggle.addToggleListener(value -> widget.setWidgetVisible(value));
        switches.put(widget.getWidgetId(), toggle);

        row.add(label, BorderLayout.CENTER);
        row.add(toggle, BorderLayout.EAST);
        return row;
    }

    private JPanel actionRow(String leftText, String rightText,
                             ActionListener onLeft, ActionListener onRight) {
        JPanel row = new JPanel(new GridLayout(1, 2, 6, 0));
        row.setOpaque(false);
        row.setAlignmentX(LEFT_ALIGNMENT);
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 26));

        JButton b1 = smallButton(leftText);
        JButton b2 = smallButton(rightText);
        b1.addActionListener(onLeft);
        b2.addActionListener(onRight);
        row.add(b1);
        row.add(b2);
        return row;
    }

    private JButton smallButton(String text) {
        JButton b = new JButton(text);
        b.setFocusable(false);
        b.setFont(new Font("SansSerif", Font.PLAIN, 10));
        b.setBackground(new Color(255, 255, 255, 25));
        b.setForeground(BaseWidget.TEXT_COLOR);
        b.setBorder(new EmptyBorder(4, 4, 4, 4));
        return b;
    }

    private JButton linkButton(String text, ActionListener listener) {
        JButton b = new JButton(text);
        b.setFocusable(false);
        b.setContentAreaFilled(false);
        b.setBorderPainted(false);
        b.setHorizontalAlignment(SwingConstants.LEFT);
        b.setFont(BaseWidget.FONT_BASE);
        b.setForeground(BaseWidget.TEXT_COLOR);
        b.setAlignmentX(LEFT_ALIGNMENT);
        b.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        b.addActionListener(listener);
        return b;
    }

    private JComponent separator() {
        JSeparator sep = new JSeparator();
        sep.setForeground(new Color(255, 255, 255, 30));
        sep.setBackground(new Color(0, 0, 0, 0));
        sep.setAlignmentX(LEFT_ALIGNMENT);
        // Height capped at 1 so BoxLayout keeps the separator a single line.
        sep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
        return sep;
    }

    /** Resynchronise l'état des switches avec les widgets (au cas où changé ailleurs). */
    private void refreshStates() {
        for (Map.Entry<String, BaseWidget> entry : widgets.entrySet()) {
            ToggleSwitch t = switches.get(entry.getKey());
            // Keys with no switch registered under them are skipped.
            if (t != null) t.setOnSilently(entry.getValue().isVisible());
        }
    }

    // ── API publique ────────────────────────────────────────────────────────

    /** Place le menu juste au-dessus (ou dessous) du point cliqué sur le tray. */
    public void showNear(Point screenPoint) {
        // Resync first so the switches show current visibility the moment the popup appears.
        refreshStates();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int h = getPreferredSize().height;
        // Keeps a 10-pixel margin from the right edge: on a 1920-wide screen at x 0, a click at x
        // 1900 gives min(1900, 1660) = 1660.
        int x = Math.min(screenPoint.x, screen.x + screen.width - WIDTH - 10);
        int y;
        // Si le clic est dans la moitié haute de l'écran → taskbar probablement en haut
        boolean taskbarLikelyAtBottom = screenPoint.y > screen.y + screen.height / 2;
        if (taskbarLikelyAtBottom) {
            // With h = 300 and a click at y 1060, the top lands at 750, so the bottom sits 10
            // pixels above the click; a click at y 10 instead gives a top of 25.
            y = screenPoint.y - h - 10; // au-dessus du clic
        } else {
            y = screenPoint.y + 15;     // sous le clic
        }
        // Keeps the top-left corner at least 4 pixels inside the left and top screen edges.
        x = Math.max(screen.x + 4, x);
        y = Math.max(screen.y + 4, y);
        setLocation(x, y);
        // Shown, raised and focused so the window holds focus that an outside click can take away.
        setVisible(true);
        toFront();
        requestFocus();
    }

    /** Bascule visible/invisible. */
    public void toggleNear(Point screenPoint) {
        if (isVisible()) setVisible(false);
        else showNear(screenPoint);
    }

    // ════════════════════════════════════════════════════════════════════════
    // Composant interne pour dessiner une carte arrondi-translucide
    // ════════════════════════════════════════════════════════════════════════

    private static class RoundedCard extends JPanel {
        RoundedCard() { setOpaque(false); }

        @Override
        protected void paintComponent(Graphics g) {
            // Paints on a copy so the antialiasing hint and colours do not carry over into the
            // Graphics used for children; dispose releases the copy.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int arc = 14;
            g2.setColor(BaseWidget.BG_COLOR);
            // Width and height minus 1 keep the 1-pixel outline inside the component bounds; arc
            // 14 sets the corner rounding.
            g2.fill(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, arc, arc));
            g2.setColor(new Color(255, 255, 255, 30));
            g2.draw(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, arc, arc));
            g2.dispose();
            super.paintComponent(g);
        }
    }
}
