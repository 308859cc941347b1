/*
 * Builds Swing choice widgets (a "..." button, a form choice field, a table cell editor and a
 * popup proxy) that open pooled selection frames for picking objects from an environment. The
 * first request for an environment gives it a prefix "context#N:" in getPoolName and registers
 * four window pools under that prefix: types, pages, objects and mime types. The static workspace
 * listener unregisters those pools when a session for that environment is removed. Because one
 * pooled frame serves many widgets, each popup handler resets the frame's delegate, parent and
 * position every time the frame is shown. MIMETypeSelectionFrame is the frame behind the mime
 * types pool and lets users create and edit name/value objects.
 */
package solvitix.util;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.table.TableCellEditor;

import solvitix.main.Navigation;
import solvitix.project.PalioEnvironment;
import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.select.EditableListSelectionFrame;
import solvitix.select.PalioTypeSelectionFrame;

import palio.application.gui.FormUtils;
import palio.application.gui.SelectionFrame;
import palio.application.session.CommonsSession;
import palio.application.session.OmeaEnvironment;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.Getter;
import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.gui.GUIUtils;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;
import torn.gui.input.InputValidator;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaContentModel;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingBuilder;
import torn.util.GenericActionListener;

public class Shared {
    /**
     * Maps each environment to its window-pool name prefix, so every environment gets its own set
     * of selection frames.
     */
    private static final HashMap poolCache = new HashMap();
    /**
     * Incremented once per newly seen environment, so prefixes differ: the first environment gets
     * "context#0:" and the second "context#1:". It is never decremented, so a prefix is not reused
     * after its entry is removed.
     */
    private static int contextCounter = 0;

    static {
        // Runs once when the class loads, so a single listener covers every environment this class
        // sees.
        WorkspaceManager.addWorkspaceListener(new WorkspaceListener() {
            public void sessionAdded(CommonsSession session) {} //ignored

            // Entries are kept by environment: the one of the removed session is looked up. Its
            // four pools are unregistered before the entry is dropped, so a later lookup
            // registers fresh ones.
            public void sessionRemoved(CommonsSession session) {
                OmeaEnvironment environment = ((Session) session).palio();
                String poolName = (String) poolCache.get(environment);

                if (poolName != null) {
                    unregisterWindowPools(poolName);
                    poolCache.remove(environment);
                }

            }

            public void activeSessionChanged(CommonsSession nowActiveSession, CommonsSession nowInactiveSession) {} //ignored
        });
    }

    /**
     * Form-bound variant: choosing an object writes it into the field as a user edit, and the
     * field's current value preselects the object when the frame opens.
     */
    public static Component createChoiceButton(final OmeaEnvironment environment, Object poolName,
            final Form form, final Object field) {
        // A local class implementing both interfaces, so one instance serves as both delegate and
        // getter.
        class Handler implements SelectionDelegate, Getter {
            public void objectSelected(Object object) {
                form.setFieldAsUser(field, object);
            }

            public Object get() {
                return form.getField(field);
            }
        }
    
        Handler handler = new Handler();
        return createChoiceButton(environment, poolName, handler, handler);
    }

    public static Component createChoiceButton(final OmeaEnvironment environment, Object poolName,
            final SelectionDelegate delegate, final Getter getter) {
        final JButton button = new JButton("  ...  ");
        // Clicking the button does not pull focus away from the form field it serves.
        button.setRequestFocusEnabled(false);
        // The proxy is obtained once per button, but prepareWindow runs before each popup. The
        // frame may be shared with other buttons of the same pool, so the delegate, selection and
        // parent must be set again each time.
        WindowPopupProxy frameProxy = WindowPopupManager.poolWindows(
            getPoolName(environment, poolName), new WindowPopupHandler() {
            public void prepareWindow(Window window) {
                SelectionFrame frame = (SelectionFrame) window;

                frame.setSelectionDelegate(delegate);
                frame.setSelectedObject(getter.get());
                frame.setParentFrameFromComponent(button);
                GUIUtils.centerOn(frame, button);
            }
        });

        // The listener calls the proxy's "popupWindow" method by name on each click.
        button.addActionListener(new GenericActionListener(frameProxy,
                "popupWindow"));
        return button;
    }

    public static void addChoiceField(PalioEnvironment environment,
        StandardForm form, String fieldName,
        String labelText, String poolName, boolean mandatory) {
        // Only the objects and pages pools get a hyperlink from the field to the object manager.
        if ("objects".equals(poolName) || "pages".equals(poolName)) {
			Navigation.hyperlink(form, "OBJECT_MANAGER", fieldName);
        }

        OmeaObjectSetModel model = environment.all(poolName);
        OmeaPool localPool = environment.pool(poolName);
        OmeaToObjectFunctionConverter converter = new OmeaToObjectFunctionConverter(
            model, environment.context());
        // One content model drives both the list's cell display and the field renderer set below,
        // so the field shows values the same way the list does.
        OmeaContentModel contentModel = environment.createDefaultContent(
            (ObjectSetModel) model, false);
        SetBasedListModel listModel;

        // Types are sorted by the content model's "title" slot. Other pools sort by their "code"
        // attribute if the pool has one, otherwise by "name", ascending in both cases.
        if (localPool.getId().equals("types")) {
            listModel = new SetBasedListModel((ObjectSetModel) model,
                contentModel.extractSlot("title"), Comparators.default_ascending);
        } else {
            listModel = new SetBasedListModel((ObjectSetModel) model,
                converter.convert(OmeaFunctions.attribute(localPool,
                        localPool.isAttribute("code") ? "code" : "name")), Comparators.default_ascending);
        }

        // The popup button targets the same fieldName, so a choice made in the frame lands in this
        // field.
        FormUtils.addChoiceField(form, fieldName, labelText, mandatory,
            SwingBuilder.createList((ObjectListModel) listModel, contentModel),
            createChoiceButton(environment, poolName, form, fieldName));

        form.setRendererForField(fieldName, SwingBuilder.createListRenderer(
                new ObjectContentModel[] { (ObjectContentModel) contentModel }));
    }

    public static TableCellEditor createPopupCellEditor(OmeaEnvironment environment, Object poolName) {
        // With a null handler, the pooled frame is popped up without the per-show setup of
        // delegate, parent and position done by the other factories.
        return new SelectionFramePopupCellEditor(WindowPopupManager.poolWindows(
            getPoolName(environment, poolName), null));
    }

    /**
     * Unlike createChoiceButton, this proxy does not preselect any object; it only wires the
     * delegate and centres the frame on parentComponent.
     */
    public static WindowPopupProxy getSelectionFramePopupProxy(
        OmeaEnvironment environment, Object poolName,
        final Component parentComponent, final SelectionDelegate delegate) {
        return WindowPopupManager.poolWindows(getPoolName(environment, poolName),
            new WindowPopupHandler() {
            public void prepareWindow(Window window) {
                SelectionFrame frame = (SelectionFrame) window;

                frame.setSelectionDelegate(delegate);
                frame.setParentFrameFromComponent(parentComponent);
                GUIUtils.centerOn(frame, parentComponent);
            }
        });
    }

    /**
     * Lazily assigns a prefix and registers the pools on the first call for an environment. For
     * example, the first call with environment A and "pages" returns "context#0:pages" and
     * registers all four pools; later calls for A reuse the cached "context#0:" prefix. The map
     * lookup uses the environment's equals and hashCode.
     */
    private static String getPoolName(OmeaEnvironment environment, Object poolName) {
        String poolPrefix = (String) poolCache.get(environment);

        if (poolPrefix == null) {
            poolPrefix = "context#" + contextCounter++ + ':';
            poolCache.put(environment, poolPrefix);
            registerWindowPools(environment, poolPrefix);
        }

        return poolPrefix + poolName;
    }

    private static void registerWindowPools(OmeaEnvironment environment,
        String poolPrefix) {
        // Each pool gets a factory that builds frames by constructor arguments. The types frame
        // takes only the environment, while the other three frames also take their pool name.
        WindowPopupManager.registerWindowPool(poolPrefix + "types",
            Dynamic.factory(PalioTypeSelectionFrame.class,
                new Object[] { environment }));
        WindowPopupManager.registerWindowPool(poolPrefix + "pages",
            Dynamic.factory(CategorizedSelectionFrame.class,
                new Object[] { environment, "pages" }));
        WindowPopupManager.registerWindowPool(poolPrefix + "objects",
            Dynamic.factory(CategorizedSelectionFrame.class,
                new Object[] { environment, "objects" }));
        WindowPopupManager.registerWindowPool(poolPrefix + "mime types",
            Dynamic.factory(MIMETypeSelectionFrame.class,
                new Object[] { environment, "mime types" }));

    }

    /**
     * The names must match those in registerWindowPools exactly, or a pool would stay registered
     * after its session is removed.
     */
    private static void unregisterWindowPools(String poolPrefix) {
        WindowPopupManager.unregisterWindowPool(poolPrefix + "types");
        WindowPopupManager.unregisterWindowPool(poolPrefix + "pages");
        WindowPopupManager.unregisterWindowPool(poolPrefix + "objects");
        WindowPopupManager.unregisterWindowPool(poolPrefix + "mime types");
    }

    /**
     * An editable selection frame whose add and edit hooks show a two-field form and store the
     * result as a mime types object.
     */
    public static class MIMETypeSelectionFrame extends EditableListSelectionFrame {

        public MIMETypeSelectionFrame(OmeaEnvironment context, String poolName) {
            super(context, poolName, Language.getText("mime-type.select"));
        }

        private Form createMIMETypeEditForm() {
            StandardForm form = new StandardForm();

            form.addStringField("name", CommonsLanguage.getText("generics.name"), 8);
            form.addStringField("value", Language.getText("mime-type.value"), 8);
            // The name field takes initial focus in the dialog.
            form.setDefaultField("name");
            return form;
        }

        /**
         * Rejects the input when either field is null, showing an error message and returning
         * false so the values are not accepted.
         */
        private InputValidator createValidator(final Form form) {
            return new InputValidator() {
                public boolean validate(InputElement element) {
                    if (form.getField("name") == null
                        || form.getField("value") == null) {
                        Messages.showErrorMessage(Language.getText("mime-type.fill-both-fields"));
                        return false;
                    }

                    return true;
                }
            };
        }

        /**
         * Returns null when the dialog is cancelled, which InputDialog signals with a null result.
         * Otherwise it returns the id of the newly stored object.
         */
        protected OmeaObjectId createNewItem() throws OmeaException {
            Form form = createMIMETypeEditForm();

            if (InputDialog.getUserInput(this,
                    Language.getText("mime-type.new"),
                    InputElements.createFormInput(form),
                    createValidator(form)) != null) {
                // The object starts as transitory in the mime types pool of the shared local
                // context and is made permanent before its attributes are set.
                OmeaObject mimeType = context.sharedLocalContext().newTransitoryObject(
                    Queries.all(context.pool("mime types"))
                );

                mimeType.makePermanent();
                mimeType.setAttribute("name", form.getField("name"));
                mimeType.setAttribute("value", form.getField("value"));
                return mimeType.getId();
            }

            return null;
        }

        protected OmeaObjectId editItem(OmeaObjectId identifier) throws OmeaException {
            Form form = createMIMETypeEditForm();
            // Reads the current values to pre-fill the form, but fetches an editable copy only
            // after the user confirms, so cancelling leaves the object untouched.
            OmeaObject mimeType = context.context().get(identifier);

            form.setField("name", mimeType.getAttribute("name"));
            form.setField("value", mimeType.getAttribute("value"));

            if (InputDialog.getUserInput(this,
                    Language.getText("mime-type.edit"),
                    InputElements.createFormInput(form),
                    createValidator(form)) != null) {
                mimeType = context.sharedLocalContext().getEditable(identifier);
                mimeType.setAttribute("name", form.getField("name"));
                mimeType.setAttribute("value", form.getField("value"));
                // Returns the unchanged id of the edited object, or null below if the dialog was
                // cancelled.
                return mimeType.getId();
            }

            return null;
        }
    }
}
