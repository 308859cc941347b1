// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** AbstractControl views of Swing controls; the pane of each is the control itself. */
public class AbstractControlAdapters {
    private AbstractControlAdapters() {
    }

    private abstract static class Adapter implements AbstractControl {
        private final Component pane;
        private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

        Adapter(Component pane) {
            this.pane = pane;
        }

        void fire() {
            ChangeEvent e = new ChangeEvent(this);
            for (ChangeListener l : listeners)
                l.stateChanged(e);
        }

        public void addChangeListener(ChangeListener l) {
            listeners.add(l);
        }

        public void removeChangeListener(ChangeListener l) {
            listeners.remove(l);
        }

        public Component getPane() {
            return pane;
        }
    }

    /** The value is a Boolean: selected or not. */
    public static AbstractControl asAbstractControl(final AbstractButton b) {
        Adapter a = new Adapter(b) {
            public Object getValue() {
                return b.isSelected();
            }

            public void setValue(Object v) {
                b.setSelected(Boolean.TRUE.equals(v));
            }
        };
        b.addItemListener(e -> a.fire());
        return a;
    }

    /**
     * The value is the selected item. Text typed into an editable combo whose items are Integers
     * is read as an Integer (null if it is not a number).
     */
    public static AbstractControl asAbstractControl(final JComboBox c) {
        Adapter a = new Adapter(c) {
            public Object getValue() {
                Object v = c.getSelectedItem();
                if (v instanceof String && c.getItemCount() > 0 && c.getItemAt(0) instanceof Integer) {
                    try {
                        return Integer.valueOf(((String) v).trim());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                return v;
            }

            public void setValue(Object v) {
                c.setSelectedItem(v);
            }
        };
        c.addActionListener(e -> a.fire());
        return a;
    }

    /** The value is values[selected index], the item shown at that index standing for it. */
    public static AbstractControl asAbstractControl(final JComboBox c, final Object[] values) {
        Adapter a = new Adapter(c) {
            public Object getValue() {
                int i = c.getSelectedIndex();
                return i < 0 || i >= values.length ? null : values[i];
            }

            public void setValue(Object v) {
                for (int i = 0; i < values.length; i++)
                    if (Objects.equals(values[i], v)) {
                        c.setSelectedIndex(i);
                        return;
                    }
                c.setSelectedIndex(-1);
            }
        };
        c.addActionListener(e -> a.fire());
        return a;
    }

    /** The value is a Color (or null). */
    public static AbstractControl asAbstractControl(final ColorField f) {
        Adapter a = new Adapter(f) {
            public Object getValue() {
                return f.getValue();
            }

            public void setValue(Object v) {
                f.setValue((Color) v);
            }
        };
        f.addChangeListener(e -> a.fire());
        return a;
    }

    /** The value is a Number of the field's class, clamped into its range (null when empty). */
    public static AbstractControl asAbstractControl(final NumericField f) {
        final Adapter a = new Adapter(f) {
            public Object getValue() {
                return f.getValue(true);
            }

            public void setValue(Object v) {
                f.setValue((Number) v);
            }
        };
        f.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                a.fire();
            }

            public void removeUpdate(DocumentEvent e) {
                a.fire();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        return a;
    }
}
