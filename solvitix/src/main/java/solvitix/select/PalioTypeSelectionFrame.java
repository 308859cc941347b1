package solvitix.select;

import solvitix.project.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.GenericSelectionFrame;

/**
 * Picker of a type in the type tree (which also offers creating, editing and deleting types).
 */
public class PalioTypeSelectionFrame extends GenericSelectionFrame {

    public PalioTypeSelectionFrame(PalioEnvironment environment) {
        // The selector is taken from the environment as is; the title is the "types.title" text.
        super(environment.createTypeSelector(), Language.getText("types.title"));
    }
}
