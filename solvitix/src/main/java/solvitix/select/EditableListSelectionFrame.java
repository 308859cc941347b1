package solvitix.select;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import solvitix.gui.GenericComponents;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.SelectionFrame;
import palio.application.session.OmeaEnvironment;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;

import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/**
 * Picker over all objects of one pool, shown as a list, whose items can be created and edited.
 * Subclasses create or change an item in the shared local context; this frame commits it.
 */
public abstract class EditableListSelectionFrame extends SelectionFrame {
    protected final OmeaEnvironment context;
    private final Selector selector;

    private final Action action_new = new AbstractAction(Language.getText("select.new")) {
        public void actionPerformed(ActionEvent e) {
            try {
                commitAndSelect(createNewItem());
            } catch (OmeaException ex) {
                // Uncommitted changes of the shared local context are discarded, so a half-made
                // item is not committed by a later action.
                context.sharedLocalContext().cancelChanges();
                Messages.showErrorMessage(ex);
            }
        }
    };

    private final Action action_edit = new AbstractAction(Language.getText("select.edit")) {
        public void actionPerformed(ActionEvent e) {
            try {
                // Enabled only while an item is selected; the selection is taken to be an
                // OmeaObjectId.
                commitAndSelect(editItem((OmeaObjectId) selector.getSelectedItem()));
            } catch (OmeaException ex) {
                // Same rollback as for a new item.
                context.sharedLocalContext().cancelChanges();
                Messages.showErrorMessage(ex);
            }
        }
    };

    private final Action action_ok = new AbstractAction(Language.getText("select.ok")) {
        public void actionPerformed(ActionEvent e) {
            select(selector.getSelectedItem());
        }
    };

    public EditableListSelectionFrame(OmeaEnvironment context, String poolName, String title) {
        super(title);
        // OK closes the frame after the selection is passed on.
        setCloseOnOk(true);
        this.context = context;
        selector = GenericComponents.createDefaultListSelector(context, context.all(poolName), false);
        ActionBuilder.enableWhenItemSelected(selector, action_edit);
        // A double click does the same as OK.
        Utils.onDoubleClick(selector.getControl(), action_ok);
        ButtonPane buttons = GUIUtils.createButtonBar(true, new Object[] {
            action_new, action_edit, action_ok, createCloseButton()
        });
        buttons.setAllButtonsHaveEqualSize(true);
        buttons.setBorder(Borders.empty6Pixels);
        setContentPane(Utils.centerSouthPane(selector.getPane(), buttons));
        pack();
    }

    /** @return the id of the item created in the shared local context, or null if cancelled */
    protected abstract OmeaObjectId createNewItem() throws OmeaException;

    /** @return the id of the item changed in the shared local context, or null if cancelled */
    protected abstract OmeaObjectId editItem(OmeaObjectId id) throws OmeaException;

    public void setSelectedObject(Object object) {
        try {
            // A VetoException is swallowed, so callers get no sign that the selection was refused.
            selector.setSelectedItem(object);
        } catch (VetoException e) {
        }
    }

    private void commitAndSelect(OmeaObjectId id) throws OmeaException {
        // A null id means the subclass cancelled: nothing is committed or selected.
        if (id != null) {
            // Committed before selecting; if the commit throws, the calling action cancels the
            // changes and nothing is selected.
            context.sharedLocalContext().commitChanges();
            setSelectedObject(id);
        }
    }
}
