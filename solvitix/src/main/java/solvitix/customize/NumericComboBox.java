/*
 * An editable combo box for whole numbers that clamps what the user types into a range and
 * rewrites the text to the clamped value. The constructor makes the box editable and then creates
 * an InputHandler that listens to the editor's document; that listener registration is the only
 * reference kept to the handler. Parsing happens on every insert or removal, and text corrections
 * are put off with invokeLater.
 */
package solvitix.customize;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class NumericComboBox extends JComboBox {

    /**
     * Turns a selected item into an int: null, or text that does not parse as an integer such as
     * "abc", gives 0.
     */
    private static int toInt(Object object) {
        try {
            if (object == null) {
                return 0;
            } else if (object instanceof Integer){
                return ((Integer)object).intValue();
            } else {
                return Integer.parseInt(object.toString());
            }
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * The range is 0 to Integer.MAX_VALUE until setValidRange is called.
     */
    private int min = 0;
    private int max = Integer.MAX_VALUE;

    public NumericComboBox(ComboBoxModel model) {
        super(model);
        this.setEditable(true);
        new InputHandler();
    }

    /**
     * Width is three times the default preferred height; a height of 24, for example, gives 72 by
     * 24.
     */
    public Dimension getPreferredSize() {
        final int preferredHeight = super.getPreferredSize().height;
        return new Dimension(3 * preferredHeight, preferredHeight);
    }

    public Dimension getMaximumSize() {
        final int preferredHeight = super.getPreferredSize().height;
        return new Dimension(3 * preferredHeight, preferredHeight);
    }

    public void setValidRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getValue() {
        return toInt(getSelectedItem());
    }

    final class InputHandler implements Runnable, DocumentListener {

        final JTextComponent input;
        /**
         * Last accepted value, which starts at 0 whatever item the model holds; run writes it back
         * into the editor.
         */
        int lastValue = 0;

        InputHandler() {
            this.input = (JTextComponent)getEditor().getEditorComponent();
            this.input.getDocument().addDocumentListener(this);
        }

        public void insertUpdate(DocumentEvent event) {
            update(false);
        }

        public void removeUpdate(DocumentEvent event) {
            update(true);
        }

        public void changedUpdate(DocumentEvent event) {
        }

        // Clamps the typed number into the valid range; the editor text is rewritten later,
        // since the document cannot be modified from within its own notification.
        public void update(boolean deleting) {
            try {
                final int parsed = Integer.parseInt(this.input.getText());
                int value = parsed;

                if (value < min) {
                    value = min;
                } else if (value > max) {
                    value = max;
                }

                // Schedules a rewrite when the value changed or was clamped; with range 1..100,
                // typing 150 stores 100 and the text later becomes "100". That rewrite raises
                // document events again, but then the parsed text equals lastValue, so no second
                // rewrite is scheduled.
                if (lastValue != value || value != parsed) {
                    lastValue = value;
                    SwingUtilities.invokeLater(this);
                }

                // Reached only when the text parses, so action listeners hear of every valid edit,
                // even before the clamped text is written back.
                fireActionEvent();

            } catch (NumberFormatException ignored) {
                // Unparsable text after an insert, such as a letter, is replaced by lastValue;
                // after a deletion, text such as an empty field is left as it is.
                if (!deleting) {
                    SwingUtilities.invokeLater(this);
                }
            }
        }

        public void run() {
            this.input.setText(String.valueOf(lastValue));
        }

    }

}
