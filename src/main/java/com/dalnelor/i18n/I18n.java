/*
 * Loads the list of selectable languages once at class initialisation and one translation table
 * per selected language, each from XML read from the classpath or, failing that, from an XML
 * folder under the working directory. LANGUAGES maps a display name to a three-letter file code;
 * setLanguage looks the code up and reloads the table, and t() then returns text by key, falling
 * back to the key itself. Translation files identify entries by a number that INDEX_TO_KEY turns
 * into a key. For Korean, a hangul-capable font family is searched once and reused for every Font
 * derived while Korean applies.
 */
package com.dalnelor.i18n;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gestionnaire d'internationalisation.
 * Charge LANGUAGES.XML (liste des langues disponibles: LAN_CODE + LAN_COUNTRY)
 * et TRANSLATIONS_XXX.XML (traductions indexées par TRA_INDEX, textes de TRA_TEXTE).
 */
public class I18n {

    // Clés de traduction indexées par TRA_INDEX (1-based, 0 inutilisé)
    private static final String[] INDEX_TO_KEY = {
        null,                     // 0: inutilisé
        "app_title",              // 1
        "app_logo",               // 2
        "no_document",            // 3
        "status_ready",           // 4
        "statusbar_help",         // 5
        "tooltip_open",           // 6
        "tooltip_print",          // 7
        "tooltip_first_page",     // 8
        "tooltip_prev_page",      // 9
        "tooltip_next_page",      // 10
        "tooltip_last_page",      // 11
        "tooltip_zoom_out",       // 12
        "tooltip_zoom_in",        // 13
        "tooltip_fullscreen",     // 14
        "tooltip_rotate_left",    // 15
        "tooltip_rotate_right",   // 16
        "tooltip_search",         // 17
        "tooltip_thumbnails",     // 18
        "tooltip_bookmarks",      // 19
        "zoom_fit_page",          // 20
        "zoom_fit_width",         // 21
        "tab_thumbnails",         // 22
        "tab_bookmarks",          // 23
        "menu_file",              // 24
        "menu_open",              // 25
        "menu_print",             // 26
        "menu_quit",              // 27
        "menu_view",              // 28
        "menu_zoom_in",           // 29
        "menu_zoom_out",          // 30
        "menu_actual_size",       // 31
        "menu_fit_page",          // 32
        "menu_fit_width",         // 33
        "menu_rotate_left",       // 34
        "menu_rotate_right",      // 35
        "menu_fullscreen",        // 36
        "menu_navigate",          // 37
        "menu_first_page",        // 38
        "menu_prev_page",         // 39
        "menu_next_page",         // 40
        "menu_last_page",         // 41
        "menu_goto_page",         // 42
        "menu_tools",             // 43
        "menu_search",            // 44
        "menu_help",              // 45
        "menu_about",             // 46
        "menu_language",          // 47
        "dialog_open_title",      // 48
        "dialog_open_filter",     // 49
        "dialog_error_title",     // 50
        "dialog_error_invalid_pdf", // 51
        "dialog_error_open",      // 52
        "dialog_error_open_title", // 53
        "dialog_goto_msg",        // 54
        "dialog_goto_title",      // 55
        "dialog_no_doc_msg",      // 56
        "dialog_no_doc_title",    // 57
        "status_loading",         // 58
        "status_ready_pages",     // 59
        "status_error",           // 60
        "status_page",            // 61
        "status_result",          // 62
        "search_label",           // 63
        "search_prev",            // 64
        "search_next",            // 65
        "search_prev_tip",        // 66
        "search_next_tip",        // 67
        "search_close_tip",       // 68
        "search_no_result",       // 69
        "bookmark_none",          // 70
        "about_title",            // 71
        "about_text",             // 72
        "about_close",            // 73
        "about_generated_with_claude", // 74
        "about_claude_tagline",       // 75
        "menu_online_help",           // 76
        "menu_forum",                 // 77
        "menu_tutorials",             // 78
    };

    // ── Police de repli pour le coréen : résolue au premier appel parmi une
    //    liste de familles candidates multi-plateformes.
    private static final String KOREAN = "한국어";
    /**
     * Searched in this order, and the first installed family wins; the last entry is a Java
     * logical font name.
     */
    private static final String[] KOREAN_FONT_CANDIDATES = {
        "Noto Sans CJK KR",
        "Noto Sans KR",
        "Malgun Gothic",          // Windows
        "Apple SD Gothic Neo",    // macOS
        "NanumGothic",
        "UnDotum",
        "Dialog"                  // font logique Java
    };
    /**
     * Null until the first resolution, then fixed for the life of the class.
     */
    private static String koreanFontFamily = null;

    /**
     * Si {@code label} désigne le coréen, renvoie une police alternative compatible
     * hangul (sans changer la taille/style) ; sinon renvoie {@code base} telle quelle.
     */
    public static Font getKoreanAwareFont(String label, Font base) {
        // Tests the label passed in rather than the active language, unlike getUIFont; the style
        // and size of base are kept.
        if (KOREAN.equals(label)) {
            return new Font(resolveKoreanFontFamily(), base.getStyle(), base.getSize());
        }
        return base;
    }

    /**
     * Runs from the static block once LANGUAGES exists; static initialisers run in textual order,
     * so the map declaration must stay above that block.
     */
    private static void loadLanguages() {
        String resourcePath = "/XML/LANGUAGES.XML";
        try {
            // The classpath comes first; the relative file is tried only when the resource is
            // absent, and it resolves against the process working directory.
            InputStream is = I18n.class.getResourceAsStream(resourcePath);
            if (is == null) {
                File f = new File("XML/LANGUAGES.XML");
                if (f.exists()) is = new FileInputStream(f);
            }
            if (is == null) {
                System.err.println("I18n: LANGUAGES.XML not found, using defaults");
                loadDefaultLanguages();
                return;
            }

            DocumentBuilderFactory dbf = newSafeFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();

            NodeList records = doc.getElementsByTagName("RECORD");
            // Collecter avec LAN_INDEX pour trier les langues selon cet index
            Map<Integer, String[]> byIndex = new TreeMap<>(); // index → [country, code]
            for (int i = 0; i < records.getLength(); i++) {
                Element rec = (Element) records.item(i);
                String idxStr = getText(rec, "LAN_INDEX");
                String code = getText(rec, "LAN_CODE");
                String country = getText(rec, "LAN_COUNTRY");
                // A record missing any of the three fields, or carrying a non-numeric index, is
                // dropped without a message.
                if (!idxStr.isEmpty() && !code.isEmpty() && !country.isEmpty()) {
                    try {
                        byIndex.put(Integer.parseInt(idxStr), new String[]{country, code});
                    } catch (NumberFormatException ignored) {}
                }
            }

            for (String[] entry : byIndex.values()) {
                // LinkedHashMap keeps the LAN_INDEX order for anyone iterating the languages; a
                // repeated country name keeps its first position but takes the later code.
                LANGUAGES.put(entry[0], entry[1]); // country → code
            }

            is.close();
            System.out.println("I18n: loaded " + LANGUAGES.size() + " languages from LANGUAGES.XML");
        } catch (Exception e) {
            System.err.println("I18n: failed to load LANGUAGES.XML: " + e.getMessage());
            loadDefaultLanguages();
        }
    }

    /** Fabrique de parseurs qui ne résout pas les entités externes. */
    private static DocumentBuilderFactory newSafeFactory() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Both loaders use this factory, so entity references to outside files are not fetched
        // while parsing.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        return dbf;
    }

    /**
     * Codes here must match TRANSLATIONS_<code>.XML names for load() to find a table.
     */
    private static void loadDefaultLanguages() {
        LANGUAGES.put("Deutsch",    "DEU");
        LANGUAGES.put("Español",    "ESP");
        LANGUAGES.put("Français",   "FRA");
        LANGUAGES.put("English",    "GBR");
        LANGUAGES.put("Italiano",   "ITA");
        LANGUAGES.put("Nederlands", "NEE");
        LANGUAGES.put("Polski",     "POL");
        LANGUAGES.put("Português",  "POR");
        LANGUAGES.put("العربية",    "ARA");
        LANGUAGES.put("中文",        "CHI");
        LANGUAGES.put("日本語",      "JAP");
        LANGUAGES.put("Русский",    "RUS");
        LANGUAGES.put("Svenska",    "SUE");
        LANGUAGES.put("Ελληνικά",   "GRE");
        LANGUAGES.put("한국어",      "COR");
    }

    private static String getText(Element parent, String tag) {
        NodeList nl = parent.getElementsByTagName(tag);
        // Takes the first matching descendant and trims it; an absent tag and an empty one both
        // give "".
        return nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : "";
    }
    // ─────────────────────────────────────────────────────────────────────────

    public static final Map<String, String> LANGUAGES = new LinkedHashMap<>();
    static { loadLanguages(); }

    private final Map<String, String> translations = new HashMap<>();
    /**
     * Starts as the display name matching the FRA table the constructor loads, without consulting
     * LANGUAGES.
     */
    private String currentLanguage = "Français"; // LAN_COUNTRY du défaut

    private static I18n instance;

    private I18n() {
        load("FRA");
    }

    public static I18n getInstance() {
        // Created on first call, and the constructor loads the FRA table at once.
        if (instance == null) instance = new I18n();
        return instance;
    }

    /** displayName = LAN_COUNTRY (ex: "Français", "English", "한국어") */
    public void setLanguage(String displayName) {
        // Unknown names are ignored; a known name switches currentLanguage even when its file
        // fails to load, which leaves an empty table.
        String code = LANGUAGES.get(displayName);
        if (code != null) {
            load(code);
            currentLanguage = displayName;
        }
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getCurrentLanguageCode() {
        String code = LANGUAGES.get(currentLanguage);
        // Falls back to FRA when the current name is absent from LANGUAGES, for example when the
        // XML list has no "Français" entry.
        return code != null ? code : "FRA";
    }

    /** Vrai si la langue active est le coréen. */
    public boolean isKorean() {
        return KOREAN.equals(currentLanguage);
    }

    public String t(String key, Object... args) {
        // A missing key returns the key itself, so untranslated text shows as, for example,
        // "status_ready".
        String value = translations.getOrDefault(key, key);
        // Formatting runs only when arguments are given, so plain lookups return the text verbatim
        // even with braces or apostrophes; a format error leaves the unformatted text.
        if (args.length > 0) {
            try { value = MessageFormat.format(value, args); } catch (Exception ignored) {}
        }
        return value;
    }

    /**
     * Retourne une police compatible avec les caractères coréens (hangul) tant
     * que la langue active est le coréen. Pour les autres langues, renvoie
     * {@code base} inchangé (aucun surcoût).
     */
    public Font getUIFont(Font base) {
        if (!isKorean()) return base;
        return new Font(resolveKoreanFontFamily(), base.getStyle(), base.getSize());
    }

    /** Variante sur (famille, style, taille) pour appelants qui n'ont pas encore de Font. */
    public Font getUIFont(String family, int style, int size) {
        return getUIFont(new Font(family, style, size));
    }

    /** Résout (une fois) une famille de police capable d'afficher du hangul. */
    private static String resolveKoreanFontFamily() {
        // The first call scans the installed families, and later calls return the cached name.
        if (koreanFontFamily != null) return koreanFontFamily;
        Set<String> available = new HashSet<>(Arrays.asList(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        for (String candidate : KOREAN_FONT_CANDIDATES) {
            if (available.contains(candidate)) {
                koreanFontFamily = candidate;
                System.out.println("I18n: Korean font resolved to \"" + candidate + "\"");
                return koreanFontFamily;
            }
        }
        // Dernier recours : "SansSerif".
        koreanFontFamily = "SansSerif";
        System.err.println("I18n: no dedicated Korean font found, falling back to SansSerif");
        return koreanFontFamily;
    }

    /** Charge les traductions depuis TRANSLATIONS_XXX.XML. */
    private void load(String code) {
        // Cleared first, so a missing or broken file leaves no text from the previous language and
        // t() returns keys.
        translations.clear();
        // For example, code GBR reads /XML/TRANSLATIONS_GBR.XML.
        String resourcePath = "/XML/TRANSLATIONS_" + code + ".XML";

        try {
            InputStream is = getClass().getResourceAsStream(resourcePath);
            if (is == null) {
                File f = new File("XML/TRANSLATIONS_" + code + ".XML");
                if (f.exists()) is = new FileInputStream(f);
            }
            if (is == null) {
                System.err.println("I18n: resource not found: " + resourcePath);
                return;
            }

            DocumentBuilderFactory dbf = newSafeFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();

            NodeList records = doc.getElementsByTagName("RECORD");
            for (int i = 0; i < records.getLength(); i++) {
                Element rec = (Element) records.item(i);
                NodeList idxNodes = rec.getElementsByTagName("TRA_INDEX");
                NodeList textNodes = rec.getElementsByTagName("TRA_TEXTE");

                // Records lacking either tag are skipped without a message.
                if (idxNodes.getLength() > 0 && textNodes.getLength() > 0) {
                    String idxStr = idxNodes.item(0).getTextContent().trim();
                    String text = textNodes.item(0).getTextContent().trim();
                    try {
                        int idx = Integer.parseInt(idxStr);
                        // With 79 slots the valid range is 1 to 78: TRA_INDEX 4 becomes
                        // status_ready, while 0 or 79 is reported as out of range.
                        if (idx >= 1 && idx < INDEX_TO_KEY.length) {
                            String key = INDEX_TO_KEY[idx];
                            // A repeated index overwrites the earlier text.
                            if (key != null) translations.put(key, text);
                        } else {
                            System.err.println("I18n: TRA_INDEX " + idx + " out of range in " + code);
                        }
                    } catch (NumberFormatException e) {
                        System.err.println("I18n: invalid TRA_INDEX \"" + idxStr + "\" in " + code);
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            System.err.println("I18n: failed to load " + code + ": " + e.getMessage());
        }
    }
}
