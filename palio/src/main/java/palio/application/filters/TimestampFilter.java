/*
 * Restricts a pool to objects whose Date attribute lies between optional inclusive start and end
 * timestamps, using the same bound logic and session-configuration seeding as DateFilter. The
 * layout differs: each checkbox sits beside its timestamp field, the rows are stacked, and the
 * block is pinned to the top of a BorderLayout panel. Checkbox toggles arrive as action events and
 * field edits as change events, and both are re-fired as change events to this filter's listeners.
 */
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.Home;
import palio.application.gui.ComponentBuilder;
import palio.application.util.CommonsLanguage;

import torn.gui.TimestampField;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.JavaUtils;
import torn.util.DateUtils;

public class TimestampFilter extends AbstractFilter implements ChangeListener, ActionListener {

	public OmeaPool getPool() {
		return pool;
	}
	
	public TimestampFilter(final OmeaPool pool, final String slot, final String prefix, final String title) {
		this.pool = pool;
		this.slot = slot;
		this.title = title;
		// Evaluated only with assertions enabled; slot must be a Date attribute.
		assert pool.getAttributeClass(slot) == Date.class;
		
		startEnabled = new JCheckBox(CommonsLanguage.getText("filters.date.start-date"));
		startDate = new TimestampField();
		endEnabled = new JCheckBox(CommonsLanguage.getText("filters.date.end-date"));
		endDate = new TimestampField();
		
		final JComponent fields = ComponentBuilder.boxVertical(
			ComponentBuilder.boxHorizontal(startEnabled, startDate),
			ComponentBuilder.boxHorizontal(endEnabled, endDate));
		pane = new JPanel(new BorderLayout());
		// NORTH keeps the rows at their preferred height instead of stretching them over the
		// panel.
		pane.add(fields, BorderLayout.NORTH);
				
		final Date defaultStartDate = DateUtils.addDays(new Date(), -7);
		// With an empty prefix the controls get fixed defaults, start a week back and no end;
		// otherwise each control is tied to the session configuration under prefix plus a suffix,
		// with the same defaults.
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
		
		// Checkboxes report through action events, which Swing fires when the box is clicked, not
		// on rollover or press as change events do.
		startEnabled.addActionListener(this);
		startDate.addChangeListener(this);
		endEnabled.addActionListener(this);
		endDate.addChangeListener(this);
	}

	public Query getQuery() {
		final boolean filterStartDate = startEnabled.isSelected();
		final boolean filterEndDate = endEnabled.isSelected();
		
		if (filterStartDate || filterEndDate) {
			final Date start = startDate.getValue();
			final Date end = endDate.getValue();
			
			// Each bound needs its box ticked and a value present; for example, ticking only the
			// end gives attribute <= end.
			final Query startBound = (!filterStartDate || start == null ? null
				: Queries.isAfterOrEqual (OmeaFunctions.attribute(pool, slot), start));
			final Query endBound = (!filterEndDate || end == null ? null
				: Queries.isBeforeOrEqual(OmeaFunctions.attribute(pool, slot), end));
			
			return (startBound == null ? endBound : (endBound == null ? startBound : Queries.and(startBound, endBound)));
		} else {
			// With neither box ticked, the query matches the whole pool.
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

	public void actionPerformed(ActionEvent e) {
		// Wraps the checkbox as the source of a new change event, so listeners see the same event
		// type as for field edits.
		fireChangeEvent(new ChangeEvent(e.getSource()));
	}
	
	private final OmeaPool pool;
	private final String slot;
	private final String title;
	private final JCheckBox startEnabled;
	private final TimestampField startDate;
	private final JCheckBox endEnabled;
	private final TimestampField endDate;
	private final JComponent pane;
}
