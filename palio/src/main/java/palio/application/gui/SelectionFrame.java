package palio.application.gui;

import torn.delegate.SelectionDelegate;

/**
 * Base of the picker windows: a selection goes to the current delegate, and closes the window when
 * close-on-OK is set.
 */
public class SelectionFrame extends CommonFrame{

	private SelectionDelegate selectionDelegate;
	private boolean closeOnOk = false;

	public SelectionFrame(String title){
		super(title);
	}

	public void setSelectionDelegate(SelectionDelegate delegate){
		selectionDelegate = delegate;
	}

	public SelectionDelegate getSelectionDelegate(){
		return selectionDelegate;
	}

	/**
	 * Preselects the object in the window's selector; this base has none.
	 */
	public void setSelectedObject(Object object){
	}

	public void setCloseOnOk(boolean closeOnOk){
		this.closeOnOk = closeOnOk;
	}

	public boolean isCloseOnOk(){
		return closeOnOk;
	}

	/**
	 * The delegate hears of the selection before the window closes; with no delegate the selection
	 * is dropped, but close-on-OK still applies.
	 */
	protected void select(Object object){
		if(selectionDelegate != null) selectionDelegate.objectSelected(object);
		if(closeOnOk) close();
	}
}
