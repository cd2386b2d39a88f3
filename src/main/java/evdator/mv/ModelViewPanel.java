package evdator.mv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoomColorSrc;
import evdator.mv.displays.MerlinDispProps;

/**
 * Stand-in for the model view: the 3D renderer is not rebuilt. On refresh it gathers the display
 * geometry of the scene items and the wall colours, and shows only how many objects it was handed.
 */
public class ModelViewPanel extends JPanel {
    private final EvdatorApp d_app;
    private final MerlinDispProps d_dispProps = new MerlinDispProps();
    private final JLabel d_label = new JLabel("", JLabel.CENTER);
    private final Map<ISchematicRoom.IComponent, Color> d_wallColors = new HashMap<>();
    private int d_geomCount;

    public ModelViewPanel(EvdatorApp app) {
        super(new BorderLayout());
        d_app = app;
        add(d_label);
        refresh();
    }

    /** Gathers the display geometry and wall colours of the current model. */
    public void refresh() {
        EvdatorData md = d_app.getData();
        d_geomCount = 0;
        for (ISceneItem si : d_app.getComps(ISceneItem.class)) {
            d_geomCount += si.getDisplayGeoms(md, d_dispProps).size();
        }
        d_wallColors.clear();
        for (ISchematicRoom room : md.getDomainObjects(ISchematicRoom.class)) {
            for (ISchematicRoomColorSrc src : md.getDomainObjects(ISchematicRoomColorSrc.class)) {
                src.getRoomColors(room, d_wallColors::put);
            }
        }
        d_label.setText(String.format(Intl.intl("3D view not available: %d objects to display"), d_geomCount));
    }

    public int getGeomCount() {
        return d_geomCount;
    }

    public Map<ISchematicRoom.IComponent, Color> getWallColors() {
        return d_wallColors;
    }
}
