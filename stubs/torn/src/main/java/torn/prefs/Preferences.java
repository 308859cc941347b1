// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a tree of typed preferences (Boolean, Integer, java.awt.Color, String). A value is
 * either set explicitly or taken from the default of the node's description; null means "not set".
 * Changes are told synchronously to the node's listeners, to the listeners of the key and to the
 * hierarchy listeners of the node and its ancestors.
 */
public class Preferences {
    private static Preferences globalInstance;

    private final Preferences parent;
    private final String name;
    private final NodeDescription metaData;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Preferences> children = new LinkedHashMap<>();
    private final List<PreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<PreferenceChangeListener>> keyListeners = new HashMap<>();
    private final List<HierarchyChangeListener> hierarchyListeners = new CopyOnWriteArrayList<>();
    private boolean modified;

    Preferences(Preferences parent, String name, NodeDescription metaData) {
        this.parent = parent;
        this.name = name;
        this.metaData = metaData;
        for (NodeDescription d : metaData.getChildren().values())
            if (!NodeDescription.ANY.equals(d.getName()))
                children.put(d.getName(), new Preferences(this, d.getName(), d));
    }

    public static Preferences getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(Preferences p) {
        globalInstance = p;
    }

    public String getName() {
        return name;
    }

    public NodeDescription getMetaData() {
        return metaData;
    }

    /** The child nodes that exist now (declared ones and those made on demand). */
    public synchronized Collection<Preferences> getChildren() {
        return new ArrayList<>(children.values());
    }

    /**
     * The node at a path: "/a/b" from the root of the tree, "a/b" or "a" from this node. The same
     * path always gives the same node; nodes that do not exist yet are made.
     */
    public Preferences node(String path) {
        Preferences n = this;
        if (path.startsWith("/"))
            while (n.parent != null)
                n = n.parent;
        for (String part : path.split("/"))
            if (!part.isEmpty())
                n = n.child(part);
        return n;
    }

    private synchronized Preferences child(String childName) {
        Preferences c = children.get(childName);
        if (c == null) {
            c = new Preferences(this, childName, metaData.child(childName));
            children.put(childName, c);
        }
        return c;
    }

    /** The value of the key, else its default, else null. */
    public synchronized Object get(String key) {
        return values.containsKey(key) ? values.get(key) : metaData.getDefault(key);
    }

    public Object get(String key, Object def) {
        Object v = get(key);
        return v == null ? def : v;
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int getInt(String key, int def) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    /** Sets the value (null or the default clears it) and tells the listeners if it changed. */
    public void put(String key, Object value) {
        Object old;
        synchronized (this) {
            old = get(key);
            if (value == null || value.equals(metaData.getDefault(key)))
                values.remove(key);
            else
                values.put(key, value);
            if (Objects.equals(old, get(key)))
                return;
            for (Preferences n = this; n != null; n = n.parent)
                n.modified = true;
        }
        PreferenceChangeEvent e = new PreferenceChangeEvent(this, key, old, get(key));
        for (PreferenceChangeListener l : listeners)
            l.preferenceChange(e);
        List<PreferenceChangeListener> kl;
        synchronized (this) {
            kl = keyListeners.get(key);
        }
        if (kl != null)
            for (PreferenceChangeListener l : kl)
                l.preferenceChange(e);
        for (Preferences n = this; n != null; n = n.parent)
            for (HierarchyChangeListener l : n.hierarchyListeners)
                l.hierarchyChanged(e);
    }

    /** The keys that have a value set explicitly in this node. */
    public synchronized Set<String> getExplicitKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    /** Makes this subtree equal to the source subtree: copies every value (defaults too) and child. */
    public void putTree(Preferences source) {
        Set<String> keys = new LinkedHashSet<>(source.metaData.getKeyTypes().keySet());
        keys.addAll(source.getExplicitKeys());
        keys.addAll(getExplicitKeys());
        for (String key : keys)
            put(key, source.get(key));
        Set<String> names = new LinkedHashSet<>();
        for (Preferences c : source.getChildren())
            names.add(c.name);
        for (Preferences c : getChildren())
            names.add(c.name);
        for (String n : names)
            child(n).putTree(source.child(n));
    }

    /** True if a value in this subtree changed since the tree was made or the state was reset. */
    public synchronized boolean getModificationState() {
        return modified;
    }

    /** Sets the modification state of this node and its whole subtree. */
    public void setModificationState(boolean state) {
        synchronized (this) {
            modified = state;
        }
        for (Preferences c : getChildren())
            c.setModificationState(state);
    }

    public void addPreferenceChangeListener(PreferenceChangeListener l) {
        listeners.add(l);
    }

    public void removePreferenceChangeListener(PreferenceChangeListener l) {
        listeners.remove(l);
    }

    public synchronized void addPreferenceChangeListener(String key, PreferenceChangeListener l) {
        keyListeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(l);
    }

    public synchronized void removePreferenceChangeListener(String key, PreferenceChangeListener l) {
        List<PreferenceChangeListener> kl = keyListeners.get(key);
        if (kl != null)
            kl.remove(l);
    }

    public void addHierarchyChangeListener(HierarchyChangeListener l) {
        hierarchyListeners.add(l);
    }

    public void removeHierarchyChangeListener(HierarchyChangeListener l) {
        hierarchyListeners.remove(l);
    }

    /** The node name; the root of a tree shows as "<root>". */
    public String toString() {
        return parent == null ? "<root>" : name;
    }
}
