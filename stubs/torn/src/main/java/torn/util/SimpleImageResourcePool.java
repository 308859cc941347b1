// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.ImageIcon;

/** Images read through a class loader from basePath/name. */
public class SimpleImageResourcePool implements ResourceManager.ResourcePool {
    private final ClassLoader loader;
    private final String basePath;

    /** @param basePath a folder on the class path, e.g. "/solvitix/images" (a leading '/' is dropped) */
    public SimpleImageResourcePool(ClassLoader loader, String basePath) {
        this.loader = loader;
        this.basePath = basePath.startsWith("/") ? basePath.substring(1) : basePath;
    }

    /** The image, or null when there is none or it can't be read. */
    public ImageIcon getIcon(String name) {
        URL url = loader.getResource(basePath + "/" + name);
        ImageIcon icon = url == null ? null : new ImageIcon(url);
        return icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon : null;
    }
}
