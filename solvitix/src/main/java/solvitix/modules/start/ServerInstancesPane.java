/*
 * Shows a tree of Palio servers, each with its instances as children, and saves the server list in
 * the user's Preferences under node "solviTix/start", key "servers". Instances are fetched lazily.
 * The custom tree model calls updateIfNever when a server's children are first counted, and update
 * runs a background process that opens an anonymous client and asks for the server version and
 * then the instance list. Results are applied on the GUI thread only if the process was not
 * cancelled. Toolbar and popup actions call this class's static methods through StaticInvocation,
 * and those methods act on the selector's current item. All static state is created by the first
 * getPane.
 */
package solvitix.modules.start;

import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import solvitix.Application;
import solvitix.gui.BeanFunction;
import solvitix.gui.MenuFactory;
import solvitix.project.AnonymousConnector;
import solvitix.util.Language;

import palio.application.gui.CommonTree;
import palio.application.gui.StandardFormFrame;
import palio.application.session.DefaultSessionSource;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.services.ServiceCenter;

import torn.dynamic.Factory;
import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.Sorters;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.StaticTreeModel;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.sorters.ObjectSorter;
import torn.omea.gui.swing.SwingBuilder;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.utils.BackgroundProcess;
import torn.util.ResourceManager;
import torn.util.TextUtils;

public class ServerInstancesPane
{
//=============================== S T A T I C =====================================
  private static StaticTreeModel     servers;
  /**
   * Shared by the actions, the popup menus and PalioServer.update, which uses its pane as the
   * parent for progress and error output.
   */
  private static TreeSelector        selector;
  private static Component           pane;
  
  private final static DefaultContentModel<PalioInstance> instanceContent = instanceContent();
  private static JPopupMenu instanceMenu = null;
  
  private final static DefaultContentModel<PalioServer> serverContent    = createServerContent();
  private static JPopupMenu serverMenu = null;
  
  /**
   * Action constants are created when the class loads, before initialize, because they only hold
   * the static method to invoke.
   */
  private final static Action action_addServer    = ActionBuilder.action_generic( Language.getText("sessions.servers.add"),   "cool/plus.gif",  
    new StaticInvocation( ServerInstancesPane.class, "createServer" ));
  
  private final static Action action_removeServer = ActionBuilder.action_generic( Language.getText("sessions.servers.delete"), "cool/minus.gif", 
    new StaticInvocation( ServerInstancesPane.class, "deleteServer" ));
      
  /**
   * The factory reads selector, so the add-server dialog can only be created after initialize has
   * run, which holds when the action comes from the pane's menu.
   */
  private final static WindowPopupProxy createServerFrameProxy = WindowPopupManager.reuseOneWindow( 
    new Factory()
    {
      public Object createObject() { return new CreateServerFrame( ServerInstancesPane.selector.getPane() ); }
    } );
      
//=============================== P U B L I C  S T U F F =======================
  public static Component getPane()
  {
    if( pane == null ) initialize();
    return pane;
  }
  
//=============================== I N I T I A L I Z A T I O N ===================  
  private static void initialize()
  {
    // Layered sort: servers by their title, which includes port and version, then instances under
    // each server by name.
    servers = new ServerInstances( Sorters.layeres(new ObjectSorter[]{
                                              Sorters.function( serverContent.extractSlot("title") ),
                                              Sorters.function( instanceContent.extractSlot("title")    )}));

    CommonTree tree = new CommonTree( SwingBuilder.createTree(servers,null) );
    
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);

    tree.setCellRenderer( SwingBuilder.createTreeRenderer( new ObjectContentModel[]{serverContent,instanceContent} ) );

    selector = new TreeSelector( tree, new JScrollPane(tree), servers, null );
    selector.setAutoSelectionEnabled( false );
    // Loaded once the selector exists: showing a server asks its instances, under the selector's pane.
    loadServersFromPreferences();
    setupPopupMenu( tree );
  
    pane = MenuFactory.appendSmallTopMenu(
      selector, 
      Language.getText("sessions.servers.title"),
      new Object[]{ action_addServer,action_removeServer }, 
      null )
      .getPane();
  }
  
//=============================== I N S T A N C E  M E N U=====================
  private static DefaultContentModel<PalioInstance> instanceContent()
  {
    DefaultContentModel model = new DefaultContentModel( Spaces.javaClass(PalioInstance.class) );
    model.add( "title", new BeanFunction<>(PalioInstance.class, "getName") );

    return model;
  }
    
  private static JPopupMenu instanceMenu()
  {
    if( instanceMenu == null )
    {
      instanceMenu = new JPopupMenu();

      instanceMenu.add( GUIUtils.createMenuItem(
        ActionBuilder.action_generic( 
            Language.getText("sessions.servers.connect-instance"), 
            "small/plug.gif", 
            new StaticInvocation(ServerInstancesPane.class, "instance_connect") ) 
        ) );
    }
    return instanceMenu;
  }
  
  /**
   * Assumes the selected item is an instance, which holds because this menu is offered only for
   * instance nodes.
   */
  public static void instance_connect()
  {
    ( (PalioInstance) selector.getSelectedItem() )
      .startLogon();
  }
  
//================================ P O P U P  M E N U S=========================
  private static void setupPopupMenu( Component component )
  {
    component.addMouseListener( new MenuFactory.TreeMenuHandler(selector) 
      {
        protected JPopupMenu createMenuForObject(Object object) 
        {
          // Chooses the menu by node type: servers get "update", instances get "connect", anything
          // else gets no popup.
          if( object instanceof PalioServer )        return ServerInstancesPane.serverMenu();
          else if( object instanceof PalioInstance ) return ServerInstancesPane.instanceMenu();
          else                                       return null;
        }
      });
  }
  
//=============================== S E R V E R = M E N U ========================                                                                                          
  private static DefaultContentModel<PalioServer> createServerContent()    
  {
    DefaultContentModel model = new DefaultContentModel( Spaces.javaClass(PalioServer.class) );
    model.add( "title", new BeanFunction(PalioServer.class,"getName") );
    model.add( "icon",  new FixedFunction(ResourceManager.getIcon("cool/green-dot.gif")) );
    
    return model;
  }
  
  private static JPopupMenu serverMenu()
  {
    if( serverMenu == null )
    {
      serverMenu = new JPopupMenu();
      
      serverMenu.add( GUIUtils.createMenuItem(
        ActionBuilder.action_generic
          ( Language.getText("sessions.servers.update"),    
            "cool/refresh.gif",
            new StaticInvocation(ServerInstancesPane.class,"server_updateData") 
          )
        ) );
    }
    return serverMenu;
  }

  /**
   * Re-fetches the selected server's version and instances even if they were loaded before; the
   * menu is shown only for server nodes.
   */
  public static void server_updateData()
  {
    ((PalioServer) selector.getSelectedItem())
      .update();
  }
    
//=============================== C O N S T R U C T I O N ======================
  public static void createServer()
  {
    createServerFrameProxy.popupWindow();
  }
  
  public static void deleteServer()
  {
    // With an instance selected, its whole server is removed, not just that instance.
    final Object selectedItem = selector.getSelectedItem();
    if( selectedItem == null ) return;
    
    if( selectedItem instanceof PalioServer )
      removeServer( (PalioServer) selectedItem, true );
    else if( selectedItem instanceof PalioInstance )
      removeServer( ((PalioInstance)selectedItem).server, true );
  }
  
//=============================== D A T A  S T O R A G E =======================
  private static final Preferences prefs = Preferences.userRoot().node("solviTix/start");
  
  private static void loadServersFromPreferences()
  {
    final String serversString = prefs.get("servers",null);
    // Parse serverString
    if( serversString != null && serversString.length() > 0 )
    {
      for( String oneServerInfo : TextUtils.split(serversString,'|') )
      {
        // Example: "h1" gives port 5465, and "h2:6000" gives host h2 with port 6000; the port
        // follows the last ':', as a host may hold colons. A leading or trailing ':' is reported
        // as corrupted and the entry is skipped.
        final int pos = oneServerInfo.lastIndexOf(':');
        if( pos == -1 )
        {
          addServer( oneServerInfo, DefaultSessionSource.DEFAULT_PORT, false );
        }
        else if( pos != 0 && pos != oneServerInfo.length()-1 )
        {
          final String hostName = oneServerInfo.substring(0,pos);
          // Everything after the last ':' must be an integer, or NumberFormatException ends the
          // load.
          final int    port     = Integer.parseInt( oneServerInfo.substring(pos+1,oneServerInfo.length()) );
          addServer( hostName,port, false );
        }
        else
        {
          // A corrupted entry is reported and skipped; the remaining entries still load.
          Messages.showErrorMessage( "Server list taken from preferences is corrupted" );
        }
      }
    }
  }
 
  private static void storeServersToPreferences()
  {
    StringBuffer buffer = new StringBuffer(256);
    // Writes every top-level server as host, or host:port, joined by '|', and replaces the stored
    // value.
    final int childCount = servers.getChildCount(ObjectTreeModel.ROOT);
    PalioServer child;
    
    for( int i = 0; i < childCount; i++ )
    {
      child = (PalioServer) servers.getChild( ObjectTreeModel.ROOT, i );
    
      if( buffer.length() > 0 )
        buffer.append('|');
      buffer.append(child.host);
      
      // The default port is left out, which matches the no-colon branch on load; a host that holds
      // a colon keeps it, so the load finds the port after the last one.
      if( child.port != DefaultSessionSource.DEFAULT_PORT || child.host.indexOf(':') != -1 )
        buffer.append(':').append(child.port);
    }
    prefs.put("servers",buffer.toString());
  }
  
  /**
   * If a server with the same host and port already exists, that server is returned and nothing is
   * added or stored; for example, adding "h1" twice with the default port returns the first node.
   */
  private static PalioServer addServer( String host, int port, boolean store )
  {
    final PalioServer newServer = new PalioServer(host,port);
    
    final int childCount = servers.getChildCount(ObjectTreeModel.ROOT);
    
    // Is this server instance already in servers list?
    for( int i = 0; i < childCount; i++ )
    {
      final PalioServer child = (PalioServer) servers.getChild( ObjectTreeModel.ROOT, i );
      // Calls the equals(PalioServer) overload defined below, which compares host and port.
      if( child.equals(newServer) )
        return child;
    }
    
    servers.addChild( ObjectTreeModel.ROOT, newServer );
    
    if( store ) storeServersToPreferences();
    return newServer;
  }
  
  private static void removeServer( PalioServer server, boolean store )
  {
    servers.remove(server);
    if( store ) storeServersToPreferences();
  }
  
//=============================== B E A N S ====================================
  public static class PalioServer
  {
    final private String host;
    final private int    port;
    
    /**
     * Null until the server answers; once set, getName shows it in brackets.
     */
    private String version;
    /**
     * Set by the first update so that updateIfNever starts at most one automatic fetch, even if
     * that fetch fails.
     */
    private boolean anytimeStarted = false;
    /**
     * The previous fetch is cancelled before a new one starts, so results from an older request
     * are not applied over a newer one.
     */
    private BackgroundProcess lastProcess = null;
    
    public String getVersion()
    {
      return version;
    }
    
    public PalioServer( String host, int port )
    {
      this.host = host;
      this.port = port;
    }

    /**
     * Example: host "h2", port 6000 and version "v2" give "h2:6000 (v2)"; with the default port
     * and no version, just "h2".
     */
    public String getName()
    {
      final StringBuffer buffer = new StringBuffer(64);
      buffer.append(host);
      
      if( DefaultSessionSource.DEFAULT_PORT != port )
        buffer.append(':').append(port);
      
      if( version != null && version.length() > 0 )
        buffer.append(' ').append('(').append(version).append(')');
      
      return buffer.toString();
    }
    
    public void updateIfNever()
    {
      if( ! anytimeStarted ) update();
    }
    
    public void update()
    {
      anytimeStarted = true;
      if( lastProcess != null ) lastProcess.cancel();
      
      // Runs off the GUI thread; tree and field changes are handed to executeGUI_ifNotCancelled.
      lastProcess = new MonitoredBackgroundProcess("Asking for server's instance list", false, selector.getPane(), Language.getText("sessions.servers.update-please-wait") )
      {
        public void performProcess() throws BackgroundProcess.CanceledException
        {
          try
          {
            final Client client = AnonymousConnector.anonymousClient(PalioServer.this.host,PalioServer.this.port);
            try
            {
              // One call is used for two requests in a fixed order: the version first, then the
              // instance list.
              final Call call = client.newCall( "palio.commons" );
              try
              {
                
                call.say( ServiceCenter.COMMONS_VERSION );  // ask the remote Commons for Palio server version
                final String version = (String) call.listenTo();
                // The version is written and the node refreshed on the GUI thread, and only if
                // this process was not cancelled.
                executeGUI_ifNotCancelled( new Runnable()
                  {
                    public void run()
                    {
                      PalioServer.this.version = version;
                      servers.refreshObject( PalioServer.this );
                    }
                    });
              
                // Checks between the two requests so that a cancelled fetch does not ask for the
                // instance list.
                if( isCanceled() ) throw new BackgroundProcess.CanceledException();
              
                call.say( ServiceCenter.COMMONS_INSTANCES ); // ask for instance list
                final String[] instances = (String[]) call.listenTo();
                executeGUI_ifNotCancelled( new Runnable()
                  {
                    public void run()
                    {
                      // The old instance nodes are replaced by the new list each time, so repeated
                      // updates do not pile up duplicates.
                      servers.removeChildren( PalioServer.this );
                      for( String instance : instances )
                        servers.addChild( PalioServer.this, new PalioInstance(PalioServer.this,instance) ); //<-- this must be executed in AWT Event Thread
                    }
                    });
              }
              finally
              {
                // The call is finished and then the client is shut down, even when a request
                // fails.
                client.finishCall(call);
              }
            }
            finally
            {
              client.shutdown();
            }
          }
          catch( final OmeaException e )
          {
            // Only OmeaException is caught; its message is shown on the GUI thread, and the server
            // keeps whatever children it had.
            executeGUI_ifNotCancelled( new Runnable(){ public void run()
              {
                Messages.showErrorMessage(e);
              }
            });
          }
        }
      };
      lastProcess.start();
    }
    
    public boolean equals( PalioServer server )
    {
      // An overload, not an override of Object.equals, so it applies only where the argument's
      // static type is PalioServer, as in addServer.
      return host.equals(server.host) && port == server.port;
    }
  }

  public static class PalioInstance
  {
    final private PalioServer server;
    final private String name;
    
    public PalioInstance( PalioServer server, String name )
    {
      this.server = server;
      this.name   = name;
    }
  
    public String getName()
    {
      return name;
    }
    
    public void startLogon()
    {
      // Opens a session using the owning server's host and port and this instance's name.
      Application.openSession(this.server.host,this.server.port,this.name);
    }
  }
  
//=============================== I N T E R N A L  C L A S S =======================
  private static class ServerInstances extends StaticTreeModel
  {
    public ServerInstances( ObjectSorter sorter ) { super(sorter); }
    
    /**
     * The tree asks for a server's child count when it shows or expands it, which starts the first
     * fetch. The count returned now is whatever the model already holds, and the instances appear
     * later when the background process adds them.
     */
    public int getChildCount( Object node )
    {
      if( node instanceof PalioServer )
      {
        ((PalioServer) node).updateIfNever();
      }
      return super.getChildCount(node);
    }
  }

//=============================== C R E A T E  S E R V E R  F R A M E ==========
  private static class CreateServerFrame extends StandardFormFrame
  {
    public CreateServerFrame( Component component )
    {
      super(Language.getText("sessions.servers.add-title"), 75);
    
      // Modal, so the user must confirm or close the dialog before using the main window again.
      setModal(true);
      setParentFrameFromComponent( component );
      setupFrame();
    
      pack();            
      // When the given component sits in a JViewport, the dialog is centred on the viewport
      // instead.
      if( component.getParent() instanceof JViewport ) component = component.getParent();
      GUIUtils.centerOn( this, component);
    }

    protected Form createForm()
    {
      final StandardForm form = new StandardForm();

      form.addStringField( "host",            Language.getText("sessions.servers.host"), 2 );
      form.addNumericField( "port", Language.getText("sessions.servers.port"), Integer.class, 8 );
      form.addFieldValidator( "host", FieldValidators.notNull() );
      // The port field starts at the default port, so the user can enter just a host.
      form.setField( "port", DefaultSessionSource.DEFAULT_PORT );

      form.acceptContents();
      return form;
    }

    protected boolean performAction()
    {
      final Form form = getForm();
      final String host    = (String)  form.getField( "host" );
      final Integer port   = (Integer) form.getField( "port" );

      // An empty port falls back to the default. Store true saves the list, and on a duplicate the
      // existing server is returned and selected.
      final PalioServer newserver = addServer( host, port != null ? port.intValue() : DefaultSessionSource.DEFAULT_PORT, true );
      selector.setSelectedItem( newserver );
      return true;
    }
  }
}
