// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.delegate;

/** Receives the object that a user picked. */
public interface SelectionDelegate {
    void objectSelected(Object o);
}
