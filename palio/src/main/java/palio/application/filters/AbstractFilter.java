/*
 * Base for filters that keeps their ChangeListeners in an EventListenerList; subclasses call
 * fireChangeEvent to notify them.
 */
package palio.application.filters;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Keeps the change listeners of a filter.
 */
public abstract class AbstractFilter implements Filter{

	private final EventListenerList listeners = new EventListenerList();

	public void addChangeListener(ChangeListener listener){
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener){
		listeners.remove(ChangeListener.class, listener);
	}

	protected void fireChangeEvent(ChangeEvent event){
		// getListeners returns a new array, so adding or removing listeners while firing does not
		// change this loop.
		for(ChangeListener listener : listeners.getListeners(ChangeListener.class)) listener.stateChanged(event);
	}
}
