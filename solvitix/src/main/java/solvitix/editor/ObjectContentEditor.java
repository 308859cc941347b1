/*
 * Lets the user edit the text of one item at a time through an EditContext, showing a feature-rich
 * editor pane above a ServerFeatures panel. Each pane, whether the root one or one in a clone-view
 * frame, is built by createFullFeaturedEditor and wrapped in a TextEditor. The wrapper takes its
 * documents from a DocumentSharingContext and reports text and sticky-note edits to the edit
 * context as content changes. Window activation decides which wrapper is active, and
 * textInsertionTarget inserts into that one. Import and export act on the root wrapper's text, and
 * dispose releases everything collected in disposables.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.Features;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TextTransformFeature;
import solvitix.editor.features.ToolTipResolver;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.ActionFactory;
import solvitix.util.DescriptionResolver;
import solvitix.util.Disposal;
import solvitix.util.FileOperation;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotes;
import torn.editor.sticky.StickyNotesEvent;
import torn.editor.sticky.StickyNotesListener;
import torn.editor.sticky.StickyNotesManager;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.frame.WindowPopupManager;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Editor panel that owns the root editor and every listener it installs; nothing is released until
 * dispose is called.
 */
public class ObjectContentEditor extends JPanel implements Editor, Disposable {
	
    /**
     * Edit-context editor that also exposes its visible pane and the text component inside it, so
     * callers can insert text, move the caret or replace the whole text.
     */
    public static interface TextEditor extends torn.editor.context.Editor, Disposable {
		public Component getPane();
		public JTextComponent getTextComponent();
		
		public void setText(String text);
		public String getText();
		public void moveCaretTo(int position);
	}
	
	/**
	 * Appearance preferences that are read once per class to build the style context used by every
	 * pane this panel creates.
	 */
	private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
	private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");
	
	/**
	 * Collects the sharing context, the root wrapper, feature resources and the activator
	 * listener, so that dispose can release them together.
	 */
	private final Disposables disposables = new Disposables();
	private final Session context;
	private final EditContext editContext;
	private final BrowseRequestHandler browseRequestHandler;
	/**
	 * Supplies the document for an edited item; the root wrapper and each clone-view wrapper call
	 * getSharedDocument on this same instance.
	 */
	private final DocumentSharingContext documentSharingContext;
	private final DescriptionResolver describer;
	private final StyleContext styleContext;
	/**
	 * Stays null until setInsertPartActions is called, and is joined after the save action on each
	 * clone-view toolbar.
	 */
	private Action[] insertPartActions;
	

	private final TextEditor rootEditorWrapper;
	/**
	 * Target of text insertion; it starts as the root wrapper and is switched by window-activation
	 * listeners.
	 */
	private TextEditor activeEditorWrapper;
	
	
	public ObjectContentEditor(Session context,
                               Selector selector,
                               EditContext editContext,
                               DescriptionResolver describer,
                               BrowseRequestHandler browseRequestHandler) {
		super(new BorderLayout());
		this.context = context;
		this.editContext = editContext;
		this.describer = describer;
		this.browseRequestHandler = browseRequestHandler;
		
		// The style context is built first because the sharing context's constructor takes it as
		// an argument.
		this.styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences, textPreferences, disposables);
		this.documentSharingContext = new DocumentSharingContext(context, styleContext, editContext);
		disposables.add(documentSharingContext);
		
		// The root pane is the only one with both symbol browsing and the clone-view action
		// enabled.
		this.rootEditorWrapper = createFullFeaturedEditor(disposables, true, true);
		this.activeEditorWrapper = rootEditorWrapper;
		
		// The editor pane is placed above the ServerFeatures panel, which receives the root
		// wrapper, with 0.7 given as the split proportion.
		add(Utils.createVerticalSplit(
				rootEditorWrapper.getPane(), 
				new ServerFeatures(rootEditorWrapper, context, selector, editContext), 
				0.7f), 
			BorderLayout.CENTER);
		
		// Makes the root wrapper active whenever the window holding it is activated.
		installRootEditorActivator();
		createGlobalActions();
		
		
	}
	
	
	
	/**
	 * Puts import and export actions into this panel's action map, each tied to the root wrapper
	 * through ActionFactory.enableWhenItemEdited.
	 */
	private void createGlobalActions() {
		ActionMap map = getActionMap();
		
		GenericAction importAction = new GenericAction(
				Language.getText("editor.import-content-from-file"), 
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/import-from-file.gif")),
				new MethodInvocation(this, "importContentFromFile"));
		ActionFactory.enableWhenItemEdited(rootEditorWrapper, importAction);
		map.put("import-content-from-file", importAction);
		

		
		GenericAction exportAction = new GenericAction(
				Language.getText("editor.export-content-to-file"), 
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/export-to-file.gif")),
				new MethodInvocation(this, "exportContentToFile"));
		ActionFactory.enableWhenItemEdited(rootEditorWrapper, exportAction);
		map.put("export-content-to-file", exportAction);
		
	}
	
	
	/**
	 * Only clone views opened after this call pick up the new actions; toolbars that are already
	 * built are not changed.
	 */
	public void setInsertPartActions(Action[] actions) {
		insertPartActions = actions;
	}
	
	
	
	/**
	 * Builds one complete editor (pane, gutter, features, popup menu, actions, status line) and
	 * returns its wrapper, which is added to the given disposables so it lives as long as their
	 * owner.
	 */
	private TextEditor createFullFeaturedEditor(Disposables disposables,
			                                    boolean browseSymbolEnabled,
                                                boolean cloneViewEnabled) {
		// Create the pane.
		final TextInsertionModeSwitch textInsertionModeSwitch = new TextInsertionModeSwitch();
		// Anonymous pane subclass; tool tips and text replacement are hooked here because they
		// cannot be configured from outside.
		JEditorPane pane = new JEditorPane() {
			public String getToolTipText(MouseEvent e) {
				// Tool-tip text is produced by whatever resolver a feature stored in the client
				// property; without one, null means no tool tip appears.
				ToolTipResolver resolver = (ToolTipResolver)getClientProperty("tool-tip-resolver");
				return resolver != null ? resolver.getToolTipText(e) : null;
			}
			public JToolTip createToolTip() {
				JToolTip toolTip = super.createToolTip();
				toolTip.setBackground(new Color(255, 255, 200));
				return toolTip;
			}
			public void replaceSelection(String text) {
				// The switch prepares the pane before super replaces the selection, because once
				// the replacement has happened it is too late to affect it.
				textInsertionModeSwitch.prepareReplaceSelection(this, text);
				super.replaceSelection(text);
			}
		};
		textInsertionModeSwitch.install(pane);
		Gutter gutter = createGutter(pane);
		
		// Add features.
		Features.installAllFeatures(context, pane, styleContext, gutter, describer, disposables);
		// The popup menu is built through a by-name static call with the pane as its only
		// argument, so createPopupMenu must stay public and static with this signature.
		Utils.installPopupMenu(pane, Dynamic.factory(new StaticInvocation(getClass(), "createPopupMenu"), new Object[]{pane}));
		
		// Add new / special actions.
		ActionMap actionMap = pane.getActionMap();
		// Opens CustomizeEditorDialog, which is created by class name with this panel and the
		// session, as a single window.
		actionMap.put("customize", new GenericAction(Language.getText("editor.customize"), 
				new Property("MenuItemIcon", ResourceManager.getIcon("small/options.gif")),
				WindowPopupManager.invocation_createSingleWindow(
						Dynamic.factory("solvitix.editor.CustomizeEditorDialog", new Object[]{this, context}))));
		// Clone frames pass false here, so a clone view cannot spawn further clones and its popup
		// menu has no clone entry.
		if (cloneViewEnabled) {
			actionMap.put("clone-view", new GenericAction(Language.getText("editor.clone-view"),
					new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.gif")),
					new Property("MenuItemIcon", ResourceManager.getIcon("small/gearwheel.gif")),
					new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK)),
					new MethodInvocation(this, "cloneView")));
		}
		if (browseSymbolEnabled) {
			actionMap.put("browse-symbol-at-cursor", new BrowseSymbolAtCursor(pane, browseRequestHandler));
		}
		
		// Create status line.
		Object[] actionNames = actionMap.get("sticky-notes-switch-visible") != null
				               ? new Object[]{
				                              "undo", "redo", "-",
				                              "find-text", "search-and-replace", "go-to-line", "-", 
				                              "shift-line-left", "shift-line-right", "-",
                                              "comment", "commentBlock", "-", 
				                              "sticky-notes-switch-visible"
				                             }
				               : new Object[]{
				                              "undo", "redo", "-",
						                      "find-text", "search-and-replace", "go-to-line", "-", 
						                      "shift-line-left", "shift-line-right", "-",
	                                          "comment", "commentBlock"
	                                         };
		// The status line gets the actions named in the list above, which includes the
		// sticky-notes toggle only when a feature registered it in the action map.
		EditorStatusLine statusLine = new EditorStatusLine(pane, textInsertionModeSwitch, Utils.lookupActions(pane, actionNames));
				
		// Create center and bottom panes.
		JPanel panel = new JPanel(new BorderLayout());
		pane.setBorder(Borders.empty2Pixels);
		JScrollPane scrollPane = new JScrollPane(pane);
		// The scroll pane's own border is removed so that only the InsetBorder around the gutter
		// and the text shows.
		scrollPane.setBorder(null);
		panel.setBorder(new InsetBorder());
		panel.add(gutter, BorderLayout.WEST);
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel centerSouthPanel = Utils.centerSouthPane(panel, statusLine);
		
		// The wrapper is created last because its constructor replaces the pane's document and
		// reads the sticky-notes manager that the features installed.
		TextEditor editor = createEditorWrapper(editContext, documentSharingContext, pane, centerSouthPanel);
		disposables.add(editor);
		return editor;
	}

	
	
	private Gutter createGutter(JTextComponent forComponent) {
		Gutter gutter = new Gutter(forComponent);
		// Derived from the look-and-feel panel colour through Utils.brighter with factor 0.85.
		gutter.setBackground(Utils.brighter(UIManager.getColor("Panel.background"),  0.85));
		return gutter;
	}
	
	
	
	public void cancelEditing() {
	}


	
	public Component getPane() {
		return this;
	}



	/**
	 * Loads the item into the root wrapper through the edit context; on a storage failure the root
	 * wrapper is cleared before the error is shown, so no earlier content stays visible.
	 */
	public void startEditing(Object editedItem) {
		try {
			this.editContext.setEditedItem(rootEditorWrapper, editedItem);
		}
		catch (StorageException x) {
			editContext.clearEditedItem(rootEditorWrapper);
			Messages.showErrorMessage(x);
		}
	}



	public void stopEditing() {
		editContext.clearEditedItem(rootEditorWrapper);
	}



	/**
	 * Returns a new target on each call; it reads activeEditorWrapper at insertion time, so text
	 * goes to whichever editor's window was activated last.
	 */
	public TextInsertable textInsertionTarget() {
		return new TextInsertable() {
			public void insertText(String text) {
				// Only checked when assertions are enabled; otherwise callers must call canInsert
				// themselves.
				assert canInsert();
				JTextComponent component = activeEditorWrapper.getTextComponent();
				component.requestFocus();
				int offset = component.getCaretPosition();
				Document document = component.getDocument();
				try {
					document.insertString(offset, text, null);
					// The inserted text is left selected: inserting "abc" at caret 10 selects
					// offsets 10 to 13.
					component.select(offset, offset + text.length());
				}
				catch (BadLocationException x) {
				}
			}
			
			public boolean canInsert() {
				// False while no item is edited, because the wrapper keeps its text component
				// disabled in that state.
				return activeEditorWrapper != null && activeEditorWrapper.getTextComponent().isEnabled();
			}
			
			public Component getPane() {
				return activeEditorWrapper.getPane();
			}
		};
	}



	/**
	 * Search actions are always those of the root pane, even while a clone view is active.
	 */
	public Object[] getSearchActions() {
		return Utils.lookupActions(rootEditorWrapper.getTextComponent(), 
				new Object[]{"find-text", "find-next", "search-and-replace", "go-to-line"});
	}



	/**
	 * The transform submenu is built for the root component, and "clone-view" resolves to the root
	 * pane's action.
	 */
	public JMenu createEditMenu(String menuTitle) {
		JTextComponent component = rootEditorWrapper.getTextComponent();
		return GUIUtils.createMenu(menuTitle, 
			Utils.lookupActions(component, 
				new Object[]{"undo", "redo", "-", 
	                         "copy-to-clipboard", "cut-to-clipboard", "paste-from-clipboard", "-",
	                         GUIUtils.createMenu(Language.getText("editor.transform.title"), 
	                        		             TextTransformFeature.createTextTransformActions(component)), 
	                         "-",
	                         "clone-view"}));
	}



	public JMenu createCustomizeMenu(String menuTitle) {
		// The PL/SQL conversion menu is left out when the session reports isJPalio.
		return GUIUtils.createMenu(menuTitle,
				Utils.lookupActions(rootEditorWrapper.getTextComponent(),
                    this.context.isJPalio() 
                            ? new Object[]{"customize", 
                                            "quick-font-size-adjust-menu", 
                                            "html-text-conversion-menu", 
                                            "line-numbering-menu", 
                                            "line-wrap-menu"}
                            : new Object[]{"customize", 
                                            "quick-font-size-adjust-menu", 
                                            "plsql-text-conversion-menu", 
                                            "html-text-conversion-menu", 
                                            "line-numbering-menu", 
                                            "line-wrap-menu"}));
	}
	
	
	/**
	 * Null-safe equality in which two nulls count as equal, so passing a null item twice is seen
	 * as the same item.
	 */
	private static boolean eq(Object a, Object b) {
		return (a != null) ? a.equals(b) : (b == null);
	}
	
	
	/**
	 * Wraps a text component as an edit-context editor; the edited item is stored in the
	 * component's "content" client property, and documents come from the sharing context.
	 */
	private static TextEditor createEditorWrapper(final EditContext editContext, 
			                                      final DocumentSharingContext documentSharingContext, 
	                                              final JTextComponent textComponent, 
	                                              final Component pane) {
		class DefaultTextEditor extends AbstractEditor implements TextEditor {
			/**
			 * Only insertions and removals are forwarded as content changes.
			 */
			final TextComponentDocumentHandler documentChangeForwarder = new TextComponentDocumentHandler() {
				public void insertUpdate(DocumentEvent e) {
					fireContentChanged();
				}
				public void removeUpdate(DocumentEvent e) {
					fireContentChanged();
				}
			};
			
			private final StickyNotesChangeForwarder stickyNotesChangeForwarder = new StickyNotesChangeForwarder();
			
			
			DefaultTextEditor() {
				// Starts on the document for a null item, disabled, then registers with the edit
				// context; the "sticky-notes" client property must already be set, or
				// getStickyNotes fails.
				textComponent.setDocument(documentSharingContext.getSharedDocument(null, null));
				textComponent.setEnabled(false);
				editContext.register(this);
				documentChangeForwarder.install(textComponent);
				getStickyNotes().addStickyNotesListener(stickyNotesChangeForwarder);
			}
			
			
			/**
			 * Reverses the constructor and also forgets the edited item, so the component is left
			 * disabled on the null-item document.
			 */
			public void dispose() {
				textComponent.setDocument(documentSharingContext.getSharedDocument(null, null));
				textComponent.putClientProperty("content", null);
				textComponent.setEnabled(false);
				editContext.unregister(this);
				documentChangeForwarder.uninstall(textComponent);
				getStickyNotes().removeStickyNotesListener(stickyNotesChangeForwarder);
			}
			
			
			public String getContentType() {
				return "DOCUMENT";
			}
			
			
			public Object getEditedItem() {
				return textComponent.getClientProperty("content");
			}

			
			/**
			 * Returns null when no item is edited; otherwise it returns a new DocumentContent
			 * holding the current text and the notes of the current document.
			 */
			public Object getContent() {
				if (getEditedItem() == null) {
					return null;
				}
				Document document = textComponent.getDocument();
				return new DocumentContent(
						Utils.getText(document), 
						getStickyNotes().getAll(document));
			}

			
			StickyNotes getStickyNotes() {
				// Casts the client property without a null check, which is why features must be
				// installed before the wrapper is built.
				return ((StickyNotesManager)textComponent.getClientProperty("sticky-notes")).getStickyNotes(); 
			}
			
			
			public void clearContent() {
				// Only acts while an item is edited; it then drops the item, disables the
				// component and switches back to the null-item document.
				if (getEditedItem() != null) {
					textComponent.putClientProperty("content", null);
					textComponent.setEnabled(false);
					textComponent.setDocument(documentSharingContext.getSharedDocument(null, null));
				}
			}

			
			/**
			 * For a new item it swaps in the shared document for that item and tag and fires a
			 * change; for the same item it rewrites the current document in place, so loading A
			 * twice takes the second branch.
			 */
			public void setContent(Object editedItem, Object content) {
				DocumentContent documentContent = (DocumentContent)content;
				if (!eq(editedItem, getEditedItem())) {
					textComponent.putClientProperty("content", editedItem);
					textComponent.setEnabled(editedItem != null);
					// The content's tag is the key used to get the document here, while the else
					// branch writes it into the document as text.
					Document sharedDocument = documentSharingContext.getSharedDocument(editedItem, documentContent.getTag());
					textComponent.setDocument(sharedDocument);
					getStickyNotes().setAll(sharedDocument, documentContent.getStickyNotes());
					fireContentChanged();
				}
				else {
					Document document = textComponent.getDocument();
					Utils.setText(document, documentContent.getTag());
					getStickyNotes().setAll(document, documentContent.getStickyNotes());
				}
			}


			public Component getPane() {
				return pane;
			}


			public JTextComponent getTextComponent() {
				return textComponent;
			}


			/**
			 * Replaces the whole document text; importContentFromFile relies on this.
			 */
			public void setText(String text) {
				Utils.setText(textComponent.getDocument(), text);
			}
			
			
			public String getText() {
				return Utils.getText(textComponent.getDocument());
			}

			
			public void moveCaretTo(int offset) {
				// The offset must lie between 0 and the document length, or Swing throws
				// IllegalArgumentException.
				textComponent.setCaretPosition(offset);
				textComponent.requestFocus();
			}
			
			
			/**
			 * Listens to the notes collection and, as a property listener, to each note of the
			 * current document, so edits to a single note also count as content changes.
			 */
			class StickyNotesChangeForwarder implements StickyNotesListener, PropertyChangeListener {
				StickyNote[] stickyNotesListeningTo;
				
				public void stickyNoteAdded(StickyNotesEvent event) {
					maybeFireContentChanged(event);
				}
				
				public void stickyNoteRemoved(StickyNotesEvent event) {
					maybeFireContentChanged(event);
				}

				public void contentChanged(StickyNotesEvent event) {
					maybeFireContentChanged(event);
				}

				public void propertyChange(PropertyChangeEvent event) {
					// Only notes that belong to the displayed document trigger a change.
					if (getStickyNotes().contains(textComponent.getDocument(), (StickyNote)event.getSource())) {
						fireContentChanged();
					}
				}

				/**
				 * Detaches from the previously tracked notes, attaches to the current document's
				 * notes, and fires only when the event concerns the displayed document, because
				 * the manager reports events with their document.
				 */
				void maybeFireContentChanged(StickyNotesEvent event) {
					Document document = textComponent.getDocument();
					if (stickyNotesListeningTo != null) {
						for (int i = 0; i < stickyNotesListeningTo.length; i++) {
							stickyNotesListeningTo[i].removePropertyChangeListener(this);
						}
					}
					stickyNotesListeningTo = getStickyNotes().getAll(document);
					if (stickyNotesListeningTo != null) {
						for (int i = 0; i < stickyNotesListeningTo.length; i++) {
							stickyNotesListeningTo[i].addPropertyChangeListener(this);
						}
					}
					
					if (event.getDocument() == document) {
						fireContentChanged();
					}
				}
			}
		};
		return new DefaultTextEditor();
	}
	
    /**
     * Lists only the entries whose actions exist on this pane, so a clone pane lacks browse and
     * clone entries; the PL/SQL entry is decided by a client property instead.
     */
    public static JPopupMenu createPopupMenu(JTextComponent pane) {
        ArrayList names = new ArrayList();
        ActionMap actionMap = pane.getActionMap();
        if (actionMap.get("browse-symbol-at-cursor") != null) {
            names.add("browse-symbol-at-cursor");
        }
        names.add("jump-to-related-token");
        names.add("-");
        
        if (actionMap.get("new-sticky-note") != null) {
        	names.add("new-sticky-note");
        	names.add("sticky-notes-visible-menu");
        	names.add("-");
        }
        
        names.add("undo");
        names.add("redo");
        names.add("-");
        names.add("copy-to-clipboard");
        names.add("cut-to-clipboard");
        names.add("paste-from-clipboard");
        names.add("-");
        if (actionMap.get("customize") != null) {
        	names.add("customize");
        }
        names.add("quick-font-size-adjust-menu");
        if (pane.getClientProperty("plsql-text-conversion-menu") != null) {
            names.add("plsql-text-conversion-menu");
        }
        names.add("html-text-conversion-menu");
        names.add("line-numbering-menu");
        names.add("line-wrap-menu");
        if (actionMap.get("clone-view") != null) {
            names.add("-");
            // The clone-view Action object itself is passed to lookupActions in place of its name.
            names.add(actionMap.get("clone-view"));
        }
        return GUIUtils.createPopupMenu(Utils.lookupActions(pane, names.toArray()));
    }


    
	/**
	 * Opens a maximized frame holding a second editor on the root's current item; it does nothing
	 * when no item is edited.
	 */
	public void cloneView() {
		final Object itemID = rootEditorWrapper.getEditedItem();
		if (itemID == null) {
			return;
		}
		
		// Create the frame.
		final CommonFrame frame = new CommonFrame(Language.getText("editor.clone-view_title", describer.describe("object", itemID))) {
			public void close() {
				dispose();
			}
		};
		
		// Create the pane.
		final Disposables disposables = frame.getDisposables();
		TextEditor editor = createFullFeaturedEditor(disposables, false, false);
		
		// Initialize the editor.
		try {
			// On failure everything registered so far is disposed and the frame is never shown.
			editContext.setEditedItem(editor, itemID);
		}
		catch (StorageException x) {
			Messages.showErrorMessage(x);
			disposables.disposeAll();
			return;
		}

		// Create the save action.
		final Action saveAction = new ExtendedAction(Language.getText("editor.save"), 
			  new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/save.gif")),
			  new Property("MenuItemIcon", ResourceManager.getIcon("small/save.gif")),
			  new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK))) {
			public void actionPerformed(ActionEvent e) {
				try {
					// Saves by item id through the edit context, not through this view alone.
					editContext.saveChanges(itemID);
				}
				catch (StorageException x) {
					Messages.showErrorMessage(x);
				}
			}
		};
		// Sets the initial state; the listener below keeps it in line with the item's modification
		// state.
		saveAction.setEnabled(editContext.isItemModified(itemID));
		
		// Listen modifications.
		final ChangeListener modificationListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				saveAction.setEnabled(editContext.isItemModified(itemID));
			}
		};
		editContext.addModificationStateListener(modificationListener);
		disposables.add(Disposal.modificationStateListenerDisposal(editContext, modificationListener));
		
		// Setup the frame.
		frame.setContentPane((Container)editor.getPane());
		frame.setToolBar(GUIUtils.createToolBar(
				CollectionUtils.join(
						new Object[]{saveAction}, 
						insertPartActions
				)
		));
		
		// Dispose the frame when current session changes.
		WorkspaceListener workspaceListener = new WorkspaceListener() {
			public void sessionAdded(CommonsSession context) {
			}
			public void sessionRemoved(CommonsSession context) {
				frame.dispose();
			}
			public void activeSessionChanged(CommonsSession oldContext, CommonsSession newContext) {
				frame.dispose();
			}
		};
		WorkspaceManager.addWorkspaceListener(workspaceListener);
		disposables.add(Disposal.contextListenerDisposal(workspaceListener));
		
		// Install the look-and-feel change listener.
		CommonUIManager.installLookAndFeelHandler(frame, disposables);
		
		// Make this editor the active one when its frame is activated.
		installEditorActivator(frame, editor);

		// Display frame.
		frame.pack();
		// Packed first so the frame has a valid size before it is maximized and shown.
		GUIUtils.maximize(frame);
		frame.show();
	}
	
	
	/**
	 * Makes the given clone wrapper active whenever its frame is activated.
	 */
	private void installEditorActivator(Window window, final TextEditor editorWrapper) {
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				activeEditorWrapper = editorWrapper;
			}
		});
	}


	/**
	 * The root pane can move between windows, so ancestor events move the window listener onto
	 * whichever window currently holds it.
	 */
	private void installRootEditorActivator() {
		class RootEditorActivator extends WindowAdapter implements AncestorListener {
			Window window;

			@Override
			public void windowActivated(WindowEvent e) {
				activeEditorWrapper = rootEditorWrapper;
			}
			
			public void ancestorAdded(AncestorEvent event) {
				update();
			}
			
			public void ancestorRemoved(AncestorEvent event) {
				update();
			}
			
			public void ancestorMoved(AncestorEvent event) {
			}
			
			void update() {
				// Null when the pane is detached; the listener then leaves the old window and
				// window becomes null.
				Window newWindow = SwingUtilities.windowForComponent(rootEditorWrapper.getPane());
				if (newWindow != window) {
					if (window != null) {
						window.removeWindowListener(this);
					}
					if (newWindow != null) {
						newWindow.addWindowListener(this);
					}
					window = newWindow;
				}
			}
		};
		
		RootEditorActivator activator = new RootEditorActivator();
		JComponent pane = (JComponent)rootEditorWrapper.getPane();
		pane.addAncestorListener(activator);
		disposables.add(Disposal.ancestorListenerDisposal(pane, activator));
	}
	
	
	/**
	 * Releases everything in disposables, including the sharing context, the root wrapper and the
	 * activator's ancestor listener.
	 */
	public void dispose() {
		disposables.disposeAll();
	}
	
	
	/**
	 * Does nothing while no item is edited; otherwise it reads the chosen file in 2048-char chunks
	 * using the platform default charset and replaces the root editor's text.
	 */
	public void importContentFromFile() {
		if (rootEditorWrapper.getEditedItem() == null) {
			return;
		}
		
		FileOperation.performFileOperation(
				(JFrame)Utils.getArbitraryParentFrame(), 
				new FileOperation.FileLoadOperation() {
					public Object perform(InputStream input, File file) throws IOException {
						InputStreamReader reader = new InputStreamReader(input);
						char[] chars = new char[2048];
						StringBuffer text = new StringBuffer(2048);
						int read;
						// read returns -1 at end of stream, which ends the loop.
						while ((read = reader.read(chars)) > 0) {
							text.append(chars, 0, read);
						}
						rootEditorWrapper.setText(text.toString());
						return null;
					}
				}
		);
	}
	
	
	/**
	 * Writes the root editor's text using the platform default charset; unlike import, it does not
	 * check for an edited item.
	 */
	public void exportContentToFile() {
		FileOperation.performFileOperation(
				(JFrame)Utils.getArbitraryParentFrame(), 
				new FileOperation.SaveFileOperation() {
					public Object perform(OutputStream output, File file) throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(output);
						writer.write(rootEditorWrapper.getText());
						writer.flush();
						return null;
					}
				}
		);
	}
	
	
}
