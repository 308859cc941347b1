/*
 * Builds the Swing views for objects in the "tasks" pool: a table of tasks narrowed to the group
 * chosen in another selector, with create, delete, edit and refresh toolbar actions, and the
 * property form used by the create and edit dialogs and the entity editor. A selection change in
 * the group selector replaces the filter of a SimpleSetModel, which feeds a name-sorted list model
 * shown in a CommonTable. The form keeps a task's period as one invisible millisecond value. A
 * form listener keeps that value in step with a visible amount and unit pair, in both directions.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigInteger;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import solvitix.project.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.editors.Editors;
import palio.application.gui.CommonTable;
import palio.application.gui.ComponentBuilder;
import palio.application.gui.FormUtils;
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.Messages;
import palio.application.util.OmeaObjectSetup;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.DataModels;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.util.NumberRange;

public class Tasks {
	public static final String TYPE = "tasks";
	private final PalioEnvironment environment;
	/**
	 * Created on first use by actionLocale() and then reused by every action built here.
	 */
	private ActionLocale actionLocale = null;

	public Tasks(PalioEnvironment environment) {
		this.environment = environment;
	}

	public OmeaContext context() {
		return environment.context();
	}

	public SimplePool pool() {
		// The cast throws ClassCastException if the environment registers another pool type under
		// "tasks".
		return (SimplePool) environment.pool(TYPE);
	}

	private DefaultContentModel createContent(OmeaObjectSetModel model) {
		// Checked only when assertions are enabled; the content functions are built against this
		// class's own pool.
		assert model.getPool().getId().equals(TYPE);
		OmeaToObjectFunctionConverter converter = Functions.converter(model, context());

		DefaultContentModel content = new DefaultContentModel(Spaces.omeaPool(pool()));

		// The "id" slot shows the object's key and the "name" slot its "name" attribute; the table
		// columns refer to these slot names.
		content.add("id", converter.convert(OmeaFunctions.key(pool())));
		content.add("name", converter.attribute("name"));

		return content;
	}

	private OmeaObjectSetModel createFilteredModel(Selector selector) {
		// The model starts with Queries.none and keeps it until the first selection event from the
		// group selector replaces the filter.
		final SimpleSetModel model = new SimpleSetModel(context(), Queries.none(pool()));

		selector.addObjectSelectionListener(new SelectedObjectListener() {
			public void selectedObjectChanged(Object oldSelection, Object newSelection) {
				// A selected group shows tasks whose "group" reference is that id; no selection
				// shows tasks whose "group" is null.
				model.setFilter(newSelection != null
					? Queries.refAccess(pool(), "group", (OmeaObjectId)newSelection)
					: Queries.accessNull(pool(), "group"));
			}
		});

		return model;
	}

	private Selector createFilteredListSelector(final Selector groupSelector) {
		OmeaObjectSetModel model = createFilteredModel(groupSelector);
		ObjectContentModel content = createContent(model);
		// Rows are ordered ascending by the "name" slot, not by id.
		SetBasedListModel list = new SetBasedListModel(model, content.extractSlot("name"), Comparators.default_ascending);
		
		ColumnsConfiguration columns = new ColumnsConfiguration(new ColumnsConfiguration.Column[] {
			new ColumnsConfiguration.Column("id", "ID", 20, 40, 60),
			new ColumnsConfiguration.Column("name", CommonsLanguage.getText("generics.name")),
		});

		CommonTable table = new CommonTable(list, content, columns);

		ObjectTransferModel transferModel = OmeaModels.compoundTransferModels(list, content);

		JLabel label = new JLabel(Language.getText("tasks.title"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel topPanel = ComponentBuilder.layoutCenterEast(label, ComponentBuilder.staticToolbar(
			new Object[] {ActionBuilder.defaultRefreshAction(model)}));
		// Fixes the header bar at 26 pixels high.
		topPanel.setPreferredSize(new Dimension(26, 26));

		TableSelector selector = new TableSelector(
			table,
			ComponentBuilder.layoutTopCenter(topPanel, new ObjectTransferBorder(
				new JScrollPane(table), transferModel)),
			list, model
		);
		
		Messages.showTransferErrors(selector.getPane(), transferModel);
		selector.setAutoSelectionEnabled(false);

		// The factory calls createForm(false) through a method named by string, so renaming
		// createForm breaks both dialogs; the group field is left out because a new task takes its
		// group from groupSelector.
		Factory factory = Dynamic.factory(
			new MethodInvocation(this, "createForm"),
			new Object[] {Boolean.FALSE}
		);

		Action deleteAction = ActionBuilder.action_delete_selected(selector, environment, actionLocale());

		Action createAction = ActionBuilder.action_create_form(
			selector, TYPE, environment, factory,
			new OmeaObjectSetup() {
				public void performAction(OmeaObject object) throws OmeaException {
					// Sets the new task's group to the item selected in the group selector at
					// creation time.
					object.setReference("group", (OmeaObjectId)groupSelector.getSelectedItem());
				}
			},
			actionLocale());

		Action editAction = ActionBuilder.action_edit_form(selector, TYPE, environment, factory, actionLocale());

		// The create, delete and edit toolbar goes west of the label, so the header reads actions,
		// title, refresh.
		topPanel.add(ComponentBuilder.staticToolbar(new Object[] {createAction, deleteAction, editAction}), BorderLayout.WEST);
		
		return selector;
	}

	public Editor createEditor(Selector itemSelector) {
		// The editor's form has the group field, unlike the dialogs, so a task can be moved to
		// another group here.
		Editor editor = Editors.createDefaultEntityEditor(
			environment.sharedLocalContext(), itemSelector, Editors.createFormEditorModule(
				CommonsLanguage.getText("generics.properties"),
				environment.sharedLocalContext(),
				createForm(true)));

		Editors.connectSelectorToEditor(editor, itemSelector);

		return editor;
	}

	/**
	 * Fields are laid out in order, and each nextLine() starts a new row.
	 */
	public Form createForm(boolean allowGroupField) {
		StandardForm form = new StandardForm(new FlowFormLayout());

		FormUtils.addStringField(form, "name", CommonsLanguage.getText("generics.name"), true, 100);
		form.nextLine();

		FormUtils.addTextAreaField(form, "description", CommonsLanguage.getText("generics.description"), false, 1000);
		form.nextLine();

		if(allowGroupField) {
			environment.taskGroups().addChoiceField(form, "group", Language.getText("tasks.group"), true);
			form.nextLine();
		}

		Shared.addChoiceField(environment, form, "object", Language.getText("tasks.object"), "objects", true);
		form.nextLine();

		form.addBevelSeparator();
		
		form.addYesNoField("active", Language.getText("tasks.active"));
		form.nextLine();

		form.addTimestampField("startDate", Language.getText("tasks.start-date"), DataFormats.shortDateFormat);
		form.nextLine();

		// The "period" slot holds milliseconds; addPeriodFields adds the amount and unit fields
		// that edit it.
		addPeriodFields(form, "period", Language.getText("tasks.period"));
		form.nextLine();

		return form;
	}

	public Selector createSelectionPane(Selector groupSelector) {
		return createFilteredListSelector(groupSelector);
	}

	private ActionLocale actionLocale() {
		if(actionLocale == null)
			actionLocale = new DefaultActionLocale(TYPE);

		return actionLocale;
	}


	// period fields: an invisible millisecond value edited through an amount and a unit

	private static void addPeriodFields(final StandardForm form, final String slot, String label) {
		// The invisible slot holds the BigInteger millisecond value that is loaded and saved; the
		// two visible slots derive from it.
		form.addInvisibleField(slot);

		final String slotAmount = slot + ".amount";
		final String slotType = slot + ".type";

		// The amount must be at least 1, with no upper limit.
		form.addNumericField(slotAmount, label, BigInteger.class, new NumberRange(new BigInteger("1"), null), 0);
		form.addChoiceField(slotType, "", DataModels.createComboBoxModel(supportedPeriods));

		form.addFormListener(new FormListener() {
			// Writing one side fires dataChanged for the other, so each update sets a flag that
			// stops the resulting event from writing back and looping.
			private boolean ignoreVisibleFieldEvents = false;
			private boolean ignoreInvisibleFieldEvents = false;

			public void fieldAdded(FormEvent e) {
				// ignore
			}

			public void dataChanged(FormEvent e) {
				Object id = e.getFieldId();

				// ALL_FIELDS, as when the whole form is loaded, and changes to the stored slot
				// both refresh the visible pair.
				if(id.equals(FormEvent.ALL_FIELDS) || id.equals(slot)) {
					// update visible fields from the invisible one
					if(!ignoreInvisibleFieldEvents)
						updateVisibleFields();
				} else if(id.equals(slotAmount) || id.equals(slotType)) {
					// update invisible field from the visible ones
					if(!ignoreVisibleFieldEvents)
						updateInvisibleFields();
				}
			}
			
			private void updateInvisibleFields() {
				ignoreInvisibleFieldEvents = true;

				try {
					BigInteger amount = (BigInteger)form.getField(slotAmount);
					// Clearing the amount clears the stored period, whatever unit is chosen.
					if(amount == null) {
						form.setField(slot, null);
					} else {
						// For example, amount 3 with unit minutes stores 3 × 60000 = 180000. The
						// unit field must not be null here.
						BigInteger periodUnit = ((PeriodType)form.getField(slotType)).miliseconds;
						form.setField(slot, amount.multiply(periodUnit));
					}
				} finally {
					// The flag is reset in finally so an exception cannot leave later events
					// ignored.
					ignoreInvisibleFieldEvents = false;
				}
			}

			private void updateVisibleFields() {
				ignoreVisibleFieldEvents = true;

				try {
					BigInteger period = (BigInteger)form.getField(slot);
					if(period == null) {
						form.setField(slotAmount, null);
						// An empty period shows an empty amount with seconds, index 1, as the
						// default unit.
						form.setField(slotType, supportedPeriods[1]);
						return;
					}

					// Scanning from the largest unit down picks the largest unit that divides
					// exactly: 180000 is not a whole number of weeks, days or hours (180000 mod
					// 3600000 ≠ 0), but it is 3 minutes. Zero becomes 0 weeks.
					for(int i = supportedPeriods.length - 1; i >= 0; --i) {
						PeriodType unit = supportedPeriods[i];

						int fract = period.mod(unit.miliseconds).signum();
						if(fract == 0) {
							form.setField(slotAmount, period.divide(unit.miliseconds));
							form.setField(slotType, unit);
							return;
						}
					}

					// Not reachable, since the 1 ms unit divides every value.
					assert false;
				} finally {
					ignoreVisibleFieldEvents = false;
				}

			}
		});
	}

	private static class PeriodType {
		private final String name;
		private final BigInteger miliseconds;

		public PeriodType(String name, long miliseconds) {
			this.name = name;
			// Stored as BigInteger so the amount × unit product cannot overflow.
			this.miliseconds = new BigInteger(String.valueOf(miliseconds));
		}

		/**
		 * The combo box shows this localized name.
		 */
		public String toString() {
			return name;
		}
	}

	/**
	 * Units must stay in ascending order, because updateVisibleFields scans from the end and uses
	 * index 1 as the default. The largest, 604800000 ms for a week, still fits in int arithmetic.
	 */
	private static final PeriodType[] supportedPeriods = new PeriodType[] {
		new PeriodType(Language.getText("tasks.miliseconds"), 1),
		new PeriodType(Language.getText("tasks.seconds"), 1000),
		new PeriodType(Language.getText("tasks.minutes"), 60 * 1000),
		new PeriodType(Language.getText("tasks.hours"), 60 * 60 * 1000),
		new PeriodType(Language.getText("tasks.days"), 24 * 60 * 60 * 1000),
		new PeriodType(Language.getText("tasks.weeks"), 7 * 24 * 60 * 60 * 1000),
	};
}
