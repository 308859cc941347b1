/*
 * A panel that joins a vertical toolbar of three actions with a bottom-tabbed pane holding the
 * compile pane and the execution pane, both built on the same editor, session and edit context.
 * Each action calls a public method of this panel by name through MethodInvocation, so renaming
 * compile, execute or executeBackground breaks its action. compile and execute bring their tab to
 * the front before delegating. executeBackground leaves the tabs unchanged because it shows
 * nothing.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import solvitix.project.Session;
import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContext;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

public class ServerFeatures extends JPanel
{
	private final JTabbedPane tabs;
	private final PalioCompilationsPane compilator;
	private final PalioExecutionPane executor;

	/**
	 * Ctrl+D runs compile(); the field initializers run before the constructor body, so the
	 * actions exist when the toolbar is built.
	 */
	private final Action action_compile = new GenericAction(
            Language.getText("objects.compiler.compile"),
            new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.compiler.compile-description")),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_DOWN_MASK)),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/refresh.gif")),
            new MethodInvocation(this, "compile"));

	/**
	 * Ctrl+E runs execute().
	 */
	private final Action action_execute = new GenericAction(
            Language.getText("objects.executor.execute"),
            new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.executor.execute-description")),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,InputEvent.CTRL_DOWN_MASK)),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.gif")),
            new MethodInvocation(this, "execute"));
	/**
	 * Has no accelerator; it can only be started from the toolbar.
	 */
	private final Action action_executeBackground = new GenericAction(
            Language.getText("objects.executor.execute-background"),
   			new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.executor.execute-background-description")),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.gif")),
            new MethodInvocation(this, "executeBackground"));

	public ServerFeatures(final ObjectContentEditor.TextEditor editor, final Session project, final Selector objectSelector, final EditContext context) {
		super(new BorderLayout());
		
		tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		// The panes are assigned inside the add calls, so compilator and executor are set before
		// any action can fire.
		tabs.add(Language.getText("objects.compiler.title"), compilator = new PalioCompilationsPane(project, objectSelector, context, editor));
		tabs.add(Language.getText("objects.executor.title"), executor = new PalioExecutionPane(project, context, editor));
		
        // The toolbar's order here is the order of its buttons.
        final JToolBar bar = GUIUtils.createToolBar(new Object[]{action_compile, action_execute, action_executeBackground});
		bar.setFloatable(false);
		bar.setOrientation(JToolBar.VERTICAL);

        add(bar, BorderLayout.WEST );
        add(tabs, BorderLayout.CENTER );
	}

	public void compile()
	{
		// The tab is switched first so the progress and results of the compilation are visible.
		tabs.setSelectedComponent(compilator);
		compilator.compile();
	}
	
	public void execute()
	{
		tabs.setSelectedComponent(executor);
		executor.execute();
	}
	
	public void executeBackground()
	{
		// No tab switch, because background execution writes nothing to either pane.
		executor.executeBackground();
	}

}
