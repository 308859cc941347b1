// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

/** An action whose properties (Action keys and the keys "MenuItemIcon", "SmallIconDisabled") are given as Property objects. */
public abstract class ExtendedAction extends AbstractAction {
    public ExtendedAction(String name) {
        super(name);
    }

    public ExtendedAction(String name, Property p) {
        this(name, new Property[] {p});
    }

    public ExtendedAction(String name, Property p1, Property p2) {
        this(name, new Property[] {p1, p2});
    }

    public ExtendedAction(String name, Property p1, Property p2, Property p3) {
        this(name, new Property[] {p1, p2, p3});
    }

    public ExtendedAction(Property p1, Property p2, Property p3, Property p4) {
        this(null, new Property[] {p1, p2, p3, p4});
    }

    ExtendedAction(String name, Property[] properties) {
        super(name);
        for (Property p : properties)
            putProperty(p);
    }

    public void putProperty(Property p) {
        putValue(p.getKey(), p.getValue());
    }
}
