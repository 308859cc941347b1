// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** A value shown for an object; its change events tell when that value changed. */
public interface ObjectFunctionModel<O, V> extends ObjectChangesSource {
    V getResult(O object) throws TemporaryUnavailableException;
}
