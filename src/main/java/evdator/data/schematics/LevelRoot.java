/*
 * Top-level composite whose children are Floor objects, named with the localized "Levels" label.
 */
package evdator.data.schematics;

import evdator.Intl;
import evdator.data.Composite;

/** Root of the levels ("levels.data"). */
public class LevelRoot extends Composite<Floor> {
    private static final long serialVersionUID = 1L;
    public static final String GUID = "levels.data";

    public LevelRoot() {
        super(Intl.intl("Levels"));
    }
}
