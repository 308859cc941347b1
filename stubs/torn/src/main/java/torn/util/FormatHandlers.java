// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.awt.Color;
import java.text.ParseException;

/** Text forms of values: booleans "true"/"false", integers in decimal, colours as "#rrggbb". */
public class FormatHandlers {
    private static final FormatHandler BOOLEAN = new FormatHandler() {
        public String format(Object value) {
            return String.valueOf(value);
        }

        public Object parse(String text) throws ParseException {
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
                return Boolean.valueOf(text);
            throw new ParseException("Not a boolean: " + text, 0);
        }
    };

    private static final FormatHandler INTEGER = new FormatHandler() {
        public String format(Object value) {
            return String.valueOf(value);
        }

        public Object parse(String text) throws ParseException {
            try {
                return Integer.valueOf(text.trim());
            } catch (NumberFormatException e) {
                throw new ParseException("Not an integer: " + text, 0);
            }
        }
    };

    private static final FormatHandler STRING = new FormatHandler() {
        public String format(Object value) {
            return (String) value;
        }

        public Object parse(String text) {
            return text;
        }
    };

    /** Formats as "#rrggbb"; parses that, "0xrrggbb" or a decimal RGB number. */
    private static final FormatHandler COLOR = new FormatHandler() {
        public String format(Object value) {
            return value == null ? null : String.format("#%06x", ((Color) value).getRGB() & 0xffffff);
        }

        public Object parse(String text) throws ParseException {
            try {
                return Color.decode(text.trim());
            } catch (NumberFormatException e) {
                throw new ParseException("Not a colour: " + text, 0);
            }
        }
    };

    private FormatHandlers() {
    }

    public static FormatHandler booleanFormatHandler() {
        return BOOLEAN;
    }

    public static FormatHandler integerFormatHandler() {
        return INTEGER;
    }

    public static FormatHandler stringFormatHandler() {
        return STRING;
    }

    public static FormatHandler colorFormatHandler() {
        return COLOR;
    }
}
