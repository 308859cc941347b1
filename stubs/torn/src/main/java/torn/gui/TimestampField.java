// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** A DateField for a date with time (yyyy-MM-dd HH:mm:ss unless a format is given). */
public class TimestampField extends DateField {
    public TimestampField() {
        this(strict(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
    }

    public TimestampField(DateFormat format) {
        super(format);
        setColumns(18);
    }
}
