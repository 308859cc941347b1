// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/** Images by name, looked up in the registered pools in their order and kept once loaded. */
public class ResourceManager {
    /** A source of images by name. */
    public interface ResourcePool {
        /** The named image, or null when this pool has none. */
        ImageIcon getIcon(String name);
    }

    private static final List<ResourcePool> pools = new ArrayList<>();
    private static final Map<String, ImageIcon> icons = new HashMap<>();

    private ResourceManager() {
    }

    public static synchronized void addResourcePool(ResourcePool pool) {
        pools.add(pool);
    }

    /** The named image; a blank 16x16 one (never null) when no pool has it. */
    public static synchronized ImageIcon getIcon(String name) {
        ImageIcon icon = icons.get(name);
        if (icon == null) {
            for (ResourcePool p : pools)
                if ((icon = p.getIcon(name)) != null)
                    break;
            if (icon == null) {
                Logger.getLogger("torn.util").warning("No image " + name);
                icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
            }
            icons.put(name, icon);
        }
        return icon;
    }
}
