/*
 * Table cell editor that opens a shared selection frame rather than an in-cell editor. The value
 * chosen in the frame becomes the cell's new value. Choosing an object stores it and ends editing
 * through stopCellEditing, which notifies the registered listeners. While the frame is open, the
 * cell shows the renderer's component.
 */
package solvitix.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import palio.application.gui.SelectionFrame;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.frame.WindowPopupProxy;
import torn.util.ListenerList;

final class SelectionFramePopupCellEditor extends DefaultTableCellRenderer implements TableCellEditor 
{
    /**
     * The same popup window is reused for every edit; each edit replaces the frame's selection
     * delegate.
     */
    final WindowPopupProxy popupProxy;
    private Object selectedItem = null;
    
    private ListenerList listeners = new ListenerList (true);

    public SelectionFramePopupCellEditor (WindowPopupProxy proxy)
    {
        this.popupProxy = proxy;
    }

    public Component getTableCellEditorComponent (final JTable table, Object value, boolean selected, int row, int column)
    {
        // The previous choice is cleared, so an edit that ends without a selection returns null
        // from getCellEditorValue.
        selectedItem = null;
        SelectionFrame frame = (SelectionFrame) popupProxy.getWindow ();
        
        frame.setSelectionDelegate (new SelectionDelegate ()
        {
            public void objectSelected (Object object) 
            { 
                selectedItem = object;
                // Notifying listeners makes the table read getCellEditorValue, so selectedItem
                // must be set first.
                stopCellEditing (); 
            }
        });

        GUIUtils.centerOn (frame, table);
        frame.show ();
        
        // The renderer's component, drawn as focused, stands in for the editor while the selection
        // happens in the frame.
        return getTableCellRendererComponent (table, value, selected, true, row, column);
    }   
    
    public Object getCellEditorValue ()
    {
        return selectedItem;
    }

    public boolean isCellEditable (EventObject anEvent)
    {
        if (anEvent instanceof MouseEvent) 
        {
            // Mouse edits start only on a double click or more; keyboard and programmatic edits
            // always start.
            return ((MouseEvent) anEvent).getClickCount () >= 2;
        }
    
        return true;
    }

    public boolean shouldSelectCell (EventObject anEvent)
    {
        return true;
    }

    public boolean stopCellEditing ()
    {
        ChangeEvent event = new ChangeEvent (this);
                
        for (Iterator iterator = listeners.iterator (); iterator.hasNext (); )
        {
            CellEditorListener listener = (CellEditorListener) iterator.next ();        
            listener.editingStopped (event);
        }
        // Always returns true, because the value has already been chosen in the frame and needs no
        // validation.
        return true; 
    }

    public void cancelCellEditing ()
    {
        ChangeEvent event = new ChangeEvent (this);
        
        for (Iterator iterator = listeners.iterator (); iterator.hasNext (); )
        {
            CellEditorListener listener = (CellEditorListener) iterator.next ();        
            listener.editingCanceled (event);        
        }
    }

    public void addCellEditorListener (CellEditorListener l)
    {
        listeners.add (l); 
    }

    public void removeCellEditorListener (CellEditorListener l)
    {
        listeners.remove (l); 
    }
}
