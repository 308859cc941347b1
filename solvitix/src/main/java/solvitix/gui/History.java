/*
 * Keeps a capped back/forward history of browsed objects and publishes ChangeEvents whenever its
 * position or contents change. createHistory feeds add from a selector's selection and calls
 * remove for objects deleted in committed transactions. moveBackward and moveForward only record a
 * requested index and ask the browse handler to show that entry. The move is completed when add
 * later receives that same object. createActions returns back and forward actions whose enabled
 * state follows canMoveBackward and canMoveForward through a change listener.
 */
package solvitix.gui;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.project.Session;

import palio.application.util.CommonsLanguage;

import torn.dynamic.MethodInvocation;
import torn.gui.EventDispatchers;
import torn.gui.GenericAction;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.ListenerList;
import torn.util.Property;
import torn.util.ResourceManager;

public class History
{
    private final BrowseRequestHandler browseRequestHandler;
    /**
     * Entries are kept oldest first, and currentItem indexes into this list.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Lowering this value does not trim the list. Each later append drops only the single oldest
     * entry.
     */
    private int maxItems;
    /**
     * -1 means the history is empty.
     */
    private int currentItem = -1;
    /**
     * Index of a back/forward move that has not completed yet, or -1 when none is pending.
     */
    private int requestedItem = -1;
    
    private ListenerList listenerList = new ListenerList();

    public History(BrowseRequestHandler browseRequestHandler)
    {
        this(browseRequestHandler, 20);
    }
    
    public History(BrowseRequestHandler browseRequestHandler, int maxItems)
    {
        this.browseRequestHandler = browseRequestHandler;
        this.maxItems = maxItems;
    }

    public void setMaxItems(int maxItems)
    {
        this.maxItems = maxItems;
    }

    public int getMaxItems()
    {
        return maxItems;
    }

    /**
     * object must not be null, because its equals is called. Re-adding the current entry does
     * nothing.
     */
    public void add(Object object)
    {
        if (object.equals(current()))
            return;
        
        // This completes a pending move: the position jumps to the requested entry and the forward
        // entries are kept.
        if (requestedItem != -1 && items.get(requestedItem).equals(object))
        {
            currentItem = requestedItem;
            requestedItem = -1;
            fireStateChanged();
        }
        else
        {
            // Drops the forward entries. With [A,B,C,D] and currentItem 1, adding E removes D and
            // C and gives [A,B,E] with currentItem 2.
            for (int i = items.size()-1; i > currentItem; i--)
                items.remove(i);
                
            // At the cap (20 by default), the oldest entry is dropped before the new one is
            // appended.
            if (items.size() >= maxItems)
                items.remove(0);
    
            items.add(object);
            currentItem = items.size()-1;
            requestedItem = -1;
            fireStateChanged();
        }
    }

    public void clear()
    {
        // An empty history fires no event.
        if (items.size() > 0)
        {
            items.clear();
            currentItem = -1;
            requestedItem = -1;
            fireStateChanged();
        }
    }
    
    public void remove(Object object)
    {
        boolean modified = false;
        // Walks backwards so removals do not shift the indices still to be visited. With [A,B,A,C]
        // and currentItem 3, removing A leaves [B,C] with currentItem 1, still pointing at C.
        for (int i = items.size()-1; i >= 0; i--)
        {
            if (items.get(i).equals(object))
            {
                // The position moves back one when an entry at or before it is removed. If the
                // only entry is removed, it becomes -1.
                if (i <= currentItem)
                    currentItem--;
                // A pending move follows its entry, and is dropped with it.
                if (i < requestedItem)
                    requestedItem--;
                else if (i == requestedItem)
                    requestedItem = -1;
                
                items.remove(i);
                modified = true;
            }
        }
        
        if (modified)
            fireStateChanged();
    }

    public boolean canMoveBackward()
    {
        return currentItem > 0;
    }

    
    public boolean canMoveForward()
    {
        return currentItem+1 < items.size();
    }

    
    /**
     * Throws IllegalStateException at the start of the history. currentItem changes only when add
     * later receives the browsed object.
     */
    public void moveBackward()
    {
        if (!canMoveBackward())
            throw new IllegalStateException();
        
        requestedItem = currentItem-1;
        browseRequestHandler.browse("object", items.get(requestedItem));
    }

    
    public void moveForward()
    {
        if (!canMoveForward())
            throw new IllegalStateException();

        requestedItem = currentItem+1;
        browseRequestHandler.browse("object", items.get(requestedItem));
    }

    /**
     * Returns null when the history is empty.
     */
    public Object current()
    {
        return currentItem == -1 ? null : items.get(currentItem);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        listenerList.add(l, ChangeListener.class);
    }
    
    public void removeChangeListener(ChangeListener l)
    {
        listenerList.remove(l, ChangeListener.class);
    }
    
    private void fireStateChanged()
    {
        listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher,
                                   ChangeListener.class,
                                   new ChangeEvent(this));
    }
    
    
    /**
     * Each call creates a new pair of actions and registers another listener on this history.
     */
    public Action[] createActions()
    {
        // Each MethodInvocation names its target method by string, so it must match moveBackward
        // or moveForward.
        final Action 
        action_historyBackward = new GenericAction(CommonsLanguage.getText("generics.previous"),
                                                   new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/left.gif")),
                                                   new Property(Action.ACCELERATOR_KEY, 
                                                                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK)),
                                                   new Property("SmallIconDisabled", 
                                                                ResourceManager.getIcon("small/left-gray.gif")),
                                                   new MethodInvocation(this, "moveBackward")),
        action_historyForward = new GenericAction(CommonsLanguage.getText("generics.next"),
                                                  new Property(Action.ACCELERATOR_KEY, 
                                                               KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK)),
                                                   new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/right.gif")),
                                                   new Property("SmallIconDisabled", 
                                                                ResourceManager.getIcon("small/right-gray.gif")),
                                                   new MethodInvocation(this, "moveForward"));
         
         // Sets the initial state before any change event arrives.
         action_historyBackward.setEnabled(canMoveBackward());
         action_historyForward.setEnabled(canMoveForward());
        
        addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    action_historyBackward.setEnabled(canMoveBackward());
                    action_historyForward.setEnabled(canMoveForward());
                }
            });
        return new Action[] {action_historyBackward, action_historyForward};
    }

    /**
     * Builds a history with the default cap of 20 and wires it to the selector and to the palio
     * context's transactions.
     */
    public static History createHistory(final Session context, 
                                        final Selector selector, 
                                        BrowseRequestHandler browseRequestHandler)
    {
        final History history = new History(browseRequestHandler);
        
        class Handler implements SelectedObjectListener,
                                 ContextListener
        {
            /**
             * Ensures the context listener is registered only once, on the first recorded
             * selection.
             */
            boolean listeningTo;
            Object lastItem = null;
            
            public void selectedObjectChanged(Object oldValue, Object newValue)
            {
                // Reads the selector directly, ignoring the event's old and new values. Only
                // OmeaObjectId items are recorded.
                Object newItem = selector.getSelectedItem();
                if (newItem instanceof OmeaObjectId)
                    if (newItem != lastItem)
                    {
                        // lastItem is compared by reference, so re-selecting the same instance
                        // adds nothing.
                        history.add(lastItem = newItem);
                        
                        if (!listeningTo)
                        {
                            listeningTo = true;
                            context.palio().context().addContextListener(this);
                        }
                    }
            }
        
            public void contextOpened()
            {
            }
        
            public void contextClosed()
            {
            }
        
            /**
             * Purges objects deleted in a committed transaction, so back and forward never browse
             * to them.
             */
            public void transactionCommited(TransactionNotice notice)
            {
                for (Iterator i = notice.getDeletedObjects().iterator(); i.hasNext();)
                    history.remove(i.next());
            }
        }
        
        final Handler handler = new Handler();
        selector.addObjectSelectionListener(handler);
        return history;
    }

}
