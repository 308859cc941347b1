// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.transform;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** Case transforms. */
public final class TextTransformFactory {
    private static final int UPPER = 0, LOWER = 1, CAPITALIZE = 2, INVERT = 3;
    private static final TextTransform[] transforms = {new CaseTransform(UPPER), new CaseTransform(LOWER),
        new CaseTransform(CAPITALIZE), new CaseTransform(INVERT)};

    private TextTransformFactory() {
    }

    public static TextTransform upperCaseTransform() {
        return transforms[UPPER];
    }

    public static TextTransform lowerCaseTransform() {
        return transforms[LOWER];
    }

    /** Upper case for the first letter of every word, lower case for the rest. */
    public static TextTransform capitalizeTransform() {
        return transforms[CAPITALIZE];
    }

    public static TextTransform invertCaseTransform() {
        return transforms[INVERT];
    }

    private static final class CaseTransform implements TextTransform {
        private final int kind;

        CaseTransform(int kind) {
            this.kind = kind;
        }

        public Fragment transformText(Document document, Fragment fragment) throws BadLocationException {
            String text = document.getText(fragment.getStartOffset(), fragment.getLength());
            char[] c = text.toCharArray();
            boolean wordStart = true;
            for (int i = 0; i < c.length; i++) {
                char ch = c[i];
                switch (kind) {
                case UPPER:
                    c[i] = Character.toUpperCase(ch);
                    break;
                case LOWER:
                    c[i] = Character.toLowerCase(ch);
                    break;
                case CAPITALIZE:
                    c[i] = wordStart ? Character.toUpperCase(ch) : Character.toLowerCase(ch);
                    wordStart = !Character.isLetterOrDigit(ch);
                    break;
                default:
                    c[i] = Character.isUpperCase(ch) ? Character.toLowerCase(ch) : Character.toUpperCase(ch);
                }
            }
            String result = new String(c);
            if (result.equals(text)) {
                return null;
            }
            if (document instanceof AbstractDocument) {
                ((AbstractDocument) document).replace(fragment.getStartOffset(), fragment.getLength(), result, null);
            } else {
                document.remove(fragment.getStartOffset(), fragment.getLength());
                document.insertString(fragment.getStartOffset(), result, null);
            }
            return new Fragment(fragment.getStartOffset(), result.length());
        }
    }
}
