/*
 * Frame showing a list of objects given by id. setContent refills the list model with each id's
 * object when it can be read, and with the bare id otherwise, so the list holds a mix of
 * OmeaObject and OmeaObjectId items. action_open, bound to the button and to a double click, maps
 * either kind back to an id for select.
 */
package solvitix.tools.relgraph;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.gui.SelectionFrame;

import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * List of objects (those referenced by, or referring to, an object); opening one hands its id to
 * the selection delegate and leaves the list open.
 */
public class ObjectsListFrame extends SelectionFrame
{
    private final Session context;
    private final DefaultListModel objects = new DefaultListModel();
    private final JList list = new CommonList(objects);

    private final Action action_open = new AbstractAction(Language.getText("objects.graph.open"))
    {
        public void actionPerformed(ActionEvent e)
        {
            // An OmeaObject is turned into its id, and a bare id is passed on unchanged; with
            // nothing selected, nothing happens.
            Object item = list.getSelectedValue();
            if (item instanceof OmeaObject)
                item = ((OmeaObject) item).getId();
            if (item != null)
                select(item);
        }
    };

    ObjectsListFrame(Session context, String title)
    {
        super(title);
        this.context = context;
        Utils.onDoubleClick(list, action_open);
        ButtonPane buttons = GUIUtils.createButtonBar(true, new Object[] { action_open, createCloseButton() });
        buttons.setAllButtonsHaveEqualSize(true);
        buttons.setBorder(Borders.empty6Pixels);
        setContentPane(Utils.centerSouthPane(new JScrollPane(list), buttons));
    }

    /**
     * Shows the objects of the ids; an id whose object cannot be read is shown as it is.
     */
    void setContent(Collection objectIds)
    {
        // Clearing first makes each call replace the list rather than add to it.
        objects.clear();
        for (Iterator it = objectIds.iterator(); it.hasNext();)
        {
            OmeaObjectId id = (OmeaObjectId) it.next();
            OmeaObject object = null;
            try
            {
                // A read error is ignored and leaves object null, so the id is listed in its
                // place.
                object = context.palio().context().get(id, false);
            }
            catch (OmeaException e)
            {
            }
            // The cast gives both branches the type Object, so either kind of item can be added.
            objects.addElement(object != null ? object : (Object) id);
        }
    }
}
