// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** A set of objects a model or function is defined over (see Spaces). */
public interface Space {
    boolean contains(Object o);
}
