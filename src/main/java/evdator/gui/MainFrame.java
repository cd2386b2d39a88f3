/*
 * Builds the main window and keeps it in step with the model. Menus come from a GroupedSequence
 * tree seeded with the top-level menus and filled by each IAppMenuItem, then turned into Swing
 * menus by addItems and fill. Toolbar components, hotkeys bound from preferences and selection
 * ribbons also come from app components. A single observer on the data events refreshes the tree,
 * property panel, model view, animation bar and ribbons after every change.
 */
package evdator.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.*;

import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.TypedProps;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.MerlinPrefs;
import evdator.Version;
import evdator.actions.Shortcut;
import evdator.data.EvdatorData;
import evdator.feature.comps.*;
import evdator.mv.ModelViewPanel;
import evdator.treeview.TreeView;

/** The main window: menus, toolbar, hotkeys, tree, model view, property panel and animation bar. */
public class MainFrame extends JFrame {
    /**
     * Pairs of node id and menu title; the pair's index is the node's order, and the letter after
     * '&' becomes the mnemonic.
     */
    private static final String[] MENUS = {"file", "&File", "edit", "&Edit", "model", "&Model",
        "simulation", "&Simulation", "results", "&Results", "help", "&Help"};
    private final EvdatorApp d_app;
    private final EvdatorData d_md;
    private final JToolBar d_ribbons = new JToolBar();
    public final TreeView tree;
    public final PropertyPanel propertyPanel;
    public final ModelViewPanel modelView;
    public final AnimationBar animationBar;

    public MainFrame(EvdatorApp app) {
        super(Version.NAME);
        d_app = app;
        d_md = app.getData();
        GroupedSequence root = new GroupedSequence("main", 0, null);
        for (int i = 0; i < MENUS.length; i += 2) {
            root.getOrAdd(new GroupedSequence(MENUS[i], i, Intl.intl(MENUS[i + 1])));
        }
        app.getComps(IAppMenuItem.class).forEach(mi -> mi.addMenuItems(root));
        setJMenuBar(new JMenuBar());
        addItems(getJMenuBar(), root);
        JToolBar toolbar = new JToolBar();
        app.getComps(JComponent.class).forEach(toolbar::add);
        toolbar.add(d_ribbons);
        d_ribbons.setFloatable(false);
        for (IHotkey<?> hk : app.getComps(IHotkey.class)) {
            Shortcut<?> s = hk.getKeyboardShortcut();
            // The key comes from the preference "Shortcut." plus the action id; a missing or
            // unparseable value gives a null keystroke and the hotkey stays unbound.
            KeyStroke k = KeyStroke.getKeyStroke(MerlinPrefs.instance().get(TypedProps.<String>newProp("Shortcut." + s.info.id, String.class)));
            if (k != null) {
                getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, s.info.id);
                getRootPane().getActionMap().put(s.info.id, (Action) s.target);
            }
        }
        tree = new TreeView(app);
        propertyPanel = new PropertyPanel(d_md);
        modelView = new ModelViewPanel(app);
        animationBar = new AnimationBar(app);
        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, modelView, propertyPanel);
        right.setResizeWeight(1);
        add(toolbar, BorderLayout.NORTH);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right));
        add(animationBar, BorderLayout.SOUTH);
        // Only the tree refresh is deferred to the event queue; the other views update within the
        // observer call.
        d_md.getEvents().addObserver(events -> {
            EventQueue.invokeLater(tree::refresh);
            propertyPanel.setObjects(d_md.selection.getSelected(Object.class));
            modelView.refresh();
            animationBar.update(events);
            updateRibbons();
        }, false);
        updateRibbons();
        setSize(1200, 800);
        // Closing is left to the app's exit, which the window listener calls, instead of disposing
        // the frame directly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                d_app.exit();
            }
        });
    }

    /** Shows the hooks of the ribbons whose type covers the whole selection. */
    private void updateRibbons() {
        // Rebuilt from scratch on every change; revalidate and repaint make the toolbar show the
        // new set of hooks.
        d_ribbons.removeAll();
        Set<Object> sel = d_md.selection.getSelected(Object.class);
        for (ISelectionRibbon r : d_app.getComps(ISelectionRibbon.class)) {
            // An empty selection shows no ribbons, even though allMatch would be true for it.
            if (!sel.isEmpty() && sel.stream().allMatch(r.getType()::isInstance)) {
                r.getHooks().forEach(d_ribbons::add);
            }
        }
        d_ribbons.revalidate();
        d_ribbons.repaint();
    }

    /** Adds the entries of node to a menu bar, menu or popup (child nodes inline or as submenus). */
    public static void addItems(Container menu, GroupedSequence node) {
        // Items of a JMenu go into its popup menu, so the separator checks below see the
        // components actually shown.
        Container c = menu instanceof JMenu m ? m.getPopupMenu() : menu;
        fill(c, node);
        // A section ending the menu leaves a trailing separator, which is dropped here.
        if (c.getComponentCount() > 0 && c.getComponent(c.getComponentCount() - 1) instanceof JPopupMenu.Separator) {
            c.remove(c.getComponentCount() - 1);
        }
    }

    private static void fill(Container c, GroupedSequence node) {
        for (GroupedSequence.Entry en : node.getEntries()) {
            Object o = en.item();
            // A child group with a String title becomes a submenu, "&Edit" giving title "Edit"
            // with mnemonic 'E'; a group without a title is an inline section.
            if (o instanceof GroupedSequence g && g.getValue() instanceof String title) {
                JMenu sub = new JMenu(title.replace("&", ""));
                if (title.indexOf('&') >= 0) {
                    sub.setMnemonic(title.charAt(title.indexOf('&') + 1));
                }
                addItems(sub, g);
                c.add(sub);
            } else if (o instanceof GroupedSequence g) {
                // Separators before and after an inline section keep it apart from its neighbours;
                // separate adds none at the start or next to another one.
                separate(c);
                fill(c, g);
                separate(c);
            } else if (o instanceof Action a) {
                c.add(new JMenuItem(a));
            } else if (o instanceof Component comp) {
                c.add(comp);
            }
        }
    }

    /**
     * Adds a separator only when the container is not empty and does not already end with one.
     */
    private static void separate(Container c) {
        int n = c.getComponentCount();
        if (n > 0 && !(c.getComponent(n - 1) instanceof JPopupMenu.Separator)) {
            c.add(new JPopupMenu.Separator());
        }
    }
}
