package solvitix.util;

import java.util.Collection;

/**
 * The items edited but not yet saved, and their edited content.
 */
public interface ModificationInfo {
    Collection getModifiedItems();

    /**
     * The edited content for one item of getModifiedItems.
     */
    Object getItemContent(Object key);
}
