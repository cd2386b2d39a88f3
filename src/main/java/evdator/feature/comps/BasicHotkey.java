/*
 * Stores a shortcut built from an id, category and target, plus a headless flag. The shortcut is
 * created once in the constructor and the same instance is returned on every call.
 */
package evdator.feature.comps;

import evdator.actions.Shortcut;
import evdator.actions.ShortcutInfo;

/** Plain hotkey bound to a target. */
public class BasicHotkey<T> implements IHotkey<T> {
    private final Shortcut<T> d_shortcut;
    private final boolean d_headless;

    public BasicHotkey(String id, ShortcutInfo.Category category, T target, boolean headless) {
        d_shortcut = new Shortcut<>(new ShortcutInfo(id, category), target);
        d_headless = headless;
    }

    @Override
    public Shortcut<T> getKeyboardShortcut() {
        return d_shortcut;
    }

    @Override
    public boolean isHeadless() {
        return d_headless;
    }
}
