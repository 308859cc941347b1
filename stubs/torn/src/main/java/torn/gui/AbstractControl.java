// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/** A control seen as one value; change listeners hear of every change of the value. */
public interface AbstractControl {
    Object getValue();

    void setValue(Object value);

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);

    Component getPane();
}
