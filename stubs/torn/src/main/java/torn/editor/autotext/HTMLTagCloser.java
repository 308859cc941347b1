// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.autotext;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;

/** Proposes "&lt;/name&gt;" right after the "&gt;" of a start tag that has no end tag yet. */
public class HTMLTagCloser implements AutoTextGenerator {
    private static final String EMPTY_ELEMENTS = " area base br col embed hr img input link meta param source track wbr ";

    public HTMLTagCloser() {
    }

    public String getAutoText(Document document, int offset) {
        try {
            if (offset < 1 || !(document instanceof SyntaxDocument) || ((SyntaxDocument) document).getTokenizer() == null
                    || document.getText(offset - 1, 1).charAt(0) != '>') {
                return null;
            }
        } catch (BadLocationException e) {
            return null;
        }
        TagWalker walker = TagParser.getTagWalkerForPosition((SyntaxDocument) document, offset - 1);
        TagInfo tag = walker.current();
        if (tag == null || tag.getTagType() != TagInfo.START_TAG || tag.getTagEndOffset() != offset
                || tag.getTagName().length() == 0 || EMPTY_ELEMENTS.contains(" " + tag.getTagName().toLowerCase() + " ")
                || TagParser.findComplementaryTag(walker) != null) {
            return null;
        }
        return "</" + tag.getTagName() + ">";
    }
}
