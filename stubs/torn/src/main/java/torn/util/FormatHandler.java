// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.text.ParseException;

/** Turns values into text and back. */
public interface FormatHandler {
    String format(Object value);

    Object parse(String text) throws ParseException;
}
