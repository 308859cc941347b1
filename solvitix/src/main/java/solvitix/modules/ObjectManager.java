/*
 * Builds the object-management module: a cascade selector (object types above a table of objects)
 * beside a tabbed editor for an object's properties and content, with menus, a toolbar and actions
 * around them. Selection drives the module. Choosing an object in objectSelector feeds both
 * editors and enables the selection-dependent actions. Browse links, the finder, history,
 * favourites and relationship tools all reach that selector through objectSelectionHandler or
 * browseRequestHandler. Edits stay in one shared ObjectEditContext until save, save all or cancel,
 * and its modification state keeps those actions enabled or disabled. Import reads exported
 * records from a file inside one transaction, optionally renumbering colliding objects, and
 * commits only when the whole file was consumed without error.
 */
package solvitix.modules;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.BrowseObjectByCode;
import solvitix.functions.FunctionInfo;
import solvitix.functions.FunctionManager;
import solvitix.gui.GenericComponents;
import solvitix.gui.SmartTabbedPane;
import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.modules.object.EditorHistoryFeature;
import solvitix.modules.object.FavoriteObjectsFastAccess;
import solvitix.modules.object.ModifiedObjectsFastAccess;
import solvitix.modules.object.ObjectEditContext;
import solvitix.modules.object.ObjectModificationRendering;
import solvitix.modules.object.ObjectPropertiesEditor;
import solvitix.parts.FunctionParts;
import solvitix.parts.MediaParts;
import solvitix.parts.ObjectParts;
import solvitix.parts.PageParts;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.tools.export.ExportUtils;
import solvitix.tools.export.ObjectExporter;
import solvitix.tools.export.Record;
import solvitix.tools.export.RecordConsumer;
import solvitix.tools.relgraph.ObjectRelationshipTools;
import solvitix.tools.search.ObjectsFinder;
import solvitix.util.DescriptionResolver;
import solvitix.util.FileOperation;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.Messages;
import palio.application.util.Navigable;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.JRadioGroup;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectSetListener;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.FlatSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.FileFormatException;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * A Module that also implements Navigable, with showItem as its navigation entry point. Field
 * initializers run in textual order before the constructor body, so every action declared as a
 * field already exists when the constructor wires it. What those actions invoke runs only later,
 * on user action, when every final field is set.
 */
public class ObjectManager extends Module implements Navigable {

    /**
     * The set of objects shown in the table. It starts as an empty query over the objects pool and
     * is shared with the table pane and the cascade handler built in createObjectSelector.
     */
    private final SimpleSetModel visibleObjects;
    private final Selector objectTypeSelector;
    /**
     * The type selector sits on top and the object table below. Its selected item is the current
     * object for save, cancel, export and the relationship tools, read through getCurrentItemID or
     * getSelectedItem.
     */
    private final CascadeSelector objectSelector;
    private final Editor objectEditor;
    private final ObjectContentEditor contentEditor;
    private final ObjectPropertiesEditor propertiesEditor;
    /**
     * Holds the uncommitted changes of every edited object. Both editors, the modification
     * rendering, the action updater and the modified-objects toolbar feature share this one
     * instance.
     */
    private final ObjectEditContext editContext;

    public ObjectContentEditor getContentEditor() {
        return contentEditor;
    }

    /**
     * Given to the edit context and to both revoke calls. On a storage error it stops editing in
     * both editors, so neither keeps working on data that failed to store.
     */
    private final StorageErrorHandler storageErrorHandler = new StorageErrorHandler() {
        public void handleStorageError(Object source, String reason, StorageException exception) {
            contentEditor.stopEditing();
            propertiesEditor.stopEditing();
        }
    };

    /**
     * The insert-part actions are assigned in the constructor because they need the content
     * editor's text insertion target. They are also used to browse functions and media.
     */
    private final FunctionParts action_insertFunction;
    private final ObjectParts action_insertObject;
    private final MediaParts action_insertMedia;
    private final PageParts action_insertPage;

    /**
     * Opens the import dialog. The factory builds ImportFrame by class name with this
     * ObjectManager as its only argument, matching the enclosing-instance parameter that a
     * non-static inner class constructor receives.
     */
    private final Action action_importObjects = new GenericAction(
            Language.getText("objects.import.name"),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
            WindowPopupManager.invocation_createSingleWindow(Dynamic.factory("solvitix.modules.ObjectManager$ImportFrame", new Object[]{this}))
    );

    private final Action action_showReferencedObjects = new GenericAction(
            Language.getText("objects.show-referenced-objects"),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
            new MethodInvocation(this, "showReferencedObjects")
    );

    private final Action action_showRefereeObjects = new GenericAction(
            Language.getText("objects.show-referee-objects"),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
            new MethodInvocation(this, "showRefereeObjects")
    );

    /**
     * Needs no selection, so unlike the referenced, referee and partial-graph actions it is not
     * bound through enableWhenItemSelected.
     */
    private final Action action_showFullReferenceGraph = new GenericAction(
            Language.getText("objects.show-full-reference-graph"),
            new MethodInvocation(this, "showFullReferenceGraph")
    );

    private final Action action_showPartialReferenceGraph = new GenericAction(
            Language.getText("objects.show-partial-reference-graph"),
            new MethodInvocation(this, "showPartialReferenceGraph")
    );

    /**
     * Enabled only while an item is selected, through enableWhenItemSelected in the constructor,
     * so exportCurrentObject always has a selection to cast.
     */
    private final Action action_exportCurrentObject = new GenericAction(
            Language.getText("objects.export-current-object"),
            new MethodInvocation(this, "exportCurrentObject")
    );

    /**
     * Not bound to selection state; it exports whatever getSelectedItems returns when invoked.
     */
    private final Action action_exportSelectedObjects = new GenericAction(
            Language.getText("objects.export-selected-objects"),
            new MethodInvocation(this, "exportSelectedObjects")
    );

    public final Action action_findObjects = new GenericAction(
            Language.getText("objects.find-objects"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/search-in-database.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/search-in-database.gif")),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK)),
            WindowPopupManager.invocation_createSingleWindow(new Factory() {
                // Runs only when the finder window is requested, which is after construction, so
                // session, editContext and objectSelectionHandler are set by then. Results chosen
                // in the finder reach objectSelector through objectSelectionHandler.
                public Object createObject() {
                    ObjectsFinder finder = new ObjectsFinder(session, editContext);
                    finder.setParentFrame(getFrame());
                    finder.setSelectionDelegate(objectSelectionHandler);
                    return finder;
                }
            })
    );

    public void exportCurrentObject() {
        ObjectExporter.exportObject(getFrame(), session.palio().context(), (OmeaObjectId) objectSelector.getSelectedItem());
    }

    public void exportSelectedObjects() {
        ObjectExporter.exportObjects(getFrame(), session.palio().context(), objectSelector.getSelectedItems());
    }

    /**
     * Sentinel returned by the load operation on success. It is compared by identity, so no real
     * exception raised during the import can be mistaken for it.
     */
    private static final Exception SUCCESS = new Exception();

    /**
     * Imports exported records from a file into one transaction and gives every imported object
     * the chosen type. With modifyExisitingOnCollision true, a record whose id already exists
     * overwrites that object. Otherwise such a record becomes a new object with a generated
     * number, and the renumbering is remembered for later sticky notes. The transaction commits
     * only on SUCCESS and rolls back on any exception.
     */
    private void importObjects(final OmeaObjectId objectType, boolean modifyExisitingOnCollision) {
        final TransactionContext transaction = new TransactionContext(session.palio().context());
        final SimplePool objects;
        final SimplePool objectsContent;
        try {
            objects = (SimplePool) session.palio().pool("objects");
            objectsContent = (SimplePool) session.palio().pool("object tags");
            // Collects the ids of all objects that exist before the import, so collisions are
            // judged against this snapshot only, not against records added earlier from the same
            // file.
            QueryResult qr = transaction.select(Queries.all(objects));
            final HashSet allIds = new HashSet();
            // old id -> new id, filled only when colliding objects get new numbers
            final HashMap idMapping = modifyExisitingOnCollision ? null : new HashMap();
            while (qr.hasNext()) {
                OmeaObject object = qr.next();
                allIds.add(object.getId());
            }
            final RecordConsumer recordConsumer = new RecordConsumer() {
                public void consumeRecord(Record record) throws OmeaException, FileFormatException {
                    // Sticky notes are attached to an object. Any other record type is treated as
                    // an object record with id, name, description and tag fields.
                    if (record.getType().equals("sticky notes")) {
                        // Created through a query over the sticky notes pool and made permanent at
                        // once, so each note record adds a new note and never edits an existing
                        // one.
                        OmeaObject object = transaction.newTransitoryObject(
                                Queries.all(session.palio().pool("sticky notes"))
                        );
                        object.makePermanent();
                        {
                            String fieldValue = record.getFieldValue("object");
                            if (fieldValue == null)
                                throw new FileFormatException("Missing field in record data : object");
                            try {
                                // For example, if an earlier object record remapped 42 to 97, a
                                // note with object 42 attaches to 97. The mapping is filled only
                                // as object records are consumed, so a note is redirected only
                                // when it comes after its object in the file.
                                Long key = new Long(fieldValue);
                                if (idMapping != null && idMapping.containsKey(key))
                                    key = (Long) idMapping.get(key);
                                // The possibly remapped key becomes an id in whatever pool the
                                // notes' object reference points to.
                                object.setReference("object", ((SimplePool) object.getPool().getReferencedPool("object")).getObjectId(key));
                            } catch (NumberFormatException e) {
                                throw new FileFormatException("Bad format of field : object");
                            }
                        }
                        object.setAttribute("text", record.getFieldValue("text"));
                        object.setAttribute("color", record.getFieldValue("color"));
                        {
                            String fieldValue = record.getFieldValue("position");
                            try {
                                // A missing or empty position becomes null and "12" becomes 12. A
                                // non-numeric value such as "x" raises FileFormatException and so
                                // rolls back the whole import.
                                object.setAttribute("position", (fieldValue != null) && (fieldValue.length() != 0) ? new Integer(fieldValue) : null);
                            } catch (NumberFormatException e) {
                                throw new FileFormatException("Bad format of field : position");
                            }
                        }
                    } else {
                        // The id, name and tag fields are required and abort the import when
                        // absent. The description may be missing and is then stored as null.
                        String stringId = record.getFieldValue("id");
                        if (stringId == null)
                            throw new FileFormatException("Missing field in record data : id");
                        String name = record.getFieldValue("name");
                        if (name == null)
                            throw new FileFormatException("Missing field in record data : name");
                        String description = record.getFieldValue("description");
                        String content = record.getFieldValue("tag");
                        if (content == null)
                            throw new FileFormatException("Missing field in record data : tag");
                        SimplePool.Id id;
                        try {
                            // A non-numeric id aborts the whole import, rolling back every record
                            // consumed so far.
                            id = objects.getObjectId(new Long(stringId));
                        } catch (NumberFormatException e) {
                            throw new FileFormatException("Bad format of field : id");
                        }
                        OmeaObject properties;
                        // There are three cases. An existing id is edited in place when
                        // overwriting. In the other mode it is replaced by a new object with a
                        // generated number. An id not yet present is created with exactly that id
                        // through Queries.is.
                        if (allIds.contains(id)) {
                            if (modifyExisitingOnCollision) {
                                properties = transaction.getEditable(id);
                            } else {
                                properties = transaction.newTransitoryObject(
                                        Queries.all(objects)
                                );
                                // Records the old key against the new one, for example 42 to 97.
                                // It then switches id, so the type, name and content below go to
                                // the new object.
                                idMapping.put(id.getKey(), ((SimplePool.Id) properties.getId()).getKey());
                                id = (SimplePool.Id) properties.getId();
                            }
                        } else {
                            properties = transaction.newTransitoryObject(
                                    Queries.is(id)
                            );
                        }
                        // Objects fetched by getEditable are already permanent, so only newly
                        // created ones need makePermanent.
                        if (!properties.isPermanent())
                            properties.makePermanent();
                        // Every imported object gets the type chosen in the dialog, whatever type
                        // it had when it was exported.
                        properties.setReference("type", objectType);
                        properties.setAttribute("name", name);
                        properties.setAttribute("description", description);
                        transaction.safepoint();
                        // Content lives in the object tags pool under the same numeric key as the
                        // object, so the possibly remapped key picks the matching content row.
                        OmeaObject contentObject = transaction.getEditable(objectsContent.getObjectId(id.getKey()));
                        contentObject.setAttribute("content", content);
                    }
                }
            };
            // The perform override declares no checked exceptions, so errors are returned instead
            // of thrown. The code below rethrows them, which lets the catch blocks roll back.
            final Exception exception = (Exception) FileOperation.performFileOperation(
                    getFrame(),
                    new FileOperation.FileLoadOperation() {
                        public Object perform(InputStream is, File file) {
                            try {
                                ExportUtils.importRecords(is, recordConsumer);
                            } catch (Exception e) {
                                return e;
                            }
                            return SUCCESS;
                        }
                    }
            );
            // SUCCESS commits the transaction, and any other exception returned is rethrown into
            // the handlers below.
            if (exception == SUCCESS) {
                transaction.commit();
            } else if (exception != null) throw exception;
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } catch (Exception e) {
            transaction.rollback();
            Messages.showErrorMessage(e);
        }
    }

    /**
     * Modal dialog that asks for the target type and the collision mode, then hands both to
     * importObjects.
     */
    public final class ImportFrame extends CommonFrame {
        JRadioGroup collisionResolutionChoice;
        StandardForm form;

        public ImportFrame() {
            super(Language.getText("objects.import.title"));
            setModal(true);
            setParentFrame(ObjectManager.this.getFrame());
            setupFrame();
            pack();
            GUIUtils.centerOnScreen(this);
        }

        private void setupFrame() {
            // The option order matters. ok() treats index 0 as modify existing and any other index
            // as create with a different number.
            collisionResolutionChoice = new JRadioGroup(
                    Language.getText("objects.import.in-case-of-conflict"),
                    new Object[]{
                            Language.getText("objects.import.modyfy-existing"),
                            Language.getText("objects.import.create-with-different-number")
                    }
            );
            form = new StandardForm();
            form.addBevelSeparator();
            // A choice field named "type" over the types pool. Its notNull validator makes
            // validateContents fail until a type is picked.
            Shared.addChoiceField(session.palio(), form, "type", Language.getText("types.single"), "types", true);
            form.addFieldValidator("type", FieldValidators.notNull());
            JPanel pane = new JPanel(new BorderLayout());
            ButtonPane buttons = GUIUtils.createButtonBar(
                    true,
                    new Object[]{
                            createOkButton(),
                            createCloseButton()
                    }
            );
            buttons.setAllButtonsHaveEqualSize(true);
            buttons.setBorder(Borders.empty6Pixels);
            pane.add(collisionResolutionChoice, BorderLayout.NORTH);
            pane.add(form.getPane(), BorderLayout.CENTER);
            pane.add(buttons, BorderLayout.SOUTH);
            pane.setBorder(Borders.empty4Pixels);
            setContentPane(pane);
        }

        /**
         * Validation runs first, so an invalid form shows an error and keeps the dialog open. On
         * success the dialog closes before importObjects starts.
         */
        public void ok() {
            try {
                form.validateContents();
                OmeaObjectId objectType = (OmeaObjectId) form.getField("type");
                boolean overwriteExisting = collisionResolutionChoice.getSelectedIndex() == 0;
                close();
                importObjects(objectType, overwriteExisting);
            } catch (ValidationException e) {
                Messages.showErrorMessage(e);
            }
        }

        /**
         * Each time the dialog is shown, it pre-fills the type with the one currently selected in
         * the module's type selector.
         */
        protected void frameWasShown() {
            super.frameWasShown();
            form.setField("type", objectTypeSelector.getSelectedItem());
        }
    }

    /**
     * Used when a browse request carries an object code string instead of an id.
     */
    private final BrowseObjectByCode browseObjectByCode = new BrowseObjectByCode(this);

    /**
     * Lets the finder, the relationship tools and other features select an object here. A
     * VetoException from the selector is swallowed, so a refused selection is dropped without any
     * message.
     */
    private SelectionDelegate objectSelectionHandler = new SelectionDelegate() {
        public void objectSelected(Object object) {
            try {
                objectSelector.setSelectedItem(object);
            } catch (VetoException e) {
            }
        }
    };

    /**
     * Handles browse requests from the content editor and the toolbar features. "object" selects
     * by id, or looks the object up by code when given a string. "function" opens the function
     * through the insert-function part, and any other type is ignored.
     */
    private final BrowseRequestHandler browseRequestHandler = new BrowseRequestHandler() {
        public void browse(String type, Object data) {
            if ("object".equals(type)) {
                if (data instanceof OmeaObjectId) {
                    // by id
                    try {
                        objectSelector.setSelectedItem(data);
                    } catch (VetoException e) {
                    }
                } else {
                    // by code
                    browseObjectByCode.browse((String) data);
                }
            } else if ("function".equals(type)) {
                action_insertFunction.browseFunction((String) data);
            }
        }
    };

    /**
     * Construction follows dependencies. The edit context comes before the selector and editors
     * that use it, and both editors come before the tabbed object editor that holds them. The
     * content editor comes before the insert-part actions that write into it, and the selector and
     * edit context come before installActionUpdater attaches listeners to them.
     */
    public ObjectManager(final Session session) {
        super(session, "OBJECT_MANAGER", Language.getText("objects.module-title"));
        objectTypeSelector = session.palio().createTypeSelector();
        visibleObjects = new SimpleSetModel(session.palio().context(), Queries.none(session.palio().pool("objects")));
        editContext = new ObjectEditContext(session, storageErrorHandler);
        objectSelector = createObjectSelector();
        ActionBuilder.enableWhenItemSelected(objectSelector, action_exportCurrentObject);
        disposables.add(editContext);
        contentEditor = new ObjectContentEditor(session, objectSelector, editContext, createDescriptionResolver(), browseRequestHandler);
        disposables.add(contentEditor);
        propertiesEditor = new ObjectPropertiesEditor(session.palio(), editContext);
        disposables.add(propertiesEditor);
        objectEditor = createObjectEditor();
        // finish creating the editor ..
        TextInsertable target = contentEditor.textInsertionTarget();
        this.action_insertFunction = new FunctionParts(session, target);
        this.action_insertObject = new ObjectParts(session, target);
        this.action_insertMedia = new MediaParts(session, target);
        this.action_insertPage = new PageParts(session, target);
        // The same four actions also appear in the Insert menu and on the toolbar.
        contentEditor.setInsertPartActions(new Action[]{
            action_insertFunction,
            action_insertObject,
            action_insertMedia,
            action_insertPage
        });
        ActionBuilder.enableWhenItemSelected(objectSelector, action_showReferencedObjects);
        ActionBuilder.enableWhenItemSelected(objectSelector, action_showRefereeObjects);
        ActionBuilder.enableWhenItemSelected(objectSelector, action_showPartialReferenceGraph);
        installActionUpdater();
        // The relationship tools receive the edit context and the selection handler through static
        // setters, so they act on this module's state.
        ObjectRelationshipTools.setModificationInfo(editContext);
        ObjectRelationshipTools.setSelectionDelegate(objectSelectionHandler);
        disposables.add(editContext);
        disposables.add(contentEditor);
        disposables.add(propertiesEditor);
    }

    /**
     * Builds the resolver handed to the content editor, which turns object and function references
     * into display text.
     */
    private DescriptionResolver createDescriptionResolver() {
        // Caches the description of the last object asked for. The constructor registers it as a
        // listener on all objects, and any insert, removal or content change clears the cache, so
        // a renamed or deleted object is never described from stale data.
        class DefaultDescriber implements DescriptionResolver, ObjectSetListener {
            private Object lastObjectId = null;
            private String lastObjectDescription = null;

            DefaultDescriber() {
                session.palio().all("objects").addObjectSetListener(this);
            }

            public String describe(String type, Object data) {
                if ("object".equals(type)) {
                    // object.
                    if (data.equals(lastObjectId)) return lastObjectDescription;
                    lastObjectId = data; lastObjectDescription = null;
                    // Raw keys are converted to ids of the objects pool. The cache keeps the key
                    // in the form it was passed in, set on the line above.
                    if (!(data instanceof OmeaObjectId)) data = ((SimplePool) session.palio().pool("objects")).getObjectId(data);
                    try {
                        // A null result means the object does not exist and yields the
                        // does-not-exist text with the id. An object without a name gets the
                        // no-name text with the id.
                        OmeaObject objectData = session.palio().context().get((OmeaObjectId) data, false);
                        if (objectData != null) {
                            String name = (String) objectData.getAttribute("name");
                            lastObjectDescription = (name != null ? name : (Language.getText("objects.no-name") + " : " + data));
                        } else {
                            lastObjectDescription = Language.getText("objects.does-not-exist") + " : " + data;
                        }
                    } catch (OmeaException e) {
                        // On error the cache key is cleared so the next call retries, and this
                        // call returns null.
                        lastObjectId = null;
                    }
                    return lastObjectDescription;
                } else if ("function".equals(type)) {
                    // function
                    FunctionInfo info = FunctionManager.getFunctionManager(session).getFunctionInfo((String) data);
                    // An unknown function name yields a fixed message, and a known one yields its
                    // tooltip text.
                    if (info == null) {
                        return Language.getText("functions.no-such-function");
                    } else {
                        return info.toolTipText();
                    }
                }
                // Any other reference type has no description.
                return null;
            }

            public void contentChanged() {
                invalidateCachedData();
            }

            public void objectInserted(Object object) {
                invalidateCachedData();
            }

            public void objectRemoved(Object object) {
                invalidateCachedData();
            }

            void invalidateCachedData() {
                lastObjectId = null; lastObjectDescription = null;
            }
        }
        return new DefaultDescriber();
    }

    /**
     * Builds the vertically split cascade selector. The type selector drives a table pane over
     * visibleObjects that uses the attributes form from ObjectPropertiesEditor, prepared by
     * formSetup.
     */
    public CascadeSelector createObjectSelector() {
        final Function installer = new Function(1) {
            public Object invoke(Object argument) {
                // Installs modification rendering tied to editContext on the flat selector passed
                // in.
                ObjectModificationRendering.install((FlatSelector) argument, editContext, new int[]{2});
                return null;
            }
        };
        final FormSetup formSetup = new FormSetup() {
            public void setupForm(Form form) throws OmeaException {
                // Prepares a new-object form from the currently selected type: the type itself, a
                // dotted code path, and compression switched on.
                OmeaObjectId id = (OmeaObjectId) objectTypeSelector.getSelectedItem();
                form.setField("type", id);
                // build the dotted code path from the type up through its parents
                StringBuffer codeBuffer = new StringBuffer(256);
                // For example, take type page whose parent web has no parent. The loop builds
                // "page." and then "web.page.", so the code always ends with a dot. With no type
                // selected the code stays empty.
                while (id != null) {
                    OmeaObject type = session.palio().context().get(id);
                    codeBuffer.insert(0, '.').insert(0, type.getAttribute("code"));
                    id = type.getReference("parent");
                }
                form.setField("code", codeBuffer.toString());
                form.setField("compression", Boolean.TRUE);
            }
        };
        return GenericComponents.createVerticallySplitCascadeSelector(
                objectTypeSelector,
                GenericComponents.createPalioTableSelectionPane(
                        session.palio(), Language.getText("objects.module-title"), visibleObjects,
                        Dynamic.factory(new StaticInvocation(ObjectPropertiesEditor.class, "createAttributesForm"),
                                new Object[]{ session.palio(), Boolean.TRUE }),
                        formSetup,
                        objectTypeSelector,
                        installer
                ),
                GenericComponents.genericCascadeHandler(session.palio(), visibleObjects, disposables)
        );
    }

    public Container createContentPane() {
        return GenericComponents.createSelectorEditorPane(
                objectSelector,
                objectEditor,
                0.30f
        );
    }

    public void requestFocus() {
        // Moves keyboard focus to the control of the detail selector returned by
        // getDetailtSelector, the lower part of the cascade.
        objectSelector.getDetailtSelector().getControl().requestFocus();
    }

    public JMenuBar createMenuBar() {
        // The content editor's action map supplies the export-content-to-file and
        // import-content-from-file actions shown at the end of the object menu.
        ActionMap contentEditorActionMap = contentEditor.getActionMap();
        return CommonActions.createMenuBar(
                session,
                new Object[]{
                        GUIUtils.createMenu(
                                Language.getText("objects.single"),
                                new Object[]{
                                        action_save,
                                        action_saveAll,
                                        "-",
                                        action_cancelChanges,
                                        action_cancelAllChanges,
                                        "-",
                                        setIcon(
                                                GUIUtils.createMenu(
                                                        Language.getText("objects.export"),
                                                        new Object[]{
                                                                action_exportCurrentObject,
                                                                action_exportSelectedObjects
                                                        }
                                                ),
                                                ResourceManager.getIcon("small/blank.gif")
                                        ),
                                       action_importObjects,
                                       "-",
                                       contentEditorActionMap.get("export-content-to-file"),
                                       contentEditorActionMap.get("import-content-from-file")
                                }
                        ),
                        contentEditor.createEditMenu(Language.getText("objects.edition")),
                        GUIUtils.createMenu(
                                Language.getText("objects.searching"),
                                CollectionUtils.join(
                                        contentEditor.getSearchActions(),
                                        new Object[]{"-", action_findObjects}
                                )
                        ),
                        contentEditor.createCustomizeMenu(Language.getText("objects.customize")),
                        GUIUtils.createMenu(
                                Language.getText("objects.insert"),
                                new Object[]{
                                        action_insertFunction,
                                        action_insertObject,
                                        action_insertMedia,
                                        action_insertPage
                                }
                        ),
                        GUIUtils.createMenu(
                                Language.getText("objects.tools"),
                                new Object[]{
                                        action_showReferencedObjects,
                                        action_showRefereeObjects,
                                        setIcon(
                                                GUIUtils.createMenu(
                                                        Language.getText("objects.object-references"),
                                                        new Object[]{
                                                                action_showFullReferenceGraph,
                                                                action_showPartialReferenceGraph
                                                        }
                                                ),
                                                ResourceManager.getIcon("small/graph.gif")
                                        )
                                }
                        )
                }
        );
    }

    /**
     * Returns the same menu, so an icon can be set inline while the menu arrays are being built.
     */
    private static JMenu setIcon(JMenu menu, Icon icon){
        menu.setIcon(icon);
        return menu;
    }

    public Component createToolBar() {
        JToolBar toolBar = GUIUtils.createToolBar(
                new Object[]{
                    action_save,
                    action_saveAll,
                    "-",
                    action_insertFunction,
                    action_insertObject,
                    action_insertMedia,
                    action_insertPage
                }
        );
        // The three history and quick-access features share this preferences node and the module's
        // disposables. Each of them is given the toolbar, and all but the modified-objects feature
        // are also given objectSelector.
        Preferences preferences = Preferences.getGlobalInstance().node("/gui/facilities");
        EditorHistoryFeature.install(session, toolBar, objectSelector, browseRequestHandler, preferences, disposables);
        ModifiedObjectsFastAccess.install(session, toolBar, editContext, browseRequestHandler, preferences, disposables);
        FavoriteObjectsFastAccess.install(toolBar, objectSelector, browseRequestHandler, preferences, disposables);
        return toolBar;
    }

    public JMenu createCustomizeMenu(String name) {
        // Delegates to the content editor, so this menu and the one in the menu bar come from the
        // same source.
        return contentEditor.createCustomizeMenu(name);
    }

    /**
     * Puts the properties and content editors on two tabs behind a single Editor. Start and stop
     * are forwarded to both with the same source, and cancelEditing does nothing.
     */
    private Editor createObjectEditor() {
        final JTabbedPane pane = new SmartTabbedPane();
        pane.addTab(
                Language.getText("objects.properties"),
                propertiesEditor
        );
        pane.addTab(Language.getText("objects.edition"), contentEditor);
        return new Editor() {
            public Component getPane() {
                return pane;
            }

            public void cancelEditing() {
                // nop
            }

            public void stopEditing() {
                contentEditor.stopEditing();
                propertiesEditor.stopEditing();
            }

            public void startEditing(Object source) {
                contentEditor.startEditing(source);
                propertiesEditor.startEditing(source);
            }
        };
    }

    /**
     * Does nothing without a selection or without the user's confirmation. Revoking goes through
     * storageErrorHandler, so a failure stops editing in both editors.
     */
    public void cancelChanges() {
        OmeaObjectId id = getCurrentItemID();
        if (id == null) return;
        if (Messages.confirm(getFrame(), Language.getText("objects.cancel-confirm")))
            editContext.revokeChanges(id, storageErrorHandler);
    }

    public void cancelAllChanges() {
        if (Messages.confirm(getFrame(), Language.getText("objects.cancel-all-confirm")))
            editContext.revokeAllChanges(storageErrorHandler);
    }

    /**
     * Saves only the current object, then re-applies the selection captured before the save. A
     * veto there is ignored, and storage failures are shown as an error message.
     */
    public void save() {
        OmeaObjectId id = getCurrentItemID();
        if (id == null) return;
        try {
            Object selectedObject = objectSelector.getSelectedItem();
            editContext.saveChanges(id);
            try {
                objectSelector.setSelectedItem(selectedObject);
            } catch (VetoException e) {
                // nop
            }
        } catch (StorageException e) {
            Messages.showErrorMessage(e);
        }
    }

    /**
     * Saves every modified object in the edit context, reporting a storage failure as an error
     * message.
     */
    public void saveAll() {
        try {
            editContext.saveAllChanges();
        } catch (StorageException e) {
            Messages.showErrorMessage(e);
        }
    }

    /**
     * These action fields are initialized before the constructor body despite being declared here,
     * so the menus, toolbar and action updater can use them.
     */
    private final Action action_cancelChanges = new GenericAction(
            CommonsLanguage.getText("generics.cancel"),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/cancel.gif")),
            new MethodInvocation(this, "cancelChanges")
    );

    private final Action action_cancelAllChanges = new GenericAction(
            CommonsLanguage.getText("generics.cancel-all"),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/cancel-all.gif")),
            new MethodInvocation(this, "cancelAllChanges")
    );

    private final Action action_save = new GenericAction(
            CommonsLanguage.getText("generics.save"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/save.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/save.gif")),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK)),
            new MethodInvocation(this, "save")
    );

    private final Action action_saveAll = new GenericAction(
            CommonsLanguage.getText("generics.save-all"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/save-all.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/save-all.gif")),
            new MethodInvocation(this, "saveAll")
    );

    /**
     * Keeps the save and cancel actions in step with the edit state. The per-item pair follows
     * whether the current item is modified, and the all variants follow whether any item is. For
     * example, with two unsaved objects and a third, unmodified one selected, Save and Cancel are
     * disabled while Save all and Cancel all are enabled.
     */
    private void installActionUpdater() {
        class ActionHandler implements ChangeListener, SelectedObjectListener {
            public void stateChanged(ChangeEvent event) {
                updateActions();
            }

            public void selectedObjectChanged(Object oldSelection, Object newSelection) {
                updateActions();
            }

            void updateActions() {
                OmeaObjectId id = getCurrentItemID();
                boolean modifiedCurrent = (id == null ? false : editContext.isItemModified(id));
                boolean anyModified = editContext.isAnyItemModified();
                action_save.setEnabled(modifiedCurrent);
                action_saveAll.setEnabled(anyModified);
                action_cancelChanges.setEnabled(modifiedCurrent);
                action_cancelAllChanges.setEnabled(anyModified);
            }
        }
        ActionHandler handler = new ActionHandler();
        // The first call sets the right state before any selection or modification event arrives.
        handler.updateActions();
        editContext.addModificationStateListener(handler);
        objectSelector.addObjectSelectionListener(handler);
    }

    private OmeaObjectId getCurrentItemID() {
        // Returns null when nothing is selected, which save, cancelChanges and updateActions check
        // for.
        return (OmeaObjectId) objectSelector.getSelectedItem();
    }

    /**
     * Navigation entry point. Ids from the objects pool are selected in objectSelector, and ids
     * from the media pool are browsed through the insert-media part. Any other data is ignored.
     */
    public void showItem(Object data) {
        if (data instanceof OmeaObjectId) {
            OmeaObjectId id = (OmeaObjectId) data;
            if (id.getPool().getId().equals("objects")) {
                try {
                    objectSelector.setSelectedItem(data);
                } catch (VetoException e) {
                }
            } else if (id.getPool().getId().equals("media")) {
                action_insertMedia.browseMedia(id);
            }
        }
    }

    public void showReferencedObjects() {
        OmeaObjectId id = (OmeaObjectId) objectSelector.getSelectedItem();
        // Does nothing when nothing is selected; the action is also disabled then through
        // enableWhenItemSelected.
        if (id != null) ObjectRelationshipTools.showReferencedObjects(getFrame(), session, id);
    }

    public void showRefereeObjects() {
        OmeaObjectId id = (OmeaObjectId) objectSelector.getSelectedItem();
        if (id != null) ObjectRelationshipTools.showRefereeObjects(getFrame(), session, id);
    }

    public void showFullReferenceGraph() {
        // Covers the whole session and needs no current object.
        ObjectRelationshipTools.showFullReferenceGraph(getFrame(), session);
    }

    public void showPartialReferenceGraph() {
        OmeaObjectId id = (OmeaObjectId) objectSelector.getSelectedItem();
        if (id != null) ObjectRelationshipTools.showPartialReferenceGraph(getFrame(), session, id);
    }

}
