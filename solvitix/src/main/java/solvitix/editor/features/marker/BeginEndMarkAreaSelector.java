/*
 * Finds the PL/SQL keyword that pairs with the keyword at a position, so the editor can mark it:
 * an opener such as begin, if or loop is matched forward to its end, and an end is matched back to
 * its opener. Both searches share one TokenWalker and call themselves for nested blocks, so each
 * recursive call leaves the walker past the nested block and the outer loop resumes from there.
 * Reaching an HTML-styled token or either end of the document stops the search with null.
 */
package solvitix.editor.features.marker;

import javax.swing.text.Document;

import solvitix.editor.features.util.PLSQLUtils;
import solvitix.editor.features.util.SyntaxUtils;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

public class BeginEndMarkAreaSelector implements MarkAreaSelector {
    public Fragment getFragmentToMark(Document doc, int pos) {
        if ((doc instanceof SyntaxDocument) && (((SyntaxDocument) doc).getTokenizer() != null)) {
            return findComplementaryToken(((SyntaxDocument) doc).getTokenWalkerForPosition(pos));
        }
        return null;
    }
    
    /**
     * An if or loop directly after end belongs to a closing pair such as "end if", so the walker
     * is moved back to the nearest Keyword token and the opener is searched for backwards; any
     * other opener is matched forward.
     */
    private static Fragment findComplementaryToken(TokenWalker tw) {
        Fragment result = null;
        if (tw.getTokenStyle() == "Keyword") {
            String opener = PLSQLUtils.blockOpener(tw.getTokenText());
            if (opener != null) {
                if ((opener == "if" || opener == "loop") &&
                    PLSQLUtils.isPrecededByEnd(tw)) {
                    do {
                        tw.previous();
                    } while (tw.getTokenStyle() != "Keyword");
                    result = findBegin(tw, opener);
                } else {
                    result = findEnd(tw, opener);
                }
            } else if ("end".equalsIgnoreCase(tw.getTokenText())) {
                // The kind of this end, as given by getEndStyle, is the opener the backward search
                // must reach.
                result = findBegin(tw, PLSQLUtils.getEndStyle(tw));
            }
        }
        return result;
    }

    /**
     * Walks backwards. A nested "end", "end if" or "end loop" is skipped by a recursive search for
     * its own opener, and the first unpaired opener decides the result: its fragment if its text
     * equals expected, ignoring case, otherwise null.
     */
    private static Fragment findBegin(TokenWalker tw, String expected) {
        Fragment result = null;
        while (tw.previous()) {
            String style = tw.getTokenStyle();
            if (SyntaxUtils.isHTMLStyle(style)) {
                return null;
            }
            if (style == "Keyword") {
                String text = tw.getTokenText();
                String opening = PLSQLUtils.blockOpener(text);
                if (opening != null) {
                    if ((opening == "if" || opening == "loop") &&
                        PLSQLUtils.isPrecededByEnd(tw)) {
                        do {
                            tw.previous();
                        } while (tw.getTokenStyle() != "Keyword");
                        result = findBegin(tw, opening);
                        if (result == null) {
                            return null;
                        }
                    } else {
                        if (expected.equalsIgnoreCase(text)) {
                            return new Fragment(tw.getTokenStartOffset(), tw.getTokenLength());
                        }
                        return null;
                    }
                } else if ("end".equalsIgnoreCase(text)) {
                    result = findBegin(tw, PLSQLUtils.getEndStyle(tw));
                    if (result == null) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks forwards and skips nested openers by recursion. A bare end closes a begin and marks
     * only itself. Otherwise the keyword after end, past ignorable tokens, must equal expected,
     * and the fragment spans both words: for "end if" with end at 100 and if at 104, the length is
     * 104 + 2 - 100 = 6.
     */
    private static Fragment findEnd(TokenWalker tw, String expected) {
        Fragment result = null;
        while (tw.next()) {
            String style = tw.getTokenStyle();
            if (SyntaxUtils.isHTMLStyle(style)) {
                return null;
            }
            if (style == "Keyword") {
                String text = tw.getTokenText();

                String opening = PLSQLUtils.blockOpener(text);
                if (opening != null) {
                    // Opening keyword.
                    result = findEnd(tw, opening);
                    if (result == null) {
                        return null;
                    }
                } else if ("end".equalsIgnoreCase(text)) {
                    int pos = tw.getTokenStartOffset();
                    if (expected == "begin") {
                        return new Fragment(pos, tw.getTokenLength());
                    }
                    
                    do {
                        if (!tw.next()) {
                            return null;
                        }
                    } while (PLSQLUtils.isIgnorable(tw));

                    if (PLSQLUtils.isKeyword(tw, expected)) {
                        int len = tw.getTokenStartOffset() + tw.getTokenLength() - pos;
                        return new Fragment(pos, len);
                    }
                    return null;
                }
            }
        }
        return null;
    }    
}
