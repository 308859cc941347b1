/*
 * Module for tasks: the task-group selector sits above the task selector on the west, and the
 * selected task's editor is on the east. The task selector is created with the group selector, so
 * the groups must exist first. showItem moves the task selector to a given object id.
 */
package solvitix.modules;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JMenuBar;

import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.ComponentBuilder;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

public class TasksManager extends Module
{
//##################################   Constants,          static fields   ####

//###################################   Instance fields    ####################

  private final Selector groupSelector;
  private final Selector taskSelector;

//###################################   Methods            ####################

  public TasksManager(Session session)
  {
    super(session, "TASKS_MANAGER", Language.getText("tasks.module-title"));

    this.groupSelector = session.palio().taskGroups().createSelectionPane(false);
    // groupSelector must already be assigned here, since the task selection pane is built from it.
    this.taskSelector = session.palio().tasks().createSelectionPane(groupSelector);

    // The panes are equally wide, with the group pane half as tall as the task pane.
    groupSelector.getPane().setPreferredSize(new Dimension(200, 200));
    taskSelector.getPane().setPreferredSize(new Dimension(200, 400));
  }

//###########################   Public instance methods    ####################

  public Container createContentPane()
  {
    // A new task editor is created from taskSelector each time this is called.
    return ComponentBuilder.splitWestEast(ComponentBuilder.splitNorthSouth(groupSelector.getPane(), taskSelector.getPane()),
                                          session.palio().tasks().createEditor(taskSelector).getPane());
  }

  public JMenuBar createMenuBar()
  {
    return CommonActions.createMenuBar(session);
  }

  public void requestFocus()
  {
    taskSelector.getControl().requestFocus();
  }

  public void showItem(Object item)
  {
    // Items that are not an OmeaObjectId are ignored. A VetoException is swallowed, so a refused
    // selection makes the call return silently.
    if (item instanceof OmeaObjectId)
      try
      {
        taskSelector.setSelectedItem(item);
      }
      catch (VetoException e)
      {}
  }

//###########################   Private instance methods    ###################
}
