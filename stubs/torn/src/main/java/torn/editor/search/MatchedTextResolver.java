// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.search;

import torn.editor.common.Fragment;

/** Finds the text a search matches. */
public interface MatchedTextResolver {
    /** All matches in text[offset, offset+count), relative to offset; null if there is none. */
    Fragment[] getMatches(char[] text, int offset, int count);
}
