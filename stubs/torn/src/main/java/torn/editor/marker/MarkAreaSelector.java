// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** Finds the text related to the one at a position (the matching bracket, tag, keyword...). */
public interface MarkAreaSelector {
    Fragment getFragmentToMark(Document document, int position);
}
