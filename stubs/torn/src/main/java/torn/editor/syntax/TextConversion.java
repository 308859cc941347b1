// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/**
 * Display-only conversion of text, set as the "TextConversion" attribute of a style. It maps
 * character for character, so offsets stay the same.
 */
public interface TextConversion {
    void convert(char[] text, int offset, int count);
}
