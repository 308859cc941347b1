package solvitix.select;

import solvitix.gui.GenericComponents;
import solvitix.project.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.GenericSelectionFrame;

import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.Selector;
import torn.util.Disposables;

/**
 * Picker of an object of a pool ("objects" or "pages") by category: the type tree above, the
 * objects of the selected type below.
 */
public class CategorizedSelectionFrame extends GenericSelectionFrame {

    public CategorizedSelectionFrame(PalioEnvironment environment, String poolName) {
        // One Disposables is passed to createSelector during the super call and registered
        // afterwards, which only a constructor parameter allows.
        this(environment, poolName, new Disposables());
    }

    private CategorizedSelectionFrame(PalioEnvironment environment, String poolName, Disposables disposables) {
        // The title key is the pool name plus ".module-title", e.g. "objects.module-title".
        super(createSelector(environment, poolName, disposables), Language.getText(poolName + ".module-title"));
        // the cascade handler is released with the frame
        getDisposables().add(disposables);
    }

    private static Selector createSelector(PalioEnvironment environment, String poolName, Disposables disposables) {
        // The table starts with an empty query over the pool; its content comes through the
        // cascade handler, which is given this model.
        SimpleSetModel objects = new SimpleSetModel(environment.context(), Queries.none(environment.pool(poolName)));
        return GenericComponents.createVerticallySplitCascadeSelector(
                GenericComponents.createDefaultTreeSelector(environment, environment.all("types"), environment.typeTree(), null, false),
                GenericComponents.createPalioTableSelector(environment, objects, true, false),
                GenericComponents.genericCascadeHandler(environment, objects, disposables));
    }
}
