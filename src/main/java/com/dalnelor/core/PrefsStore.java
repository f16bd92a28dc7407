package com.dalnelor.core;

import java.util.prefs.Preferences;

/**
 * Petit utilitaire pour mémoriser de manière persistante la position
 * et la visibilité des widgets entre les redémarrages de l'application,
 * via java.util.prefs.Preferences (fourni par le JDK, aucune dépendance externe).
 */
public final class PrefsStore {

    /**
     * The node is under the user root, so the settings are kept per operating-system user.
     */
    private static final Preferences ROOT =
            Preferences.userRoot().node("com/dalnelor");

    private PrefsStore() {}

    public static int getInt(String key, int def) {
        return ROOT.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        ROOT.putInt(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return ROOT.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        ROOT.putBoolean(key, value);
    }

    public static String getString(String key, String def) {
        return ROOT.get(key, def);
    }

    public static void putString(String key, String value) {
        // Preferences.put rejects null, so null is stored as "". A later getString then returns
        // "", not the default.
        ROOT.put(key, value == null ? "" : value);
    }

    public static void flushQuietly() {
        try {
            // A failed flush is ignored so that quitting still proceeds.
            ROOT.flush();
        } catch (Exception ignored) {}
    }
}
