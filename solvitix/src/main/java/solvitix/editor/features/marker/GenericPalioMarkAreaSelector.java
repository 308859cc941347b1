/*
 * Picks a partner-marking strategy from the style of the token at a position, like the classic
 * selector but without a begin/end keyword branch, so keywords fall through to plain parenthesis
 * matching. HTML and plain text try a parenthesis pair first and otherwise use HTML tag matching.
 * Every other style accepts a parenthesis pair only if its start token shares that style, and
 * otherwise returns null.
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

public class GenericPalioMarkAreaSelector implements MarkAreaSelector {
    /**
     * These selectors are shared by all instances and set up once in the static block, with the
     * bracket selector matching only round parentheses.
     */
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
                // The pair is kept only if its opening token has the same style as the token at
                // pos, which keeps matches inside one language region.
                if ((frag != null) &&
                    (sdoc.getTokenInfoForPosition(frag.getStartOffset()).getTokenStyle() == style)) {
                        return frag;
                }
                return htmlMarkAreaSelector.getFragmentToMark(sdoc, pos);
            } else if (ti.getTokenStyle() == "Operator") {
                Fragment frag = bracketMarkAreaSelector.getFragmentToMark(sdoc, pos);
                if ((frag != null) &&
                    (sdoc.getTokenInfoForPosition(frag.getStartOffset()).getTokenStyle() == "Operator")) {
                        return frag;
                }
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
