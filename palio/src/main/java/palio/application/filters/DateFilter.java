/*
 * Restricts objects of a pool to those whose Date attribute falls inside an optional start and end
 * bound, chosen in a small Swing form. The constructor builds two checkbox-and-date-field pairs
 * and seeds them either with fixed values or through the session configuration. It also registers
 * itself on all four controls, so every edit is re-fired to this filter's own listeners. getQuery
 * reads the controls at call time, so callers rebuild the query after each change event.
 */
package palio.application.filters;

import java.awt.Component;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.Home;
import palio.application.gui.ComponentBuilder;
import palio.application.util.CommonsLanguage;

import torn.gui.DateField;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.JavaUtils;
import torn.util.DateUtils;

public class DateFilter extends AbstractFilter implements ChangeListener {

	public OmeaPool getPool() {
		return pool;
	}
	
	public DateFilter(OmeaPool pool, String slot, String prefix, String title) {
		this.pool = pool;
		this.slot = slot;
		this.title = title;
		// Checked only when the JVM runs with assertions enabled; slot must name an attribute of
		// type Date, since the bounds compare it with Date values.
		assert pool.getAttributeClass(slot) == Date.class;
		
		startEnabled = new JCheckBox(CommonsLanguage.getText("filters.date.start-date"));
		startDate = new DateField();
		endEnabled = new JCheckBox(CommonsLanguage.getText("filters.date.end-date"));
		endDate = new DateField();
		
		pane = ComponentBuilder.boxHorizontal(
			ComponentBuilder.boxVertical(startEnabled, startDate),
			ComponentBuilder.boxVertical(endEnabled, endDate));
				
		// Start defaults to seven days before construction and the end defaults to empty, so
		// ticking only the start covers about the last week.
		final Date defaultStartDate = DateUtils.addDays(new Date(), -7);
		// Without a prefix the controls start from fixed values; with one, each is handed to the
		// session configuration under a key such as prefix + ".start-date", with the same
		// defaults.
		if (JavaUtils.isEmpty(prefix)) {
			startEnabled.setSelected(false);
			startDate.setValue(defaultStartDate);
			endEnabled.setSelected(false);
			endDate.setValue(null);
		} else {
			Home.getSessionConfiguration().connect(startEnabled, prefix + ".start-enabled", false);
			Home.getSessionConfiguration().connect(startDate, prefix + ".start-date", defaultStartDate);
			Home.getSessionConfiguration().connect(endEnabled, prefix + ".end-enabled", false);
			Home.getSessionConfiguration().connect(endDate, prefix + ".end-date", null);
		}
		
		startEnabled.addChangeListener(this);
		startDate.addChangeListener(this);
		endEnabled.addChangeListener(this);
		endDate.addChangeListener(this);
	}

	public Query getQuery() {
		final boolean filterStartDate = startEnabled.isSelected();
		final boolean filterEndDate = endEnabled.isSelected();
		
		if (filterStartDate || filterEndDate) {
			final Date start = startDate.getValue();
			final Date end = endDate.getValue();
			
			// A bound is built only when its box is ticked and its field holds a date; both bounds
			// are inclusive.
			final Query startBound = (!filterStartDate || start == null ? null
				: Queries.isAfterOrEqual (OmeaFunctions.attribute(pool, slot), start));
			final Query endBound = (!filterEndDate || end == null ? null
				: Queries.isBeforeOrEqual(OmeaFunctions.attribute(pool, slot), end));
			
			// For example, ticking only the start gives attribute >= start, while ticking both
			// with dates present gives and(attribute >= start, attribute <= end).
			return (startBound == null ? endBound : (endBound == null ? startBound : Queries.and(startBound, endBound)));
		} else {
			// No box ticked means no restriction, expressed as a query matching the whole pool.
			return Queries.all(pool);
		}
	}

	public String getTitle() {
		return title;
	}

	public Component getPane() {
		return pane;
	}

	public void stateChanged(ChangeEvent e) {
		fireChangeEvent(e);
	}
	
	private final OmeaPool pool;
	private final String slot;
	private final String title;
	private final JCheckBox startEnabled;
	private final DateField startDate;
	private final JCheckBox endEnabled;
	private final DateField endDate;
	private final JComponent pane;
}
