/*
 * Dialog listing the given objects in a JList that allows one or many picks, with a header label
 * above.
 */
package evdator.gui;

import java.awt.*;
import java.util.List;

import javax.swing.*;

import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;

/** Dialog listing model objects; picking them in the list can select them in the model. */
public class ShowObjectsDlg extends JDialog {
    public ShowObjectsDlg(Frame owner, EvdatorData md, String title, String header, boolean selectInModel,
        boolean multiple, List<? extends IMerlinObj> objs) {
        super(owner, title);
        JList<IMerlinObj> list = new JList<>(objs.toArray(new IMerlinObj[0]));
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        if (selectInModel) {
            // On every list selection event, the model selection is replaced by all values picked
            // in the list.
            list.addListSelectionListener(e -> md.selection.set(list.getSelectedValuesList()));
        }
        add(new JLabel(header), BorderLayout.NORTH);
        add(new JScrollPane(list));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Shows the dialog without blocking. */
    public void doModeless() {
        // Packing before placing gives the dialog its size, so it is centred over the owner
        // correctly.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
