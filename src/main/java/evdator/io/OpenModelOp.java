/*
 * Opens a .vnts file from the File menu. The file is read into a fresh EvdatorData, upgraded step
 * by step for each newer format version, and only then copied into the app's data by each
 * IDataModel. Loading into the live data happens with updates paused, so observers see one batch
 * of changes ending with MODEL_LOADED.
 */
package evdator.io;

import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.WarningReport;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.MerlinPrefs;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IDataModel;

/** File > Open...: reads a .vnts model into the running program. */
public class OpenModelOp extends AMerlinOp implements IAppMenuItem {
    @Override
    public void addMenuItems(GroupedSequence root) {
        // Entry at position 10 of the File menu, with the letter O as its key.
        root.getNode("file").add(10, new UIHook(this, Intl.intl("&Open...,-,Open a model file"), null, KeyEvent.VK_O));
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        JFileChooser fc = new JFileChooser(MerlinPrefs.getString(MerlinPrefs.OPEN_DIR_PREF));
        if (fc.showOpenDialog(app.getMainFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        // The chosen file's folder is remembered as the next start folder.
        MerlinPrefs.set(MerlinPrefs.OPEN_DIR_PREF, fc.getSelectedFile().getParent());
        open(app, fc.getSelectedFile());
    }

    /** Reads, upgrades and loads the model into the app's data; returns the warnings (shown when any). */
    public static WarningReport open(EvdatorApp app, File f) {
        // src is a scratch model; dest, the app's data, is touched only after reading and
        // upgrading succeeded.
        EvdatorData src = new EvdatorData(), dest = app.getData();
        List<IDataModel> models = app.getComps(IDataModel.class);
        models.forEach(m -> m.init(src));
        int ver;
        try (EvdatorOIS in = new EvdatorOIS(new BufferedInputStream(new FileInputStream(f)))) {
            ver = EvdatorOIS.getVersion(in);
            in.readModel().forEach(src::setComponentData);
        } catch (IOException | ClassNotFoundException e) {
            // A read failure is rethrown unchecked, before dest has been changed.
            throw new IllegalStateException(String.format(Intl.intl("Could not read %s."), f), e);
        }
        WarningReport warns = new WarningReport();
        EvdatorOIS.ChangeTracker changes = new EvdatorOIS.ChangeTracker();
        // Steps run in enum order for every version newer than the file: a file at 210 gets the
        // 214 step, then 215, each offered to every handler.
        for (EvdatorIO.Version u : EvdatorIO.Version.values())
            if (u.num > ver)
                for (IInputStreamFeatureHandler h : app.getComps(IInputStreamFeatureHandler.class))
                    h.applyVersionUpdates(u.num, ver, null, changes, warns, src);
        // Paused so the selection clear, change events, model copies and MODEL_LOADED reach
        // observers together on resume.
        dest.pauseUpdates();
        dest.selection.set(List.of());
        // Objects the upgrade steps recorded as changed are reported as changed in dest.
        changes.changeObjs.values().forEach(objs -> objs.forEach(o -> dest.getEvents().changed(o)));
        models.forEach(m -> m.loadFrom(src, dest));
        dest.getEvents().changed(dest, EvdatorData.MODEL_LOADED);
        dest.resumeUpdates();
        if (!warns.isEmpty()) {
            StringBuilder text = new StringBuilder();
            warns.getWarnings().forEach(w -> text.append(w.message).append("\n    ").append(w.resolution).append('\n'));
            // Warnings show in a non-modal dialog, each message followed by its indented
            // resolution.
            JDialog dlg = new JOptionPane(new JTextArea(text.toString()), JOptionPane.WARNING_MESSAGE)
                    .createDialog(app.getMainFrame(), Intl.intl("Load Warnings"));
            dlg.setModal(false);
            dlg.setVisible(true);
        }
        return warns;
    }
}
