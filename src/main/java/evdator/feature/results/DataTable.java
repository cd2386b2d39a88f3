/*
 * Holds results as an array of column names plus a list of row arrays. Rows are added with addRow,
 * convertColUnits builds a renamed and converted copy from ColTransform entries, and toCsvString
 * writes the header and rows as text.
 */
package evdator.feature.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.Collectors;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/** A table of results: column names and rows of cells. */
public class DataTable implements Serializable {
    private final String[] d_cols;
    private final List<Object[]> d_rows = new ArrayList<>();

    public DataTable(String... cols) {
        d_cols = cols;
    }

    /** Renames a column and converts its numbers. */
    public static class ColTransform {
        private final String d_col;
        private final String d_header;
        private final DoubleUnaryOperator d_fn;

        public ColTransform(String col, String header, DoubleUnaryOperator fn) {
            d_col = col;
            d_header = header;
            d_fn = fn;
        }

        public ColTransform(String col, String header, Unit<?> from, Unit<?> to) {
            this(col, header, v -> new UnitDouble(v, from).getValue(to));
        }
    }

    /**
     * The cells array is kept as given, not copied, so changing a passed array afterwards changes
     * the row.
     */
    public void addRow(Object... cells) {
        d_rows.add(cells);
    }

    /** A copy with the named columns renamed and converted; other columns unchanged. */
    public static DataTable convertColUnits(DataTable src, ColTransform... transforms) {
        DataTable out = new DataTable(src.d_cols.clone());
        // One converter slot per column, where null means unchanged. A transform whose column name
        // is absent is skipped, and a later transform for the same column replaces the earlier
        // one's header and function.
        DoubleUnaryOperator[] fns = new DoubleUnaryOperator[src.d_cols.length];
        for (ColTransform t : transforms) {
            int i = Arrays.asList(src.d_cols).indexOf(t.d_col);
            if (i >= 0) {
                out.d_cols[i] = t.d_header;
                fns[i] = t.d_fn;
            }
        }
        for (Object[] row : src.d_rows) {
            // Shallow clone: the copy shares cell objects, but replacing a cell leaves the source
            // row as it was. Only Number cells in converted columns change, and each becomes a
            // Double.
            Object[] copy = row.clone();
            for (int i = 0; i < copy.length; i++) {
                if (fns[i] != null && copy[i] instanceof Number n) {
                    copy[i] = fns[i].applyAsDouble(n.doubleValue());
                }
            }
            out.d_rows.add(copy);
        }
        return out;
    }

    /** The header line and one line per row, comma separated. */
    public String toCsvString() {
        StringBuilder sb = new StringBuilder(String.join(",", d_cols)).append('\n');
        for (Object[] row : d_rows) {
            // Each cell goes through String.valueOf, so null prints as null.
            sb.append(Arrays.stream(row).map(String::valueOf).collect(Collectors.joining(","))).append('\n');
        }
        return sb.toString();
    }
}
