package palio.application.util;

/**
 * A module that can show a given item.
 */
public interface Navigable{

	/**
	 * The type of item is up to the implementing module.
	 */
	public void showItem(Object item);
}
