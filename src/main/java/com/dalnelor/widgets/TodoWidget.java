/*
 * Shows a checklist kept in preferences. load fills the list model at construction, a
 * checkbox-and-label renderer paints each task, and save rewrites the whole stored string after
 * every add, toggle or delete. A mouse listener finds the clicked row: a click in the checkbox
 * column toggles the done flag, and a double-click elsewhere deletes the row. Pressing Enter in
 * the bottom field appends a task. The model is the only state, and the stored string is derived
 * from it.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;
import com.dalnelor.core.PrefsStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Widget de tâches à cocher, persistées en préférences.
 * Interactions : clic sur la case pour cocher ; double-clic sur une ligne pour l'effacer.
 * Il y a aussi un petit champ de saisie en bas.
 */
public class TodoWidget extends BaseWidget {

    private static final String KEY = "todo.items";

    /** Structure très simple : un texte + un état terminé. */
    private static class Task {
        /**
         * Fields stay mutable so a click can flip done in place on the object the model holds.
         */
        String text; boolean done;
        Task(String text, boolean done) { this.text = text; this.done = done; }
    }

    /** Renderer personnalisé : case à cocher + libellé. */
    private static class TaskRenderer extends JPanel implements ListCellRenderer<Task> {
        private final JCheckBox checkBox = new JCheckBox();
        private final JLabel label = new JLabel();
        TaskRenderer() {
            setOpaque(false);
            setLayout(new BorderLayout(4, 0));
            checkBox.setOpaque(false);
            label.setFont(FONT_BASE);
            add(checkBox, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
        }
        @Override
        public Component getListCellRendererComponent(JList<? extends Task> list, Task value,
                                                      int index, boolean isSelected, boolean cellHasFocus) {
            // One renderer panel paints every row, so each call must set every attribute it uses.
            // The style is set in both branches because the font is derived from the label's
            // current one; otherwise an italic row would leave the rows after it italic.
            checkBox.setSelected(value.done);
            label.setText(value.text);
            label.setForeground(value.done ? TEXT_MUTED : TEXT_COLOR);
            Font f = label.getFont();
            label.setFont(value.done ? f.deriveFont(Font.ITALIC) : f.deriveFont(Font.PLAIN));
            return this;
        }
    }

    private final DefaultListModel<Task> model = new DefaultListModel<>();
    private final JList<Task> list = new JList<>(model);
    private final JTextField input = new JTextField();

    public TodoWidget() {
        super("todo", "Tâches", 230, 260);
        // Champ de saisie : la fenêtre doit pouvoir prendre le focus clavier.
        setFocusableWindowState(true);
        // Runs before the list is configured; the list already wraps this model, so the loaded
        // tasks show up with it.
        load();

        list.setOpaque(false);
        list.setCellRenderer(new TaskRenderer());
        // A fixed row height spares the list from asking the renderer for each row's size.
        list.setFixedCellHeight(22);
        // La case à cocher est cliquable sans éditer la ligne : on gère le clic nous-mêmes.
        list.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                int idx = list.locationToIndex(e.getPoint());
                if (idx < 0) return;
                Rectangle bounds = list.getCellBounds(idx, idx);
                // locationToIndex gives the nearest row, so a click below the last one is ignored.
                if (bounds == null || !bounds.contains(e.getPoint())) return;
                // Clic dans les ~20 premiers pixels = colonne de la case à cocher.
                if (e.getX() - bounds.x <= 20) {
                    Task t = model.get(idx);
                    // The model is not told about this change, so the row's rectangle is repainted
                    // directly.
                    t.done = !t.done;
                    list.repaint(bounds);
                    save();
                } else if (e.getClickCount() == 2) {
                    model.remove(idx);
                    save();
                }
            }
        });

        JScrollPane scroll = new JScrollPane(list);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setBorder(BorderFactory.createEmptyBorder());

        input.setFont(FONT_BASE);
        input.setForeground(TEXT_COLOR);
        input.setBackground(new Color(255, 255, 255, 20));
        input.setCaretColor(TEXT_COLOR);
        input.setBorder(new EmptyBorder(4, 6, 4, 6));
        input.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) addTask();
            }
        });

        JLabel hint = new JLabel("Entrée pour ajouter • double-clic pour supprimer");
        hint.setFont(new Font(Font.SANS_SERIF, Font.ITALIC, 9));
        hint.setForeground(TEXT_MUTED);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setOpaque(false);
        content.add(scroll, BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout(0, 2));
        bottom.setOpaque(false);
        bottom.add(input, BorderLayout.CENTER);
        bottom.add(hint, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);
        setContent(content);
    }

    private void addTask() {
        // Whitespace-only input adds nothing and leaves the field untouched; otherwise the trimmed
        // text becomes an open task at the end of the list.
        String text = input.getText().trim();
        if (text.isEmpty()) return;
        model.addElement(new Task(text, false));
        input.setText("");
        save();
    }

    private void save() {
        // Format : "1|texte" ou "0|texte" par ligne.
        StringBuilder sb = new StringBuilder();
        // For example, a done task Buy milk followed by an open task Call gives 1|Buy milk and
        // 0|Call, each followed by a newline. Newlines inside a text become spaces so that each
        // line holds exactly one task.
        for (int i = 0; i < model.size(); i++) {
            Task t = model.get(i);
            sb.append(t.done ? '1' : '0').append('|').append(t.text.replace("\n", " ")).append('\n');
        }
        PrefsStore.putString(KEY, sb.toString());
        PrefsStore.flushQuietly();
    }

    private void load() {
        String raw = PrefsStore.getString(KEY, "");
        // A missing key reads as an empty string and seeds one sample task, which is only stored
        // at the first change. Deleting every task stores an empty string, so the sample comes
        // back on the next load.
        if (raw.isEmpty()) {
            // Une tâche d'exemple la première fois.
            model.addElement(new Task("Faire glisser ce widget où vous voulez", false));
            return;
        }
        for (String line : raw.split("\n")) {
            // Lines too short to hold the flag and separator are skipped. Any flag other than 1
            // means not done, and substring(2) keeps the rest whole, so a task text may itself
            // contain |.
            if (line.length() < 2) continue;
            boolean done = line.charAt(0) == '1';
            String text = line.substring(2);
            model.addElement(new Task(text, done));
        }
    }
}
