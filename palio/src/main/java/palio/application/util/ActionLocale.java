package palio.application.util;

/**
 * Texts of the standard create, edit and delete actions of one kind of item.
 */
public interface ActionLocale{

	/**
	 * itemName comes from describe or String.valueOf of the item.
	 */
	public String confirmItemDeletion(String itemName);

	public String confirmItemsDeletion();

	public String creation();

	public String edition();

	public String deletion();
}
