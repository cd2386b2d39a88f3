package evdator.feature.comps;

import evdator.actions.Shortcut;

/** A keyboard-shortcut contribution, bound to the key stored in prefs under Shortcut.&lt;id&gt;. */
public interface IHotkey<T> {
    Shortcut<T> getKeyboardShortcut();

    boolean isHeadless();
}
