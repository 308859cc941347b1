/*
 * Module for editing privileges: a selector over all "privs" entries beside an editor for the one
 * selected. The editor stacks a properties form, which includes an ID field, above two pair
 * editors linking the selected privilege to pages and to roles. The selector's form factory calls
 * createPriviledgeForm(false) by its name, which is why that method is public. The constructor
 * must build the selector before the editor, because the editor's parts take privSelector.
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

public class PriviledgesManager extends Module
{
//##################################   Constants,          static fields   ####
  
//###################################   Instance fields    ####################
  
  private final Selector privSelector;
  private final Editor privEditor;
  
//###################################   Methods            ####################
  
  public PriviledgesManager(Session session)
  {
    super(session, "PRIVILEDGES_MANAGER", Language.getText("privs.module-title"));
    // The order matters: createPriviledgeEditor passes privSelector to the pair editors and the
    // entity editor, and reversing these lines would give them null.
    this.privSelector = createPriviledgeSelector();
    this.privEditor = createPriviledgeEditor();
  }

//###########################   Public instance methods    ####################
  
  public Container createContentPane()
  {
    return GenericComponents.createSelectorEditorPane(privSelector, privEditor, 0.40F);
  }
  
  public void requestFocus()
  {
    // Focus goes to the selector's control, not to the editor.
    privSelector.getControl().requestFocus();
  }

  public JMenuBar createMenuBar()
  {
    return CommonActions.createMenuBar(session);
  }

//###########################   Private instance methods    ###################

  private Selector createPriviledgeSelector()
  {
    // The factory invokes createPriviledgeForm by its string name with Boolean.FALSE, so the
    // selector's form has no ID field. Renaming that method would break this only when the factory
    // runs.
    return GenericComponents.createPalioTableSelectionPane(session.palio(), Language.getText("privs.module-title"), session.palio().all("privs"), 
                                          Dynamic.factory(new MethodInvocation(this, "createPriviledgeForm"), new Object[]{Boolean.FALSE}), null, null, null);
  }

  private Editor createPriviledgeEditor()
  {
    JPanel pane = GUIUtils.createVerticalPanel();
    // Each pair editor is given a relation name, two column names and privSelector. "privs roles"
    // is the same relation RolesManager edits, with "priv" and "role" swapped.
    pane.add(new DefaultPairEditor(Language.getText("privs.accessible-pages"), session.palio(), "pages privs", "page", "priv", privSelector).getPane());
    pane.add(new DefaultPairEditor(Language.getText("privs.supported-roles"),  session.palio(), "privs roles", "role", "priv", privSelector).getPane());
    pane.setBorder(Borders.empty4Pixels);
    
    // The entity editor uses the ID-bearing form (true) as its properties module, with the
    // pair-editor pane beneath it. Both share the session's sharedLocalContext.
    return Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(), privSelector, 
            Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"), session.palio().sharedLocalContext(), createPriviledgeForm(true), pane));
  }

  /**
   * Public because the selector's factory reaches it through reflection. idNeeded adds the "ID"
   * field, which the editor wants and the selector does not.
   */
  public Form createPriviledgeForm(boolean idNeeded)
  {
    StandardForm form = new StandardForm();

    if (idNeeded) form.addStringField("ID", "ID", 32);

    form.addStringField("name", CommonsLanguage.getText("generics.name"));
    form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1168);
    form.addBevelSeparator();

    // These validators cap the name at 100 characters and the description at 1000.
    form.addFieldValidator("name", FieldValidators.maxChars(100));
    form.addFieldValidator("description", FieldValidators.maxChars(1000));

    return form;
  }
}
