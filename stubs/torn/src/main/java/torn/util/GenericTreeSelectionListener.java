// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import torn.dynamic.Dynamic;

/** Calls the named no-argument method of the target on every selection change. */
public class GenericTreeSelectionListener implements TreeSelectionListener {
    private final Object target;
    private final String methodName;

    public GenericTreeSelectionListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void valueChanged(TreeSelectionEvent e) {
        Dynamic.invoke(target, methodName);
    }
}
