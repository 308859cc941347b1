package solvitix.parts;

import java.awt.Component;

/**
 * Target of the part insertion actions: the editor that receives the inserted text.
 */
public interface TextInsertable {
    /**
     * Each implementation decides when it accepts text; canInsert reports that state.
     */
    void insertText(String text);

    boolean canInsert();

    Component getPane();
}
