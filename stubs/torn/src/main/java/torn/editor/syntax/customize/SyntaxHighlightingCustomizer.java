// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.Tokenizer;

/**
 * Edits the styles of a StyleContext in place: a list of styles (shown by their description),
 * for the selected one its foreground, background, bold, italic and underline, each of which may
 * be inherited (the attribute removed); and a read-only preview of sample text. The preview font
 * and colours are set on the "Common" style of the context and on the preview itself.
 */
public class SyntaxHighlightingCustomizer extends JPanel {
    /** Key of the style attribute that holds the description (a String) of a style. */
    public static final Object StyleDescriptionAttribute = "StyleDescription";

    private static final String[] FLAG_CHOICES = {"inherited", "yes", "no"};

    private final StyleContext styles;
    private final JList<String> list = new JList<>();
    private final JEditorPane preview = new JEditorPane();
    private final ColorChoice foreground = new ColorChoice("Foreground", StyleConstants.Foreground);
    private final ColorChoice background = new ColorChoice("Background", StyleConstants.Background);
    private final FlagChoice bold = new FlagChoice("Bold", StyleConstants.Bold);
    private final FlagChoice italic = new FlagChoice("Italic", StyleConstants.Italic);
    private final FlagChoice underline = new FlagChoice("Underline", StyleConstants.Underline);
    private final JScrollPane previewScroll;
    private int rows = 6;
    private boolean updating;

    public SyntaxHighlightingCustomizer(StyleContext styles, Tokenizer tokenizer) {
        super(new BorderLayout(6, 6));
        this.styles = styles;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                Style st = SyntaxHighlightingCustomizer.this.styles.getStyle((String) value);
                Object description = st == null ? null : st.getAttribute(StyleDescriptionAttribute);
                return super.getListCellRendererComponent(l, description != null ? description : value, index, selected, focus);
            }
        });
        list.addListSelectionListener(e -> showStyle());
        JPanel editors = new JPanel(new GridLayout(0, 1, 2, 2));
        editors.add(foreground);
        editors.add(background);
        editors.add(bold);
        editors.add(italic);
        editors.add(underline);
        JPanel top = new JPanel(new BorderLayout(6, 6));
        JScrollPane listScroll = new JScrollPane(list);
        listScroll.setPreferredSize(new Dimension(200, 150));
        top.add(listScroll, BorderLayout.CENTER);
        top.add(editors, BorderLayout.EAST);
        preview.setEditable(false);
        preview.setEditorKit(new SyntaxEditorKit());
        preview.setDocument(new SyntaxDocument(styles, tokenizer));
        previewScroll = new JScrollPane(preview);
        add(top, BorderLayout.CENTER);
        add(previewScroll, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        showStyle();
    }

    /** The sample text of the preview (null: none). */
    public void setPreviewText(String text) {
        preview.setText(text != null ? text : "");
        preview.setCaretPosition(0);
    }

    public void setPreviewVisibleRowCount(int rows) {
        this.rows = rows;
        updatePreviewSize();
    }

    /** The styles listed, in this order; a change of a listed style (e.g. a schema applied) is shown. */
    public void setStyleNames(String[] names) {
        for (String name : names) {
            Style st = styles.getStyle(name);
            if (st != null) {
                st.addChangeListener(e -> {
                    if (!updating && st == selectedStyle()) {
                        showStyle();
                    }
                });
            }
        }
        list.setListData(names);
        if (names.length > 0) {
            list.setSelectedIndex(0);
        }
    }

    public void setPreviewForeground(Color c) {
        common().addAttribute(StyleConstants.Foreground, c);
    }

    public Color getPreviewForeground() {
        return StyleConstants.getForeground(common());
    }

    public void setPreviewBackground(Color c) {
        preview.setBackground(c);
    }

    public Color getPreviewBackground() {
        return preview.getBackground();
    }

    public void setPreviewFontFamily(String family) {
        if (family != null) {
            common().addAttribute(StyleConstants.FontFamily, family);
            updatePreviewSize();
        }
    }

    public void setPreviewFontSize(int size) {
        common().addAttribute(StyleConstants.FontSize, size);
        updatePreviewSize();
    }

    private Style common() {
        Style st = styles.getStyle("Common");
        return st != null ? st : styles.getStyle(StyleContext.DEFAULT_STYLE);
    }

    private void updatePreviewSize() {
        int height = getFontMetrics(styles.getFont(common())).getHeight() * rows + 6;
        previewScroll.setPreferredSize(new Dimension(300, height));
        revalidate();
    }

    private Style selectedStyle() {
        String name = list.getSelectedValue();
        return name == null ? null : styles.getStyle(name);
    }

    private void showStyle() {
        updating = true;
        Style st = selectedStyle();
        foreground.display(st);
        background.display(st);
        bold.display(st);
        italic.display(st);
        underline.display(st);
        updating = false;
    }

    /** A colour attribute: inherited, or a colour chosen with a button. */
    private final class ColorChoice extends JPanel {
        final Object key;
        final JCheckBox own;
        final JButton button = new JButton("    ");

        ColorChoice(String label, Object key) {
            super(new FlowLayout(FlowLayout.LEFT, 4, 0));
            this.key = key;
            own = new JCheckBox(label);
            add(own);
            add(button);
            own.addActionListener(e -> {
                Style st = selectedStyle();
                if (!updating && st != null) {
                    if (own.isSelected()) {
                        Color c = (Color) st.getAttribute(key);
                        st.addAttribute(key, c != null ? c : Color.black);
                    } else {
                        st.removeAttribute(key);
                    }
                    display(st);
                }
            });
            button.addActionListener(e -> {
                Style st = selectedStyle();
                if (st != null) {
                    Color c = JColorChooser.showDialog(this, label, (Color) st.getAttribute(key));
                    if (c != null) {
                        st.addAttribute(key, c);
                        display(st);
                    }
                }
            });
        }

        void display(Style st) {
            own.setEnabled(st != null);
            own.setSelected(st != null && st.isDefined(key));
            Color c = st == null ? null : (Color) st.getAttribute(key);
            button.setEnabled(st != null);
            button.setBackground(c);
            button.setToolTipText(c == null ? null : "#" + Integer.toHexString(c.getRGB() & 0xffffff));
        }
    }

    /** A boolean attribute: inherited, yes or no. */
    private final class FlagChoice extends JPanel {
        final Object key;
        final JComboBox<String> combo = new JComboBox<>(FLAG_CHOICES);

        FlagChoice(String label, Object key) {
            super(new FlowLayout(FlowLayout.LEFT, 4, 0));
            this.key = key;
            add(new JLabel(label));
            add(combo);
            combo.addActionListener(e -> {
                Style st = selectedStyle();
                if (!updating && st != null) {
                    int i = combo.getSelectedIndex();
                    if (i == 0) {
                        st.removeAttribute(key);
                    } else if (!Boolean.valueOf(i == 1).equals(st.getAttribute(key)) || !st.isDefined(key)) {
                        st.addAttribute(key, i == 1);
                    }
                }
            });
        }

        void display(Style st) {
            combo.setEnabled(st != null);
            combo.setSelectedIndex(st == null || !st.isDefined(key) ? 0 : Boolean.TRUE.equals(st.getAttribute(key)) ? 1 : 2);
        }
    }
}
