package evdator.actions;

/** Id and menu category of a user-configurable keyboard shortcut. */
public class ShortcutInfo {
    /** Menu category of a shortcut. */
    public enum Category { SIMULATION, RESULTS }

    public final String id;
    public final Category category;

    public ShortcutInfo(String id, Category category) {
        this.id = id;
        this.category = category;
    }
}
