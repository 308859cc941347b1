// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.util.HashSet;

/** A set of keywords, case sensitive or not. */
public class Keywords {
    private final boolean caseSensitive;
    private final HashSet<String> words = new HashSet<>();

    public Keywords(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void put(String keyword) {
        if (keyword.length() > 0) {
            words.add(caseSensitive ? keyword : keyword.toLowerCase());
        }
    }

    public boolean isKeyword(char[] text, int offset, int count) {
        String s = new String(text, offset, count);
        return words.contains(caseSensitive ? s : s.toLowerCase());
    }
}
