// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import torn.gui.NumericField;
import torn.gui.TimestampField;
import torn.plug.DataSource;
import torn.util.NumberRange;
import torn.util.ValidationException;

/**
 * A form of labelled fields. The default layout has one field a row (label, control); with a
 * FlowFormLayout the fields of a row follow each other until nextLine(). Empty text reads as
 * null. The int flags of the add methods are a mask: PASSWORD hides the typed text, READ_ONLY
 * makes the field display-only; other bits are accepted and ignored.
 */
public class StandardForm implements Form {
    public static final int PASSWORD = 1;
    public static final int READ_ONLY = 32;

    private final boolean flow;
    private final Map<Object, FormField> fields = new LinkedHashMap<>();
    private final List<FormListener> listeners = new ArrayList<>();
    private final JPanel pane = new JPanel(new BorderLayout());
    private final JPanel grid = new JPanel(new GridBagLayout());
    private final Map<Object, Component> layoutComponents = new HashMap<>();
    private Map<Object, Object> accepted = new HashMap<>();
    private int row, col;
    private boolean enabled = true;
    private ActionListener nextLabelLink;
    private Object defaultField;

    public StandardForm() {
        this(null);
    }

    public StandardForm(FlowFormLayout layout) {
        flow = layout != null;
        pane.add(grid, BorderLayout.NORTH);
    }

    // ---- adding fields

    public void addStringField(String id, String label) {
        addStringField(id, label, 0);
    }

    public void addStringField(String id, String label, int flags) {
        JTextField t = (flags & PASSWORD) != 0 ? new JPasswordField(20) : new JTextField(20);
        add(new TextField(id, label, t), t, null, false, flags);
    }

    /** A text field that also offers the items of choices; extra (may be null) is put beside it. */
    public void addStringField(String id, String label, ListModel choices, Component extra, int flags) {
        final JComboBox<Object> combo = new JComboBox<>(comboModel(choices));
        combo.setEditable(true);
        final JTextComponent editor = (JTextComponent) combo.getEditor().getEditorComponent();
        FormField f = new FormField(id, label, combo) {
            public Object getContentsImpl() {
                String s = editor.getText();
                return s.isEmpty() ? null : s;
            }

            public void setContentsImpl(Object v) {
                combo.getModel().setSelectedItem(v);
                editor.setText(v == null ? "" : v.toString());
            }
        };
        listenTo(editor, f);
        add(f, combo, extra, false, flags);
    }

    public void addTextAreaField(String id, String label, int rows) {
        addTextAreaField(id, label, rows, -1);
    }

    /** A text area of the given rows that takes at most maxChars characters (-1: no limit). */
    public void addTextAreaField(String id, String label, int rows, final int maxChars) {
        JTextArea a = new JTextArea(rows, 30);
        a.setLineWrap(true);
        a.setWrapStyleWord(true);
        if (maxChars >= 0)
            a.setDocument(new PlainDocument() {
                public void insertString(int offs, String str, AttributeSet as) throws BadLocationException {
                    if (str != null && getLength() + str.length() > maxChars)
                        str = str.substring(0, Math.max(0, maxChars - getLength()));
                    super.insertString(offs, str, as);
                }
            });
        add(new TextField(id, label, a), new JScrollPane(a), null, true, 0);
    }

    public void addYesNoField(String id, String label) {
        final JCheckBox box = new JCheckBox();
        FormField f = new FormField(id, label, box) {
            public Object getContentsImpl() {
                return box.isSelected();
            }

            public void setContentsImpl(Object v) {
                box.setSelected(Boolean.TRUE.equals(v));
            }
        };
        box.addItemListener(e -> f.contentsChanged());
        add(f, box, null, false, 0);
    }

    public void addNumericField(String id, String label, Class numberClass, int flags) {
        addNumericField(id, label, numberClass, null, flags);
    }

    public void addNumericField(String id, String label, Class numberClass, NumberRange range, int flags) {
        final NumericField n = new NumericField(numberClass, 10);
        if (range != null)
            n.setRange(range);
        FormField f = new FormField(id, label, n) {
            public Object getContentsImpl() {
                return n.getValue(false);
            }

            public void setContentsImpl(Object v) {
                n.setValue((Number) v);
            }
        };
        listenTo(n, f);
        add(f, n, null, false, flags);
    }

    /** A drop-down list; the value is the selected item. */
    public void addChoiceField(String id, String label, ComboBoxModel model) {
        addChoiceField(id, label, model, null);
    }

    /** A drop-down list over the items of choices, with extra (may be null) beside it. */
    public void addChoiceField(String id, String label, ListModel choices, Component extra) {
        final JComboBox<Object> combo = new JComboBox<>(comboModel(choices));
        FormField f = new FormField(id, label, combo) {
            public Object getContentsImpl() {
                return combo.getSelectedItem();
            }

            public void setContentsImpl(Object v) {
                // Straight into the model, so an item the list doesn't hold yet is kept too.
                combo.getModel().setSelectedItem(v);
                combo.repaint();
            }
        };
        // item events: the combo's action events also come when its list reloads
        combo.addItemListener(e -> f.contentsChanged());
        add(f, combo, extra, false, 0);
    }

    /** A date shown in the given format; the value is a Date. */
    public void addSimpleDateField(String id, String label, final DateFormat format, int flags) {
        final JTextField t = new JTextField(16);
        FormField f = new FormField(id, label, t) {
            public Object getContentsImpl() {
                try {
                    return t.getText().trim().isEmpty() ? null : format.parse(t.getText().trim());
                } catch (ParseException e) {
                    return null;
                }
            }

            public void setContentsImpl(Object v) {
                t.setText(v == null ? "" : format.format((Date) v));
            }
        };
        listenTo(t, f);
        add(f, t, null, false, flags);
    }

    /** A date and time; the value is a Date. */
    public void addTimestampField(String id, String label, DateFormat format) {
        final TimestampField t = new TimestampField(format);
        FormField f = new FormField(id, label, t) {
            public Object getContentsImpl() {
                return t.getValue();
            }

            public void setContentsImpl(Object v) {
                t.setValue((Date) v);
            }
        };
        t.addChangeListener(e -> f.contentsChanged());
        add(f, t, null, false, 0);
    }

    /** A field with no control: it only holds a value. */
    public void addInvisibleField(String id) {
        FormField f = new FormField(id, id, null) {
            Object value;

            public Object getContentsImpl() {
                return value;
            }

            public void setContentsImpl(Object v) {
                value = v;
            }
        };
        fields.put(id, f);
        fireFieldAdded(id);
    }

    public void addBevelSeparator() {
        nextLine();
        GridBagConstraints c = constraints(0);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(6, 2, 6, 2);
        grid.add(new JSeparator(), c);
        row++;
    }

    /** Ends the row of a FlowFormLayout. */
    public void nextLine() {
        if (col > 0) {
            row++;
            col = 0;
        }
    }

    /** Makes the label of the next field added a link that calls l. */
    public void createLabelAsHyperlink(ActionListener l) {
        nextLabelLink = l;
    }

    private void add(final FormField f, Component layoutComponent, Component extra, boolean tall, int flags) {
        JLabel l = new JLabel(f.label);
        f.labelComponent = l;
        if (nextLabelLink != null) {
            final ActionListener link = nextLabelLink;
            nextLabelLink = null;
            l.setText("<html><u>" + f.label + "</u></html>");
            l.setForeground(Color.BLUE);
            l.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            l.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    link.actionPerformed(new ActionEvent(f.labelComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(f.id)));
                }
            });
        }
        GridBagConstraints c = constraints(col);
        c.anchor = tall ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
        grid.add(l, c);
        c = constraints(col + 1);
        c.weightx = 1;
        c.fill = tall ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.weighty = tall ? 1 : 0;
        if (extra == null && !flow)
            c.gridwidth = GridBagConstraints.REMAINDER;
        grid.add(layoutComponent, c);
        if (extra != null) {
            c = constraints(col + 2);
            if (!flow)
                c.gridwidth = GridBagConstraints.REMAINDER;
            grid.add(extra, c);
        }
        if (flow)
            col += extra != null ? 3 : 2;
        else
            row++;
        if (tall) {
            pane.remove(grid);
            pane.add(grid, BorderLayout.CENTER);
        }
        layoutComponents.put(f.id, layoutComponent);
        if ((flags & READ_ONLY) != 0)
            f.editable = false;
        f.onUserChange = () -> fireDataChanged(f.id, true);
        fields.put(f.id, f);
        f.applyEnabled(enabled);
        fireFieldAdded(f.id);
    }

    private GridBagConstraints constraints(int x) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = row;
        c.insets = new Insets(2, 4, 2, 4);
        return c;
    }

    private static void listenTo(JTextComponent t, final FormField f) {
        t.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                f.contentsChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                f.contentsChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private static ComboBoxModel<Object> comboModel(final ListModel choices) {
        if (choices instanceof ComboBoxModel)
            return (ComboBoxModel<Object>) choices;
        return new ListComboBoxModel(choices);
    }

    /** A ComboBoxModel over a ListModel, which keeps the selection itself. */
    private static class ListComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
        private final ListModel list;
        private Object selected;

        ListComboBoxModel(ListModel list) {
            this.list = list;
        }

        public int getSize() {
            return list.getSize();
        }

        public Object getElementAt(int i) {
            return list.getElementAt(i);
        }

        public void addListDataListener(ListDataListener l) {
            super.addListDataListener(l);
            list.addListDataListener(l);
        }

        public void removeListDataListener(ListDataListener l) {
            super.removeListDataListener(l);
            list.removeListDataListener(l);
        }

        public void setSelectedItem(Object o) {
            selected = o;
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() {
            return selected;
        }
    }

    /** A text field or area; the value is its text, or null when empty. */
    private static class TextField extends FormField {
        TextField(Object id, String label, JTextComponent t) {
            super(id, label, t);
            listenTo(t, this);
        }

        public Object getContentsImpl() {
            String s = ((JTextComponent) control).getText();
            return s.isEmpty() ? null : s;
        }

        public void setContentsImpl(Object v) {
            ((JTextComponent) control).setText(v == null ? "" : v.toString());
        }
    }

    // ---- field settings

    private FormField field(Object id) {
        FormField f = fields.get(id);
        if (f == null)
            throw new IllegalArgumentException("No field " + id + " in the form");
        return f;
    }

    public void setFieldToolTipText(String id, String text) {
        FormField f = field(id);
        f.control.setToolTipText(text);
        f.labelComponent.setToolTipText(text);
    }

    public void setFieldEditable(String id, boolean editable) {
        FormField f = field(id);
        f.editable = editable;
        f.applyEnabled(enabled);
    }

    public void setFieldGetMethod(String id, FieldGetMethod m) {
        field(id).getMethod = m;
    }

    public void setFieldSetMethod(String id, FieldSetMethod m) {
        field(id).setMethod = m;
    }

    /** Pixel widths of the field's control; -1 leaves one as it is. */
    public void setControlWidthPreferences(String id, int min, int pref, int max) {
        Component c = layoutComponents.get(id);
        int h = c.getPreferredSize().height;
        if (min >= 0)
            c.setMinimumSize(new Dimension(min, h));
        if (pref >= 0)
            c.setPreferredSize(new Dimension(pref, h));
        if (max >= 0) {
            c.setMaximumSize(new Dimension(max, h));
            GridBagLayout layout = (GridBagLayout) grid.getLayout();
            GridBagConstraints gc = layout.getConstraints(c);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            gc.anchor = GridBagConstraints.WEST;
            layout.setConstraints(c, gc);
        }
    }

    public void setRendererForField(String id, ListCellRenderer r) {
        ((JComboBox) field(id).control).setRenderer(r);
    }

    /** The field whose control gets the focus first. */
    public void setDefaultField(String id) {
        defaultField = id;
    }

    public void requestDefaultFieldFocus() {
        FormField f = defaultField != null ? fields.get(defaultField) : null;
        if (f == null)
            for (FormField g : fields.values())
                if (g.control != null) {
                    f = g;
                    break;
                }
        if (f != null)
            f.control.requestFocusInWindow();
    }

    public void addFieldValidator(String id, FieldValidator v) {
        field(id).validators.add(v);
    }

    public void validateContents() throws ValidationException {
        for (FormField f : fields.values())
            for (FieldValidator v : f.validators) {
                try {
                    v.validate(f);
                } catch (FieldValidationException e) {
                    if (f.control != null)
                        f.control.requestFocusInWindow();
                    throw e;
                }
            }
    }

    public void acceptContents() {
        accepted = new HashMap<>();
        for (FormField f : fields.values())
            accepted.put(f.id, f.getValue());
    }

    public void resetContents() {
        for (FormField f : fields.values())
            f.setValue(accepted.get(f.id));
        fireDataChanged(FormEvent.ALL_FIELDS, false);
    }

    // ---- Form

    public Collection getFields() {
        return new ArrayList<>(fields.keySet());
    }

    public Object getField(Object id) {
        FormField f = fields.get(id);
        return f == null ? null : f.getValue();
    }

    public void setField(Object id, Object value) {
        field(id).setValue(value);
        fireDataChanged(id, false);
    }

    public void setFieldAsUser(Object id, Object value) {
        field(id).setValue(value);
        fireDataChanged(id, true);
    }

    public void importData(DataSource source) {
        for (Object id : source.getFields()) {
            FormField f = fields.get(id);
            if (f != null)
                f.setValue(source.getField(id));
        }
        fireDataChanged(FormEvent.ALL_FIELDS, false);
    }

    public void clear() {
        for (FormField f : fields.values())
            f.setValue(null);
        fireDataChanged(FormEvent.ALL_FIELDS, false);
    }

    public JComponent getPane() {
        return pane;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (FormField f : fields.values())
            f.applyEnabled(enabled);
    }

    public void addFormListener(FormListener l) {
        listeners.add(l);
    }

    private void fireFieldAdded(Object id) {
        FormEvent e = new FormEvent(this, id, false);
        for (FormListener l : new ArrayList<>(listeners))
            l.fieldAdded(e);
    }

    private void fireDataChanged(Object id, boolean user) {
        FormEvent e = new FormEvent(this, id, user);
        for (FormListener l : new ArrayList<>(listeners))
            l.dataChanged(e);
    }
}
