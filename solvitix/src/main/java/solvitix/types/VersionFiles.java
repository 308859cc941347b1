/*
 * Builds the Swing pane that lists the version files of whichever version is selected in a
 * separate version selector, together with the actions that create, drop and execute those files.
 * createSelectionPane hands off to createFilteredListSelector. That method chains
 * createFilteredModel, a set model refiltered on each version selection change, with
 * createContent, which supplies the table's slots, and then wraps both in a TableSelector with a
 * toolbar. A read-only environment gets only the execute action; otherwise the add and delete
 * actions are added too. Execution opens a reused modal VersionFileExecutionFrame, built by class
 * name, which collects yes/no options and runs the session call on a background thread.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.ComponentBuilder;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.functions.UIFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.TemporaryUnavailableException;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.utils.Threads;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Data model for version files.
 */
public class VersionFiles {
	/**
	 * The type of Files object.
	 */
	static public final String TYPE = "files";

	/** The environment. */
	final VersionerEnvironment environment;

	/** The action locale. */
	private ActionLocale actionLocale = null;

	/**
	 * Only stores the environment; the pool and context are looked up through it on every call, so
	 * nothing is resolved here.
	 */
	public VersionFiles(VersionerEnvironment environment) {
		super();
		this.environment = environment;
	}

	/**
	 * Returns the OMEA context.
	 *
	 * @return the OMEA context
	 */
	public OmeaContext context() {
		return environment.context();
	}

	/**
	 * Returns the OMEA pool.
	 *
	 * @return the OMEA pool
	 */
	public SimplePool pool() {
		// Ids from this pool are later cast to SimplePool.Id to read their Long keys, so the pool
		// registered under TYPE must be a SimplePool.
		return (SimplePool) environment.pool(TYPE);
	}

	// ------------------------------------------------------------------------
	// private methods
	// ------------------------------------------------------------------------

	/**
	 * For the given OMEA set of Files objects returns its entries.
	 *
	 * @param model
	 *            the OMEA set of files
	 */
	private DefaultContentModel createContent(final OmeaObjectSetModel model) {
		// The assertion runs only when assertions are enabled; it checks that the model's objects
		// come from the files pool that the functions below read.
		assert (model.getPool().getId().equals(TYPE));
		final OmeaToObjectFunctionConverter converter = Functions.converter(model, context());
		// Slot names added here must match the ColumnsConfiguration column ids and the extractSlot
		// call in createFilteredListSelector.
		final DefaultContentModel content = new DefaultContentModel(Spaces.omeaPool(pool()));

		// output the create-date
		content.add("create-date", converter.convert(OmeaFunctions.attribute(pool(), "create-date")));

		// output the version title
		final ObjectFunctionModel diffVersionNameFunction = converter.convert(OmeaFunctions.pathToAttribute(
				pool(),
				"diff-version.name"));
		// Both path functions are evaluated per row inside the UI function below, not once here.
		final ObjectFunctionModel versionNameFunction = converter.convert(OmeaFunctions.pathToAttribute(
				pool(),
				"version.name"));

		// The "diff-version" slot merges two attribute paths into one display string, which is
		// also the list's sort key.
		content.add("diff-version", new UIFunction<OmeaObjectId, String>(
				Spaces.omeaPool(pool()),
				Spaces.javaClass(String.class)) {
			public String getResult(OmeaObjectId id) throws TemporaryUnavailableException {
				final String diffVersion = (String) diffVersionNameFunction.getResult(id);
				final String version = (String) versionNameFunction.getResult(id);

				// A file without a base version is a full version: with diff null and version
				// "2.0" the full-version text gets "2.0"; with diff "1.0" and version "2.0" the
				// update text gets both names.
				if (diffVersion == null) {
					return Language.getText("files.full-version", version);
				} else {
					return Language.getText("files.update-version", diffVersion, version);
				}
			}
		});

		return content;
	}

	/**
	 * Returns a filtered OMEA set of version Files objects. The filtering is set to the one selected version (using the
	 * provided version selector).
	 *
	 * @param selector
	 *            the version selector
	 * @return the OMEA set of version Files objects
	 */
	private OmeaObjectSetModel createFilteredModel(final Selector selector) {
		// Starts with an empty query, so the list shows nothing until a version is selected.
		final SimpleSetModel model = new SimpleSetModel(context(), Queries.none(pool()));
		// The listener is the only thing that changes the filter, so the list follows the version
		// selector on each change.
		selector.addObjectSelectionListener(new SelectedObjectListener() {
			public void selectedObjectChanged(Object oldObject, Object newObject) {
				if (newObject == null) {
					model.setEmptyFilter();
				} else {
					// Keeps only files whose "version" reference equals the newly selected version
					// id.
					model.setFilter(Queries.refAccess(pool(), "version", (OmeaObjectId) newObject));
				}
			}
		});

		return model;
	}

	/**
	 * Returns a filterd list selector for the version files.
	 *
	 * @param selector
	 *            the version selector
	 * @return the list selector
	 */
	private Selector createFilteredListSelector(Selector selector) {
		final OmeaObjectSetModel model = createFilteredModel(selector);
		final ObjectContentModel content = createContent(model);
		// Rows are ordered ascending by the derived "diff-version" text, not by creation date.
		final SetBasedListModel listModel = new SetBasedListModel(model,
			content.extractSlot("diff-version"),
				Comparators.default_ascending);
		final ColumnsConfiguration config = new ColumnsConfiguration(new ColumnsConfiguration.Column[] {
				new ColumnsConfiguration.Column("create-date", CommonsLanguage.getText("generics.creation-date"), -1, 160, -1),
				new ColumnsConfiguration.Column("diff-version", Language.getText("files.version-title")),
		});
		final CommonTable table = new CommonTable(listModel, content, config);
		// Combines list and content into one transfer model, used by the drag-and-drop border
		// around the table and by the transfer error display.
		final ObjectTransferModel transferModel = OmeaModels.compoundTransferModels(listModel, content);
		final JLabel title = new JLabel(Language.getText("files.title"));
		title.setHorizontalAlignment(SwingConstants.CENTER);			
		// The title sits centered with a refresh toolbar on the east; the action toolbar is added
		// to the west further down, depending on the read-only flag.
		final JPanel pane = ComponentBuilder.layoutCenterEast(title,
				ComponentBuilder.staticToolbar(new Object[] { 					
						ActionBuilder.defaultRefreshAction(model), 
						}));
		pane.setPreferredSize(new Dimension(26,26));
		// The selector shows the title pane on top and the bordered, scrollable table in the
		// centre, and draws its selection from listModel.
		final Selector result = new TableSelector(table, ComponentBuilder.layoutTopCenter(pane,
				new ObjectTransferBorder(new JScrollPane(table), transferModel)), listModel,
				model);
		
		Messages.showTransferErrors(result.getPane(), transferModel);
		// Do not auto-select the first available item.
		((TableSelector) result).setAutoSelectionEnabled(false);

		// Create action for current selector.
		final GenericAction executeVersionFile = new GenericAction(
				Language.getText("files.execute-title"),
				new Property(Action.SHORT_DESCRIPTION, Language.getText("files.execute-description")),
				new Property("MenuItemIcon", ResourceManager.getIcon("cool/pages.gif")),
				new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/pages.gif")),
				createVersionFileExecutionFunction(result, environment));

		// Keeps the execute action disabled until a file row is selected.
		ActionBuilder.enableWhenItemSelected(result, executeVersionFile);

		// In read-only mode only the execute action is offered; creation and deletion are added
		// only in the other branch.
		if (environment.isReadonly()) {
			pane.add(ComponentBuilder.staticToolbar(new Object[] {
				executeVersionFile,
			}), BorderLayout.WEST);
		} else {
			// create version file delete action
			final Action deleteAction = ActionBuilder.action_delete(result, new Function(1) {
				// The delete callback accepts either a single id or a collection; for a collection
				// only its first element is dropped, and an empty collection drops nothing.
				public Object invoke(Object param) {
					try {
						Object selected = null;
						if (param instanceof OmeaObjectId) {
							selected = param;
						} else if (param instanceof java.util.Collection) {
							java.util.Iterator objects = ((java.util.Collection) param).iterator();
							if (objects.hasNext()) {
								selected = objects.next();
							}
						}

						if (selected != null) {
							((Session) environment.getSession()).dropVersionFile(
									(Long) ((SimplePool.Id) selected).getKey()
							);
						}
					} catch (OmeaException e) {
						// Session errors are shown in a message dialog; the callback returns null
						// either way.
						Messages.showErrorMessage(null, e);
					}
					return null;
				}
			}, actionLocale());

			// create version file creation action
			final ExtendedAction createVersionFile = new ExtendedAction(
					Language.getText("generics.add"),
					new Property(Action.SHORT_DESCRIPTION, Language.getText("files.create.title")),
					new Property("MenuItemIcon", ResourceManager.getIcon("cool/plus.gif")),
					new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/plus.gif"))) {

				private JMenuItem fullVersion;
				private JMenuItem updateVersion;
				// The menu items are created lazily on the first button press, and actionPerformed
				// tells them apart by comparing the event source.
				private JPopupMenu menu = null;

				/** Creates a version file for the selected entry and the given base version. */
				final void createFile(final Long diffVersion) {
					// Reads the version selector passed to createFilteredListSelector, so key is
					// the selected version, not a file.
					final OmeaObjectId selectedItem = (OmeaObjectId) selector.getSelectedItem();
					if (selectedItem == null) {
						return;
					}
					final Long key = (Long) ((SimplePool.Id) selectedItem).getKey();
					// Picking the selected version as its own base is refused: with version key 7
					// selected and base 7 chosen, a warning is shown and nothing starts.
					if ((diffVersion != null) && (diffVersion.equals(key))) {
						Messages.showWarningMessage(null, Language.getText("files.select-the-same"));
						return;
					}

					// The name lookup and the session call run off the UI thread; the outcome is
					// reported only to the log.
					Threads.startAsynchronous("Creating version file", false, new Runnable() {
						public void run() {
							String name;
							try {
								name = (String) context().get(selectedItem).getAttribute("name");
							} catch (OmeaException e) {
								// If the version's name cannot be read, its key is used as the
								// name in log messages.
								name = key.toString();
							}
							// The kind suffix picks the message key, for example
							// "files.creation.started-update" or
							// "files.creation.rejected-full-version".
							String kind = (diffVersion != null) ? "update" : "full-version";
							try {
								((Session) environment.getSession()).startVersionFileCreation(key, diffVersion, name);
								DesignerLogger.getLogger("solvitix.services.versions")
										.log(Level.INFO, Language.getText("files.creation.started-" + kind, name));
							} catch (OmeaException cause) {
								DesignerLogger.getLogger("solvitix.services.versions")
										.log(Level.SEVERE, Language.getText("files.creation.rejected-" + kind, name), cause);
							}
						}
					});
				}

				// One handler serves three sources: the toolbar button, which opens the menu, and
				// the two menu items, which register this same action as their listener.
				public void actionPerformed(ActionEvent event) {
					final Object source = event.getSource();
					if (source == fullVersion) {
						createFile(null);
					} else if (source == updateVersion) {
						// For an update, the versions selection popup asks for a base version;
						// cancelling delivers null and nothing is created.
						final SelectionDelegate delegate = new SelectionDelegate() {
		                    public void objectSelected(Object diffVersion) {
		                        if (diffVersion == null) {
		                            return;
		                        }
		        				createFile((Long) ((SimplePool.Id) diffVersion).getKey());
                            }
                        };
		    			WindowPopupManager.decorateProxy(environment.versions().selectionPopupProxy, delegate)
		    					.popupWindow();
					} else {
						// The menu is built once and reused on later presses.
						if (menu == null) {
							fullVersion = new JMenuItem(Language.getText("files.create.full-version"));
							updateVersion = new JMenuItem(Language.getText("files.create.update"));
							fullVersion.addActionListener(this);
							updateVersion.addActionListener(this);
							menu = new JPopupMenu();
							menu.add(fullVersion);
							menu.add(updateVersion);
						}
						// Opens the menu just below the button; the event source is assumed to be
						// a Component.
						menu.show((Component) event.getSource(), 0, ((Component) event.getSource()).getHeight());
					}
				}
			};

			// Enabled by the version selector rather than the file list, because a file is created
			// for the selected version.
			ActionBuilder.enableWhenItemSelected(selector, createVersionFile);

			pane.add(ComponentBuilder.staticToolbar(new Object[] {
					createVersionFile,
					deleteAction,
					executeVersionFile,
			}), BorderLayout.WEST);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------

	/**
	 * Creates a selection pane for version files.
	 *
	 * @param selector
	 *            the version selector
	 * @return the selection pane for version files
	 */
	public Selector createSelectionPane(Selector selector) {
		return createFilteredListSelector(selector);
	}

	/**
	 * Returns the action locale.
	 *
	 * @return the action locale
	 */
	private ActionLocale actionLocale() {
		// Created lazily on first use, which happens only when the delete action is built, so it
		// is never created in read-only mode.
		if (actionLocale == null) {
			actionLocale = new DefaultActionLocale("files");
		}
		return actionLocale;
	}

	/**
	 * Creates a function for version file execution.
	 *
	 * @param selector
	 *            the Files selector
	 * @param environment
	 *            the environment
	 * @return the version file execution function
	 */
	static public Function createVersionFileExecutionFunction(
			final Selector selector,
			final VersionerEnvironment environment) {
		// The frame is built by reflection from the class name, with arguments in the order of
		// VersionFileExecutionFrame's constructor, so renaming the class or changing that
		// constructor fails only at runtime; one window is reused for all calls.
		final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(
				Dynamic.factory(
						"solvitix.types.VersionFiles$VersionFileExecutionFrame",
						Frame.class,
						new Object[] {
								selector.getPane(),
								environment,
								selector,
						}));
		return new Function(0) {
			public Object invoke() {
				// Without a selected file no window is shown and the function returns null.
				if (selector.getSelectedItem() != null) {
					popupProxy.popupWindow();
				}
				return null;
			}
		};
	}

	/**
	 * Internal frame for version file execution.
	 */
	public static class VersionFileExecutionFrame extends StandardFormFrame {

		/** The environment. */
		final VersionerEnvironment environment;

		/** The version file selector. */
		final Selector selector;

		/** The selected item. */
		OmeaObjectId selected = null;

		/**
		 * Constructor.
		 *
		 * @param parent
		 *            the parent
		 * @param environment
		 *            the environment
		 * @param selector
		 *            the version file selector
		 */
		public VersionFileExecutionFrame(Component parent, VersionerEnvironment environment, Selector selector) {
			super(Language.getText("files.execution-frame.title"), 75);
			this.environment = environment;
			this.selector = selector;
			// The frame is modal, so the caller waits until the options are confirmed or
			// cancelled.
			setModal(true);
			// set parent frame
			setParentFrameFromComponent(parent);
			// build internal frame
			setupFrame();
			// Packing before centering gives the frame its final size, so GUIUtils.centerOn
			// positions it correctly.
			pack();
			// When the parent pane sits inside a viewport, the frame is centred on the viewport
			// instead.
			if (parent.getParent() instanceof JViewport) {
				parent = parent.getParent();
			}
			GUIUtils.centerOn(this, parent);
		}

		/**
		 * Builds the internal frame form.
		 */
		protected Form createForm() {
			// Field names double as option strings: performAction passes the name of each field
			// set to true to the session.
			final StandardForm form = new StandardForm();
			form.addYesNoField("delete-all", Language.getText("files.execution-frame.delete-all"));
			form.setFieldToolTipText("delete-all", Language.getText("files.execution-frame.delete-all-tooltip"));
			form.addBevelSeparator();
			form.addYesNoField("ignore-media", Language.getText("files.execution-frame.ignore-media"));
			form.addYesNoField("ignore-privs", Language.getText("files.execution-frame.ignore-privs"));
			form.addYesNoField("ignore-roles", Language.getText("files.execution-frame.ignore-roles"));
			form.addYesNoField("ignore-tasks", Language.getText("files.execution-frame.ignore-tasks"));
			form.addBevelSeparator();
			form.addYesNoField("ignore-deleted", Language.getText("files.execution-frame.ignore-deleted"));
			form.addBevelSeparator();
			form.setFieldToolTipText("ignore-deleted", Language.getText("files.execution-frame.ignore-deleted-tooltip"));
			form.addFormListener(new FormListener() {
				public void fieldAdded(FormEvent event) {
				}

				public void dataChanged(FormEvent event) {
					// Editability is recomputed on every change, including programmatic ones:
					// ignore-deleted is editable only while delete-all is exactly FALSE, and
					// ignore-roles only while ignore-privs is FALSE.
					form.setFieldEditable("ignore-deleted", Boolean.FALSE.equals(form.getField("delete-all")));
					form.setFieldEditable("ignore-roles", Boolean.FALSE.equals(form.getField("ignore-privs")));

					// Forced values are applied only on user edits, so the resets in canShowFrame
					// are not overridden.
					if (!event.isUserAction()) {
						return;
					}

					if (Boolean.TRUE.equals(form.getField("delete-all"))) {
						// never ignore deleted entries if deleting everything
						form.setField("ignore-deleted", false);
					}
					if (Boolean.TRUE.equals(form.getField("ignore-privs"))) {
						// always ignore roles if ignoring privileges
						form.setField("ignore-roles", true);
					}
				}
			});
			return form;
		}

		/**
		 * Executes version file execution action.
		 *
		 * @return <code>true</code> - internal frame can be closed
		 */
		protected boolean performAction() {
			// Collects the names of fields set to TRUE: with ignore-privs ticked (which forces
			// ignore-roles) the options are "ignore-privs" and "ignore-roles"; the initial
			// capacity of 5 is only a size hint.
			final ArrayList options = new ArrayList(5);
			for (Iterator i = getForm().getFields().iterator(); i.hasNext();) {
				Object field = i.next();
				if (Boolean.TRUE.equals(getForm().getField(field))) {
					options.add((String) field);
				}
			}

			// Execution runs in the background and failures are only logged, so the frame closes
			// before execution finishes.
			Threads.startAsynchronous(false, new Runnable() {
				public void run() {
					String[] optionArray = (String[]) options.toArray(new String[options.size()]);
					// selected was captured by canShowFrame when the frame was shown, so a later
					// change in the table does not affect which file is executed.
					Long key = (Long) ((SimplePool.Id) selected).getKey();
					try {
						// A read-only environment executes through executeSourceVersionFile;
						// otherwise executeVersionFile is used.
						if (environment.isReadonly()) {
							((Session) environment.getSession()).executeSourceVersionFile(key, optionArray);
						} else {
							((Session) environment.getSession()).executeVersionFile(key, optionArray);
						}
					} catch (OmeaException cause) {
						DesignerLogger.getLogger("solvitix.services.versioner")
								.log(Level.SEVERE, "cannot-execute-version", cause);
					}
				}
			});
			return true;
		}

		/**
		 * Returns true if the window can be shown.
		 *
		 * @return <code>true</code> if the window can be shown
		 */
		protected boolean canShowFrame() {
			if (!super.canShowFrame()) {
				return false;
			}
			// Refuses to show the frame when no file is selected.
			selected = (OmeaObjectId) selector.getSelectedItem();
			if (selected == null) {
				return false;
			}
			try {
				// Fetching the object checks that it can still be read; on failure the error is
				// shown and the frame stays hidden.
				environment.context().get(selected);
			} catch (OmeaException cause) {
				Messages.showErrorMessage(null, cause);
				return false;
			}
			// Because the window is reused, each field is reset to FALSE every time it is shown.
			getForm().setField("delete-all", Boolean.FALSE);
			getForm().setField("ignore-media", Boolean.FALSE);
			getForm().setField("ignore-privs", Boolean.FALSE);
			getForm().setField("ignore-roles", Boolean.FALSE);
			getForm().setField("ignore-tasks", Boolean.FALSE);
			getForm().setField("ignore-deleted", Boolean.FALSE);
			return true;
		}
	}
}
