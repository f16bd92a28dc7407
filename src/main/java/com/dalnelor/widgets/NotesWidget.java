/*
 * Text pad whose content is loaded from PrefsStore under a single key at construction. Every
 * change to the text area's document restarts a one-shot timer. Only when 800 ms pass with no
 * further edit does the timer write the whole text back and flush the store.
 */
package com.dalnelor.widgets;

import com.dalnelor.core.BaseWidget;
import com.dalnelor.core.PrefsStore;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Free-text notes pad. Content is auto-saved to {@link PrefsStore} after a short idle period.
 */
public class NotesWidget extends BaseWidget {

    private static final String KEY = "notes.text";
    private final JTextArea textArea = new JTextArea();
    private final Timer saveTimer;

    public NotesWidget() {
        super("notes", "Note", 220, 200);
        // Zone de saisie : la fenêtre doit pouvoir prendre le focus clavier.
        setFocusableWindowState(true);

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        textArea.setForeground(TEXT_COLOR);
        textArea.setCaretColor(TEXT_COLOR);
        textArea.setFont(new Font("SansSerif", Font.PLAIN, 13));
        // The default text appears only when the key has no saved value, and it is set before the
        // listener is attached, so loading does not schedule a save.
        textArea.setText(PrefsStore.getString(KEY, "Notez une idée, une liste de courses,\nun rappel..."));

        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        setContent(scroll);

        // Debounced save: restart the timer on every edit, persist only once typing pauses.
        saveTimer = new Timer(800, e -> {
            PrefsStore.putString(KEY, textArea.getText());
            PrefsStore.flushQuietly();
        });
        // One-shot, so it saves once per pause and not every 800 ms.
        saveTimer.setRepeats(false);

        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { scheduleSave(); }
            @Override public void removeUpdate(DocumentEvent e) { scheduleSave(); }
            @Override public void changedUpdate(DocumentEvent e) { scheduleSave(); }
        });
    }

    private void scheduleSave() {
        // restart pushes the pending save back on each keystroke; a timer that is not running is
        // started.
        saveTimer.restart();
    }
}
