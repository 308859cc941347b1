// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners told last registered first, as Swing does: a selector registered after the Swing
 * adapter of its model hears of a change before the control does.
 */
public final class Listeners<L> {
    private final CopyOnWriteArrayList<L> list = new CopyOnWriteArrayList<>();

    public void add(L l) {
        list.add(l);
    }

    public void remove(L l) {
        list.remove(l);
    }

    @SuppressWarnings("unchecked")
    public void fire(Consumer<? super L> event) {
        Object[] all = list.toArray();
        for (int i = all.length - 1; i >= 0; i--)
            event.accept((L) all[i]);
    }
}
