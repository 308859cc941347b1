/*
 * Opens two modal form windows for the active session: one changes the logged-in user's password,
 * and the other shows its login and display name. Each frame class goes through a proxy that
 * reuses one window, so repeated calls reopen the same frame. The session argument of both entry
 * points is not used; the frames look up WorkspaceManager's active session themselves. A password
 * change is sent through Session.changeUserPassword with the active source's default login.
 */
package solvitix.project;

import java.awt.KeyboardFocusManager;

import solvitix.util.Language;

import palio.application.gui.StandardFormFrame;
import palio.application.session.WorkspaceManager;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidator;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;

public class UserManager {

  /**
   * Static, so every session shares one password window and one account window.
   */
  private static final WindowPopupProxy passwordChangeFrameProxy = WindowPopupManager
      .reuseOneWindow(Dynamic.factory(PasswordChangeFrame.class));
  private static final WindowPopupProxy yourAccountFrameProxy = WindowPopupManager
      .reuseOneWindow(Dynamic.factory(YourAccountFrame.class));

  /**
   * Adds the old, new and repeated password fields; the validator is attached to the new-password
   * field and reads both new fields from the form, rejecting them when they differ.
   */
  private static void insertPasswordParts(final StandardForm form) {
    form.addStringField("old_password", CommonsLanguage.getText("password.previous"),
        1);
    form.addBevelSeparator();
    form.addStringField("password", CommonsLanguage.getText("password.new"), 1);
    form.addStringField("password_repeat", CommonsLanguage.getText("password.repetition"),
        1);
    form.addFieldValidator("password", new FieldValidator() {

      public void validate(FormField field) throws FieldValidationException {
        if (!JavaUtils.comparePasswords((String) form.getField("password"),
            (String) form.getField("password_repeat"))) {
          throw new FieldValidationException(CommonsLanguage.getText("password.wrong-repetition"));
        }
      }
    });
  }

  public static void changePassword(Session session) {
    passwordChangeFrameProxy.popupWindow();
  }

  public static void yourAccount(Session session) {
    yourAccountFrameProxy.popupWindow();
  }

  public static class PasswordChangeFrame extends StandardFormFrame {

    public PasswordChangeFrame() {
      super(Language.getText("users.change-password-for-user"), 75);
      setModal(true);
      // The currently active window becomes the parent, and the frame is centered after pack so
      // its final size is used.
      setParentFrameFromComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager()
          .getActiveWindow());
      setupFrame();
      pack();
      GUIUtils.centerOnScreen(this);
    }

    protected Form createForm() {
      StandardForm form = new StandardForm();
      UserManager.insertPasswordParts(form);
      return form;
    }

    protected boolean performAction() {
      try {
        // The default login is the login the user typed when logging in, because Session replaces
        // its source with those credentials.
        String login = WorkspaceManager.<Session> getActiveSession().getSource().getDefaultLogin();
        String password = (String) getForm().getField("password");
        String oldPassword = (String) getForm().getField("old_password");
        // an empty new password needs the user's confirmation
        if (!JavaUtils.comparePasswords(password, null)
            || Messages.confirm(getForm().getPane(),
                Language.getText("users.no-password-confirm"))) {
          WorkspaceManager.<Session> getActiveSession().changeUserPassword(login, oldPassword,
              password);
          return true;
        } else {
          return false;
        }
      } catch (OmeaException e) {
        // Server errors are shown to the user and reported as a failed action.
        Messages.showErrorMessage(e);
        return false;
      }
    }
  }

  public static class YourAccountFrame extends StandardFormFrame {

    public YourAccountFrame() {
      super(Language.getText("sessions.your-account.frame-title"), 2);
      setModal(true);
      setParentFrameFromComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager()
          .getActiveWindow());
      setupFrame();
      pack();
      GUIUtils.centerOnScreen(this);
    }

    protected Form createForm() {
      StandardForm form = new StandardForm();
      form.addStringField("login", Language.getText("sessions.your-account.login"),
          32);
      form.addStringField("name", Language.getText("sessions.your-account.names"), 32);
      return form;
    }

    @Override
    protected boolean canShowFrame() {
      // The fields are refilled from the active session each time the frame is about to show, and
      // the frame is not shown when no session is active.
      if (super.canShowFrame()) {
        Session activeSession = WorkspaceManager.getActiveSession();
        if (activeSession != null) {
          getForm().setField("login", activeSession.getSource().getDefaultLogin());
          getForm().setField("name", activeSession.getUserName());
          return true;
        }
      }
      return false;
    }

    /**
     * The form only displays data, so there is nothing to submit.
     */
    protected boolean performAction() {
      return true;
    }
  }
}
