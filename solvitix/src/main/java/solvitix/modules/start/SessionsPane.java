/*
 * Builds and caches static Swing state for the workspace's sessions: a set model, a list sorted by
 * title, a selector, and an action whose icon shows the active session's connection state.
 * getSessionsAction runs initialize on first use, and the other static fields that initialize sets
 * are read by the connections frame and its popup menus. Workspace and session callbacks keep the
 * set model filled and refresh rows through a shared ObjectChangesSupport. Picking a row makes
 * that session the active context. The action opens either the connections frame or, when no
 * session exists, the new-connection frame.
 */
package solvitix.modules.start;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import solvitix.Application;
import solvitix.gui.BeanFunction;
import solvitix.gui.MenuFactory;
import solvitix.project.Session;
import solvitix.project.UserManager;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.session.CommonsSession;
import palio.application.session.SessionListener;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.ErrorTranslator;

import torn.debug.BugReport;
import torn.dynamic.MethodInvocation2;
import torn.dynamic.StaticInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.UIFunction;
import torn.omea.gui.models.ChoiceFunction;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.StaticSetModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.swing.SwingBuilder;
import torn.util.GenericActionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class SessionsPane {

    //-----------------------------------------------------------------------
	// Static Variables
	//-----------------------------------------------------------------------
	
	private static StaticSetModel<CommonsSession>         sessions;
    private static JList                        sessionList;
    private static ListSelector                 sessionSelector;
    private static ObjectChangesSupport         changes;
    private static ExtendedAction               sessionsAction;
    
    /**
     * Assigned during class initialization, so the renderer and the sort key in initialize can
     * always rely on its slots being defined.
     */
    private static final DefaultContentModel<Session> sessionContent = sessionContent(); 
    
	//-----------------------------------------------------------------------
	// Class Accessors
	//-----------------------------------------------------------------------
	
	public static Action getSessionsAction() {
        // This is the only call site of initialize. Code that reads sessionList or
        // sessionSelector, such as showConnectionsDialog, depends on this accessor having run
        // first.
        if (sessionsAction == null) 
            initialize();
        
        return sessionsAction;
    }

    
    /**
     * Tests are checked in order, so a connected session with a recorded error shows the caution
     * icon. A missing or disconnected session always shows the unplugged icon, even when an error
     * is present. For example: connected with no error gives plug, connected with an error gives
     * caution, and disconnected gives unplug.
     */
    private static Icon getIconForSession(Session session) {
        if (session == null)
            return ResourceManager.getIcon("small/unplug.gif");
        
        if (! session.isConnected())
            return ResourceManager.getIcon("small/unplug.gif");
        
        if (session.getConnectionError() != null)
            return ResourceManager.getIcon("small/caution.gif");
        
        return ResourceManager.getIcon("small/plug.gif");
    }
    
    
    /**
     * Does nothing until initialize has created the action. The icon always follows the
     * workspace's active session, not the selected row.
     */
    private static void updateSessionsActionIcon() {
        if (sessionsAction != null)
            sessionsAction.putProperty(new Property(
                    "SmallIcon",
                    getIconForSession((Session) WorkspaceManager.getActiveSession())
                ));
    }
	
	//-----------------------------------------------------------------------
	// Class Methods
	//-----------------------------------------------------------------------

    private static void initialize() {
        // The renderer reads every slot of sessionContent (title, icon, flag, hint) for each row,
        // so changing that model changes how rows are drawn.
        ListCellRenderer rend = SwingBuilder.createListRenderer(new ObjectContentModel[] {
            sessionContent
        });
        
        // Starts empty and grows only through the sessionAdded callback below.
        sessions = new StaticSetModel(Spaces.javaClass(CommonsSession.class));
        // The list model is a sorted view of the set, ordered ascending by the "title" slot, which
        // is the session name.
        SetBasedListModel list_model = new SetBasedListModel(
                sessions, 
                sessionContent.extractSlot("title"), 
                Comparators.default_ascending
            );
        
        // The ObjectChangesSupport is created inline and kept in the changes field. The handler
        // calls fireObjectChanged on it to make the list redraw one session's row after its state
        // changes.
        sessionList = new CommonList(SwingBuilder.createList(
                list_model,
                (changes = new ObjectChangesSupport())
            ));
        sessionList.setCellRenderer(rend);
        
        // Ties the list control and the list model to the underlying set, so selections are
        // reported as session objects rather than row indices.
        sessionSelector = new ListSelector(
                sessionList,
                sessionList, 
                list_model, 
                sessions
            );
        
        // A single handler object serves as mouse listener, selection listener, workspace listener
        // and per-session listener, so it can be removed from a session with the same reference it
        // was added with.
        class ActionHandler extends MouseAdapter 
            implements SelectedObjectListener, WorkspaceListener, SessionListener {

            /**
             * Choosing a row switches the workspace's active context. The workspace then reports
             * the change back through activeSessionChanged.
             */
            public void selectedObjectChanged(Object oldSelection, Object newSelection) {
                WorkspaceManager.setActiveContext((CommonsSession) newSelection);
            }
            
            /**
             * The list is placed only inside connectionsDialog, so that frame already exists when
             * clicks arrive. A double-click hides the frame after the first click has already
             * activated the session.
             */
            public void mouseReleased(MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2)
                    connectionsDialog.setVisible(false);
            }

            
            /**
             * Subscribing to the session here is what lets the start, finish and connection
             * callbacks below refresh its row. Selection and the action icon change only if the
             * new session is already the active one.
             */
            public void sessionAdded(CommonsSession session) {
                sessions.addObject(session);
                session.addSessionListener(this);
                
                if (WorkspaceManager.getActiveSession() == session) {
                    sessionSelector.setSelectedItem(session);
                    updateSessionsActionIcon();
                }
            }
            
            
            /**
             * Mirrors sessionAdded, so a removed session stops sending events to this handler.
             */
            public void sessionRemoved(CommonsSession s) {
                sessions.removeObject(s);
                s.removeSessionListener(this);
            }
            
            
            /**
             * Either argument may be null, so only non-null sessions get their rows redrawn. The
             * selector is then moved to the new active session and the action icon is recomputed
             * for it.
             */
            public void activeSessionChanged(CommonsSession os, CommonsSession ns) {
                if (os != null)
                    changes.fireObjectChanged(os);
                if (ns != null)
                    changes.fireObjectChanged(ns);                
                
                sessionSelector.setSelectedItem(ns);
                updateSessionsActionIcon();
            }
            
            
            /**
             * Each state callback redraws that session's row. The toolbar icon is recomputed only
             * when the event concerns the active session, because that icon tracks nothing else.
             */
            public void sessionStarted(CommonsSession session) {
                changes.fireObjectChanged(session);
                if (WorkspaceManager.getActiveSession() == session) 
                    updateSessionsActionIcon();
            }
            
            
            public void sessionFinished(CommonsSession session) {
                changes.fireObjectChanged(session);
                if (WorkspaceManager.getActiveSession() == session)
                    updateSessionsActionIcon();
            }
            
            
            public void connectionEstablished(CommonsSession session) {
                changes.fireObjectChanged(session);
                if (WorkspaceManager.getActiveSession() == session)
                    updateSessionsActionIcon();
            }
            
            
            public void connectionLost(CommonsSession session, Exception e) {
                changes.fireObjectChanged(session);
                if (WorkspaceManager.getActiveSession() == session)
                    updateSessionsActionIcon();
            }
            
        };
        
        // Registering with WorkspaceManager is what feeds the set model. Any session the workspace
        // adds later reaches sessionAdded.
        ActionHandler a_handler = new ActionHandler();
        sessionList.addMouseListener(a_handler);
        sessionSelector.addObjectSelectionListener(a_handler);
        WorkspaceManager.addWorkspaceListener(a_handler);
        
        // The action starts with the unplugged icon and is bound to Alt+9.
        // updateSessionsActionIcon replaces its small icon as sessions change.
        sessionsAction = new ExtendedAction(
                new Property(Action.NAME, Language.getText("sessions.title")),
                new Property(Action.SHORT_DESCRIPTION, Language.getText("sessions.description")), 
                new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/unplug.gif")), 
                new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_9, KeyEvent.ALT_DOWN_MASK))
            ) {
                public void actionPerformed(ActionEvent event) {
                    
                    // With no sessions at all, the user is sent straight to the new-connection
                    // frame instead of an empty list.
                    if (sessionList.getModel().getSize() != 0) {
                        // The event source is assumed to be a Component. Its top-left corner is
                        // converted to screen coordinates, and the frame is placed just below its
                        // bottom edge. For example, a button at screen point (100, 40) that is 24
                        // pixels high puts the frame at (100, 64).
                        Component comp = (Component) event.getSource();
                        Point p = new Point(0, 0);
                        SwingUtilities.convertPointToScreen(p, comp);
                        showConnectionsDialog(p.x, p.y + comp.getHeight());
                    } 
                    else showNewConnectionDialog();
                
                }
            };
    }


    /**
     * Defines the named slots that the renderer and the list model read from each Session:
     * "title", "icon", "flag" and "hint".
     */
    private static DefaultContentModel<Session> sessionContent() {
        
        DefaultContentModel<Session> content = new DefaultContentModel(
                Spaces.javaClass(Session.class)
            );

        // The title is read reflectively through getName, and it also serves as the sort key of
        // the list model.
        content.add(
                "title", 
                new BeanFunction<Session, String>(Session.class, "getName")
            );
        
        content.add(
                "icon", 
                new UIFunction<Session, Icon> (
                        Spaces.javaClass(Session.class),
                        Spaces.javaClass(Icon.class)
                    ) {
                public Icon getResult(Session session) {
                    return getIconForSession(session);
                }
            });
        
        // The flag shows the key icon when isAdminUser returns true. Otherwise it yields a null
        // Icon, so the row draws no flag.
        content.add("flag", new ChoiceFunction(
                new BeanFunction(Session.class, "isAdminUser"), 
                new FixedFunction(ResourceManager.getIcon("cool/key.gif")),
                new FixedFunction(null, Spaces.javaClass(Icon.class))
            ));
        
        content.add("hint", new UIFunction<Session, String>(
                Spaces.javaClass(Session.class),
                Spaces.javaClass(String.class)
            ) {
                // Gives no hint while the session has no connection error. Otherwise it translates
                // the deepest cause of the error, rather than the outer exception, into a message.
                public String getResult(final Session session) {
                    Exception error = session.getConnectionError();
                    if (error == null) return null;
                    
                    return ErrorTranslator.getErrorMessage(BugReport.getSourceCause(error));
                }
            });
        
        return content;
        
    }
	
	//-----------------------------------------------------------------------
	// Popup Menu
	//-----------------------------------------------------------------------
    
    private static void setupPopupMenu(ListSelector selector) {
        
        // The menu handler asks for a menu for the object under the pointer. The choice between
        // menus is left to getMenuForObject.
        selector.getControl().addMouseListener(new MenuFactory.ListMenuHandler(selector) {
                
                protected JPopupMenu createMenuForObject(Object object) {
                    return getMenuForObject(object);
                }
            });
    }
    
    
    private static JPopupMenu getMenuForObject(Object object) {
        if (object instanceof CommonsSession) {
            Session session = (Session) object;
            // The menu depends on the session's current connection state, so the same row can show
            // different menus over time. Any object that is not a CommonsSession gets null.
            return session.isConnected() ? connectedMenu() : disconnectedMenu();
        } 
        else return null;
    }
    
    
    private static JPopupMenu connectedMenu;
    /**
     * Built once and then reused for every connected session. Its actions act on sessionSelector's
     * current selection, not on a session captured when the menu was built, which is what allows
     * the sharing.
     */
    private static JPopupMenu connectedMenu() {
        if (connectedMenu == null) {
            connectedMenu = new JPopupMenu();
            
            //-------------------------------------
            // Disconnect
            
            ExtendedAction daction = new ExtendedAction(
                    Language.getText("sessions.disconnect"),
                    new Property("MenuItemIcon", 
                            ResourceManager.getIcon("small/unplug.gif")
                        ),
                    new Property(Action.SMALL_ICON, 
                            ResourceManager.getIcon("small/unplug.gif")
                        )
                ) {
                    
                    public void actionPerformed(ActionEvent event) {
                        // Reads the selection at the moment of the click, so it always acts on
                        // whichever session row is currently selected.
                        Session session = (Session) sessionSelector.
                            getSelectedItem();
                        
                        if (session != null)
                            Application.closeSessionWithConfirm(
                                    sessionList, 
                                    session
                                );
                    }
                };
                
            // Keeps Disconnect disabled whenever nothing is selected in the list.
            ActionBuilder.enableWhenItemSelected(sessionSelector, daction);
            connectedMenu.add(GUIUtils.createMenuItem(daction));
            
            //-------------------------------------
            
            connectedMenu.addSeparator();
                        
            //-------------------------------------
            // Change Password
            
            connectedMenu.add(GUIUtils.createMenuItem(
                    ActionBuilder.action_generic(
                            Language.getText("sessions.change-password"),
                            "cool/key.gif", 
                            sessionSelector, 
                            new StaticInvocation(UserManager.class, "changePassword")
                        )
                ));

            //-------------------------------------
            // Your Account
            
            connectedMenu.add(GUIUtils.createMenuItem(
                    ActionBuilder.action_generic(
                            Language.getText("sessions.your-account.action-title"),
                            "cool/roles.gif", 
                            sessionSelector, 
                            new StaticInvocation(UserManager.class, "yourAccount")
                        )
                ));
            
            //-------------------------------------
            
            connectedMenu.addSeparator();
            
            //-------------------------------------
            // Add to Favorite
            
            connectedMenu.add(GUIUtils.createMenuItem(
                    ActionBuilder.action_generic(
                            Language.getText("sessions.add-to-favorites"),
                            "small/favorite-add.gif",
                            sessionSelector,
                            new StaticInvocation(FavoriteSessionsPane.class, "addToFavorites")
                        )
                ));
            
            //-------------------------------------
        }
        
        return connectedMenu;
    }
    
    
    private static JPopupMenu disconnectedMenu;
    /**
     * Shared in the same way as the connected menu. Its one item calls startLogon on the selected
     * session.
     */
    private static JPopupMenu disconnectedMenu() {
        if (disconnectedMenu == null) {
            
            disconnectedMenu = new JPopupMenu();
            
            //-------------------------------------
            // Connect
            
            disconnectedMenu.add(GUIUtils.createMenuItem(
                    ActionBuilder.action_generic(
                            Language.getText("sessions.open"),
                            "small/plug.gif", 
                            sessionSelector, 
                            new MethodInvocation2(Session.class, "startLogon")
                        )
                ));
            
            //-------------------------------------
        }
        
        return disconnectedMenu;
    }
    
    //-----------------------------------------------------------------------
	// Connection Dialog
	//-----------------------------------------------------------------------
    
    private static JFrame connectionsDialog = null;
    /**
     * The frame is built only on the first call. x and y are applied only then, so later calls
     * show it wherever it was last left. The frame takes over sessionList, so initialize must
     * already have run.
     */
    public static void showConnectionsDialog(int x, int y) {
        
        if (connectionsDialog == null) {
            
            //-------------------------------------
            // Frame
            
            connectionsDialog = new JFrame(
                    Language.getText("sessions.frame-title")
                );
                        
            //-------------------------------------
            // popup menu
            
            setupPopupMenu(sessionSelector);
                        
            //-------------------------------------
            // Actions
            
            JButton action_connect = new JButton(action_newConnection);
            // This Close button only hides the frame. The frame and its components are kept for
            // the next call.
            JButton action_close = new JButton(
                    CommonsLanguage.getText("generics.close")
                );
            
            // The grid gives both buttons the same width, with a 6-pixel gap between them.
            JPanel action_panel = new JPanel(new GridLayout(1, 2, 6, 0));
            action_panel.add(action_connect);
            action_panel.add(action_close);
            
            JPanel p = new JPanel(new BorderLayout());
            p.add(action_panel, BorderLayout.EAST);
            // A 6-pixel top margin separates the button row from the list above it.
            p.setBorder(new EmptyBorder(6, 0, 0, 0));
            
            //-------------------------------------
            // Layout 
            
            JPanel content = new JPanel(new BorderLayout());
            // The list gets its parent here. A Swing component can have only one parent, so this
            // frame is the only place the session list is shown.
            content.add(new JScrollPane(sessionList), BorderLayout.CENTER);
            content.add(p, BorderLayout.SOUTH);           
            content.setBorder(Borders.empty6Pixels);
            
            connectionsDialog.getContentPane().add(content);
            // Packing first gives the frame its real size, so adjustOnScreen can move it back onto
            // the screen when the position below the button would overflow the edge.
            connectionsDialog.pack();
            
            //-------------------------------------
            // Positioning 
        
            connectionsDialog.setLocation(x, y);
            GUIUtils.adjustOnScreen(connectionsDialog);
            connectionsDialog.validate();
            
            //-------------------------------------
            // Closing
                        
            action_close.addActionListener(new GenericActionListener(
                    connectionsDialog, "hide"
                ));

        }
        
        // Runs on every call, including the first, so a hidden frame reappears with its existing
        // state.
        connectionsDialog.setVisible(true);
    }
    
    //-----------------------------------------------------------------------
	// New Connection Dialog
	//-----------------------------------------------------------------------
    
    private static Action action_newConnection = new GenericAction(
            new Property(
                    Action.NAME, 
                    Language.getText("sessions.new-session.action-title")
                ),
            new StaticInvocation(SessionsPane.class, "showNewConnectionDialog")
        );
    
    
    /**
     * Built lazily like the connections frame. It combines the favorites pane and the
     * server-instances pane in one tabbed window.
     */
    private static JFrame newConnectionDialog = null;
    public static void showNewConnectionDialog() {
        if (newConnectionDialog == null) {
            newConnectionDialog = new JFrame(
                    Language.getText("sessions.new-session.frame-title")
                );
            
            //-------------------------------------
            // Sessions pane
            
            JTabbedPane tabs = new JTabbedPane();
            // The tab contents come from FavoriteSessionsPane and ServerInstancesPane. This frame
            // only arranges them.
            tabs.add(
                    Language.getText("sessions.favorites.tab-title"),
                    FavoriteSessionsPane.getPane() 
                );
            tabs.add(
                    Language.getText("sessions.servers.tab-title"),
                    ServerInstancesPane.getPane() 
                );
            
            //-------------------------------------
            
            JButton action_cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
            JPanel p = new JPanel(new BorderLayout());
            p.add(action_cancel, BorderLayout.EAST);
            p.setBorder(new EmptyBorder(6, 0, 0, 0));
            
            //-------------------------------------
            // Layout
            
            JPanel content = new JPanel(new BorderLayout());
            content.add(tabs, BorderLayout.CENTER);
            content.add(p, BorderLayout.SOUTH);
            content.setBorder(Borders.empty6Pixels);
            
            newConnectionDialog.getContentPane().add(content);
            // The frame is linked to the global configuration under the key
            // "application.new-connection.frame". Unlike the connections frame, it is not packed
            // here.
            Home.getGlobalConfiguration().connect(
                    newConnectionDialog, 
                    "application.new-connection.frame"
                );
            
            //-------------------------------------
            // Auto closing
            
            class Handler implements WorkspaceListener, ActionListener {
                
                /**
                 * Any session added to the workspace closes this frame, so a successful connection
                 * from either tab dismisses it without a further click.
                 */
                public void sessionAdded(CommonsSession session) {
                    newConnectionDialog.setVisible(false);
                }
                
                /**
                 * Left empty because WorkspaceListener requires it. Only additions matter for
                 * closing the frame.
                 */
                public void sessionRemoved(CommonsSession session) {
                }
                
                public void activeSessionChanged(
                        CommonsSession old_session, 
                        CommonsSession new_session
                    ) {
                }
                /**
                 * Cancel hides the frame and leaves its tabs built for later use.
                 */
                public void actionPerformed(ActionEvent event) {
                    newConnectionDialog.setVisible(false);
                }
                
            }
            
            // A single handler is registered both as a workspace listener and as the Cancel
            // listener. Registration happens once, inside the first-build branch.
            Handler handler = new Handler();
            WorkspaceManager.addWorkspaceListener(handler);
            action_cancel.addActionListener(handler);
            
            //-------------------------------------
            
        }
        
        // Shown on every call. Callers include the sessions action when the list is empty, and
        // action_newConnection.
        newConnectionDialog.setVisible(true);
    }
    
}
