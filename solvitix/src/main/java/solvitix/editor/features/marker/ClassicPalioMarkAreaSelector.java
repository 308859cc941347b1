/*
 * Chooses how to mark the partner of the token at a position, based on that token's style. HTML
 * and plain text try a parenthesis pair and fall back to HTML tag matching, Operator and any other
 * style use only a parenthesis pair, and Keyword tokens go to the begin/end selector. A bracket
 * match counts only when the token at the fragment's start has the same style as the token at the
 * position, so a parenthesis in another language region is not paired.
 */
package solvitix.editor.features.marker;

import javax.swing.text.Document;

import solvitix.editor.features.util.SyntaxUtils;

import torn.editor.common.Fragment;
import torn.editor.marker.BracketMarkAreaSelector;
import torn.editor.marker.HTMLMarkAreaSelector;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class ClassicPalioMarkAreaSelector implements MarkAreaSelector {
    /**
     * The delegate selectors are static and shared by every instance, and the static block sets
     * the bracket selector once to match only round parentheses.
     */
    private static final BeginEndMarkAreaSelector beginEndMarkAreaSelector = new BeginEndMarkAreaSelector();
    private static final HTMLMarkAreaSelector htmlMarkAreaSelector = new HTMLMarkAreaSelector();
    private static final BracketMarkAreaSelector bracketMarkAreaSelector = new BracketMarkAreaSelector();
    static {
        bracketMarkAreaSelector.setBrackets(new char[] { '(', ')' });
    }
    
    public Fragment getFragmentToMark(Document doc, int pos) {
        if ((doc instanceof SyntaxDocument) && (((SyntaxDocument) doc).getTokenizer() != null)) {
            SyntaxDocument sdoc = (SyntaxDocument) doc;
            TokenInfo ti = sdoc.getTokenInfoForPosition(pos);
            if (SyntaxUtils.isHTMLStyle(ti.getTokenStyle()) || (ti.getTokenStyle() == "NormalText")) {
                String style = ti.getTokenStyle();
                Fragment frag = bracketMarkAreaSelector.getFragmentToMark(sdoc, pos);
                if ((frag != null) &&
                    (sdoc.getTokenInfoForPosition(frag.getStartOffset()).getTokenStyle() == style)) {
                        return frag;
                }
                // No parenthesis pair in the same style was found, so HTML tag matching decides,
                // and it may also return null.
                return htmlMarkAreaSelector.getFragmentToMark(sdoc, pos);
            } else if (ti.getTokenStyle() == "Operator") {
                Fragment frag = bracketMarkAreaSelector.getFragmentToMark(sdoc, pos);
                if ((frag != null) &&
                    (sdoc.getTokenInfoForPosition(frag.getStartOffset()).getTokenStyle() == "Operator")) {
                        return frag;
                    }
            } else if (ti.getTokenStyle() == "Keyword") {
                return beginEndMarkAreaSelector.getFragmentToMark(sdoc, pos);
            } else {
                String style = ti.getTokenStyle();
                Fragment frag = bracketMarkAreaSelector.getFragmentToMark(sdoc, pos);
                if ((frag != null) &&
                    (sdoc.getTokenInfoForPosition(frag.getStartOffset()).getTokenStyle() == style)) {
                        return frag;
                    }
            }
        }
        return null;
    }
}
