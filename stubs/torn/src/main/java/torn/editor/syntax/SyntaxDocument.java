// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * A styled document whose lines are tokenized by a Tokenizer. The root element is "section" and
 * its lines "paragraph". The start state of every line is kept up to date before document
 * listeners hear of a change, so they can ask for tokens; token sets are cached per line.
 */
public class SyntaxDocument extends DefaultStyledDocument {
    private Tokenizer tokenizer;
    private int[] states = new int[16];
    private TokenSet[] tokens = new TokenSet[16];
    private int lines = 1;
    private int stamp;

    public SyntaxDocument() {
        this(new StyleContext(), null);
    }

    public SyntaxDocument(StyleContext styles, Tokenizer tokenizer) {
        super(styles);
        this.tokenizer = tokenizer;
    }

    public Tokenizer getTokenizer() {
        return tokenizer;
    }

    /** Sets the tokenizer (null for plain text) and tells the views that all lines changed. */
    public void setTokenizer(Tokenizer t) {
        writeLock();
        try {
            tokenizer = t;
            lines = 0;
            retokenize(0, 0);
            fireWholeChange();
        } finally {
            writeUnlock();
        }
    }

    public StyleContext getStyleContext() {
        return (StyleContext) getAttributeContext();
    }

    /**
     * Changes the attributes of the root element (e.g. "TabSize", in pixels). It is no edit: the
     * views hear a changedUpdate and no UndoableEdit is made.
     */
    public void setRootAttributes(AttributeSet attrs, boolean replace) {
        writeLock();
        try {
            MutableAttributeSet root = (MutableAttributeSet) getDefaultRootElement().getAttributes();
            if (replace) {
                for (Enumeration<?> e = root.getAttributeNames(); e.hasMoreElements();) {
                    Object name = e.nextElement();
                    if (name != StyleConstants.NameAttribute && name != StyleConstants.ResolveAttribute) {
                        root.removeAttribute(name);
                    }
                }
            }
            root.addAttributes(attrs);
            fireWholeChange();
        } finally {
            writeUnlock();
        }
    }

    /** The token at pos (clamped to the document); never null. */
    public TokenInfo getTokenInfoForPosition(int pos) {
        return getTokenWalkerForPosition(pos);
    }

    /** A walker placed on the token at pos (clamped to the document). */
    public TokenWalker getTokenWalkerForPosition(int pos) {
        readLock();
        try {
            pos = Math.max(0, Math.min(pos, getLength()));
            int line = getDefaultRootElement().getElementIndex(pos);
            Walker w = new Walker(line);
            while (w.start + w.set.getTokenLength(w.index) <= pos && w.index + 1 < w.set.getTokenCount()) {
                w.start += w.set.getTokenLength(w.index++);
            }
            return w;
        } finally {
            readUnlock();
        }
    }

    /** A number that changes whenever the text, the tokens or the styles change. */
    int getStamp() {
        return stamp;
    }

    /**
     * The tokens of a line; with no tokenizer the whole line is one token of style NormalText.
     * Must be called under a read lock.
     */
    synchronized TokenSet getLineTokens(int line) {
        if (line >= lines) {
            lines = 0;
            retokenize(0, 0);
        }
        if (tokens[line] == null) {
            tokens[line] = tokenize(line, states[line]);
        }
        return tokens[line];
    }

    String getStyleName(int type) {
        return tokenizer == null ? "NormalText" : tokenizer.getStyleName(type);
    }

    protected void fireInsertUpdate(DocumentEvent e) {
        linesChanged(e.getOffset());
        super.fireInsertUpdate(e);
    }

    protected void fireRemoveUpdate(DocumentEvent e) {
        linesChanged(e.getOffset());
        super.fireRemoveUpdate(e);
    }

    protected void fireChangedUpdate(DocumentEvent e) {
        stamp++;
        super.fireChangedUpdate(e);
    }

    /** Fits the per-line arrays to the new line count and tokenizes again from the changed line. */
    private void linesChanged(int offset) {
        Element root = getDefaultRootElement();
        int first = root.getElementIndex(offset);
        int delta = root.getElementCount() - lines;
        if (lines == 0 || first >= lines) {
            lines = 0;
            retokenize(0, 0);
            return;
        }
        int tail = lines - first - 1 - Math.max(0, -delta);
        ensureCapacity(lines + delta);
        System.arraycopy(states, lines - tail, states, lines + delta - tail, tail);
        System.arraycopy(tokens, lines - tail, tokens, lines + delta - tail, tail);
        lines += delta;
        retokenize(first, first + Math.max(delta, 0));
    }

    /**
     * Tokenizes lines from first on, at least up to lastChanged, until a line ends in the state the
     * next line already starts in. lines == 0 means "all lines".
     */
    private void retokenize(int first, int lastChanged) {
        stamp++;
        int count = getDefaultRootElement().getElementCount();
        if (lines == 0) {
            ensureCapacity(count);
            Arrays.fill(tokens, null);
            lines = count;
            first = 0;
            lastChanged = count - 1;
            states[0] = 0;
        }
        for (int i = first; i < lines; i++) {
            TokenSet set = tokenize(i, states[i]);
            tokens[i] = set;
            if (i + 1 == lines) {
                break;
            }
            int end = set.getEndState() < 0 ? states[i] : set.getEndState();
            if (i >= lastChanged && states[i + 1] == end) {
                break;
            }
            if (states[i + 1] != end) {
                tokens[i + 1] = null;
            }
            states[i + 1] = end;
        }
    }

    private TokenSet tokenize(int line, int state) {
        Element e = getDefaultRootElement().getElement(line);
        int start = e.getStartOffset();
        int length = e.getEndOffset() - start;
        if (tokenizer == null) {
            return new TokenSet(new int[] {length}, new int[] {0}, 1, 0);
        }
        Segment s = new Segment();
        try {
            getText(start, length, s);
        } catch (BadLocationException x) {
            throw new IllegalStateException(x);
        }
        return tokenizer.tokenizeLine(state, s.array, s.offset, s.count);
    }

    private void ensureCapacity(int n) {
        if (n > states.length) {
            states = Arrays.copyOf(states, n + n / 2);
            tokens = Arrays.copyOf(tokens, states.length);
        }
    }

    private void fireWholeChange() {
        DefaultDocumentEvent e = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
        e.end();
        fireChangedUpdate(e);
    }

    /** Token cursor over the cached line token sets. */
    private final class Walker implements TokenWalker {
        int line;
        TokenSet set;
        int index;
        int start;

        Walker(int line) {
            enterLine(line);
        }

        private void enterLine(int l) {
            line = l;
            set = getLineTokens(l);
            index = 0;
            start = getDefaultRootElement().getElement(l).getStartOffset();
        }

        public boolean next() {
            readLock();
            try {
                if (index + 1 < set.getTokenCount()) {
                    start += set.getTokenLength(index++);
                    return true;
                }
                for (int l = line + 1; l < getDefaultRootElement().getElementCount(); l++) {
                    if (getLineTokens(l).getTokenCount() > 0) {
                        enterLine(l);
                        return true;
                    }
                }
                return false;
            } finally {
                readUnlock();
            }
        }

        public boolean previous() {
            readLock();
            try {
                if (index > 0) {
                    start -= set.getTokenLength(--index);
                    return true;
                }
                for (int l = line - 1; l >= 0; l--) {
                    if (getLineTokens(l).getTokenCount() > 0) {
                        enterLine(l);
                        while (index + 1 < set.getTokenCount()) {
                            start += set.getTokenLength(index++);
                        }
                        return true;
                    }
                }
                return false;
            } finally {
                readUnlock();
            }
        }

        public String getTokenStyle() {
            return getStyleName(set.getTokenType(index));
        }

        public String getTokenText() {
            return getTokenText(new Segment()).toString();
        }

        public Segment getTokenText(Segment s) {
            try {
                getText(start, getTokenLength(), s);
            } catch (BadLocationException x) {
                s.array = new char[0];
                s.offset = 0;
                s.count = 0;
            }
            return s;
        }

        public int getTokenStartOffset() {
            return start;
        }

        public int getTokenLength() {
            return set.getTokenLength(index);
        }
    }
}
