// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

/**
 * Searches the text of a component: the text to find, options (match case, whole words, regular
 * expression, backwards), Find and Close. Every search sets a new resolver of the matched text,
 * announced as the bound property "matchedText".
 */
public class FindTextPane extends JPanel {
    final JTextComponent target;
    final JTextField findField = new JTextField(24);
    final JCheckBox matchCase = new JCheckBox("Match case");
    final JCheckBox wholeWords = new JCheckBox("Whole words");
    final JCheckBox regex = new JCheckBox("Regular expression");
    final JCheckBox backwards = new JCheckBox("Search backwards");
    final JLabel status = new JLabel(" ");
    private MatchedTextResolver matchedText;
    private Pattern pattern;
    private int row;

    public FindTextPane(JTextComponent target) {
        super(new GridBagLayout());
        this.target = target;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        addRow("Find:", findField);
        JPanel options = new JPanel(new GridBagLayout());
        options.add(matchCase, constraints(0, 0, 1));
        options.add(wholeWords, constraints(1, 0, 1));
        options.add(regex, constraints(0, 1, 1));
        options.add(backwards, constraints(1, 1, 1));
        add(options, constraints(0, 50, 2));
        add(status, constraints(0, 51, 2));
        JButton find = addButton("Find", 0);
        find.addActionListener(e -> find());
        addButton("Close", 99).addActionListener(e -> {
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w != null) {
                w.setVisible(false);
            }
        });
        findField.addActionListener(e -> find());
    }

    void addRow(String label, JComponent field) {
        add(new JLabel(label), constraints(0, row, 1));
        GridBagConstraints c = constraints(1, row++, 1);
        c.weightx = 1;
        add(field, c);
    }

    JButton addButton(String text, int index) {
        JButton b = new JButton(text);
        GridBagConstraints c = constraints(2, index, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        add(b, c);
        return b;
    }

    static GridBagConstraints constraints(int x, int y, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 2, 4);
        return c;
    }

    /** The resolver of the last search, or null. */
    public MatchedTextResolver getMatchedText() {
        return matchedText;
    }

    /** Searches again for the last searched text, from the caret. */
    public void repeatSearch() {
        if (pattern != null) {
            search(pattern);
        }
    }

    void find() {
        Pattern p = compile();
        if (p == null) {
            return;
        }
        pattern = p;
        final Pattern shown = p;
        MatchedTextResolver old = matchedText;
        matchedText = new MatchedTextResolver() {
            public Fragment[] getMatches(char[] text, int offset, int count) {
                ArrayList<Fragment> found = new ArrayList<>();
                Matcher m = shown.matcher(CharBuffer.wrap(text, offset, count));
                while (m.find()) {
                    if (m.end() > m.start()) {
                        found.add(new Fragment(m.start(), m.end() - m.start()));
                    }
                }
                return found.isEmpty() ? null : found.toArray(new Fragment[0]);
            }
        };
        firePropertyChange("matchedText", old, matchedText);
        search(p);
    }

    /** The pattern of the current settings, or null (with a message) if there is none. */
    Pattern compile() {
        String text = findField.getText();
        if (text.length() == 0) {
            return null;
        }
        String source = regex.isSelected() ? text : Pattern.quote(text);
        if (wholeWords.isSelected()) {
            source = "\\b(?:" + source + ")\\b";
        }
        try {
            return Pattern.compile(source, matchCase.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (PatternSyntaxException e) {
            status.setText("Wrong expression: " + e.getDescription());
            return null;
        }
    }

    /** Selects the next match from the caret (wrapping around); false if there is none. */
    boolean search(Pattern p) {
        String text;
        try {
            text = target.getDocument().getText(0, target.getDocument().getLength());
        } catch (BadLocationException e) {
            return false;
        }
        Matcher m = p.matcher(text);
        int start = -1, end = -1;
        if (backwards.isSelected()) {
            int limit = target.getSelectionStart();
            for (int from = 0; m.find(from) && m.start() < limit; from = m.start() + 1) {
                start = m.start();
                end = m.end();
            }
            if (start < 0) {
                for (int from = 0; from <= text.length() && m.find(from); from = m.start() + 1) {
                    start = m.start();
                    end = m.end();
                }
            }
        } else if (m.find(target.getSelectionEnd()) || m.find(0)) {
            start = m.start();
            end = m.end();
        }
        if (start < 0) {
            status.setText("Not found");
            target.getToolkit().beep();
            return false;
        }
        status.setText(" ");
        target.select(start, end);
        target.getCaret().setSelectionVisible(true);
        return true;
    }
}
