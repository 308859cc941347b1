/*
 * Combines several filters into one, shown as a split pane with a list of the filters and an Apply
 * button on the left and the selected filter's own form on the right. Edits in any child filter
 * only repaint the list and enable Apply. Listeners of this pane are notified only when Apply is
 * pressed. getQuery then ANDs together the children's current queries.
 */
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import palio.application.gui.ComponentBuilder;
import palio.application.util.CommonsLanguage;

import torn.gui.DataModels;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.QueryUtils;

public class FilterPane extends AbstractFilter implements ChangeListener, ListCellRenderer, ListSelectionListener, ActionListener {

	public JComponent getLeftPane() {
		return leftPane;
	}

	/**
	 * Takes the pool from the first filter, so at least one filter must be passed to the
	 * constructor.
	 */
	public OmeaPool getPool() {
		return filters[0].getPool();
	}
	
	public FilterPane(Filter... filters) {
		this.filters = filters;
		for (final Filter filter : filters) {
			filter.addChangeListener(this);
		}
		
		container = new JPanel(new BorderLayout());
		// Each list entry is a Filter itself, drawn by getListCellRendererComponent.
		list = new JList(DataModels.createListModel(filters));
		list.setCellRenderer(this);
		list.getSelectionModel().addListSelectionListener(this);
		
		button = new JButton(CommonsLanguage.getText("generics.apply"));
		button.addActionListener(this);
		button.setEnabled(false);
		button.setAlignmentX(.5f);
		
		leftPane = new JPanel(null);
		leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
		final JScrollPane listScrollPane = new JScrollPane(list);
		listScrollPane.setMinimumSize(new Dimension(200, 100));
		listScrollPane.setBorder(null);
		leftPane.add(listScrollPane);
		leftPane.add(Box.createVerticalStrut(4));
		leftPane.add(button);

		pane = ComponentBuilder.splitWestEast(leftPane, container);
		// Gives the list the split pane's background so unselected rows blend with the surrounding
		// panel.
		list.setBackground(pane.getBackground());
	}
	
	public Query getQuery() {
		Query result = null;
		
		for (final Filter filter : filters) {
			final Query query = filter.getQuery();
			// Always-true queries add nothing and are skipped, and one always-false query makes
			// the whole conjunction empty, so the method returns at once. For example, children
			// giving all, x >= s and y <= e yield and(x >= s, y <= e).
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
		return pane;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		final Filter filter = (Filter) value;
		// One checkbox is reused for every row; it is ticked when that filter currently restricts
		// anything, that is, when its query is not always true.
		renderer.setSelected(!QueryUtils.isAlwaysTrue(filter.getQuery()));
		renderer.setText(filter.getTitle());
		renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		return renderer;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while the selection is still changing, so the right side is
		// rebuilt once per final choice.
		if (e.getValueIsAdjusting()) return;
		
		final Filter filter = (Filter) list.getSelectedValue();
		
		container.removeAll();
		if (filter != null) {
			final JScrollPane filterScrollPane = new JScrollPane(filter.getPane());
			filterScrollPane.setBorder(null);
			container.add(filterScrollPane, BorderLayout.CENTER);
			container.setBorder(new TitledBorder(filter.getTitle()));
		} else container.setBorder(null);
		// validate and repaint are needed after removeAll and add for the new contents to be laid
		// out and shown.
		container.validate();
		container.repaint();
	}

	public void stateChanged(ChangeEvent e) {
		list.repaint();
		// Child changes are held back: the list redraws its ticks and Apply becomes available, but
		// nothing is fired until actionPerformed.
		button.setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		button.setEnabled(false);
		fireChangeEvent(new ChangeEvent(this));
	}

	private final JCheckBox renderer = new JCheckBox();
	private final Filter[] filters;
	private final JPanel container;
	private final JSplitPane pane;
	private final JList list;
	private final JButton button;
	private final JPanel leftPane;
}
