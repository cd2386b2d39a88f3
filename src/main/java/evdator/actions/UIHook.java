/*
 * Wraps an AMerlinOp as a Swing action whose name string also carries its mnemonic and tooltip,
 * and sends every operation through the static run. run executes the operation on the EDT between
 * beginUndoStep/pauseUpdates and resumeUpdates/endUndoStep, so all the changes it makes form one
 * undo step and one batch of events. A run started from inside another joins the outer step,
 * because undo steps nest by a counter.
 */
package evdator.actions;

import java.awt.*;
import java.awt.event.*;
import java.lang.reflect.InvocationTargetException;

import javax.swing.*;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.EvdatorData;

/** Action running an {@link AMerlinOp}; its name reads "Text with &amp;Mnemonic,-,Long description". */
public class UIHook extends AbstractAction {
    private final AMerlinOp d_op;

    public UIHook(AMerlinOp op, String name) {
        this(op, name, null, 0);
    }

    public UIHook(AMerlinOp op, String name, Icon icon) {
        this(op, name, icon, 0);
    }

    /** keyCode: key of the accelerator with the menu-shortcut modifier, 0 for none. */
    public UIHook(AMerlinOp op, String name, Icon icon, int keyCode) {
        d_op = op;
        // Limit 2 splits at the first ",-," only: "Save &As,-,Save a copy" gives the text "Save
        // As", mnemonic A at index 5 and the tooltip "Save a copy".
        String[] parts = name.split(",-,", 2);
        String text = parts[0];
        int amp = text.indexOf('&');
        // A trailing & has no character after it, so it stays in the text and no mnemonic is set.
        if (amp >= 0 && amp + 1 < text.length()) {
            putValue(MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(text.charAt(amp + 1)));
            putValue(DISPLAYED_MNEMONIC_INDEX_KEY, amp);
            text = text.substring(0, amp) + text.substring(amp + 1);
        }
        putValue(NAME, text);
        putValue(SHORT_DESCRIPTION, parts.length > 1 ? parts[1] : null);
        putValue(SMALL_ICON, icon);
        if (keyCode != 0) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The displayed name, with the & removed, becomes the undo step id.
        run(e.getSource(), (String) getValue(NAME), d_op, e.getModifiers());
    }

    public JMenuItem getMenuItem() {
        return new JMenuItem(this);
    }

    public static Icon loadIcon(String path) {
        return new ImageIcon(UIHook.class.getClassLoader().getResource(path));
    }

    /** Runs op on the EDT inside one undo step and one event pause; an exception shows an error. */
    public static void run(Object source, String id, AMerlinOp op, int modifiers) {
        onEdt(() -> {
            EvdatorApp app = EvdatorApp.getEvdatorApp();
            EvdatorData md = app.getData();
            // The step opens before the pause and closes after the resume, so anything done during
            // resumeUpdates still falls inside this undo step.
            md.beginUndoStep(id);
            md.pauseUpdates();
            try {
                op.run(app, md);
            } catch (RuntimeException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(app.getMainFrame(), e.toString(), Intl.intl("Error"), JOptionPane.ERROR_MESSAGE);
            } finally {
                md.resumeUpdates();
                md.endUndoStep();
            }
        });
    }

    /** Runs r on the EDT and waits for it. */
    public static void onEdt(Runnable r) {
        try {
            // Runs r directly when already on the EDT, because invokeAndWait cannot be called from
            // that thread.
            if (EventQueue.isDispatchThread()) {
                r.run();
            } else {
                EventQueue.invokeAndWait(r);
            }
        } catch (InterruptedException | InvocationTargetException e) {
            // Wraps interruption and any exception r throws off the EDT, so the caller sees a
            // runtime exception in both cases.
            throw new IllegalStateException(e);
        }
    }
}
