/*
 * Builds Swing Actions for selectors, each wrapping a Function in FunctionAction, whose
 * actionPerformed calls the function and ignores its result. The form-based create and edit
 * actions and action_delete_selected each open a TransactionContext over the environment's
 * context. On success they commit; on OmeaException they roll back and show the error; in every
 * case they dispose the transaction in finally. Actions that need a selection are enabled and
 * disabled through enableWhenItemSelected. action_create_form combines create_form with
 * action_create, so a newly created object becomes the selection.
 */
package palio.application.util;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import palio.application.session.OmeaEnvironment;

import torn.dynamic.Factory;
import torn.gui.form.Form;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;
import torn.gui.input.InputValidator;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * The standard actions on objects shown by a selector. Changes made through forms are committed
 * in a transaction of their own, so pending edits elsewhere are not taken along.
 */
public final class ActionBuilder{

	private ActionBuilder(){
	}

	public static Action action_create_form(Selector selector, String poolId, OmeaEnvironment environment, Factory formFactory, ActionLocale locale){
		// No object setup and no form setup are applied.
		return action_create_form(selector, poolId, environment, formFactory, null, null, locale);
	}

	public static Action action_create_form(Selector selector, String poolId, OmeaEnvironment environment, Factory formFactory, OmeaObjectSetup setup, ActionLocale locale){
		return action_create_form(selector, poolId, environment, formFactory, setup, null, locale);
	}

	public static Action action_create_form(Selector selector, String poolId, OmeaEnvironment environment, Factory formFactory,
			OmeaObjectSetup setup, FormSetup formSetup, ActionLocale locale){
		return action_create(selector, create_form(selector, environment, poolId, formFactory, setup, formSetup, locale), locale);
	}

	/**
	 * A function asking for the fields of a new object of the pool in a form; on OK it creates and
	 * commits the object and returns its id, otherwise null.
	 */
	public static Function create_form(final Selector selector, final OmeaEnvironment environment, final String poolId, final Factory formFactory,
			final OmeaObjectSetup setup, final FormSetup formSetup, final ActionLocale locale){
		return new Function(0){
			public Object invoke(){
				Form form = (Form) formFactory.createObject();
				TransactionContext transaction = new TransactionContext(environment.context());
				try{
					// The form is prepared before the dialog opens, so the user sees whatever
					// formSetup puts in it.
					if(formSetup != null) formSetup.setupForm(form);
					// Cancelling returns before any object exists; the finally block still
					// disposes the transaction.
					if(!askUser(selector, locale.creation(), form)) return null;
					// The new object belongs to the all-objects query of the pool and stays
					// transitory until makePermanent is called.
					OmeaObject object = transaction.newTransitoryObject(Queries.all(environment.pool(poolId)));
					DataTransfer.exportDataToObject(object, form);
					// The setup runs after the form data is exported, so it can override or
					// complete the values the user entered.
					if(setup != null) setup.performAction(object);
					object.makePermanent();
					transaction.commit();
					// The new id is handed back to action_create, which selects it in the
					// selector.
					return object.getId();
				}catch(OmeaException e){
					transaction.rollback();
					Messages.showErrorMessage(e);
					return null;
				}finally{
					transaction.dispose();
				}
			}
		};
	}

	/**
	 * Edits the selected object in a form and commits the change on OK.
	 */
	public static Action action_edit_form(final Selector selector, String poolId, final OmeaEnvironment environment, final Factory formFactory,
			final ActionLocale locale){
		Action action = new FunctionAction(locale.edition(), "cool/config.gif", new Function(0){
			public Object invoke(){
				OmeaObjectId id = (OmeaObjectId) selector.getSelectedItem();
				if(id == null) return null;
				Form form = (Form) formFactory.createObject();
				TransactionContext transaction = new TransactionContext(environment.context());
				try{
					// The form is filled from the shared context, while the changes go to the
					// transaction's editable copy, so nothing changes until commit.
					DataTransfer.importDataToForm(form, environment.context().get(id));
					if(!askUser(selector, locale.edition(), form)) return null;
					DataTransfer.exportDataToObject(transaction.getEditable(id), form);
					transaction.commit();
				}catch(OmeaException e){
					transaction.rollback();
					Messages.showErrorMessage(e);
				}finally{
					transaction.dispose();
				}
				return null;
			}
		});
		enableWhenItemSelected(selector, action);
		return action;
	}

	/**
	 * Deletes the selected objects after confirmation.
	 */
	public static Action action_delete_selected(final Selector selector, final OmeaEnvironment environment, final ActionLocale locale){
		Action action = new FunctionAction(locale.deletion(), "cool/minus.gif", new Function(0){
			public Object invoke(){
				Collection items = selector.getSelectedItems();
				if(items == null || items.isEmpty()) return null;
				// A single item is described by name through describe; several items get the
				// generic question.
				String question = items.size() == 1
					? locale.confirmItemDeletion(describe(environment, (OmeaObjectId) items.iterator().next()))
					: locale.confirmItemsDeletion();
				if(!Messages.confirm(selector.getPane(), question)) return null;
				TransactionContext transaction = new TransactionContext(environment.context());
				try{
					// Every selected object is marked transitory in the same transaction, so a
					// failure on any of them rolls back the whole batch.
					for(Object id : items) transaction.getEditable((OmeaObjectId) id).makeTransitory();
					transaction.commit();
				}catch(OmeaException e){
					transaction.rollback();
					Messages.showErrorMessage(e);
				}finally{
					transaction.dispose();
				}
				return null;
			}
		});
		enableWhenItemSelected(selector, action);
		return action;
	}

	/**
	 * After confirmation calls the function with the selected item, or with the collection of
	 * selected items when there are several.
	 */
	public static Action action_delete(final Selector selector, final Function deleteFunction, final ActionLocale locale){
		Action action = new FunctionAction(locale.deletion(), "cool/minus.gif", new Function(0){
			public Object invoke(){
				Collection items = selector.getSelectedItems();
				if(items == null || items.isEmpty()) return null;
				// single is also null when the only selected item is itself null; the function
				// then gets the collection.
				Object single = items.size() == 1 ? items.iterator().next() : null;
				String question = single != null ? locale.confirmItemDeletion(String.valueOf(single)) : locale.confirmItemsDeletion();
				// The function must accept either a single item or a Collection of items.
				if(Messages.confirm(selector.getPane(), question)) deleteFunction.invoke(single != null ? single : items);
				return null;
			}
		});
		enableWhenItemSelected(selector, action);
		return action;
	}

	/**
	 * Calls the function and selects the item it returns, if any.
	 */
	public static Action action_create(final Selector selector, final Function createFunction, ActionLocale locale){
		return new FunctionAction(locale.creation(), "cool/plus.gif", new Function(0){
			public Object invoke(){
				Object item = createFunction.invoke();
				if(item != null){
					try{
						selector.setSelectedItem(item);
					}catch(VetoException e){
						// the user kept the current item
					}
				}
				return null;
			}
		});
	}

	/**
	 * Reloads the model from the server.
	 */
	public static Action defaultRefreshAction(final ObjectSetModel model){
		// Without a name, FunctionAction sets no tooltip, so the tooltip is set from the language
		// text below.
		Action action = new FunctionAction(null, "cool/refresh.gif", new Function(0){
			public Object invoke(){
				model.refresh();
				return null;
			}
		});
		action.putValue(Action.SHORT_DESCRIPTION, CommonsLanguage.getText("generics.refresh"));
		return action;
	}

	/**
	 * Enabled while the selector has an item selected.
	 */
	public static void enableWhenItemSelected(final Selector selector, final Action action){
		// Sets the starting state, because the listener only reacts to later selection changes.
		action.setEnabled(selector.getSelectedItem() != null);
		selector.addObjectSelectionListener(new SelectedObjectListener(){
			public void selectedObjectChanged(Object oldObject, Object newObject){
				action.setEnabled(newObject != null);
			}
		});
	}

	public static Action action_generic(String name, String iconName, Function function){
		return new FunctionAction(name, iconName, function);
	}

	/**
	 * Calls the function with the selected item; enabled while there is one.
	 */
	public static Action action_generic(String name, String iconName, final Selector selector, final Function function){
		Action action = new FunctionAction(name, iconName, new Function(0){
			public Object invoke(){
				Object item = selector.getSelectedItem();
				// The selected item is passed as the function's single argument; with no selection
				// the function is not called.
				return item == null ? null : function.invoke(item);
			}
		});
		enableWhenItemSelected(selector, action);
		return action;
	}

	private static boolean askUser(final Selector selector, String title, final Form form){
		InputElement input = InputElements.createFormInput(form);
		// getUserInput returns null when the dialog is cancelled; a validation failure shows the
		// message and rejects the input.
		return InputDialog.getUserInput(selector.getPane(), title, input, new InputValidator(){
			public boolean validate(InputElement element){
				try{
					form.validateContents();
					return true;
				}catch(ValidationException e){
					Messages.showErrorMessage(ErrorTranslator.getErrorMessage(e));
					return false;
				}
			}
		}) != null;
	}

	/**
	 * The object's name when its pool has one, else its text.
	 */
	private static String describe(OmeaEnvironment environment, OmeaObjectId id){
		try{
			OmeaObject object = environment.context().get(id);
			// Checks that the pool has the attribute before reading it, so pools without one fall
			// back to the object's text.
			Object name = object.getPool().isAttribute("name") ? object.getAttribute("name") : null;
			return name != null ? name.toString() : object.toString();
		}catch(OmeaException e){
			// When the object cannot be read, the question shows the id's text instead.
			return String.valueOf(id);
		}
	}

	private static final class FunctionAction extends AbstractAction{

		private final Function function;

		FunctionAction(String name, String iconName, Function function){
			super(name);
			this.function = function;
			if(iconName != null){
				Icon icon = ResourceManager.getIcon(iconName);
				putValue(SMALL_ICON, icon);
				// The same icon is stored under the "MenuItemIcon" key as well.
				putValue("MenuItemIcon", icon);
			}
			// The tooltip repeats the name.
			if(name != null) putValue(SHORT_DESCRIPTION, name);
		}

		public void actionPerformed(ActionEvent e){
			function.invoke();
		}
	}
}
