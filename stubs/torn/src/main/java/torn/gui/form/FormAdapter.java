// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

public abstract class FormAdapter implements FormListener {
    public void fieldAdded(FormEvent e) {
    }

    public void dataChanged(FormEvent e) {
    }
}
