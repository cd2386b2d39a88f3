package evdator.feature.comps;

import java.util.Collection;

import evdator.actions.UIHook;

/** Supplies the double-click actions of the tree; the first enabled one runs. */
public interface IDefaultAction {
    Collection<UIHook> getDoubleClickActions();
}
