// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.functions;

/** A path of references from an object; usable in queries. */
public interface Reference extends OmeaIdFunction {
}
