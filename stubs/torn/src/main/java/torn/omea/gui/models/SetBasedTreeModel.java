// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The objects of a set as a tree: an object hangs under the value of parentFunction when that is
 * in the set (and makes no cycle), else under ROOT; siblings are ordered by comparator over
 * sortKey. Built again at once when the set changes, and on the next event-loop turn when a
 * function's values change; tells the differences as inserted and removed children. WAITING until
 * the set and the values are loaded.
 */
public class SetBasedTreeModel<O> extends TreeModelBase {
    private final ObjectSetModel<O> set;
    private final ObjectFunctionModel parentFunction;
    private final ObjectFunctionModel sortKey;
    private final Comparator comparator;

    public SetBasedTreeModel(ObjectSetModel<O> set, ObjectFunctionModel parentFunction,
                             ObjectFunctionModel sortKey, Comparator comparator) {
        this.set = set;
        this.parentFunction = parentFunction;
        this.sortKey = sortKey;
        this.comparator = comparator;
        follow(set);
        follow(parentFunction);
        follow(sortKey);
        recompute();
    }

    private Object value(ObjectFunctionModel f, Object o) {
        try {
            return f.getResult(o);
        } catch (TemporaryUnavailableException e) {
            follow(e.getSource());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected void recompute() {
        Collection<O> all = set.getObjects();
        Map<Object, Object> members = new HashMap<>();
        for (O o : all)
            members.put(o, o);
        Map<Object, Object> up = new HashMap<>();
        for (O o : all) {
            Object p = members.get(value(parentFunction, o));
            up.put(o, p == null || p.equals(o) ? ROOT : p);
        }
        for (O o : all) {
            Set<Object> seen = new HashSet<>();
            Object p = o;
            while (p != ROOT && seen.add(p))
                p = up.get(p);
            if (p != ROOT)
                up.put(o, ROOT);
        }
        Map<Object, Object> keys = new HashMap<>();
        for (O o : all)
            keys.put(o, value(sortKey, o));
        Map<Object, List<Object>> target = new HashMap<>();
        target.put(ROOT, new ArrayList<>());
        for (O o : all)
            target.computeIfAbsent(up.get(o), k -> new ArrayList<>()).add(o);
        for (List<Object> siblings : target.values())
            siblings.sort((a, b) -> comparator.compare(keys.get(a), keys.get(b)));
        restructure(target, up);
    }

    /** Makes the tree be target, telling removals first so that a moved node leaves before it comes. */
    private void restructure(Map<Object, List<Object>> target, Map<Object, Object> up) {
        for (Object p : new ArrayList<>(children.keySet())) {
            List<Object> list = children.get(p);
            List<Integer> at = new ArrayList<>();
            List<Object> gone = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (!Objects.equals(up.get(list.get(i)), p)) {
                    at.add(i);
                    gone.add(list.get(i));
                }
            }
            if (gone.isEmpty())
                continue;
            for (int k = at.size() - 1; k >= 0; k--)
                list.remove((int) at.get(k));
            for (Object node : gone)
                if (Objects.equals(parents.get(node), p))
                    parents.remove(node);
            fireRemoved(p, ints(at), gone.toArray());
        }
        children.keySet().removeIf(p -> !target.containsKey(p));
        for (Map.Entry<Object, List<Object>> e : target.entrySet()) {
            Object p = e.getKey();
            List<Object> nu = e.getValue();
            List<Object> list = children.computeIfAbsent(p, k -> new ArrayList<>());
            if (list.equals(nu))
                continue;
            Set<Object> had = new HashSet<>(list);
            List<Object> kept = new ArrayList<>(nu);
            kept.removeIf(node -> !had.contains(node));
            for (Object node : nu)
                parents.put(node, p);
            if (!kept.equals(list)) {
                list.clear();
                list.addAll(nu);
                fireStructureChanged(p);
                continue;
            }
            List<Integer> at = new ArrayList<>();
            List<Object> added = new ArrayList<>();
            for (int j = 0; j < nu.size(); j++) {
                if (!had.contains(nu.get(j))) {
                    list.add(j, nu.get(j));
                    at.add(j);
                    added.add(nu.get(j));
                }
            }
            fireInserted(p, ints(at), added.toArray());
        }
    }

    private static int[] ints(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = list.get(i);
        return a;
    }
}
