package palio.application.gui;

import java.awt.Window;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Factory;
import torn.gui.frame.WindowPopupProxy;

/**
 * Pop-up helpers for picker windows.
 */
public final class WindowPopupManager{

	private WindowPopupManager(){
	}

	/**
	 * The window is created on the first pop-up and reused afterwards.
	 */
	public static WindowPopupProxy reuseOneWindow(Factory windowFactory){
		return torn.gui.frame.WindowPopupManager.reuseOneWindow(windowFactory);
	}

	/**
	 * Pops up the proxy's window, a SelectionFrame, with the delegate receiving its selection.
	 */
	public static WindowPopupProxy decorateProxy(final WindowPopupProxy proxy, final SelectionDelegate delegate){
		return new WindowPopupProxy(){
			public void popupWindow(){
				((SelectionFrame) proxy.getWindow()).setSelectionDelegate(delegate);
				proxy.popupWindow();
			}
			public Window getWindow(){
				return proxy.getWindow();
			}
		};
	}
}
