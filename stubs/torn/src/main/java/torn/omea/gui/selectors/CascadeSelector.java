// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import torn.util.VetoException;

/**
 * A master selector (e.g. a type tree) and a details selector whose objects the handler filters
 * by the master's selection. The selection is the details': its changes reach this selector's
 * listeners (who may refuse them). Selecting an object asks the handler, selects the object's
 * master, then the object (when the filtered details show it).
 */
public class CascadeSelector extends Selector {
    private final Selector master;
    private final Selector details;
    private final CascadeHandler handler;
    private JComponent pane;

    public CascadeSelector(Selector master, Selector details, CascadeHandler handler) {
        this.master = master;
        this.details = details;
        this.handler = handler;
        master.addObjectSelectionListener((oldValue, newValue) -> handler.adjustDetailSelector(this, newValue));
        details.addObjectSelectionListener(this::fireSelectedObjectChanged);
    }

    /** By default the master above the details. */
    protected JComponent createPane(Selector master, Selector details) {
        return new JSplitPane(JSplitPane.VERTICAL_SPLIT, master.getPane(), details.getPane());
    }

    public JComponent getPane() {
        if (pane == null)
            pane = createPane(master, details);
        return pane;
    }

    public JComponent getControl() {
        return details.getControl();
    }

    public Selector getMasterSelector() {
        return master;
    }

    public Selector getDetailtSelector() {
        return details;
    }

    public Object getSelectedItem() {
        return details.getSelectedItem();
    }

    public Collection getSelectedItems() {
        return details.getSelectedItems();
    }

    protected void trySelect(Object item) throws VetoException {
        if (!handler.willDetailSelectionChange(this, getSelectedItem(), item))
            throw new VetoException();
        handler.adjustMasterSelector(this, item);
        trySelect(details, item);
    }

    public interface CascadeHandler {
        /** @return false to refuse selecting newValue */
        boolean willDetailSelectionChange(CascadeSelector source, Object oldValue, Object newValue);

        /** Selects in the master what newDetailsValue belongs to. */
        void adjustMasterSelector(CascadeSelector source, Object newDetailsValue);

        /** Filters the details by newMasterValue. */
        void adjustDetailSelector(CascadeSelector source, Object newMasterValue);
    }
}
