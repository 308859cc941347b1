// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/** Shared conversions; callers compare them by identity. */
public final class TextConversionFactory {
    private static final TextConversion upper = new TextConversion() {
        public void convert(char[] text, int offset, int count) {
            for (int i = offset; i < offset + count; i++) {
                text[i] = Character.toUpperCase(text[i]);
            }
        }
    };
    private static final TextConversion lower = new TextConversion() {
        public void convert(char[] text, int offset, int count) {
            for (int i = offset; i < offset + count; i++) {
                text[i] = Character.toLowerCase(text[i]);
            }
        }
    };

    private TextConversionFactory() {
    }

    public static TextConversion upperCaseConversion() {
        return upper;
    }

    public static TextConversion lowerCaseConversion() {
        return lower;
    }
}
