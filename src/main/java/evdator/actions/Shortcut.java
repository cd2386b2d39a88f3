package evdator.actions;

/** Binds a {@link ShortcutInfo} to the target it fires. */
public class Shortcut<T> {
    public final ShortcutInfo info;
    public final T target;

    public Shortcut(ShortcutInfo info, T target) {
        this.info = info;
        this.target = target;
    }
}
