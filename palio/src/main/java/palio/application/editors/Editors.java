/*
 * Builds single-object editors in two layers. A FormModule loads an object from an EditableContext
 * into a form and writes the user's edits back to the context's editable copy. An EntityEditor
 * wraps any module and adds Save and Cancel changes actions, which it enables from the context's
 * change events. connectSelectorToEditor makes an editor follow a selector: it asks the editor to
 * cancel editing before moving, and puts the old selection back on a veto. Context listener work
 * goes through onEventThread, which runs it at once on the Swing event thread or queues it there
 * from other threads.
 */
package palio.application.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.ErrorTranslator;
import palio.application.util.Messages;

import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * Editors of single objects: a form bound to an editable context, wrapped with Save and Cancel
 * changes, and driven by a selector.
 */
public final class Editors{

	private Editors(){
	}

	/**
	 * The editor follows the selector. A selection change first asks the editor to cancel editing;
	 * if it refuses, the old item is selected again.
	 */
	public static void connectSelectorToEditor(final Editor editor, final Selector selector){
		selector.addObjectSelectionListener(new SelectedObjectListener(){
			// True only while this listener puts the old item back, so the selection event that
			// this causes returns at once instead of asking the editor again.
			private boolean reverting = false;
			public void selectedObjectChanged(Object oldObject, Object newObject){
				if(reverting) return;
				try{
					// An EntityEditor throws VetoException here when the user keeps unsaved
					// changes, so the selection has to move back.
					editor.cancelEditing();
				}catch(VetoException e){
					reverting = true;
					try{
						// Restoring the old item fires this listener again; the reverting flag
						// makes that nested call do nothing.
						selector.setSelectedItem(oldObject);
					}catch(VetoException ignored){
						// cannot happen while going back
					}finally{
						reverting = false;
					}
					return;
				}
				show(editor, newObject);
			}
		});
		// The listener reacts only to later changes, so the item selected at connection time is
		// shown here.
		show(editor, selector.getSelectedItem());
	}

	private static void show(Editor editor, Object item){
		// A null selection clears and disables the editor instead of starting an edit.
		if(item == null) editor.stopEditing();
		else editor.startEditing(item);
	}

	public static Editor createDefaultEntityEditor(EditableContext context, Selector selector, Editor module){
		return createDefaultEntityEditor(context, selector, module, new Action[0]);
	}

	/**
	 * Save commits the context, Cancel changes drops its changes; both are enabled while it holds
	 * changes, which leaving the object with asks about.
	 */
	public static Editor createDefaultEntityEditor(EditableContext context, Selector selector, Editor module, Action[] extraActions){
		return new EntityEditor(context, module, extraActions);
	}

	public static Editor createFormEditorModule(String title, EditableContext context, Form form){
		return createFormEditorModule(title, context, form, null);
	}

	/**
	 * Shows the edited object in the form; the user's edits go to the context's editable copy of
	 * it, uncommitted.
	 */
	public static Editor createFormEditorModule(String title, EditableContext context, Form form, Component extraPane){
		return new FormModule(title, context, form, extraPane);
	}

	/**
	 * On the event thread the task runs synchronously, so it finishes before the caller continues;
	 * from other threads it is queued with invokeLater.
	 */
	private static void onEventThread(Runnable task){
		if(SwingUtilities.isEventDispatchThread()) task.run();
		else SwingUtilities.invokeLater(task);
	}

	private static final class FormModule implements Editor{

		private final EditableContext context;
		private final Form form;
		private final JPanel pane = new JPanel(new BorderLayout());
		/**
		 * Id of the shown object, or null when nothing is edited; store, validate and reload do
		 * nothing while it is null.
		 */
		private OmeaObjectId current;

		FormModule(String title, EditableContext context, Form form, Component extraPane){
			this.context = context;
			this.form = form;
			pane.setBorder(BorderFactory.createTitledBorder(title));
			// With an extra pane, the form moves to the north so the extra pane fills the
			// remaining center space.
			pane.add(form.getPane(), extraPane == null ? BorderLayout.CENTER : BorderLayout.NORTH);
			if(extraPane != null) pane.add(extraPane, BorderLayout.CENTER);
			// The form stays disabled until startEditing has loaded an object into it.
			form.setEnabled(false);
			form.addFormListener(new FormListener(){
				public void fieldAdded(FormEvent e){
				}
				public void dataChanged(FormEvent e){
					// Only events flagged as user actions are exported to the context; other data
					// changes do not call store.
					if(e.isUserAction()) store();
				}
			});
			context.addContextListener(new ContextListener(){
				public void transactionCommited(final TransactionNotice notice){
					onEventThread(new Runnable(){
						public void run(){
							Collection changed = notice.getChangedObjects(), deleted = notice.getDeletedObjects();
							// Reloads only when the commit touched the shown object; startEditing
							// then stops editing if the context no longer returns it.
							if(current != null && (changed.contains(current) || deleted.contains(current))) reload();
						}
					});
				}
				public void contextOpened(){
					onEventThread(new Runnable(){
						public void run(){
							reload();
						}
					});
				}
				public void contextClosed(){
				}
			});
		}

		void validate() throws ValidationException{
			if(current != null) form.validateContents();
		}

		void reload(){
			if(current != null) startEditing(current);
		}

		/**
		 * Copies the form's field values into the context's editable copy of the current object;
		 * on failure the error is shown and the edits remain only in the form.
		 */
		private void store(){
			if(current == null) return;
			try{
				DataTransfer.exportDataToObject(context.getEditable(current), form);
			}catch(OmeaException e){
				Messages.showErrorMessage(e);
			}
		}

		public void startEditing(Object item){
			// Items must be OmeaObjectId; any other non-null type fails here with
			// ClassCastException.
			current = (OmeaObjectId) item;
			try{
				OmeaObject object = context.get(current, false);
				if(object == null){
					stopEditing();
					return;
				}
				DataTransfer.importDataToForm(form, object);
				form.setEnabled(true);
			}catch(OmeaException e){
				// On a load error, current still holds the id, so a later reload retries the same
				// object.
				form.clear();
				form.setEnabled(false);
				Messages.showErrorMessage(e);
			}
		}

		public void stopEditing(){
			current = null;
			form.clear();
			form.setEnabled(false);
		}

		/**
		 * The module holds nothing to confirm, so it never vetoes; the wrapping EntityEditor asks
		 * the user.
		 */
		public void cancelEditing(){
		}

		public Component getPane(){
			return pane;
		}
	}

	private static final class EntityEditor implements Editor{

		private final EditableContext context;
		private final Editor module;
		private final JPanel pane = new JPanel(new BorderLayout());
		private final Action save, cancelChanges;
		/**
		 * Mirrors the context's change events and decides whether cancelEditing has to ask the
		 * user.
		 */
		private boolean changed = false;
		/**
		 * Item from the last startEditing, kept so Save and Cancel changes can reload the module
		 * afterwards.
		 */
		private Object current;

		EntityEditor(final EditableContext context, final Editor module, Action[] extraActions){
			this.context = context;
			this.module = module;
			save = new AbstractAction(CommonsLanguage.getText("editors.save"), ResourceManager.getIcon("small/save.gif")){
				public void actionPerformed(ActionEvent e){
					save();
				}
			};
			cancelChanges = new AbstractAction(CommonsLanguage.getText("editors.cancel-changes"), ResourceManager.getIcon("actions/undo.gif")){
				public void actionPerformed(ActionEvent e){
					context.cancelChanges();
					// After the changes are dropped, the module shows the object's committed
					// values again.
					reload();
				}
			};
			// Both actions start disabled because a new editor has no changes yet.
			setChanged(false);

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(new JButton(save));
			buttons.add(new JButton(cancelChanges));
			for(Action action : extraActions) buttons.add(new JButton(action));
			pane.add(module.getPane(), BorderLayout.CENTER);
			pane.add(buttons, BorderLayout.SOUTH);

			context.addEditableContextListener(new EditableContextListener(){
				public void stateChanged(EditableContext source){
				}
				public void changesCanceled(EditableContext source){
					// Listener calls may come from any thread; changed() moves the update onto the
					// event thread.
					changed(false);
				}
				public void changesCommited(EditableContext source){
					changed(false);
				}
				public void errorOccured(EditableContext source, OmeaException e){
				}
				public void objectChanged(EditableContext source, OmeaObjectId id){
					// A change to any object in the context enables Save, not only a change to the
					// current one.
					changed(true);
				}
			});
		}

		private void changed(final boolean changed){
			onEventThread(new Runnable(){
				public void run(){
					setChanged(changed);
				}
			});
		}

		private void setChanged(boolean changed){
			this.changed = changed;
			save.setEnabled(changed);
			cancelChanges.setEnabled(changed);
		}

		private boolean save(){
			try{
				// Only a FormModule is validated; other modules commit without checks.
				if(module instanceof FormModule) ((FormModule) module).validate();
			}catch(ValidationException e){
				Messages.showErrorMessage(ErrorTranslator.getErrorMessage(e));
				return false;
			}
			try{
				context.commitChanges();
				return true;
			}catch(OmeaException e){
				// A failed commit drops every pending change in the context, so the user's edits
				// are lost and the reload shows the stored data.
				context.cancelChanges();
				Messages.showErrorMessage(e);
				return false;
			}finally{
				// Runs after both a successful and a failed commit, but not when validation
				// stopped the save.
				reload();
			}
		}

		private void reload(){
			if(current != null) module.startEditing(current);
		}

		/**
		 * With unsaved changes the user chooses to save them, drop them or stay; staying vetoes.
		 */
		public void cancelEditing() throws VetoException{
			module.cancelEditing();
			if(!changed) return;
			int answer = Messages.showOptionDialog(pane, CommonsLanguage.getText("editors.save-changes-question"),
				CommonsLanguage.getText("generics.confirmation"), new Object[]{
					CommonsLanguage.getText("generics.save"), CommonsLanguage.getText("editors.discard"), CommonsLanguage.getText("generics.cancel")
				});
			// Answer 0 is Save; when the save fails, execution falls through to the veto, so the
			// user stays on the object. Any answer other than 0 or 1, such as 2 for Cancel, also
			// vetoes.
			if(answer == 0 && save()) return;
			if(answer == 1){
				// Discard drops the changes; the changesCanceled event then disables both actions.
				context.cancelChanges();
				return;
			}
			throw new VetoException();
		}

		public void startEditing(Object item){
			current = item;
			module.startEditing(item);
		}

		public void stopEditing(){
			current = null;
			module.stopEditing();
		}

		public Component getPane(){
			return pane;
		}
	}
}
