package evdator.actions;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.EvdatorData;

/** Opens an external link in the desktop browser, or tells the URL when it cannot. */
public class OpenExternalLinkAction extends AMerlinOp {
    /** Kind of link. */
    public enum Type { URL }

    private final String d_target;

    public OpenExternalLinkAction(Type type, String target) {
        d_target = target;
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        try {
            Desktop.getDesktop().browse(new URI(d_target));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(app.getMainFrame(), String.format(Intl.intl("Unable to open a browser. Please visit:\n%s"), d_target));
        }
    }
}
