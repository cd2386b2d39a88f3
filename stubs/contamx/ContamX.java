// Stand-in for the real CONTAM solver: reads Evdator's plain .prj layout and computes simple results.
package contamx;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Solver stand-in: writes name.log, name.lfr and name.znr beside the .prj; exit 0, or 1 with the reason in the log. */
public class ContamX {
    public static void main(String[] args) throws IOException {
        File prj = new File(args[0]);
        String base = prj.getPath().replaceFirst("\\.prj$", "");
        int code = 0;
        try (PrintWriter log = new PrintWriter(base + ".log", "UTF-8")) {
            log.println("ContamX stand-in: " + prj);
            try {
                Iterator<String> it = Files.readAllLines(prj.toPath()).iterator();
                section(it);
                List<String[]> zones = section(it);
                Map<String, String[]> elems = new HashMap<>();
                for (String[] e : section(it)) {
                    elems.put(e[0], e);
                }
                section(it);
                section(it);
                List<String[]> paths = section(it);
                try (PrintWriter lfr = new PrintWriter(base + ".lfr", "UTF-8"); PrintWriter znr = new PrintWriter(base + ".znr", "UTF-8")) {
                    lfr.println("time,path,dP,Flow0,Flow1");
                    znr.println("time,zone,T,P,Density");
                    for (int t = 0; t <= 3600; t += 600) {
                        for (String[] p : paths) {
                            // Unlike the real ContamX, which solves the airflow network, this stub
                            // takes dP from the path's own field 10, only when the lowest bit of
                            // field 1 is set, varying it ±50% over the hour; flow is C·field
                            // 9·|dP|^n from the element.
                            double dP = (Integer.parseInt(p[1]) & 1) != 0 ? Double.parseDouble(p[10]) * (1 + 0.5 * Math.sin(2 * Math.PI * t / 3600)) : 0;
                            String[] e = elems.get(p[4]);
                            double flow = e == null ? 0 : Math.signum(dP) * Double.parseDouble(e[1]) * Double.parseDouble(p[9]) * Math.pow(Math.abs(dP), Double.parseDouble(e[2]));
                            lfr.println(t + "," + p[0] + "," + dP + "," + flow + ",0.0");
                        }
                        for (String[] z : zones) {
                            znr.println(t + "," + z[0] + ",293.15,0.0,1.204");
                        }
                    }
                }
                log.println(zones.size() + " zones, " + paths.size() + " paths, 0 to 3600 s: done.");
            } catch (Exception e) {
                log.println("Cannot read " + prj + ": " + e);
                code = 1;
            }
        }
        System.exit(code);
    }

    private static List<String[]> section(Iterator<String> it) throws IOException {
        int n = Integer.parseInt(it.next().trim());
        List<String[]> recs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            recs.add(it.next().trim().split("\\s+"));
        }
        if (!it.next().trim().equals("-999")) {
            throw new IOException("section not closed by -999");
        }
        return recs;
    }
}
