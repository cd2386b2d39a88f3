package evdator.gui;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.ViewBox;

/** Static GUI helpers. */
public final class guiUtil {
    /** The SVG at url rendered at size x size pixels. */
    public static ImageIcon loadIconSvg(URL url, int size) {
        return loadIconSvg(url, null, size);
    }

    /** The SVG at url rendered at size x size pixels, its opaque parts painted with tint when not null. */
    public static ImageIcon loadIconSvg(URL url, Color tint, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        SVGDocument doc = new SVGLoader().load(url);
        doc.render(null, g, new ViewBox(0, 0, size, size));
        if (tint != null) {
            g.setComposite(AlphaComposite.SrcIn);
            g.setColor(tint);
            g.fillRect(0, 0, size, size);
        }
        g.dispose();
        return new ImageIcon(img);
    }
}
