/*
 * Adds a User Manual entry at the top of the help menu that opens an external web page whose
 * address contains a slug derived from the application revision.
 */
package evdator.feature.help;

import java.awt.event.KeyEvent;

import evdator.Intl;
import evdator.Version;
import evdator.actions.OpenExternalLinkAction;
import evdator.actions.UIHook;
import evdator.feature.Feature;
import evdator.feature.comps.IAppMenuItem;

/** Contributes the User Manual UI.
 */
public class UserManualFeature {
    private static final String urlVerSlug = Version.REVISION.substring(0,6).replace('.', '-');
    public static final UIHook UI_HOOK_LINK = new UIHook(
        new OpenExternalLinkAction(
            OpenExternalLinkAction.Type.URL,
            String.format("https://support.vendor.example/docs/evdator/%s/user-manual/", urlVerSlug)),
        Intl.intl("Evdator User &Manual"),
        null,
        KeyEvent.VK_T);

    public static final IAppMenuItem menuItem = (root) -> {
        root.getNode("help").add(0, UI_HOOK_LINK.getMenuItem());
    };

    public static Feature create() {
        return new Feature(menuItem);
    }
}
