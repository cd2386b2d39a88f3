/*
 * Shows the model as a Swing tree whose nodes wrap model objects. Each node's text, icon, font,
 * colour, tooltip, children and rename rights come from the TVEntryPoint of the object's class.
 * refresh rebuilds every node from the roots that the IDataModel components add, then restores
 * expansion and md.selection, while d_syncing keeps that restore from being written back. Tree
 * selection flows into md.selection, and in-place edits go through rename as an undoable
 * operation. A right click builds a context menu from IContextMenuItem components, and a double
 * click runs the first enabled default action.
 */
package evdator.treeview;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.*;
import java.util.stream.Collectors;

import javax.swing.*;
import javax.swing.tree.*;

import thunderheadeng.util.GroupedSequence;

import evdator.*;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.data.schematics.SimError;
import evdator.feature.comps.*;
import evdator.gui.MainFrame;

/** The model tree: the data models' roots shown through their TVEntryPoints. */
public class TreeView extends JTree {
    private final EvdatorApp d_app;
    private final EvdatorData d_md;
    /**
     * This is true only while refresh swaps the model and reselects nodes, so the selection
     * listener ignores those programmatic changes.
     */
    private boolean d_syncing;

    public TreeView(EvdatorApp app) {
        super(new DefaultMutableTreeNode());
        d_app = app;
        d_md = app.getData();
        setRootVisible(false);
        setShowsRootHandles(true);
        // Whether a given node can be edited is still decided by isPathEditable.
        setEditable(true);
        ToolTipManager.sharedInstance().registerComponent(this);
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object v, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
                // The superclass call sets the default text, colours and icon, which the lines
                // below then override.
                super.getTreeCellRendererComponent(t, v, sel, exp, leaf, row, focus);
                // The hidden root node holds a null user object, so it keeps the defaults.
                Object o = obj(v);
                if (o != null) {
                    TVEntryPoint<Object> tv = tv(o);
                    // No callback is passed, and the default getter returns null, which leaves the
                    // icon empty.
                    setIcon(tv.getIcon.get(d_md, o, null));
                    setFont(tv.getBaseFont.get(d_md, o));
                    String err = errors(o);
                    setToolTipText(err);
                    // Errors take precedence over hiding: an object that is both hidden and in
                    // error shows red, not gray.
                    if (err != null || !tv.isVisible.get(d_md, o)) {
                        setForeground(err != null ? Color.RED : Color.GRAY);
                    }
                }
                return this;
            }
        });
        addTreeSelectionListener(e -> {
            if (!d_syncing) {
                // getSelectionPaths returns null when nothing is selected, so an empty array
                // replaces it and md.selection becomes an empty list.
                d_md.selection.set(Arrays.stream(Objects.requireNonNullElse(getSelectionPaths(), new TreePath[0]))
                    .map(p -> obj(p.getLastPathComponent())).toList());
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath p = getPathForLocation(e.getX(), e.getY());
                if (SwingUtilities.isRightMouseButton(e)) {
                    // A right click on an unselected row first selects just that row. A click
                    // inside an existing multi-selection keeps the whole selection for the menu.
                    if (p != null && !isPathSelected(p)) {
                        setSelectionPath(p);
                    }
                    buildContextMenu().show(TreeView.this, e.getX(), e.getY());
                } else if (e.getClickCount() == 2 && p != null) {
                    // A double click on empty space does nothing.
                    runDefaultAction();
                }
            }
        });
        refresh();
    }

    @Override
    public boolean isPathEditable(TreePath p) {
        Object o = obj(p.getLastPathComponent());
        // The hidden root, whose object is null, is never editable.
        return o != null && tv(o).canRename.get(d_md, o);
    }

    @Override
    public String convertValueToText(Object v, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
        Object o = obj(v);
        return o == null ? "" : tv(o).getName.get(d_md, o);
    }

    private static Object obj(Object node) {
        return ((DefaultMutableTreeNode) node).getUserObject();
    }

    private static TVEntryPoint<Object> tv(Object o) {
        // Every object placed in the tree needs an entry point for its runtime class, because
        // tvEntryPoint is read from the lookup result without a check.
        return EntryPointFactory.<Object>getEntryPoint(o.getClass()).tvEntryPoint;
    }

    /** Tooltip html of the errors of o, or null. */
    public String errors(Object o) {
        Collection<? extends SimError> errs = tv(o).getErrors.get(d_md, o);
        // Each message has its own "<html>" removed so the joined text carries only one, and
        // messages are separated by "<br>". For example, "x" and "<html>y" give "<html>x<br>y". An
        // empty list gives null, which clears the tooltip.
        return errs.isEmpty() ? null : "<html>" + errs.stream()
            .map(er -> er.getMessage().replace("<html>", "")).collect(Collectors.joining("<br>"));
    }

    /** Rebuilds the tree from the data models, keeping expansion and showing md.selection. */
    public void refresh() {
        Set<Object> expanded = new HashSet<>();
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) getModel().getRoot();
        // getExpandedDescendants returns null when the root is not expanded, and that ends the
        // loop at once.
        for (var en = getExpandedDescendants(new TreePath(top)); en != null && en.hasMoreElements();) {
            // Expansion is remembered by user object rather than by node, since every node is
            // replaced below; objects that are equal share one expansion state.
            expanded.add(obj(en.nextElement().getLastPathComponent()));
        }
        GroupedSequence roots = new GroupedSequence("roots", 0, null);
        d_app.getComps(IDataModel.class).forEach(dm -> dm.addTreeRoots(d_md, roots));
        top = new DefaultMutableTreeNode();
        for (GroupedSequence.Entry en : roots.getEntries()) {
            // node recurses through children, so the whole tree is rebuilt on every refresh.
            top.add(node(en.item()));
        }
        // setModel clears the selection and addSelectionPath adds to it, and both fire selection
        // events; with the flag set, md.selection is left as it is.
        d_syncing = true;
        setModel(new DefaultTreeModel(top) {
            @Override
            public void valueForPathChanged(TreePath p, Object name) {
                // When an in-place edit is committed, the string is not stored as the node's
                // value; it is routed to rename, and any refusal text is shown in a dialog.
                String err = rename(obj(p.getLastPathComponent()), (String) name);
                if (err != null) {
                    JOptionPane.showMessageDialog(TreeView.this, err);
                }
            }
        });
        Set<Object> selected = d_md.selection.getSelected(Object.class);
        // Every node whose object was expanded or selected is restored, so an object that appears
        // under several nodes gets all of them.
        for (var en = top.depthFirstEnumeration(); en.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
            if (expanded.contains(n.getUserObject())) {
                expandPath(new TreePath(n.getPath()));
            }
            if (selected.contains(n.getUserObject())) {
                addSelectionPath(new TreePath(n.getPath()));
            }
        }
        d_syncing = false;
    }

    private DefaultMutableTreeNode node(Object o) {
        DefaultMutableTreeNode n = new DefaultMutableTreeNode(o);
        if (!tv(o).isLeaf.get(d_md, o)) {
            tv(o).getChildren.get(d_md, o).forEach(c -> n.add(node(c)));
        }
        return n;
    }

    /** Renames o (F2), undoably; returns why newName is refused, or null. */
    public String rename(Object o, String newName) {
        EntryPoint<Object> ep = EntryPointFactory.getEntryPoint(o.getClass());
        // The new name is applied to a clone first, so the conflict lookup sees the renamed object
        // while the model stays unchanged.
        NamedMerlinObj copy = ((NamedMerlinObj) o).clone();
        ep.tvEntryPoint.setName.set(d_md, copy, newName);
        Object other = ep.getConflict(d_md, copy);
        // Rename rights and the name format are checked against the original object and the new
        // name.
        if (!ep.tvEntryPoint.canRename.get(d_md, o) || !ep.getNameFormat(d_md, o).test(newName)) {
            return String.format(Intl.intl("\"%s\" is not a valid name here."), newName);
        } else if (other != null && other != o) {
            return String.format(Intl.intl("The name \"%s\" is already used."), newName);
        }
        // The real rename runs as an operation through UIHook under the id "treeview.rename", and
        // the entry point's setter is applied to the live object inside it.
        UIHook.run(this, "treeview.rename", new AMerlinOp() {
            @Override
            public void run(EvdatorApp app, EvdatorData md) {
                ep.tvEntryPoint.setName.set(md, o, newName);
            }
        }, 0);
        return null;
    }

    /** The context menu, built on a fresh root. */
    public JPopupMenu buildContextMenu() {
        // The edit and results groups are requested before any component adds its items.
        GroupedSequence root = new GroupedSequence("context", 0, null);
        root.getNode("edit");
        root.getNode("results");
        d_app.getComps(IContextMenuItem.class).forEach(ci -> ci.addContextMenuItem(root));
        JPopupMenu menu = new JPopupMenu();
        MainFrame.addItems(menu, root);
        return menu;
    }

    /** Runs the first enabled IDefaultAction hook. */
    private void runDefaultAction() {
        // Components are asked in getComps order and their hooks in list order. Only the first
        // enabled hook runs, and if none is enabled the double click has no effect.
        for (IDefaultAction da : d_app.getComps(IDefaultAction.class)) {
            for (UIHook h : da.getDoubleClickActions()) {
                if (h.isEnabled()) {
                    h.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
                    return;
                }
            }
        }
    }
}
