/*
 * Module showing only the version selection pane from session.versioner(). The pane is built once
 * in the constructor and returned on each createContentPane call. As a Navigable, it can be asked
 * through showItem to select a given object id, and it focuses the selector's control on request.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JMenuBar;

import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/**
 * The version manager
 *
 */
public class VersionManager extends Module implements Navigable
{
//##################################   Constants,          static fields   ####

//###################################   Instance fields    ####################

  private final Selector versionSelector;

//###################################   Methods            ####################

  public VersionManager(Session session)
  {
    super(session, "VERSION_MANAGER", Language.getText("versions.local.module-title"));
    this.versionSelector = session.versioner().versions().createSelectionPane(true);
  }

//###########################   Public instance methods    ####################

  public Container createContentPane()
  {
    // Returns the pane built in the constructor, not a new one.
    return versionSelector.getPane();
  }

  public JMenuBar createMenuBar()
  {
    return CommonActions.createMenuBar(session);
  }

  public void requestFocus()
  {
    versionSelector.getControl().requestFocus();
  }

  public void showItem(Object item)
  {
    // Items that are not an OmeaObjectId are ignored. When the selector vetoes the change, the
    // exception is dropped and the call returns silently.
    if (item instanceof OmeaObjectId)
      try
       { versionSelector.setSelectedItem(item); }
      catch (VetoException e) { /* not critical       */ }
  }

//###########################   Private instance methods    ###################
  
}
