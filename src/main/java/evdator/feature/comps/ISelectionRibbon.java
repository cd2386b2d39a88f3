package evdator.feature.comps;

import java.util.List;

import evdator.actions.UIHook;

/** Toolbar actions shown while every selected object is of {@link #getType()}. */
public interface ISelectionRibbon {
    Class<?> getType();

    List<UIHook> getHooks();

    static ISelectionRibbon newDefaultSelectionRibbon(Class<?> type, UIHook hook) {
        record Ribbon(Class<?> getType, List<UIHook> getHooks) implements ISelectionRibbon {
        }
        return new Ribbon(type, List.of(hook));
    }
}
