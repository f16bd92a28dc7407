package com.dalnelor.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Base commune à tous les widgets : fenêtre sans décoration, toujours au-dessus,
 * déplaçable (glisser-déposer), avec un bouton de fermeture qui ne fait que la
 * MASQUER (elle reste réactivable depuis le menu de la barre des tâches).
 * La position est mémorisée automatiquement via {@link PrefsStore}.
 */
public abstract class BaseWidget extends JDialog {

    /**
     * Alpha 215 of 255 leaves the background slightly translucent. The header adds only a faint
     * white overlay (alpha 18).
     */
    public static final Color BG_COLOR = new Color(28, 30, 38, 215);
    public static final Color HEADER_COLOR = new Color(255, 255, 255, 18);
    public static final Color ACCENT = new Color(88, 166, 255);
    public static final Color TEXT_COLOR = new Color(235, 237, 240);
    public static final Color TEXT_MUTED = new Color(160, 165, 175);
    public static final Font FONT_TITLE = new Font("SansSerif", Font.BOLD, 12);
    public static final Font FONT_BASE = new Font("SansSerif", Font.PLAIN, 12);

    private final String widgetId;
    private final String titleText;
    private Point dragOrigin;
    private final RoundedPanel rootPanel;
    private final JPanel contentHolder;
    private Runnable onVisibilityChanged;

    protected BaseWidget(String widgetId, String titleText, int defaultWidth, int defaultHeight) {
        this.widgetId = widgetId;
        this.titleText = titleText;

        setAlwaysOnTop(true);
        // The window never becomes the focused window, so clicking a widget does not take keyboard
        // focus from other applications. Widgets with text entry set it back to true.
        setFocusableWindowState(false);
        // Un JDialog sans décoration et sans propriétaire (celui, caché, de Swing) peut prendre
        // le focus, reste hors de la barre des tâches, et accepte un fond transparent.
        setUndecorated(true);
        // A fully transparent window background lets the corners outside the rounded panel stay
        // see-through.
        setBackground(new Color(0, 0, 0, 0));

        rootPanel = new RoundedPanel();
        rootPanel.setLayout(new BorderLayout());
        setContentPane(rootPanel);

        JPanel header = buildHeader();
        rootPanel.add(header, BorderLayout.NORTH);

        contentHolder = new JPanel(new BorderLayout());
        contentHolder.setOpaque(false);
        contentHolder.setBorder(new EmptyBorder(6, 10, 10, 10));
        rootPanel.add(contentHolder, BorderLayout.CENTER);

        int x = PrefsStore.getInt(widgetId + ".x", -1);
        int y = PrefsStore.getInt(widgetId + ".y", -1);
        // -1 stands for "never saved". Any negative coordinate, including a saved one, falls back
        // to the cascade position.
        if (x < 0 || y < 0) {
            Point p = defaultCascadePosition();
            x = p.x;
            y = p.y;
        }
        // Only the position is persisted. The size is always the default passed by the subclass.
        setSize(defaultWidth, defaultHeight);
        setLocation(x, y);

        makeDraggable(header);
    }

    private Point defaultCascadePosition() {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
        // Décalage calculé à partir de l'identifiant pour éviter que tous les
        // widgets apparaissent superposés au premier lancement.
        int index = Math.abs(widgetId.hashCode()) % 6;
        // index is 0 to 5, so both offsets go from 40 to 240 px in steps of 40. For example, index
        // 3 gives (screen.x+160, screen.y+160). Two ids can share an index and overlap.
        int x = screen.x + 40 + index * 40;
        int y = screen.y + 40 + index * 40;
        return new Point(x, y);
    }

    private JPanel buildHeader() {
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(true);
        header.setBackground(HEADER_COLOR);
        header.setBorder(new EmptyBorder(6, 10, 6, 6));

        JLabel title = new JLabel(titleText);
        title.setFont(FONT_TITLE);
        title.setForeground(TEXT_COLOR);
        header.add(title, BorderLayout.WEST);

        JButton close = new JButton("✕");
        close.setFocusable(false);
        close.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        close.setContentAreaFilled(false);
        close.setForeground(TEXT_MUTED);
        close.setFont(new Font("SansSerif", Font.BOLD, 11));
        close.setToolTipText("Masquer ce widget");
        // The widget is only hidden. The hidden state is saved and the callback fires, as with any
        // other visibility change.
        close.addActionListener(e -> setWidgetVisible(false));
        header.add(close, BorderLayout.EAST);

        return header;
    }

    private void makeDraggable(Component dragHandle) {
        dragHandle.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOrigin = e.getPoint();
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                // The position is saved once per drag, on release, not at each motion event.
                PrefsStore.putInt(widgetId + ".x", getX());
                PrefsStore.putInt(widgetId + ".y", getY());
            }
        });
        dragHandle.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // This ignores a drag that arrives without a recorded press.
                if (dragOrigin == null) return;
                Point loc = getLocation();
                // Both points are relative to the header, which moves with the window. Adding
                // their difference to the window location keeps the grabbed point under the
                // pointer.
                setLocation(loc.x + e.getX() - dragOrigin.x, loc.y + e.getY() - dragOrigin.y);
            }
        });
    }

    /** À appeler par les sous-classes pour injecter leur contenu. */
    protected final void setContent(JComponent component) {
        // Any previous content is replaced. Revalidate and repaint make the change show even if
        // the window is already visible.
        contentHolder.removeAll();
        contentHolder.add(component, BorderLayout.CENTER);
        contentHolder.revalidate();
        contentHolder.repaint();
    }

    public void setOnVisibilityChanged(Runnable r) {
        this.onVisibilityChanged = r;
    }

    public void setWidgetVisible(boolean visible) {
        // The window changes first, then the preference, then the callback, so the callback sees
        // the new isVisible().
        setVisible(visible);
        PrefsStore.putBoolean(widgetId + ".visible", visible);
        if (onVisibilityChanged != null) onVisibilityChanged.run();
    }

    public boolean loadInitialVisibility() {
        return PrefsStore.getBoolean(widgetId + ".visible", true);
    }

    public String getWidgetId() { return widgetId; }

    public String getTitleText() { return titleText; }

    /** Panneau avec coins arrondis et fine bordure. */
    private static class RoundedPanel extends JPanel {
        RoundedPanel() {
            setOpaque(false);
        }
        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int arc = 16;
            g2.setColor(BG_COLOR);
            // Width-1 and height-1 keep the right and bottom edges of the stroked border inside
            // the component.
            g2.fill(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, arc, arc));
            g2.setColor(new Color(255, 255, 255, 25));
            g2.draw(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, arc, arc));
            g2.dispose();
            super.paintComponent(g);
        }
    }
}
