// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/** Moves token by token through a whole document; at either end it returns false and stays. */
public interface TokenWalker extends TokenInfo {
    boolean next();

    boolean previous();
}
