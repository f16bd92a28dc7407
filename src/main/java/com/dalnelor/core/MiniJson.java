/*
 * Reads values out of JSON text with string search and regular expressions, without a full parse.
 * A caller first narrows the text to one object block with isolateObject or
 * isolateFirstArrayObject. It then reads a number, a string or a flat array from that block by
 * key. Every lookup takes the first match in the text it is given. An absent key, or null input,
 * gives null, while the array readers give an empty result.
 */
package com.dalnelor.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parseur JSON minimal sans dépendance externe (Java pur).
 * Il permet d'extraire le bloc associé à une clé (ex: "current")
 * puis de lire un champ numérique ou textuel à l'intérieur de ce bloc.
 */
public final class MiniJson {

    private MiniJson() {}

    /** Renvoie le contenu brut (entre accolades {}) associé à la clé donnée, ou null. */
    public static String isolateObject(String json, String key) {
        // The marker allows no whitespace around the colon: "current":{ is found, but "current": {
        // is not.
        String marker = "\"" + key + "\":{";
        int start = json.indexOf(marker);
        if (start < 0) return null;
        int contentStart = start + marker.length();
        // The block ends at the first closing brace, so a nested object cuts it short at that
        // nested object's end.
        int end = json.indexOf('}', contentStart);
        if (end < 0) return null;
        return json.substring(contentStart, end);
    }

    /** Même chose pour le premier objet d'un tableau (ex: "daily":[{...}]). */
    public static String isolateFirstArrayObject(String json, String key) {
        String marker = "\"" + key + "\":[{";
        int start = json.indexOf(marker);
        if (start < 0) return null;
        int contentStart = start + marker.length();
        // Same first-brace rule: only the opening part of the first array element, up to any
        // nested object, is returned.
        int end = json.indexOf('}', contentStart);
        if (end < 0) return null;
        return json.substring(contentStart, end);
    }

    public static Double getDouble(String json, String key) {
        if (json == null) return null;
        // Accepts an optional minus sign and decimal part, with spaces around the colon. For
        // example, "temp" : -3.5 gives -3.5, while an exponent after the digits is not part of the
        // match.
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(-?[0-9]+(?:\\.[0-9]+)?)").matcher(json);
        return m.find() ? Double.parseDouble(m.group(1)) : null;
    }

    public static Integer getInt(String json, String key) {
        Double d = getDouble(json, key);
        // Math.round rounds halves upward: 2.5 becomes 3 and -2.5 becomes -2.
        return d == null ? null : (int) Math.round(d);
    }

    public static String getString(String json, String key) {
        if (json == null) return null;
        // The value runs to the next double quote, and escape sequences are returned as written,
        // not decoded.
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Lit un tableau numérique simple : "temps":[1.5,2,...] -> double[] */
    public static double[] getDoubleArray(String json, String key) {
        String raw = getRawArray(json, key);
        // An empty array [] gives a zero-length array rather than null.
        if (raw == null || raw.trim().isEmpty()) return new double[0];
        String[] parts = raw.split(",");
        double[] result = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // parseDouble throws NumberFormatException for any item that is not a plain number,
            // such as null or a quoted string.
            result[i] = Double.parseDouble(parts[i].trim());
        }
        return result;
    }

    public static int[] getIntArray(String json, String key) {
        double[] d = getDoubleArray(json, key);
        int[] result = new int[d.length];
        for (int i = 0; i < d.length; i++) result[i] = (int) Math.round(d[i]);
        return result;
    }

    public static List<String> getStringArray(String json, String key) {
        List<String> result = new ArrayList<>();
        String raw = getRawArray(json, key);
        if (raw == null || raw.trim().isEmpty()) return result;
        // Only quoted items are collected; unquoted items in the array are skipped.
        Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(raw);
        while (m.find()) result.add(m.group(1));
        return result;
    }

    private static String getRawArray(String json, String key) {
        if (json == null) return null;
        // The array body stops at the first closing bracket, so only flat arrays are read whole.
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
