/*
 * Combines several filters the same way as FilterPane but offers only an Apply button as its pane,
 * leaving the children's forms to be shown elsewhere. Child changes just enable the button.
 * Pressing it disables the button again and notifies this filter's listeners, with itself as the
 * source.
 */
package palio.application.filters;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.util.CommonsLanguage;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.QueryUtils;

public class ProxyFilter extends AbstractFilter implements ChangeListener, ActionListener {

	public OmeaPool getPool() {
		// The pool comes from the first filter, so the array must not be empty.
		return filters[0].getPool();
	}
	
	public ProxyFilter(final Filter ...filters) {
		this.filters = filters;
		for (final Filter filter : filters) {
			filter.addChangeListener(this);
		}
		
		button = new JButton(CommonsLanguage.getText("generics.apply"));
		button.addActionListener(this);
		button.setEnabled(false);
	}
	
	public Query getQuery() {
		Query result = null;
		
		for (final Filter filter : filters) {
			final Query query = filter.getQuery();
			// Skips always-true queries, stops with an empty query on any always-false one, and
			// ANDs the rest.
			if (!QueryUtils.isAlwaysTrue(query)) {
				if (QueryUtils.isAlwaysFalse(query)) {
					return Queries.none(getPool());
				}
				result = (result == null ? query : Queries.and(result, query));
			}
		}
		
		return result;
	}

	public String getTitle() {
		return null;
	}

	public Component getPane() {
		return button;
	}
	
	public void stateChanged(ChangeEvent e) {
		button.setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		button.setEnabled(false);
		fireChangeEvent(new ChangeEvent(this));
	}

	private final Filter[] filters;
	private final JButton button;
}
