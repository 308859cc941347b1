// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.input;

import java.awt.Component;

/** What an InputDialog shows and reads. */
public interface InputElement {
    Object getValue();

    void setValue(Object value);

    Component getComponent();

    /** Gives the keyboard focus to the element. */
    void focus();
}
