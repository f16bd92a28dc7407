package com.dalnelor.ui;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Minimal splash window shown briefly during startup. The image is centered; the window is
 * decoration-free and sized to the image rather than using a fixed size.
 */
public class SplashScreen extends JWindow {

    private static final int DURATION_MS = 3000;

    private SplashScreen() {
        URL imgUrl = getClass().getResource("/Images/splashimage.gif");
        if (imgUrl == null) {
            // Image missing: leave the window empty (zero size) so it is never shown.
            return;
        }
        ImageIcon icon = new ImageIcon(imgUrl);
        JLabel imgLabel = new JLabel(icon);
        imgLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        setContentPane(imgLabel);
        pack();
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
    }

    /**
     * Shows the splash for {@value #DURATION_MS} ms, then closes it. Blocks the calling thread
     * for the duration; call from a background startup thread. No-op (just waits) if the image
     * resource is missing.
     */
    public static void showAndWait() {
        // A one-element array lets the anonymous Runnable hand the window back to this thread,
        // since a plain local variable cannot be assigned from inside it.
        final SplashScreen[] ref = new SplashScreen[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    ref[0] = new SplashScreen();
                    // The width stays 0 when the constructor returned early for a missing image.
                    // That empty window is built but never made visible.
                    if (ref[0].getWidth() > 0) {
                        ref[0].setVisible(true);
                    }
                }
            });
        } catch (Exception ex) {
            // Could not create the splash: skip it silently.
            return;
        }
        try {
            Thread.sleep(DURATION_MS);
        } catch (InterruptedException ignored) {
            // ignored
        }
        // Hiding and disposing run on the event dispatch thread. invokeLater returns at once, so
        // the short sleep below gives that work time to run.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // dispose() also runs for a window that was never shown, which releases it either
                // way.
                ref[0].setVisible(false);
                ref[0].dispose();
            }
        });
        // Let the close events propagate before continuing on the caller thread.
        try {
            Thread.sleep(80);
        } catch (InterruptedException ignored) {
            // ignored
        }
    }
}
