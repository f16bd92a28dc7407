/*
 * Runs the blocking showAndWait on its own thread. It checks that the splash window, while shown,
 * has the size of the splash image, and that the thread ends within five seconds with no splash
 * left showing.
 */
package com.dalnelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.Gui;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SplashScreenTest {

    @Test
    void showsAWindowSizedToTheImageUntilShowAndWaitReturns() throws Exception {
        BufferedImage image = ImageIO.read(SplashScreen.class.getResource("/Images/splashimage.gif"));
        Thread startup = new Thread(SplashScreen::showAndWait);
        startup.start();

        Gui.waitFor("écran d'accueil", 2_000, () -> !Gui.showing(SplashScreen.class).isEmpty());
        Dimension size = Gui.edt(() -> Gui.showing(SplashScreen.class).get(0).getSize());
        assertEquals(new Dimension(image.getWidth(), image.getHeight()), size);

        // join waits at most five seconds. isAlive then tells whether showAndWait returned in
        // time.
        startup.join(5_000);
        assertTrue(!startup.isAlive() && Gui.edt(() -> Gui.showing(SplashScreen.class).isEmpty()));
    }
}
