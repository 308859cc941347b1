// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax.util;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/** Finds HTML tags in the tokens (TagMarker, TagName, ...) of a SyntaxDocument. */
public final class TagParser {
    private static final int LIMIT = 1000;

    private TagParser() {
    }

    /** A walker whose current() is the tag containing offset, or null. */
    public static TagWalker getTagWalkerForPosition(SyntaxDocument doc, int offset) {
        TagInfo found = null;
        if (doc.getTokenizer() != null) {
            TokenWalker w = doc.getTokenWalkerForPosition(offset);
            for (int k = 0; k < LIMIT; k++) {
                if (w.getTokenStyle() == "TagMarker") {
                    if (w.getTokenText().startsWith("<")) {
                        TagInfo t = parse(w);
                        found = t.getTagEndOffset() > offset ? t : null;
                        break;
                    }
                    if (k > 0) {
                        break;
                    }
                }
                if (!w.previous()) {
                    break;
                }
            }
        }
        return new TagWalker(doc, found);
    }

    /** The end tag of the walker's start tag or the start tag of its end tag (nesting counted), or null. */
    public static TagInfo findComplementaryTag(TagWalker walker) {
        TagInfo cur = walker.current();
        if (cur == null || cur.getTagName().length() == 0 || (cur.getTagType() != TagInfo.START_TAG && cur.getTagType() != TagInfo.END_TAG)) {
            return null;
        }
        boolean forward = cur.getTagType() == TagInfo.START_TAG;
        int depth = 1;
        TagInfo t = cur;
        while ((t = nextTag(walker.document, forward ? t.getTagEndOffset() : t.getTagStartOffset() - 1, forward)) != null) {
            if (t.getTagName().equalsIgnoreCase(cur.getTagName())) {
                if (t.getTagType() == cur.getTagType()) {
                    depth++;
                } else if (t.getTagType() != TagInfo.EMPTY_TAG && --depth == 0) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first tag starting at or after offset (forward), or at or before it (backward). */
    static TagInfo nextTag(SyntaxDocument doc, int offset, boolean forward) {
        if (offset < 0 || offset > doc.getLength()) {
            return null;
        }
        TokenWalker w = doc.getTokenWalkerForPosition(offset);
        if (forward && w.getTokenStartOffset() < offset && !w.next()) {
            return null;
        }
        do {
            if (w.getTokenStyle() == "TagMarker" && w.getTokenText().startsWith("<")) {
                return parse(w);
            }
        } while (forward ? w.next() : w.previous());
        return null;
    }

    /** Reads the tag whose opening marker is the walker's token. */
    private static TagInfo parse(TokenWalker w) {
        String marker = w.getTokenText();
        int start = w.getTokenStartOffset();
        int end = start + w.getTokenLength();
        int type = marker.equals("<") ? TagInfo.START_TAG : marker.equals("</") ? TagInfo.END_TAG : TagInfo.OTHER;
        String name = "";
        if (w.next()) {
            if (w.getTokenStyle() == "TagName") {
                name = w.getTokenText();
            }
            for (int k = 0; k < LIMIT; k++) {
                if (w.getTokenStyle() == "TagMarker") {
                    String t = w.getTokenText();
                    if (t.startsWith("<")) {
                        break;
                    }
                    end = w.getTokenStartOffset() + w.getTokenLength();
                    if (t.equals("/>") && type == TagInfo.START_TAG) {
                        type = TagInfo.EMPTY_TAG;
                    }
                    break;
                }
                end = w.getTokenStartOffset() + w.getTokenLength();
                if (!w.next()) {
                    break;
                }
            }
        }
        return new TagInfo(type, name, start, end);
    }
}
