/*
 * Starts the desktop widget application. It may open a browser page, then blocks on a splash
 * screen before building the fixed set of widgets on the Swing thread. Each widget is registered
 * with one shared WidgetManager and gets its saved visibility back. Control then passes to a
 * system tray icon, with a custom dropdown on left click and a native menu on right click. Where
 * there is no tray, or adding the icon fails, a plain window of checkboxes takes its place.
 * Quitting from the tray writes preferences to storage before the process exits.
 */
package com.dalnelor;

import com.dalnelor.core.BaseWidget;
import com.dalnelor.core.PrefsStore;
import com.dalnelor.core.TrayDropdownMenu;
import com.dalnelor.core.WidgetManager;
import com.dalnelor.ui.SplashScreen;
import com.dalnelor.widgets.CalculatorWidget;
import com.dalnelor.widgets.CalendarWidget;
import com.dalnelor.widgets.ClockWidget;
import com.dalnelor.widgets.NotesWidget;
import com.dalnelor.widgets.SystemMonitorWidget;
import com.dalnelor.widgets.TimerWidget;
import com.dalnelor.widgets.TodoWidget;
import com.dalnelor.widgets.WeatherWidget;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main {

    public static void main(String[] args) {
        // Une fois sur vingt, ouvre une page dans le navigateur
        Random random = new Random();
        // nextInt(20) returns 0 to 19, so this branch runs on about one launch in twenty.
        // getDesktop throws where the desktop API is unsupported, hence isDesktopSupported first.
        if (random.nextInt(20) == 0 && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            // A failure to open the browser is only printed, and startup carries on.
            try {
                Desktop.getDesktop().browse(new URI("https://vendor.example/redirections.aspx?SOFTWARE=DW0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Applied before the splash screen is shown. A failure leaves the current look and
            // feel in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {}
        // Bloque ce thread de démarrage le temps de l'écran d'accueil, hors du thread Swing.
        SplashScreen.showAndWait();
        // start runs on the event dispatch thread only after showAndWait has returned, so every
        // widget window is built on that thread.
        SwingUtilities.invokeLater(Main::start);
    }

    private static void start() {
    	try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {}

        // One manager is shared by the tray dropdown, the fallback window and every widget
        // registered below.
        WidgetManager manager = new WidgetManager();

        // Ordre voulu dans le menu déroulant
        Map<String, BaseWidget> widgets = new LinkedHashMap<>();
        // The same eight keys are used in the icons map below.
        widgets.put("clock", new ClockWidget());
        widgets.put("calendar", new CalendarWidget());
        widgets.put("weather", new WeatherWidget());
        widgets.put("sysmonitor", new SystemMonitorWidget());
        widgets.put("notes", new NotesWidget());
        widgets.put("todo", new TodoWidget());
        widgets.put("calculator", new CalculatorWidget());
        widgets.put("timer", new TimerWidget());

        Map<String, String> icons = new LinkedHashMap<>();
        icons.put("clock", "🕒");
        icons.put("calendar", "📅");
        icons.put("weather", "☁️");
        icons.put("sysmonitor", "📊");
        icons.put("notes", "📝");
        icons.put("todo", "✅");
        icons.put("calculator", "🧮");
        icons.put("timer", "⏱️");

        // Visibility is restored with setVisible rather than setWidgetVisible. This way the stored
        // preference is not written back and no visibility callback runs at startup.
        for (BaseWidget w : widgets.values()) {
            manager.register(w);
            w.setVisible(w.loadInitialVisibility());
        }

        if (SystemTray.isSupported()) {
            setupTray(manager, widgets, icons);
        } else {
            showFallbackControlWindow(manager, widgets);
        }
    }

    private static void setupTray(WidgetManager manager, Map<String, BaseWidget> widgets, Map<String, String> icons) {
        SystemTray tray = SystemTray.getSystemTray();
        Image iconImage = buildTrayIcon();
        TrayIcon trayIcon = new TrayIcon(iconImage, "Desktop Widgets");
        trayIcon.setImageAutoSize(true);

        // Shared by the dropdown and the native Quit item. Flushing first writes the saved
        // positions and visibility to storage. Removing the icon keeps it from staying in the tray
        // after exit.
        Runnable quitAction = () -> {
            PrefsStore.flushQuietly();
            tray.remove(trayIcon);
            System.exit(0);
        };

        TrayDropdownMenu dropdown = new TrayDropdownMenu(manager, widgets, icons, quitAction);

        // Clic (bouton gauche) : ouvrir ou fermer le menu fenêtre. Le clic droit est au menu natif.
        trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the primary button opens or closes the dropdown here.
                if (e.getButton() != MouseEvent.BUTTON1) return;
                // Screen coordinates of the click, so the dropdown opens next to the icon.
                dropdown.toggleNear(new Point(e.getXOnScreen(), e.getYOnScreen()));
            }
        });

        // Double-clic : réafficher tous les widgets (même si on les avait tous masqués).
        trayIcon.addActionListener(e -> manager.showAll());

        // Clic droit : menu natif minimal (ouvrir le menu, quitter).
        PopupMenu nativeFallback = new PopupMenu();
        MenuItem openMenu = new MenuItem("Ouvrir le menu Desktop Widgets");
        // A menu item event carries no screen position, so the current pointer location is used.
        // This item calls showNear, while the left click calls toggleNear.
        openMenu.addActionListener(e -> dropdown.showNear(MouseInfo.getPointerInfo().getLocation()));
        nativeFallback.add(openMenu);
        MenuItem quitItem = new MenuItem("Quitter");
        quitItem.addActionListener(e -> quitAction.run());
        nativeFallback.add(quitItem);
        trayIcon.setPopupMenu(nativeFallback);

        try {
            // The listeners are already attached. If the tray refuses the icon, the fallback
            // window gives the same control over the widgets.
            tray.add(trayIcon);
        } catch (AWTException e) {
            showFallbackControlWindow(manager, widgets);
        }
    }

    // Génère une petite icône de plateau (quatre carrés arrondis).
    private static Image buildTrayIcon() {
        // Drawn at 16 by 16 pixels; setImageAutoSize then scales it to the tray's icon size.
        int size = 16;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(BaseWidget.ACCENT);
        // Each square is 7 pixels wide at offset 0 or 9, so they cover pixels 0 to 6 and 9 to 15,
        // with a 2-pixel gap between them.
        g.fillRoundRect(0, 0, 7, 7, 2, 2);
        g.fillRoundRect(9, 0, 7, 7, 2, 2);
        g.fillRoundRect(0, 9, 7, 7, 2, 2);
        g.fillRoundRect(9, 9, 7, 7, 2, 2);
        g.dispose();
        return img;
    }

    // Secours (zone de notification absente ou indisponible)
    private static void showFallbackControlWindow(WidgetManager manager, Map<String, BaseWidget> widgets) {
        JFrame frame = new JFrame("Desktop Widgets - Contrôle");
        // Closing this window ends the program, since in this mode there is no tray item to quit
        // from.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (Map.Entry<String, BaseWidget> entry : widgets.entrySet()) {
            BaseWidget w = entry.getValue();
            // Each checkbox starts from the widget's current visibility.
            JCheckBox cb = new JCheckBox(w.getTitleText(), w.isVisible());
            // Uses setWidgetVisible rather than setVisible, so the choice is saved in preferences
            // and the widget's visibility callback runs.
            cb.addActionListener(e -> w.setWidgetVisible(cb.isSelected()));
            // Suit aussi les changements faits ailleurs (bouton ✕ du widget) ; setSelected ne
            // déclenche pas l'ActionListener ci-dessus.
            manager.addChangeListener(() -> cb.setSelected(w.isVisible()));
            panel.add(cb);
        }
        JButton reset = new JButton("Réorganiser les widgets");
        // The checkboxes and this button act on the same manager the tray would use.
        reset.addActionListener(e -> manager.resetPositions());
        panel.add(reset);
        frame.setContentPane(panel);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
