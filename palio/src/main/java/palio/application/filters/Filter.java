/*
 * Contract shared by the filters: a query over one pool, change listeners to learn when it
 * changes, and a title and Swing component for display.
 */
package palio.application.filters;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;

public interface Filter {
	
	public OmeaPool getPool();
	
	public Query getQuery();
	
	public void addChangeListener(ChangeListener listener);
	public void removeChangeListener(ChangeListener listener);
	public String getTitle();
	public Component getPane();
}
