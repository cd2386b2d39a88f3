/*
 * Runs the solver from the Simulation menu. start first gathers runtime errors from every domain
 * object that has an entry point, shows them, and stops on any critical one. Otherwise it fires
 * SimulationBatchBegin, lets every IPrjDataWriter fill one PrjData in order, writes it to a
 * temporary .prj and runs the solver process on a background thread. The result events are then
 * fired back on the event thread, followed by the future's completion.
 */
package evdator.io.contamx;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import thunderheadeng.util.GroupedSequence;

import evdator.EntryPoint;
import evdator.EntryPointFactory;
import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.SimError;
import evdator.feature.EvdatorEvents;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IPrjDataWriter;

/** Simulation > Run Simulation: checks runtime errors, writes the .prj, runs the solver and fires the simulation events. */
public class RunSimulationOp extends AMerlinOp implements IAppMenuItem {
    private final UIHook d_hook = new UIHook(this, Intl.intl("&Run Simulation"));

    @Override
    public void addMenuItems(GroupedSequence root) {
        root.getNode("simulation").add(0, d_hook);
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        start(app, md);
    }

    /**
     * Starts a run (on the EDT). The future completes with the solver's exit code after the
     * results events were handled, or with null when a critical error stopped the run.
     */
    public CompletableFuture<Integer> start(EvdatorApp app, EvdatorData md) {
        CompletableFuture<Integer> done = new CompletableFuture<>();
        List<SimError> errors = new ArrayList<>();
        // Objects without an entry point add no errors.
        for (Object obj : md.getDomainObjects(Object.class)) {
            EntryPoint<Object> ep = EntryPointFactory.getEntryPoint(obj.getClass());
            if (ep != null) {
                errors.addAll(ep.tvEntryPoint.getRuntimeErrors.get(md, obj));
            }
        }
        // One CRITICAL error stops the run; lower levels are shown but the run goes on.
        boolean critical = errors.stream().anyMatch(e -> e.getLevel() == SimError.Level.CRITICAL);
        if (!errors.isEmpty()) {
            String text = errors.stream().map(e -> e.getLevel() + ": " + e.getMessage()).collect(Collectors.joining("\n"));
            // The error dialog is non-modal and titled as an error only when a critical one is
            // present.
            JDialog dlg = new JOptionPane(text, critical ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE)
                .createDialog(app.getMainFrame(), Intl.intl("Simulation Errors"));
            dlg.setModal(false);
            dlg.setVisible(true);
        }
        if (critical) {
            done.complete(null);
            return done;
        }
        EvdatorEvents.fire(md, new EvdatorEvents.SimulationBatchBegin());
        PrjData prj = new PrjData();
        List<IPrjDataWriter> writers = new ArrayList<>(app.getComps(IPrjDataWriter.class));
        // Writers run sorted by their order, so one may rely on records an earlier one added, such
        // as zones finding levels.
        writers.sort(Comparator.comparing(IPrjDataWriter::getOrder));
        for (IPrjDataWriter writer : writers) {
            // Every writer gets an empty scenario map.
            writer.addPrjData(app, md, Collections.emptyMap(), prj);
        }
        File prjFile;
        try {
            // Each run writes model.prj in a new temporary folder.
            prjFile = new File(Files.createTempDirectory("evdator").toFile(), "model.prj");
            prj.write(prjFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The solver command comes from the system property evdator.contamx, with "contamx" when
        // it is unset.
        String solver = System.getProperty("evdator.contamx", "contamx");
        new Thread(() -> {
            int code;
            try {
                // The thread blocks until the solver exits; its output goes to this program's
                // console.
                code = new ProcessBuilder(solver, prjFile.getPath()).inheritIO().start().waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                // A failed start or interrupted wait counts as exit code -1.
                code = -1;
            }
            // Copied into a final local so the lambda below can capture it.
            int exit = code;
            EventQueue.invokeLater(() -> {
                EvdatorEvents.fire(md, new EvdatorEvents.SimulationComplete(prj, prjFile, exit));
                EvdatorEvents.fire(md, new EvdatorEvents.SimulationBatchEnd());
                // Completed in a later event task, so tasks queued while the result events were
                // handled run before the future's callers do.
                EventQueue.invokeLater(() -> done.complete(exit));
            });
        }).start();
        return done;
    }
}
