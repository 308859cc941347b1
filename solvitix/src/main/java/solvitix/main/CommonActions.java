/*
 * Builds the application and help menus, and menu bars that combine them, from a shared set of
 * actions. Most actions are static fields created when the class loads. The refresh action is
 * built on each call instead, because it is bound to a given session. Menus are described as
 * arrays of actions and "-" entries handed to GUIUtils, and the variants that take a session add a
 * refresh item.
 */
package solvitix.main;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import solvitix.about.AboutBox;
import solvitix.util.Language;

import palio.application.session.CommonsSession;
import palio.application.util.CommonsLanguage;

import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.CollectionUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/** Common actions and menu bar components. */

public class CommonActions
{
    //
    // INTERFACE
    //

    public static JMenuBar createMenuBar(CommonsSession session)
    {
	return GUIUtils.createMenuBar(new Object[] {
	    createAppMenu(session), "-",
	    createHelpMenu()});
    }

    public static JMenuBar createMenuBar()
    {
	return GUIUtils.createMenuBar(new Object[] {
	    createAppMenu(), "-",
	    createHelpMenu()});
    }

    public static JMenuBar createMenuBar(
	CommonsSession session, Object[] extras)
    {
	// Extras go between the application menu and the "-" entry before the help menu; for example,
	// extras {m1, m2} give {app, m1, m2, "-", help}.
	return GUIUtils.createMenuBar(CollectionUtils.join(
	    new Object[] {createAppMenu(session)}, extras,
	    new Object[] {"-", createHelpMenu()}));
    }

    public static JMenu createAppMenu()
    {
	return GUIUtils.createMenu(Language.getText("app.title"),
				   new Object[] {
	    action_showErrors, "-", action_exit});
    }

    public static JMenu createAppMenu(CommonsSession session)
    {
	return GUIUtils.createMenu(Language.getText("app.title"),
				   new Object[] {
	    action_showErrors, action_refresh(session),
	    "-", action_exit});
    }

    public static JMenu createHelpMenu()
    {
	return GUIUtils.createMenu(Language.getText("help.title"),
				   new Object[] {
	    action_about});
    }

    //
    // IMPLEMENTATION
    //

    private static AboutBox aboutBox = null;

    public static Action getAboutAction()
    {
	return action_about;
    }

    private static Action action_refresh(CommonsSession session)
    {
	// When triggered, it calls refreshData on the given session by method name, so the session
	// must keep a method with that name.
	return new GenericAction(
	    Language.getText("app.refresh-all"),
	    new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
	    new MethodInvocation(session, "refreshData"));
    }

    private static Action action_about =
	new GenericAction(
	    Language.getText("app.about.title"),
	    new Property("MenuItemIcon", ResourceManager.getIcon("small/inform.gif")),
	    new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/help.gif")),
	    new StaticInvocation("solvitix.main.CommonActions", "about"));

    public static void about()
    {
	// The about box is created on first use, and the same instance is shown every time after that.
	if (aboutBox == null)
	    aboutBox = new AboutBox();

	aboutBox.show();
    }

    /**
     * Exit is routed through maybeExit on solvitix.Application, invoked by class and method name.
     */
    private static Action action_exit =
	new GenericAction(
	    Language.getText("app.exit"),
	    new Property("MenuItemIcon", ResourceManager.getIcon("small/thumb-down.gif")),
	    new StaticInvocation("solvitix.Application", "maybeExit"));


    private static Action action_showErrors =
	new GenericAction(
	    CommonsLanguage.getText("log-history.title"),
	    new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
	    new StaticInvocation("palio.application.log.LogFrame",
				 "showLogFrame"));
}
