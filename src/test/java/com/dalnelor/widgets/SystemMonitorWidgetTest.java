/*
 * Checks that a system monitor widget shows three progress bars, each with a value from 0 to 100
 * written as "N %", and that the third bar is above zero. It also checks two detail labels of used
 * and total sizes in Mo or Go, the first marked JVM.
 */
package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnelor.Gui;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

class SystemMonitorWidgetTest {

    @Test
    void cpuRamAndDiskBarsShowPercentagesAndSizes() throws Exception {
        SystemMonitorWidget w = Gui.edt(SystemMonitorWidget::new);
        List<JProgressBar> bars = Gui.edt(() -> Gui.find(w.getContentPane(), JProgressBar.class));
        assertEquals(3, bars.size());
        for (JProgressBar b : bars) {
            int v = Gui.edt(b::getValue);
            assertTrue(v >= 0 && v <= 100);
            assertEquals(v + " %", Gui.edt(b::getString));
        }
        assertTrue(Gui.edt(bars.get(2)::getValue) > 0);
        List<String> details = Gui.texts(w.getContentPane()).stream()
                .filter(t -> t.contains(" / ")).collect(Collectors.toList());
        // A size is an integer with an optional single decimal after a dot or comma, then Mo or
        // Go, for example "1,5 Go".
        String size = "\\d+([.,]\\d)? [MG]o";
        assertEquals(2, details.size(), details.toString());
        assertTrue(details.get(0).matches(size + " / " + size + " \\(JVM\\)"), details.get(0));
        assertTrue(details.get(1).matches(size + " / " + size), details.get(1));
    }
}
