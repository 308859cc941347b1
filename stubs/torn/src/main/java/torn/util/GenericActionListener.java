// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torn.dynamic.Dynamic;

/** Calls the named no-argument method of the target on every action. */
public class GenericActionListener implements ActionListener {
    private final Object target;
    private final String methodName;

    public GenericActionListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void actionPerformed(ActionEvent e) {
        Dynamic.invoke(target, methodName);
    }
}
