/*
 * Provides a module for managing designer user accounts: a table of users, an editor for the
 * selected user's login, names and description, and a role pane that follows the user selection.
 * Creating a user and changing a password each open a modal form window obtained through
 * WindowPopupManager. Each window's performAction calls the session and, on OmeaException, shows
 * the error and returns false. The constructor order matters: the role pane and the editor both
 * read the user selector, so it must exist first. Building the editor also creates viewForm, which
 * the password window later reads for the login.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

import solvitix.gui.GenericComponents;
import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioAdminMetaData;

import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidator;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaContentModel;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.utils.JavaUtils;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class DesignerUsersManager extends Module {

    private final Selector  userSelector;
    private final Selector roleSelector;
    private final Editor userEditor;
    /**
     * Form shown in the user editor; it is assigned inside createUserEditor and read by
     * PasswordChangeFrame to learn which user is being edited.
     */
    private StandardForm viewForm;

    /**
     * Calls changePassword by name through MethodInvocation; createUserEditor enables it only
     * while a user is selected.
     */
    private final Action action_changePassword = new GenericAction(Language.getText("users.change-password"),
                                                      new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/key.gif")),
                                                      new MethodInvocation(this, "changePassword"));

    /**
     * Adds the new-password and repetition fields plus a validator on "password" that rejects the
     * form when JavaUtils.comparePasswords reports that the two entries differ. Both dialogs use
     * this, so they check passwords the same way.
     */
    private static void insertPasswordParts(final StandardForm form) {
        form.addStringField("password", CommonsLanguage.getText("password.new"), 1);
        form.addStringField("password_repeat", CommonsLanguage.getText("password.repetition"), 1);
        form.addFieldValidator("password", new FieldValidator() {
            public void validate(FormField field) throws FieldValidationException {
                if (!JavaUtils.comparePasswords((String) form.getField("password"),
                                      (String) form.getField("password_repeat")))
                    throw new FieldValidationException(CommonsLanguage.getText("password.wrong-repetition"));
            }
        });
    }


    /**
     * The password dialog is built by this factory only when it is first needed, and is parented
     * on the user editor pane.
     */
    private final WindowPopupProxy passwordChangeFrameProxy = WindowPopupManager.reuseOneWindow(new Factory() {
        public Object createObject() { return new PasswordChangeFrame(userEditor.getPane()); }
    });


    private class PasswordChangeFrame extends StandardFormFrame {
        public PasswordChangeFrame(Component parent) {
            super(Language.getText("users.change-password-for-user"), 75);
            setModal(true);
            setParentFrameFromComponent(parent);
            setupFrame();
            pack();
            // When the parent sits inside a scroll viewport, the dialog is centred on the
            // viewport, the visible area, rather than on the whole scrolled content.
            if (parent.getParent() instanceof JViewport) parent = parent.getParent();
            GUIUtils.centerOn(this, parent);
        }

        protected Form createForm() {
            StandardForm form = new StandardForm();
            insertPasswordParts(form);
            return form;
        }

        protected boolean performAction() {
            try {
                // The login comes from viewForm, the user currently shown in the editor, not from
                // a field of this dialog.
                String login = (String) viewForm.getField("login");
                String password = (String) getForm().getField("password");
                // When the new password compares equal to null, meaning none was entered, the user
                // must confirm; declining returns false and changes nothing.
                if (JavaUtils.comparePasswords(password, null) && !Messages.confirm(getForm().getPane(),
                                              Language.getText("users.no-password-confirm")))
                    return false;
                // Null is passed as the old password; only the login and the new password are
                // supplied.
                session.changeUserPassword(login, null, password);
                return true;
            } catch (OmeaException e) {
                Messages.showErrorMessage(e);
                return false;
            }
        }
    }




    /**
     * The user creation dialog is built on first need and parented on the user table pane.
     */
    private final WindowPopupProxy createUserFrameProxy = WindowPopupManager.reuseOneWindow(new Factory() {
        public Object createObject() { return new CreateUserFrame(userSelector.getPane()); }
    });


    private class CreateUserFrame extends StandardFormFrame {
        public CreateUserFrame(Component parent) {
            super(Language.getText("users.creation"), 75);
            setModal(true);
            setParentFrameFromComponent(parent);
            setupFrame();
            pack();
            if (parent.getParent() instanceof JViewport) parent = parent.getParent();
            GUIUtils.centerOn(this, parent);
        }

        protected Form createForm() {
            final StandardForm form = new StandardForm();
            form.addStringField("firstName", Language.getText("users.first-name"));
            form.addStringField("lastName", Language.getText("users.last-name"));
            form.addStringField("login", Language.getText("users.login"));
            form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3);
            // Fills in the login from the first and last names until the user types a login
            // directly.
            form.addFormListener(new FormAdapter() {
                // Turned on by a change to all fields at once, and turned off as soon as the user
                // edits the login field.
                private boolean autocompletion;

                private boolean isFilled(String fieldName) {
                    Object field = form.getField(fieldName);
                    return (field instanceof String && ((String) field).length() > 0);
                }

                public void dataChanged(FormEvent e) {
                    Object fieldId = e.getFieldId();
                    if (FormEvent.ALL_FIELDS.equals(fieldId)) { autocompletion = true; return; }
                    // Only user edits reach the completion logic; all other field changes stop
                    // here.
                    if (!e.isUserAction()) return;
                    if ("login".equals(fieldId)) autocompletion = false;
                    if (!autocompletion) return;
                    if (!"firstName".equals(fieldId) && !"lastName".equals(fieldId)) return;
                    // Login is the lower-cased first initial followed by the lower-cased last
                    // name: "Anna" and "Smith" give "asmith", a last name alone gives "smith", and
                    // two empty names give "".
                    StringBuffer buffer = new StringBuffer(16);
                    if (isFilled("firstName")) buffer.append(Character.toLowerCase(((String) form.getField("firstName")).charAt(0)));
                    if (isFilled("lastName")) buffer.append(((String) form.getField("lastName")).toLowerCase());
                    form.setField("login", buffer.toString());
                }
            });
            insertPasswordParts(form);
            // Login and both names must be filled; the password fields keep only the repetition
            // check from insertPasswordParts.
            form.addFieldValidator("login", FieldValidators.notNull());
            form.addFieldValidator("firstName", FieldValidators.notNull());
            form.addFieldValidator("lastName", FieldValidators.notNull());
            return form;
        }


        protected boolean performAction() {
            try {
                Form form = getForm();
                String login = (String) form.getField("login");
                String firstName = (String) form.getField("firstName");
                String lastName = (String) form.getField("lastName");
                String password = (String) form.getField("password");
                String description = (String) form.getField("description");
                // As in the password dialog, an empty password must be confirmed, and declining
                // returns false before any user is created.
                if (JavaUtils.comparePasswords(password, null) && !Messages.confirm(form.getPane(),
                                              Language.getText("users.no-password-confirm")))
                    return false;
                Long userId = session.createDesignerUser(login, password, firstName,
                                                         lastName, description);
                try {
                    // Selects the new user in the table; a veto of that selection is ignored, so
                    // creation still counts as successful.
                    userSelector.setSelectedItem(PalioAdminMetaData.users().getObjectId(userId));
                } catch (VetoException e) { }
                return true;
            } catch (OmeaException e) {
                Messages.showErrorMessage(e);
                return false;
            }
        }
    }





    public DesignerUsersManager(Session session) {
        super(session, "DS_USERS_MANAGER", Language.getText("users.module-title"));
        userSelector = createUserSelector();
        // Built from userSelector, so it must come after that field is set.
        roleSelector = session.admin().roles().createSelectionPane(userSelector);
        // createUserEditor reads userSelector and assigns viewForm as a side effect.
        userEditor = createUserEditor();
    }


    public Container createContentPane() {
        JPanel middlePane = GUIUtils.createVerticalPanel();
        // The editor is connected to the selector when the content pane is built, so the editor
        // follows the selection only once the module's pane has been created.
        Editors.connectSelectorToEditor(userEditor, userSelector);
        middlePane.add(userEditor.getPane());
        middlePane.add(roleSelector.getPane());

        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userSelector.getPane(), middlePane);
    }


    public void requestFocus() {
        userSelector.getControl().requestFocus();
    }


    public JMenuBar createMenuBar() {
        return CommonActions.createMenuBar(session);
    }


    /**
     * Lists all "users" objects with columns for login, first name, last name and creation date.
     * The pane's create command calls createItem by name through MethodInvocation.
     */
    private Selector createUserSelector() {
        OmeaObjectSetModel model = session.admin().all("users");
        OmeaContentModel contentModel = new OmeaContentModel(model, session.admin().context());
        OmeaPool pool = session.admin().pool("users");
        contentModel.add("login", OmeaFunctions.attribute(pool, "login"));
        contentModel.add("firstName", OmeaFunctions.attribute(pool, "firstName"));
        contentModel.add("lastName", OmeaFunctions.attribute(pool, "lastName"));
        contentModel.add("createDate", OmeaFunctions.attribute(pool, "createDate"));
        ColumnsConfiguration configuration = new ColumnsConfiguration(new ColumnsConfiguration.Column[] {
                                      new ColumnsConfiguration.Column("login", Language.getText("users.login")),
                                      new ColumnsConfiguration.Column("firstName", Language.getText("users.first-name")),
                                      new ColumnsConfiguration.Column("lastName", Language.getText("users.last-name")),
                                      new ColumnsConfiguration.Column("createDate", CommonsLanguage.getText("generics.creation-date"))
                                                                                                     });
        return GenericComponents.createGenericTableSelectionPane(
                          session.admin(), Language.getText("users.module-title"),
                          model, contentModel, configuration,
                          OmeaFunctions.attribute(pool, "login"),
                          new MethodInvocation(this, "createItem"));
    }



    private Editor createUserEditor() {
        viewForm = new StandardForm();
        viewForm.addStringField("login", Language.getText("users.login"), 32);
        viewForm.addStringField("firstName", Language.getText("users.first-name"));
        viewForm.addStringField("lastName", Language.getText("users.last-name"));
        viewForm.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3, 1024);
        // Enables the password action only while a user is selected.
        ActionBuilder.enableWhenItemSelected(userSelector, action_changePassword);
        // The editor shares the admin context's shared local context with the form module and
        // shows the password action alongside it.
        return
                Editors.createDefaultEntityEditor(session.admin().sharedLocalContext(),
                                                  userSelector,
                                                  Editors.createFormEditorModule(Language.getText("users.details"),
                                                          session.admin().sharedLocalContext(), viewForm),
                                                  new Action[] { action_changePassword });
    }


    /**
     * Public because it is called by name through MethodInvocation; renaming it breaks the action.
     */
    public void changePassword() {
        passwordChangeFrameProxy.popupWindow();
    }


    /**
     * Returns null; the dialog's performAction selects the new user itself. It is also called by
     * name, so the name must stay.
     */
    public Object createItem() {
        createUserFrameProxy.popupWindow();
        return null;
    }

}
