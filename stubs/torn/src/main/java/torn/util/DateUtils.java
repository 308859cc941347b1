// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private DateUtils() {
    }

    /** The date that many calendar days later (earlier when negative). */
    public static Date addDays(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
