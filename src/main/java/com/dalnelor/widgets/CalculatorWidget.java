/*
 * Keypad calculator that keeps a running result in accumulator and the chosen operator in
 * pendingOp, using the display text as the operand being typed. Each button press goes to
 * onButton, which either edits that text or calls applyPending to combine accumulator with the
 * shown value. The startNewNumber flag separates the two input phases: when it is true the next
 * digit replaces the display, and when it is false digits are appended. Results pass through
 * formatNumber before they are shown and are read back by parseDisplay.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Basic four-operation calculator with a digit keypad (0-9, ., +, -, ×, ÷, =, C, ±, %).
 * <p>
 * Uses double arithmetic; whole results are displayed without a decimal part.
 */
public class CalculatorWidget extends BaseWidget {

    /**
     * The text here is the only copy of the operand being entered, and parseDisplay reads it back
     * on each operation.
     */
    private final JTextField display = new JTextField("0");
    private double accumulator = 0;
    /**
     * Holds one of the four operator labels, or null when there is nothing to apply; the labels
     * use the Unicode signs ÷, × and −, not ASCII characters.
     */
    private String pendingOp = null;
    /**
     * True right after an operator, "=", "C" or at start, so the next digit or "." replaces the
     * display instead of extending the result shown.
     */
    private boolean startNewNumber = true;

    public CalculatorWidget() {
        super("calculator", "Calculatrice", 210, 260);

        display.setEditable(false);
        display.setHorizontalAlignment(JTextField.RIGHT);
        display.setFont(new Font("Monospaced", Font.BOLD, 20));
        display.setBackground(new Color(0, 0, 0, 60));
        display.setForeground(TEXT_COLOR);
        display.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setOpaque(false);
        content.add(display, BorderLayout.NORTH);

        String[][] rows = {
            { "C", "±", "%", "÷" },
            { "7", "8", "9", "×" },
            { "4", "5", "6", "−" },
            { "1", "2", "3", "+" },
            { "0", ".", "=" }
        };

        // There are five rows of four cells; only the last row is short and gets one spacer.
        JPanel grid = new JPanel(new GridLayout(rows.length, 4, 4, 4));
        grid.setOpaque(false);
        for (String[] row : rows) {
            int filled = 0;
            for (String label : row) {
                grid.add(makeButton(label));
                filled++;
            }
            // Pad short rows (the "0 . =" row) with empty cells so columns line up.
            while (filled < 4) {
                JLabel spacer = new JLabel();
                grid.add(spacer);
                filled++;
            }
        }
        content.add(grid, BorderLayout.CENTER);

        setContent(content);
    }

    private JButton makeButton(final String label) {
        JButton b = new JButton(label);
        b.setFocusable(false);
        b.setFont(new Font("SansSerif", Font.BOLD, 13));
        // Each label is a single character, so contains acts as membership in the operator set;
        // "C", "±", "%" and "." stay in the plain style.
        boolean isOp = "÷×−+=".contains(label);
        b.setBackground(isOp ? ACCENT : new Color(255, 255, 255, 30));
        b.setForeground(isOp ? Color.WHITE : TEXT_COLOR);
        b.setBorder(BorderFactory.createEmptyBorder(8, 4, 8, 4));
        b.addActionListener(e -> onButton(label));
        return b;
    }

    private void onButton(String label) {
        switch (label) {
            case "C":
                accumulator = 0;
                pendingOp = null;
                startNewNumber = true;
                display.setText("0");
                break;
            case "±":
                display.setText(formatNumber(-parseDisplay()));
                break;
            case "%":
                display.setText(formatNumber(parseDisplay() / 100.0));
                break;
            case "+": case "−": case "×": case "÷":
                // An operator pressed right after another only replaces it: no number was entered
                // since, so there is nothing to apply.
                if (!startNewNumber) applyPending();
                accumulator = parseDisplay();
                pendingOp = label;
                startNewNumber = true;
                break;
            case "=":
                applyPending();
                pendingOp = null;
                startNewNumber = true;
                break;
            case ".":
                if (startNewNumber) {
                    display.setText("0.");
                    startNewNumber = false;
                } else if (!display.getText().contains(".")) {
                    display.setText(display.getText() + ".");
                }
                break;
            default: // digits 0-9
                if (startNewNumber) {
                    display.setText(label);
                    startNewNumber = false;
                } else {
                    display.setText(display.getText() + label);
                }
                break;
        }
    }

    /**
     * Trace of 7 + 3 =: "+" stores accumulator 7 and pendingOp "+"; "3" shows 3; "=" reaches this
     * method and computes 7 + 3 = 10, which is shown and kept as the accumulator. The caller
     * clears pendingOp afterwards.
     */
    private void applyPending() {
        if (pendingOp == null) {
            return;
        }
        double current = parseDisplay();
        double result;
        switch (pendingOp) {
            case "+":
                result = accumulator + current;
                break;
            case "−":
                result = accumulator - current;
                break;
            case "×":
                result = accumulator * current;
                break;
            case "÷":
                // Dividing by zero yields 0 instead of an infinity.
                result = (current == 0) ? 0 : accumulator / current;
                break;
            default:
                result = current;
        }
        display.setText(formatNumber(result));
        accumulator = result;
    }

    private double parseDisplay() {
        try {
            return Double.parseDouble(display.getText());
        } catch (NumberFormatException ex) {
            // Text that does not parse is read as 0.
            return 0;
        }
    }

    private String formatNumber(double value) {
        // Whole values below 1e15 print without ".0", so 10.0 shows "10"; 0.5, larger values and
        // infinities fall through to Double's own form.
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
