// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.marker;

import javax.swing.text.Highlighter;

/** Paints the mark of a Marker (as a highlight of the text component). */
public interface MarkPainter extends Highlighter.HighlightPainter {
}
