/*
 * Presses calculator buttons by their text on the Swing thread and reads the display. It checks
 * left-to-right evaluation, division by zero, the sign and percent keys, decimals and clear.
 */
package com.dalnelor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnelor.Gui;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class CalculatorWidgetTest {

    /** Appuie sur les touches séparées par des espaces et rend l'affichage. */
    private static String press(CalculatorWidget calc, String keys) throws Exception {
        return Gui.edt(() -> {
            // Each key must match a button's text exactly; an unknown key makes Gui.button throw.
            for (String k : keys.split(" ")) Gui.button(calc.getContentPane(), k).doClick();
            return Gui.find(calc.getContentPane(), JTextField.class).get(0).getText();
        });
    }

    @Test
    void leftToRightDivisionByZeroSignPercentDecimalAndClear() throws Exception {
        CalculatorWidget calc = Gui.edt(CalculatorWidget::new);
        // Evaluation runs left to right: 12 + 3 gives 15 when × is pressed, then 15 × 2 = 30.
        assertEquals("15", press(calc, "1 2 + 3 ×"));
        assertEquals("30", press(calc, "2 ="));
        // Dividing by zero shows 0.
        assertEquals("0", press(calc, "÷ 0 ="));
        assertEquals("-8", press(calc, "C 8 ±"));
        // % divides the shown -8 by 100.
        assertEquals("-0.08", press(calc, "%"));
        assertEquals("0.", press(calc, "C ."));
        assertEquals("0.55", press(calc, "5 . 5"));
        assertEquals("2.55", press(calc, "+ 2 ="));
        assertEquals("0", press(calc, "C"));
        assertEquals("7", press(calc, "+ 7 ="));
        // Un second opérateur remplace le premier au lieu de l'appliquer au nombre affiché.
        assertEquals("15", press(calc, "C 5 + × 3 ="));
    }
}
