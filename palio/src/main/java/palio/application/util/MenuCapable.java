package palio.application.util;

import javax.swing.JMenuItem;

/**
 * Something that can show itself as a menu element.
 */
public interface MenuCapable{

	/**
	 * Builds the element to be added to a menu.
	 */
	public JMenuItem createMenuElement();
}
