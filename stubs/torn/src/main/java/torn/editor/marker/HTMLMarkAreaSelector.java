// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;

/** Inside a start or end tag, marks the complementary tag. */
public class HTMLMarkAreaSelector implements MarkAreaSelector {
    public HTMLMarkAreaSelector() {
    }

    public Fragment getFragmentToMark(Document document, int position) {
        if (!(document instanceof SyntaxDocument) || ((SyntaxDocument) document).getTokenizer() == null) {
            return null;
        }
        TagWalker walker = TagParser.getTagWalkerForPosition((SyntaxDocument) document, position);
        TagInfo other = TagParser.findComplementaryTag(walker);
        return other == null ? null : new Fragment(other.getTagStartOffset(), other.getTagEndOffset() - other.getTagStartOffset());
    }
}
