/*
 * Module for editing roles: a selector over all "roles" entries beside an editor for the one
 * selected. The editor stacks a properties form, which includes an ID field, above one pair editor
 * listing the privileges linked to the selected role. The selector's form factory calls
 * createRoleForm(false) by its name, which is why that method is public. The constructor must
 * build the selector before the editor, because the editor's parts take roleSelector.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.util.CommonsLanguage;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

public class RolesManager extends Module
{
//##################################   Constants,          static fields   ####

//###################################   Instance fields    ####################

  private final Selector roleSelector;
  private final Editor roleEditor;

//###################################   Methods            ####################

  public RolesManager(Session session)
  {
    super(session, "ROLES_MANAGER", Language.getText("roles.module-title"));
    // The order matters: createRoleEditor hands roleSelector to its pair editor and entity editor,
    // which would get null if the lines were swapped.
    this.roleSelector = createRoleSelector();
    this.roleEditor = createRoleEditor();
  }

//###########################   Public instance methods    ####################

  public Container createContentPane()
  {
    return GenericComponents.createSelectorEditorPane(roleSelector, roleEditor, 0.40F);
  }

  public void requestFocus()
  {
    // Focus goes to the selector's control, not to the editor.
    roleSelector.getControl().requestFocus();
  }

  public JMenuBar createMenuBar()
  {
    return CommonActions.createMenuBar(session);
  }

//###########################   Private instance methods    ###################

  private Selector createRoleSelector()
  {
    // The factory calls createRoleForm by its string name with Boolean.FALSE, so the selector's
    // form omits the ID field; renaming the method breaks this only at run time.
    return GenericComponents.createPalioTableSelectionPane(session.palio(), Language.getText("roles.module-title"), session.palio().all("roles"), 
                                          Dynamic.factory(new MethodInvocation(this, "createRoleForm"), new Object[]{Boolean.FALSE}), null, null, null);
  }

  private Editor createRoleEditor()
  {
    JPanel pane = GUIUtils.createVerticalPanel();
    // Uses the "privs roles" relation that PriviledgesManager also edits, with the columns in the
    // opposite order.
    pane.add(new DefaultPairEditor(Language.getText("roles.has-privs"), session.palio(), "privs roles", "priv", "role", roleSelector).getPane());
    pane.setBorder(Borders.empty4Pixels);

    // The entity editor pairs the ID-bearing form (true) with the pair-editor pane, both on the
    // shared local context.
    return Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(), roleSelector, Editors.createFormEditorModule(
                                  CommonsLanguage.getText("generics.properties"), session.palio().sharedLocalContext(), createRoleForm(true), pane));
  }

  /**
   * Public because the selector's factory reaches it through reflection. Compared with the
   * privilege form, it adds a "displayName" field that has no length validator.
   */
  public Form createRoleForm(boolean idNeeded)
  {
    StandardForm form = new StandardForm();

    if (idNeeded) form.addStringField("ID", "ID", 32);

    form.addStringField("name", CommonsLanguage.getText("generics.name"));
    form.addStringField("displayName", Language.getText("roles.displayName"));
    form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1168);
    form.addBevelSeparator();

    form.addFieldValidator("name", FieldValidators.maxChars(100));
    form.addFieldValidator("description", FieldValidators.maxChars(1000));

    return form;
  }
}
