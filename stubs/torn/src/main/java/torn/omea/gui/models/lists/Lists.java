// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.WeakListeners;

/** List models. */
public final class Lists {
    private Lists() {
    }

    /** A SetBasedListModel. */
    public static <O> ObjectListModel<O> set(ObjectSetModel<O> set, ObjectFunctionModel key, Comparator comparator) {
        return new SetBasedListModel<>(set, key, comparator);
    }

    /** The one object (null allowed). */
    public static <O> ObjectListModel<O> singleton(O object) {
        ListBase<O> list = new ListBase<>();
        list.setItems(Collections.singletonList(object));
        return list;
    }

    /** The items of the lists one after another; WAITING while any of them is. */
    public static <O> ObjectListModel<O> compound(ObjectListModel<? extends O>[] lists) {
        return new ListBase<O>() {
            private final ListDataListener join = new ListDataListener() {
                public void intervalAdded(ListDataEvent e) {
                    contentsChanged(e);
                }

                public void intervalRemoved(ListDataEvent e) {
                    contentsChanged(e);
                }

                public void contentsChanged(ListDataEvent e) {
                    List<O> items = new ArrayList<>();
                    for (ObjectListModel<? extends O> l : lists)
                        for (int i = 0; i < l.getObjectCount(); i++)
                            items.add(l.getObject(i));
                    setItems(items);
                }
            };

            {
                for (ObjectListModel<? extends O> l : lists) {
                    WeakListeners.add(l, join);
                    dependOn(l);
                }
                join.contentsChanged(null);
            }
        };
    }
}
