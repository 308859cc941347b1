// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A text field for a date (yyyy-MM-dd); empty or unreadable text is null. Listeners hear when the date changes. */
public class DateField extends JTextField {
    private final DateFormat format;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Date last;

    public DateField() {
        this(strict(new SimpleDateFormat("yyyy-MM-dd")));
    }

    static DateFormat strict(DateFormat f) {
        f.setLenient(false);
        return f;
    }

    public DateField(DateFormat format) {
        super(12);
        this.format = format;
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public Date getValue() {
        String s = getText().trim();
        if (s.isEmpty())
            return null;
        try {
            return format.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setValue(Date d) {
        setText(d == null ? "" : format.format(d));
    }

    private void changed() {
        Date d = getValue();
        if (Objects.equals(d, last))
            return;
        last = d;
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners)
            l.stateChanged(e);
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }
}
