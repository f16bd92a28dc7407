/*
 * Monitor window that shows three clamped percentage rows, each one a nested Bar panel. Every 1.5
 * seconds, and once at construction, refresh reads the system CPU load, the JVM heap use against
 * its maximum, and the used space on one file system root. refresh then passes each percentage and
 * a size string to its row's update.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Simple system monitor: CPU load, JVM memory heap usage, and primary disk usage. Refreshes
 * periodically via a {@link Timer}.
 */
public class SystemMonitorWidget extends BaseWidget {

    private final Bar cpuBar = new Bar("CPU");
    private final Bar ramBar = new Bar("RAM");
    private final Bar diskBar = new Bar("Disque");
    /**
     * Platform bean kept for the whole widget; refresh casts it to the com.sun subtype when that
     * is possible.
     */
    private final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

    public SystemMonitorWidget() {
        super("sysmonitor", "Moniteur système", 220, 190);

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(cpuBar);
        content.add(Box.createVerticalStrut(8));
        content.add(ramBar);
        content.add(Box.createVerticalStrut(8));
        content.add(diskBar);
        setContent(content);

        Timer timer = new Timer(1500, e -> refresh());
        timer.start();
        refresh();
    }

    /**
     * Wraps one labeled progress row: a small title, the bar, and a value string.
     */
    private static class Bar extends JPanel {
        private final JLabel nameLabel;
        private final JLabel valueLabel = new JLabel();
        private final JProgressBar bar = new JProgressBar(0, 100);

        Bar(String name) {
            setOpaque(false);
            setLayout(new BorderLayout(4, 2));
            nameLabel = new JLabel(name);
            nameLabel.setForeground(TEXT_COLOR);
            nameLabel.setFont(FONT_TITLE);
            valueLabel.setForeground(TEXT_MUTED);
            valueLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
            valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            JPanel top = new JPanel(new BorderLayout());
            top.setOpaque(false);
            top.add(nameLabel, BorderLayout.WEST);
            top.add(valueLabel, BorderLayout.EAST);
            bar.setStringPainted(true);
            bar.setForeground(ACCENT);
            bar.setBackground(new Color(255, 255, 255, 25));
            add(top, BorderLayout.NORTH);
            add(bar, BorderLayout.SOUTH);
        }

        void update(int percent, String detail) {
            // Clamps to the bar's 0–100 range, so a rounded value just outside it still draws
            // correctly.
            percent = Math.max(0, Math.min(100, percent));
            bar.setValue(percent);
            bar.setString(percent + " %");
            valueLabel.setText(detail);
        }
    }

    private void refresh() {
        // CPU: try the com.sun bean's system CPU load first; if unavailable, estimate from the
        // load average divided by the core count, otherwise report 0.
        double cpuLoad = -1;
        try {
            // Throwable is caught because the cast fails with ClassCastException on other bean
            // types, and the com.sun class may be absent entirely.
            com.sun.management.OperatingSystemMXBean sunBean =
                    (com.sun.management.OperatingSystemMXBean) osBean;
            cpuLoad = sunBean.getSystemCpuLoad();
        } catch (Throwable t) {
            cpuLoad = -1;
        }
        // getSystemCpuLoad returns a negative value when it has no reading, which also leads to
        // the load-average estimate.
        if (cpuLoad < 0) {
            double avg = osBean.getSystemLoadAverage();
            int cores = osBean.getAvailableProcessors();
            if (avg >= 0 && cores > 0) {
                // Example: a load average of 2.0 on 4 cores gives 0.5, shown as 50 %; values over
                // the core count are capped at 100 %.
                cpuLoad = Math.min(1.0, avg / cores);
            } else {
                cpuLoad = 0;
            }
        }
        cpuBar.update((int) Math.round(cpuLoad * 100), "");

        // Memory: JVM heap used vs max.
        long maxMem = Runtime.getRuntime().maxMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        long freeMem = Runtime.getRuntime().freeMemory();
        // Used heap is the allocated heap minus its free part; comparing it with maxMemory means
        // 256 MB used under a 1024 MB limit shows 25 %.
        long usedMem = totalMem - freeMem;
        int ramPercent = maxMem > 0 ? (int) Math.round(usedMem * 100.0 / maxMem) : 0;
        ramBar.update(ramPercent, formatBytes(usedMem) + " / " + formatBytes(maxMem) + " (JVM)");

        // Disk: use "/" if it exists, otherwise the first file system root.
        File root = new File("/");
        if (!root.exists()) {
            File[] roots = File.listRoots();
            if (roots != null && roots.length > 0) {
                root = roots[0];
            }
        }
        long total = root.getTotalSpace();
        long usable = root.getUsableSpace();
        long used = total - usable;
        // A root that reports 0 total space shows 0 % instead of dividing by zero.
        int diskPercent = total > 0 ? (int) Math.round(used * 100.0 / total) : 0;
        diskBar.update(diskPercent, formatBytes(used) + " / " + formatBytes(total));
    }

    /** Format bytes as GB with one decimal, or as whole MB below 1 GB. */
    private String formatBytes(long bytes) {
        // Binary units are used, so 1.5 GiB prints "1.5 Go" and 512 MiB prints "512 Mo";
        // String.format uses the default locale, which may print a comma as the decimal separator.
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        if (gb >= 1) {
            return String.format("%.1f Go", gb);
        }
        double mb = bytes / (1024.0 * 1024.0);
        return String.format("%.0f Mo", mb);
    }
}
