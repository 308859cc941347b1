// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.event.ActionEvent;

import torn.util.Function;
import torn.util.Property;

/** An action that invokes a Function with no arguments. */
public class GenericAction extends ExtendedAction {
    private final Function function;

    public GenericAction(String name, Function f) {
        this(name, new Property[0], f);
    }

    public GenericAction(String name, Property p, Function f) {
        this(name, new Property[] {p}, f);
    }

    public GenericAction(String name, Property p1, Property p2, Function f) {
        this(name, new Property[] {p1, p2}, f);
    }

    public GenericAction(String name, Property p1, Property p2, Property p3, Function f) {
        this(name, new Property[] {p1, p2, p3}, f);
    }

    public GenericAction(Property p, Function f) {
        this(null, new Property[] {p}, f);
    }

    private GenericAction(String name, Property[] properties, Function f) {
        super(name, properties);
        function = f;
    }

    public void actionPerformed(ActionEvent e) {
        function.invoke();
    }
}
