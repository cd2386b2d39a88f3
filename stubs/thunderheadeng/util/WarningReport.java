// Stand-in for the vendor library's WarningReport: warnings gathered while loading.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.List;

/** Warnings gathered while loading a file. */
public class WarningReport {
    private final List<Warning> d_warnings = new ArrayList<>();

    public void addWarning(Warning w) {
        d_warnings.add(w);
    }

    public List<Warning> getWarnings() {
        return d_warnings;
    }

    public boolean isEmpty() {
        return d_warnings.isEmpty();
    }
}
