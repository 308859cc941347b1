// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.marker;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.Fragment;

/** Marks the bracket matching the one at (or just before) the position, counting nesting. */
public class BracketMarkAreaSelector implements MarkAreaSelector {
    private char[] brackets = {'(', ')', '[', ']', '{', '}'};

    public BracketMarkAreaSelector() {
    }

    /** Pairs of opening and closing brackets, e.g. {'(', ')'}. */
    public void setBrackets(char[] bracketPairs) {
        brackets = bracketPairs.clone();
    }

    public Fragment getFragmentToMark(Document document, int position) {
        Segment text = new Segment();
        try {
            document.getText(0, document.getLength(), text);
        } catch (BadLocationException e) {
            return null;
        }
        for (int pos = position; pos >= position - 1; pos--) {
            if (pos < 0 || pos >= text.count) {
                continue;
            }
            char c = text.array[text.offset + pos];
            for (int b = 0; b + 1 < brackets.length; b += 2) {
                if (c == brackets[b] || c == brackets[b + 1]) {
                    int match = match(text, pos, brackets[b], brackets[b + 1], c == brackets[b]);
                    return match < 0 ? null : new Fragment(match, 1);
                }
            }
        }
        return null;
    }

    private static int match(Segment text, int pos, char open, char close, boolean forward) {
        int depth = 0;
        for (int i = pos; i >= 0 && i < text.count; i += forward ? 1 : -1) {
            char c = text.array[text.offset + i];
            if (c == (forward ? open : close)) {
                depth++;
            } else if (c == (forward ? close : open) && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
