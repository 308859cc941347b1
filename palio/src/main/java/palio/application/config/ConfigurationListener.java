/*
 * Callback for a change to an element or any of its descendants.
 */
package palio.application.config;

public interface ConfigurationListener{

	public void contentChanged(Configuration.Element element);
}
