/*
 * Shows a sorted list of object ids, but draws each entry as the object looked up in the active
 * session's context rather than as the raw id. The given model is wrapped in a ListSorter before
 * CommonList receives it, and the list is kept at least 180 pixels wide.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import solvitix.project.Session;

import palio.application.gui.CommonList;
import palio.application.session.WorkspaceManager;

import torn.gui.ListSorter;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

class AvailableObjectList extends CommonList {
    AvailableObjectList(final ListModel objects) {
        super(new ListSorter(objects));

        // The renderer installed by the superclass is captured first, so the wrapping renderer can
        // swap the value and then delegate all drawing to it.
        final ListCellRenderer defaultCellRenderer = getCellRenderer();
        setCellRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value != null) {
                    try {
                        // Every non-null element is cast to OmeaObjectId, and the active session
                        // is cast to Session; if the lookup throws, the id itself is drawn
                        // instead.
                        value = ((Session) WorkspaceManager.getActiveSession()).palio().context().get((OmeaObjectId) value);
                    } catch (OmeaException e) {
                        // Ignore
                    }
                }
                return defaultCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Only the width is floored: a preferred 120x300 becomes 180x300, while 250x300 stays as
        // it is.
        return new Dimension(Math.max(size.width, 180), size.height);
    }

}
