// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The view of one line: paints its tokens in the fonts and colours of their styles (with the
 * style's "TextConversion"), expands tabs to the root attribute "TabSize" (pixels) and wraps
 * when the component's client property "lineWrap" is TRUE.
 */
class SyntaxView extends View {
    private static final Component METRICS = new JLabel();

    private boolean valid;
    private int stamp;
    private boolean wrapped;
    private int wrapWidth = -1;
    private char[] chars = new char[0];
    private int[] x = {0};
    private int[] runStart = {0};
    private Font[] fonts;
    private Color[] foregrounds;
    private Color[] backgrounds;
    private boolean[] underlines;
    private int runs;
    private int[] rowStart = {0};
    private int rows = 1;
    private int lineHeight = 16;
    private int ascent = 12;

    SyntaxView(Element elem) {
        super(elem);
    }

    /** Forgets the layout and asks the parent for a new one. */
    void refresh() {
        valid = false;
        preferenceChanged(null, true, true);
    }

    private boolean isWrapping() {
        Container c = getContainer();
        return c instanceof JTextComponent && Boolean.TRUE.equals(((JTextComponent) c).getClientProperty("lineWrap"));
    }

    private FontMetrics metrics(Font f) {
        Container c = getContainer();
        return c != null ? c.getFontMetrics(f) : METRICS.getFontMetrics(f);
    }

    private void ensureLayout() {
        Document doc = getDocument();
        if (valid && (!(doc instanceof SyntaxDocument) || ((SyntaxDocument) doc).getStamp() == stamp) && wrapped == isWrapping()) {
            return;
        }
        valid = true;
        wrapped = isWrapping();
        int start = getStartOffset();
        int n = getEndOffset() - start;
        try {
            chars = doc.getText(start, n).toCharArray();
        } catch (BadLocationException e) {
            chars = new char[0];
            n = 0;
        }
        StyleContext sc;
        TokenSet set;
        SyntaxDocument sd = doc instanceof SyntaxDocument ? (SyntaxDocument) doc : null;
        if (sd != null) {
            stamp = sd.getStamp();
            sc = sd.getStyleContext();
            set = sd.getLineTokens(doc.getDefaultRootElement().getElementIndex(start));
        } else {
            sc = StyleContext.getDefaultStyleContext();
            set = new TokenSet(new int[] {n}, new int[] {0}, 1, 0);
        }
        runs = set.getTokenCount();
        runStart = new int[runs + 1];
        fonts = new Font[runs];
        foregrounds = new Color[runs];
        backgrounds = new Color[runs];
        underlines = new boolean[runs];
        Style common = style(sc, "Common");
        FontMetrics fm = metrics(sc.getFont(common));
        lineHeight = fm.getHeight();
        ascent = fm.getAscent();
        for (int i = 0, p = 0; i < runs; i++) {
            Style st = sd != null ? style(sc, sd.getStyleName(set.getTokenType(i))) : common;
            int len = Math.min(set.getTokenLength(i), n - p);
            runStart[i] = p;
            fonts[i] = sc.getFont(st);
            foregrounds[i] = sc.getForeground(st);
            backgrounds[i] = (Color) st.getAttribute(StyleConstants.Background);
            underlines[i] = StyleConstants.isUnderline(st);
            Object conversion = st.getAttribute("TextConversion");
            if (conversion instanceof TextConversion) {
                ((TextConversion) conversion).convert(chars, p, len);
            }
            FontMetrics m = metrics(fonts[i]);
            lineHeight = Math.max(lineHeight, m.getHeight());
            ascent = Math.max(ascent, m.getAscent());
            p += len;
        }
        runStart[runs] = n;
        Object tabAttr = doc.getDefaultRootElement().getAttributes().getAttribute("TabSize");
        int tab = tabAttr instanceof Integer && (Integer) tabAttr > 0 ? (Integer) tabAttr : 8 * fm.charWidth(' ');
        x = new int[n + 1];
        for (int r = 0; r < runs; r++) {
            FontMetrics m = metrics(fonts[r]);
            for (int i = runStart[r]; i < runStart[r + 1]; i++) {
                char c = chars[i];
                x[i + 1] = c == '\t' ? (x[i] / tab + 1) * tab : c == '\n' ? x[i] : x[i] + m.charWidth(c);
            }
        }
        breakRows();
    }

    private static Style style(StyleContext sc, String name) {
        Style st = sc.getStyle(name);
        if (st == null) {
            st = sc.getStyle("Common");
        }
        return st != null ? st : sc.getStyle(StyleContext.DEFAULT_STYLE);
    }

    private void breakRows() {
        int n = chars.length;
        int width = wrapWidth;
        if (width <= 0 && getContainer() != null) {
            Insets in = getContainer().getInsets();
            width = getContainer().getWidth() - in.left - in.right;
        }
        if (!wrapped || width <= 0) {
            rowStart = new int[] {0, n};
            rows = 1;
            return;
        }
        int[] starts = new int[n + 2];
        int count = 0;
        int s = 0;
        do {
            starts[count++] = s;
            int e = s + 1;
            while (e < n && x[e + 1] - x[s] <= width) {
                e++;
            }
            if (e < n) {
                int b = e;
                while (b > s + 1 && !Character.isWhitespace(chars[b - 1])) {
                    b--;
                }
                e = b > s + 1 ? b : e;
            }
            s = e;
        } while (s < n && !(s == n - 1 && chars[s] == '\n'));
        starts[count] = n;
        rowStart = java.util.Arrays.copyOf(starts, count + 1);
        rows = count;
    }

    public void setSize(float width, float height) {
        if (isWrapping() && (int) width != wrapWidth) {
            wrapWidth = (int) width;
            int old = rows;
            valid = false;
            ensureLayout();
            if (rows != old) {
                preferenceChanged(null, false, true);
            }
        }
    }

    public float getPreferredSpan(int axis) {
        ensureLayout();
        return axis == X_AXIS ? x[x.length - 1] + 2 : rows * lineHeight;
    }

    public float getMinimumSpan(int axis) {
        return axis == X_AXIS && isWrapping() ? 0 : getPreferredSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        return axis == X_AXIS ? Integer.MAX_VALUE : getPreferredSpan(axis);
    }

    private int rowOf(int i) {
        int r = 0;
        while (r + 1 < rows && rowStart[r + 1] <= i) {
            r++;
        }
        return r;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        ensureLayout();
        Rectangle r = a.getBounds();
        int i = Math.max(0, Math.min(pos - getStartOffset(), chars.length));
        int row = rowOf(i);
        return new Rectangle(r.x + x[i] - x[rowStart[row]], r.y + row * lineHeight, 1, lineHeight);
    }

    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
        ensureLayout();
        bias[0] = Position.Bias.Forward;
        Rectangle r = a.getBounds();
        int row = Math.max(0, Math.min((int) (fy - r.y) / lineHeight, rows - 1));
        int rs = rowStart[row];
        int last = row + 1 < rows ? rowStart[row + 1] - 1 : Math.max(rs, chars.length - 1);
        int dx = (int) fx - r.x + x[rs];
        for (int i = rs; i < last; i++) {
            if (dx < (x[i] + x[i + 1]) / 2) {
                return getStartOffset() + i;
            }
        }
        return getStartOffset() + last;
    }

    public void paint(Graphics g, Shape a) {
        ensureLayout();
        Rectangle r = a.getBounds();
        JTextComponent host = (JTextComponent) getContainer();
        Map<?, ?> hints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (hints != null && g instanceof Graphics2D) {
            ((Graphics2D) g).addRenderingHints(hints);
        } else if (g instanceof Graphics2D) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        for (int run = 0; run < runs; run++) {
            if (backgrounds[run] != null) {
                g.setColor(backgrounds[run]);
                segments(g, r, run, runStart[run], runStart[run + 1], true);
            }
        }
        Highlighter h = host.getHighlighter();
        if (h instanceof LayeredHighlighter) {
            ((LayeredHighlighter) h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, host, this);
        }
        int s0 = host.getSelectionStart() - getStartOffset();
        int s1 = host.getSelectionEnd() - getStartOffset();
        Color selected = host.getSelectedTextColor();
        boolean selection = s0 != s1 && selected != null && host.getCaret() != null && host.getCaret().isSelectionVisible();
        for (int run = 0; run < runs; run++) {
            g.setFont(fonts[run]);
            int p0 = runStart[run], p1 = runStart[run + 1];
            if (selection && s0 < p1 && s1 > p0) {
                g.setColor(foregrounds[run]);
                segments(g, r, run, p0, Math.max(p0, s0), false);
                segments(g, r, run, Math.max(s1, p0), p1, false);
                g.setColor(selected);
                segments(g, r, run, Math.max(p0, s0), Math.min(p1, s1), false);
            } else {
                g.setColor(host.isEnabled() ? foregrounds[run] : host.getDisabledTextColor());
                segments(g, r, run, p0, p1, false);
            }
        }
    }

    /** Paints chars [p0, p1) row by row: their background when fill, else text (and underline). */
    private void segments(Graphics g, Rectangle r, int run, int p0, int p1, boolean fill) {
        for (int row = rowOf(p0); row < rows && rowStart[row] < p1; row++) {
            int a0 = Math.max(p0, rowStart[row]);
            int a1 = Math.min(p1, rowStart[row + 1]);
            int y = r.y + row * lineHeight;
            int dx = r.x - x[rowStart[row]];
            if (fill) {
                g.fillRect(dx + x[a0], y, x[a1] - x[a0], lineHeight);
                continue;
            }
            for (int i = a0; i < a1;) {
                int j = i;
                while (j < a1 && chars[j] != '\t' && chars[j] != '\n') {
                    j++;
                }
                if (j > i) {
                    g.drawChars(chars, i, j - i, dx + x[i], y + ascent);
                    if (underlines[run]) {
                        g.drawLine(dx + x[i], y + ascent + 1, dx + x[j] - 1, y + ascent + 1);
                    }
                }
                i = Math.max(j, i + 1);
            }
        }
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        changed();
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        changed();
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        changed();
    }

    private void changed() {
        refresh();
        if (getContainer() != null) {
            getContainer().repaint();
        }
    }
}
