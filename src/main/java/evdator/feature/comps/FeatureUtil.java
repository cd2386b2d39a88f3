package evdator.feature.comps;

import java.net.URL;

/** Static helpers for features. */
public final class FeatureUtil {
    /** The resource at path relative to anchor; fails when it is missing. */
    public static URL getRequiredResource(Class<?> anchor, String path) {
        URL url = anchor.getResource(path);
        if (url == null) {
            throw new IllegalStateException("Missing resource " + path + " of " + anchor.getName());
        }
        return url;
    }
}
