// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.text.ParseException;
import java.util.Map;

public class TemplateRealizer {
    private TemplateRealizer() {
    }

    /**
     * The template with each $NAME (NAME a Java identifier) replaced by the text of
     * params.get(NAME). Inserted text is not expanded again.
     *
     * @throws ParseException when a '$' is not followed by a name, or the name is not in params
     */
    public static String realizeTemplate(String template, Map params) throws ParseException {
        StringBuilder out = new StringBuilder(template.length() + 32);
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c != '$') {
                out.append(c);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < template.length() && (end == i + 1 ? Character.isJavaIdentifierStart(template.charAt(end))
                    : Character.isJavaIdentifierPart(template.charAt(end))))
                end++;
            String name = template.substring(i + 1, end);
            if (name.isEmpty())
                throw new ParseException("No parameter name after '$'", i);
            if (!params.containsKey(name))
                throw new ParseException("Unknown template parameter " + name, i);
            out.append(params.get(name));
            i = end;
        }
        return out.toString();
    }
}
