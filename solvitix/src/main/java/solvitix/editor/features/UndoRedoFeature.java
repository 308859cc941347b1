/*
 * Gives each text component undo and redo actions, while all components showing the same Document
 * share one UndoRedoManager kept in a static map. A manager is created lazily: a handler waits for
 * the first undoable edit on a document that has no manager, creates and registers one, passes
 * that edit on, and then stops listening. The handler also follows the component's "document"
 * property, rewiring its listeners when the document is swapped. A change listener on the manager
 * keeps the actions' enabled state current. The undo-redo-limit preference is applied to every
 * registered manager, and clear drops a document's manager and sends affected handlers back to
 * waiting.
 */
package solvitix.editor.features;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContextAdapter;
import torn.editor.undo.UndoRedoManager;
import torn.gui.GenericAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.WeakCollection;

public class UndoRedoFeature implements Disposable {
	private final JTextComponent textComponent;
	private final Preferences preferencesNode;
	/**
	 * Manager for the component's current document, or null until that document has seen its first
	 * undoable edit.
	 */
	private UndoRedoManager undoRedoManager;

	/**
	 * True only while undo or redo runs, so document events from those calls move the caret and
	 * ordinary typing does not.
	 */
	private boolean isMutating = false;

	/**
	 * Pending caret target after an undo or redo; -1 means nothing is pending.
	 */
	private int caretUpdateOffset = -1;

	private static int undoRedoLimit;

	public final Action undoAction = new GenericAction(Language.getText("editor.undo"),
			new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK)),
			new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/undo.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/undo.gif")),
			new MethodInvocation(this, "undo"));

	public final Action redoAction = new GenericAction(Language.getText("editor.redo"),
			new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK)),
			new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/redo.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/redo.gif")),
			new MethodInvocation(this, "redo"));

	/**
	 * Maps each Document to its shared manager; an entry stays until clear removes it.
	 */
	private final static HashMap undoRedoManagers = new HashMap(17);

	/**
	 * Every installed handler is added here so that clear can notify handlers bound to the manager
	 * it drops.
	 */
	private static WeakCollection documentChangeHandlers = new WeakCollection(new ArrayList());
	private final DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler();
	private final ChangeListener undoRedoStateChangeHandler = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			// With no manager both actions are disabled.
			undoAction.setEnabled(undoRedoManager != null && undoRedoManager.canUndo());
			redoAction.setEnabled(undoRedoManager != null && undoRedoManager.canRedo());
		}
	};

	static {
		final Preferences preferencesNode = Preferences.getGlobalInstance().node("/gui/editor/misc");
		PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				undoRedoLimit = preferencesNode.getInt("undo-redo-limit", 20);
				for (Object o : undoRedoManagers.values()) {
					UndoRedoManager m = (UndoRedoManager) o;
					m.setMaxUndoItems(undoRedoLimit);
				}
			}
		};
		// Primes undoRedoLimit (default 20) before any manager exists; the map is empty here, so
		// the loop does nothing.
		preferenceChangeListener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener("undo-redo-limit", preferenceChangeListener);
	}

	public UndoRedoFeature(JTextComponent textComponent, Preferences preferencesNode, Disposables disposables) {
		this.textComponent = textComponent;
		this.preferencesNode = preferencesNode;
		// install wires the handler to the component's current document at once.
		documentChangeHandler.install();
		if (disposables != null) disposables.add(this);
	}

	public void undo() {
		isMutating = true;
		// The flag wraps the call so document events fired synchronously by the undo reach
		// updateCaretAfterUndoRedo while it is true.
		undoRedoManager.undo();
		isMutating = false;
	}

	public void redo() {
		isMutating = true;
		undoRedoManager.redo();
		isMutating = false;
	}

	private void updateCaretAfterUndoRedo(DocumentEvent e) {
		if (isMutating) {
			// If one undo fires several events, each overwrites the offset and the last one wins;
			// the caret move is deferred with invokeLater until the edit has finished.
			caretUpdateOffset = e.getOffset();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (caretUpdateOffset != -1) {
						// Clamps to the document length, so an offset of 50 in a 30-character
						// document puts the caret at 30.
						caretUpdateOffset = Math.min(caretUpdateOffset, textComponent.getDocument().getLength());
						if (caretUpdateOffset != -1) {
							textComponent.setCaretPosition(caretUpdateOffset);
							caretUpdateOffset = -1;
						}
					}
				}
			});
		}
	}

	private static UndoRedoManager createUndoRedoManager(Document document) {
		UndoRedoManager undoRedoManager = new UndoRedoManager();
		undoRedoManager.setMaxUndoItems(undoRedoLimit);
		// Once registered, the manager receives later edits directly.
		document.addUndoableEditListener(undoRedoManager);
		undoRedoManagers.put(document, undoRedoManager);
		return undoRedoManager;
	}

	public void dispose() {
		documentChangeHandler.uninstall();
	}

	public static void clear(Document document) {
		// Handlers are told before the manager is cleared, so they detach and start listening for
		// a new first edit.
		UndoRedoManager undoRedoManager = (UndoRedoManager) undoRedoManagers.remove(document);
		if (undoRedoManager != null) {
			document.removeUndoableEditListener(undoRedoManager);
			for (Iterator i = documentChangeHandlers.iterator(); i.hasNext();) {
				DocumentChangeHandler documentChangeHandler = (DocumentChangeHandler) i.next();
				documentChangeHandler.clearNotify(undoRedoManager);
			}
			undoRedoManager.clear();
		}
	}

	final class DocumentChangeHandler extends EditContextAdapter implements PropertyChangeListener, DocumentListener,
			UndoableEditListener {
		Document document = null;

		public void propertyChange(PropertyChangeEvent evt) {
			// Detaches from the previous document before binding to the new one.
			if (document != null) {
				document.removeDocumentListener(this);
				document.removeUndoableEditListener(this);
			}
			if (undoRedoManager != null) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
			}
			document = textComponent.getDocument();
			if (document != null) {
				document.addDocumentListener(this);
				undoRedoManager = (UndoRedoManager) undoRedoManagers.get(document);
				// With no manager yet, the handler waits for the first edit; otherwise it only
				// subscribes to state changes.
				if (undoRedoManager == null) document.addUndoableEditListener(this);
				else undoRedoManager.addChangeListener(undoRedoStateChangeHandler);
			}
			undoRedoStateChangeHandler.stateChanged(null);
		}

		public void insertUpdate(DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void removeUpdate(DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void undoableEditHappened(UndoableEditEvent e) {
			// Another component showing the same document may already have created a manager, so
			// it is looked up first to keep one per document.
			undoRedoManager = (UndoRedoManager) undoRedoManagers.get(document);
			if (undoRedoManager == null) {
				undoRedoManager = createUndoRedoManager(document);
				// the new manager missed this first edit, so pass it on
				undoRedoManager.undoableEditHappened(e);
			}
			undoRedoManager.addChangeListener(undoRedoStateChangeHandler);
			// Removing itself makes this a one-shot listener for the document's first edit.
			document.removeUndoableEditListener(this);
			undoRedoStateChangeHandler.stateChanged(null);
		}

		void install() {
			// The priming call ignores its event argument, so null is fine.
			propertyChange(null);
			textComponent.addPropertyChangeListener("document", this);
			documentChangeHandlers.add(this);
		}

		void uninstall() {
			if (document != null) {
				document.removeUndoableEditListener(this);
				document.removeDocumentListener(this);
				document = null;
			}
			if (undoRedoManager != null) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
			}
			textComponent.removePropertyChangeListener("document", this);
			documentChangeHandlers.remove(this);
		}

		void clearNotify(UndoRedoManager undoRedoManager) {
			// Only a handler bound to the cleared manager reacts; re-adding itself lets the next
			// edit create a fresh manager.
			if (UndoRedoFeature.this.undoRedoManager == undoRedoManager) {
				UndoRedoFeature.this.undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				UndoRedoFeature.this.undoRedoManager = null;
				document.addUndoableEditListener(this);
				undoRedoStateChangeHandler.stateChanged(null);
			}
		}
	}
}
