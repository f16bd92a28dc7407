/*
 * Checks the shared translator: the fixed order of language names, French strings by default,
 * English strings with arguments formatted in, the result of an unknown language name, and the
 * Korean font swap that keeps the point size. Because the instance is shared, French is restored
 * at the end.
 */
package com.dalnelor.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class I18nTest {

    @Test
    void frenchFirstThenEnglishFormattedUnknownIgnoredAndKoreanFont() {
        I18n i18n = I18n.getInstance();
        try {
            // The order checked is the insertion order of LANGUAGES, not alphabetical order.
            assertEquals(Arrays.asList("Deutsch", "Español", "Français", "English", "Italiano",
                    "Nederlands", "Polski", "Português", "العربية", "中文", "日本語", "Русский",
                    "Svenska", "Ελληνικά", "한국어"), new ArrayList<>(I18n.LANGUAGES.keySet()));

            assertEquals("Fichier", i18n.t("menu_file"));
            assertEquals("Impossible d’ouvrir le fichier a.pdf : illisible",
                    i18n.t("dialog_error_open", "a.pdf", "illisible"));

            i18n.setLanguage("English");
            assertEquals("File", i18n.t("menu_file"));
            assertEquals("Page 3 of 12", i18n.t("status_page", 3, 12));
            // After an unknown name the code is GBR and the strings are English. English was
            // already set, so this does not show whether the call was ignored or fell back to
            // English.
            i18n.setLanguage("Klingon");
            assertEquals("GBR", i18n.getCurrentLanguageCode());
            assertEquals("Ready", i18n.t("status_ready"));

            Font base = new Font("SansSerif", Font.BOLD, 14);
            // For a language other than Korean, the very same Font object comes back.
            assertSame(base, i18n.getUIFont(base));
            assertFalse(i18n.isKorean());
            i18n.setLanguage("한국어");
            assertTrue(i18n.isKorean());
            Font korean = i18n.getUIFont(base);
            assertNotEquals(base.getFamily(), korean.getFamily());
            // The instance method agrees with the static helper given the Korean name, and the
            // point size stays at 14.
            assertEquals(I18n.getKoreanAwareFont("한국어", base).getFamily(), korean.getFamily());
            assertEquals(14, korean.getSize());
            // Le coréen n'a pas de fichier : les clés reviennent telles quelles.
            assertEquals("menu_file", i18n.t("menu_file"));
        } finally {
            // Restoring French in finally leaves later tests with the default language even when
            // an assertion fails.
            i18n.setLanguage("Français");
        }
        assertEquals("Fichier", i18n.t("menu_file"));
    }
}
