// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.util.ArrayList;
import java.util.List;

public class TextUtils {
    private TextUtils() {
    }

    /** The non-empty parts of s between separators: "|a||b" gives {"a", "b"}, "" gives {}. */
    public static String[] split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                if (i > start)
                    parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    public static int countChars(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == c)
                n++;
        return n;
    }

    /** s with its first character in upper case. */
    public static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
