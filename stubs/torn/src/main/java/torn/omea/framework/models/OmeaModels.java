// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.models;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import torn.omea.gui.models.AbstractTransferModel;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SingletonPresentation;
import torn.omea.gui.models.StaticSetModel;

/** Helpers over the models. */
public final class OmeaModels {
    private OmeaModels() {
    }

    /** The joined state of a and b: WAITING if either waits, else FAILED if either failed, else READY. */
    public static ObjectTransferModel compoundTransferModels(ObjectTransferModel a, ObjectTransferModel b) {
        return new AbstractTransferModel() {
            {
                dependOn(a);
                dependOn(b);
            }
        };
    }

    /** node and all nodes under it. */
    public static Collection getAllDescendants(ObjectTreeModel tree, Object node) {
        List<Object> all = new ArrayList<>();
        all.add(node);
        for (int i = 0; i < all.size(); i++)
            for (int j = 0, n = tree.getChildCount(all.get(i)); j < n; j++)
                all.add(tree.getChild(all.get(i), j));
        return all;
    }

    /**
     * Runs task on the event thread once model is not WAITING: at once when it isn't (later when
     * called off the event thread), else after its next change of state.
     */
    public static void invokeWhenReady(ObjectTransferModel model, Runnable task, Object unused) {
        if (model.getObjectTransferState() != ObjectTransferState.WAITING) {
            if (EventQueue.isDispatchThread())
                task.run();
            else
                EventQueue.invokeLater(task);
            return;
        }
        model.addObjectTransferListener(new ObjectTransferListener() {
            public void transferStateChanged(ObjectTransferModel m, ObjectTransferState state) {
                if (state != ObjectTransferState.WAITING) {
                    model.removeObjectTransferListener(this);
                    task.run();
                }
            }

            public void transferFailed(ObjectTransferModel m, Exception e) {
            }
        });
    }

    /** Shows the tree's ROOT with rootName as "title". */
    public static ObjectContentModel createRootPresentation(String rootName) {
        SingletonPresentation root = new SingletonPresentation(ObjectTreeModel.ROOT);
        root.add("title", rootName);
        return root;
    }

    /** Makes set hold exactly ids. */
    @SuppressWarnings("unchecked")
    public static void setContent(StaticSetModel set, Object[] ids) {
        Set<Object> wanted = new LinkedHashSet<>(Arrays.asList(ids));
        for (Object o : set.getObjects())
            if (!wanted.contains(o))
                set.removeObject(o);
        for (Object o : wanted)
            set.addObject(o);
    }
}
