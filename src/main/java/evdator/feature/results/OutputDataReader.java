/*
 * Builds the results subtree of one finished run from files named after the project and stored
 * beside it. loadSimulationOutput makes the SimulationRoot and adds the log as text. For the .lfr
 * and .znr files it groups CSV rows by object number and matches them to the project's flow paths
 * and zones. It adds one leaf per matched object under a VisRoot and appends each of that object's
 * rows to the caller's merged tables. read, rows, columns and num are the parsing steps it chains.
 */
package evdator.feature.results;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evdator.Intl;
import evdator.data.IMerlinObj;
import evdator.io.contamx.PrjData;

/** Reads a run's output files (.log, .lfr, .znr beside the .prj) into a results subtree. */
public final class OutputDataReader {
    private OutputDataReader() {
    }

    /** The simulation node of the run; the rows also go to the two merged tables. Missing files are skipped. */
    public static DataNode loadSimulationOutput(PrjData prj, File prjFile, int code, DataNode linkPathData, DataNode nodeZoneFlows) {
        // Strips a trailing .prj: house.prj gives house, so house.log, house.lfr and house.znr are
        // read from the same folder.
        String name = prjFile.getName().replaceFirst("\\.prj$", "");
        DataNode.SimulationRoot sim = new DataNode.SimulationRoot(name);
        sim.set(NodeProps.STR_PATH, prjFile.getPath());
        sim.set(NodeProps.SIMULATION_NAME, name);
        // A nonzero exit code sets HAS_ERROR; the node starts with IS_VISIBLE false.
        sim.set(NodeProps.HAS_ERROR, code != 0);
        sim.set(NodeProps.PRJDATA, prj);
        sim.set(NodeProps.IS_VISIBLE, false);
        File log = new File(prjFile.getParentFile(), name + ".log");
        List<String> logLines = read(log);
        // The log node is added even when there is no log file, with empty content.
        sim.add(new DataNode.TextData(log.getName(), log.getPath(), logLines == null ? "" : String.join("\n", logLines)));

        List<String> lfr = read(new File(prjFile.getParentFile(), name + ".lfr"));
        if (lfr != null) {
            Map<String, List<String[]>> paths = rows(lfr);
            DataNode.VisRoot root = new DataNode.VisRoot(Intl.intl("Flow Paths"));
            for (PrjData.AirFlowPath rec : prj.airFlowPathList) {
                // A path with no rows in the file gets no leaf, and rows whose number matches no
                // path are dropped.
                List<String[]> rs = paths.get(String.valueOf(rec.nr));
                if (rs != null) {
                    // Three value columns: cols[1] is r[2] (dP), cols[2] is r[3] (Flow0) and
                    // cols[3] is r[4]. The leaf takes the first two; the merged row takes all
                    // three.
                    double[][] cols = columns(rs, 3);
                    root.add(new DataNode.VisLeaf(rec.vntsDesc, (IMerlinObj) rec.obj, cols[0], cols[1], cols[2]));
                    for (String[] r : rs) {
                        ((DataNode.MergedData) linkPathData).getData().addRow(name, num(r[0]), rec.vntsDesc, num(r[2]), num(r[3]), num(r[4]));
                    }
                }
            }
            sim.add(root);
        }

        List<String> znr = read(new File(prjFile.getParentFile(), name + ".znr"));
        if (znr != null) {
            Map<String, List<String[]>> zones = rows(znr);
            // The header line names every column, and entries from index 5 on are the species.
            String[] header = znr.get(0).split(",");
            DataNode.VisRoot root = new DataNode.VisRoot(Intl.intl("Zones"));
            for (PrjData.Zone rec : prj.zoneList) {
                List<String[]> rs = zones.get(String.valueOf(rec.nr));
                if (rs != null) {
                    // With header t,nr,T,P,D,CO2 (length 6), n is 4, so cols[1..4] are r[2..5].
                    // The loop below maps header[i] to cols[i-1], which is row column i, so CO2
                    // gets r[5].
                    double[][] cols = columns(rs, header.length - 2);
                    Map<String, double[]> series = new LinkedHashMap<>();
                    series.put("T", cols[1]);
                    series.put("P", cols[2]);
                    series.put("Density", cols[3]);
                    for (int i = 5; i < header.length; i++) {
                        series.put(header[i], cols[i - 1]);
                    }
                    root.add(new DataNode.ZoneVisLeaf(rec.name, (IMerlinObj) rec.obj, cols[0], series));
                    for (String[] r : rs) {
                        ((DataNode.MergedData) nodeZoneFlows).getData().addRow(name, num(r[0]), rec.name, num(r[2]), num(r[3]), num(r[4]));
                    }
                }
            }
            sim.add(root);
        }
        return sim;
    }

    /** The file's lines, or null when it cannot be read. */
    private static List<String> read(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** The CSV rows after the header line, grouped by their second column. */
    private static Map<String, List<String[]>> rows(List<String> lines) {
        Map<String, List<String[]>> out = new LinkedHashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] r = line.split(",");
            // The key is column 1, the object number, which is matched against rec.nr as a string;
            // groups keep the order in which each number first appears.
            out.computeIfAbsent(r[1], k -> new ArrayList<>()).add(r);
        }
        return out;
    }

    /** Time then the next n value columns of the rows (the id column skipped). */
    private static double[][] columns(List<String[]> rs, int n) {
        double[][] cols = new double[n + 1][rs.size()];
        for (int i = 0; i < rs.size(); i++) {
            cols[0][i] = num(rs.get(i)[0]);
            for (int c = 1; c <= n; c++) {
                // Offset by one to skip column 1, the id.
                cols[c][i] = num(rs.get(i)[c + 1]);
            }
        }
        return cols;
    }

    private static double num(String s) {
        // parseDouble trims surrounding whitespace and throws NumberFormatException on other text,
        // which propagates out of loadSimulationOutput.
        return Double.parseDouble(s);
    }
}
