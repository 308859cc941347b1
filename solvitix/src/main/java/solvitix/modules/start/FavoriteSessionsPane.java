/*
 * Keeps a list of favourite sessions in a tree and saves it in the user's Preferences under node
 * "solviTix/start", key "favorite-sessions". All state is static: the first getPane builds the
 * content model, loads saved entries, then creates the tree, selector and popup menu.
 * addToFavorites, and dropFavorite (reached from the popup menu through StaticInvocation), change
 * the tree model and then rewrite the whole stored string from it. Duplicates are detected by
 * session name, and the existing entry is selected instead of being added again.
 */
package solvitix.modules.start;

import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import solvitix.Application;
import solvitix.gui.BeanFunction;
import solvitix.gui.MenuFactory;
import solvitix.util.Language;

import palio.application.gui.CommonTree;
import palio.application.session.CommonsSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionSource;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;

import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.Sorters;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.StaticTreeModel;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingBuilder;
import torn.util.ResourceManager;

public class FavoriteSessionsPane
{
  /**
   * Children sit directly under ROOT and are sorted by the "title" slot, the session's name.
   */
  private static StaticTreeModel sessions;
  private static TreeSelector    selector;
  private static Component       pane;
  
  private final static DefaultContentModel<SessionSource> sessionContent = sessionContent();
  /**
   * Built lazily and shared by every popup.
   */
  private static JPopupMenu menu = null;
    
//=============================== P U B L I C  S T U F F =======================
  public static Component getPane()
  {
    // All static state (sessions, selector, pane) is created here on first use; addToFavorites
    // builds it too, as the model and selector are needed.
    if( pane == null ) initialize();
    return pane;
  }
  
//=============================== I N I T I A L I Z A T I O N ===================  
  private static void initialize()
  {
    sessions = new StaticTreeModel( Sorters.function( sessionContent.extractSlot("title") ) );
  
    // Saved entries are added with store false, so loading does not rewrite the preference it
    // reads.
    loadSessionsFromPreferences();

    CommonTree tree = new CommonTree( SwingBuilder.createTree(sessions,null) );

    tree.setRootVisible(false);
    tree.setShowsRootHandles(false);
    tree.setCellRenderer( SwingBuilder.createTreeRenderer( new ObjectContentModel[]{sessionContent} ) );


    // The menu actions are bound to this selector and act on its current selection.
    selector = new TreeSelector( tree, new JScrollPane(tree), sessions, null );
    setupPopupMenu(tree);
    
    pane = MenuFactory.appendSmallTopMenu
             ( selector, Language.getText("sessions.favorites.title"), null, null ).getPane();
  }
  
//=============================== C O N T E N T ================================
  private static DefaultContentModel<SessionSource> sessionContent()
  {
    DefaultContentModel model = new DefaultContentModel( Spaces.javaClass(SessionSource.class) );
    model.add( "title", new BeanFunction(SessionSource.class,"getName") );
    model.add( "icon",  new FixedFunction(ResourceManager.getIcon("small/favorite.gif")) );
    return model;
  }
  
//================================ P O P U P  M E N U S=========================
  private static void setupPopupMenu( Component component )
  {
    component.addMouseListener( new MenuFactory.TreeMenuHandler(selector) 
      {
        protected JPopupMenu createMenuForObject(Object object) 
        {
          // Only session nodes get a menu; any other click yields no popup.
          if( object instanceof SessionSource ) return FavoriteSessionsPane.menu();
          else                                  return null;
        }
      });
  }

  private static JPopupMenu menu()
  {
    if( menu == null ) 
    {
      menu = new JPopupMenu();
      menu.add( GUIUtils.createMenuItem(
                  ActionBuilder.action_generic
                    ( Language.getText("sessions.favorites.open"),    
                      "small/plug.gif", 
                      selector, 
                      new StaticInvocation(Application.class,"startLogon") ))
             );
      menu.add( GUIUtils.createMenuItem(
                  ActionBuilder.action_generic
                    ( Language.getText("sessions.favorites.delete"), 
                      "small/favorite-remove.gif", 
                      selector, 
                      new StaticInvocation(FavoriteSessionsPane.class,"dropFavorite") ))
             );                
    }
    return menu;
  }
  
//=============================== DATA BRIDGE ==================================
  
  public static void addToFavorites( CommonsSession session )
  {
    // Called for its side effect: it makes sure the model and selector exist even if the pane was
    // never shown.
    getPane();
    addSession( session.getSource(),  true );
  }
  
  public static void dropFavorite( SessionSource source )
  {
    removeSession( source, true );
  }
      
//=============================== D A T A  S T O R A G E =======================
  private static final Preferences prefs = Preferences.userRoot().node("solviTix/start");
    
  private static void loadSessionsFromPreferences()
  {
    final String serversString = prefs.get("favorite-sessions",null);
    // Parse serverString
    // Format: <login>@<server>:<port>/<instance>[|<login>@<server>:<port>/<instance>...]
    if( serversString != null && serversString.length() > 0 )
    {
      // The pipe is escaped because split takes a regular expression.
      String[] pairs = serversString.split("\\|");
      for( String oneServerInfo : pairs )
      {
        // Splits on each of '@', ':' and '/', keeping an empty instance at the end; a login, host or
        // instance that contains any of these shifts the fields and breaks parsing.
        String[] items = oneServerInfo.split("@|:|/", -1);
        // Example: "user@host:/main" gives items user, host, empty and main, so the port falls
        // back to the default; "user@host:7000/main" gives port 7000. A port field that is not a
        // number throws NumberFormatException and stops the load.
        int      port  = items[2] == null || items[2].length() == 0 ? DefaultSessionSource.DEFAULT_PORT : Integer.parseInt(items[2]);
        
        addSession( new DefaultSessionSource(items[0],null,items[1],port,items[3]), false);
      }
    }
  }
  
  private static void storeServersToPreferences()
  {
    // The whole string is rebuilt from the model's current children, so the stored order follows
    // the tree's sort order.
    StringBuffer buffer = new StringBuffer(256);
    int childCount = sessions.getChildCount( ObjectTreeModel.ROOT );
    
    for( int i = 0; i < childCount; i++ )
    {
      final SessionSource child = (SessionSource) sessions.getChild( ObjectTreeModel.ROOT, i );
    
      if( buffer.length() > 0 )
        buffer.append('|');
      // Null login or host are written as empty text. The default port is written as an empty
      // field, which the loader turns back into the default.
      buffer.append(empty(child.getDefaultLogin())).append('@').append(empty(child.getHost())).append(':').
             append( DefaultSessionSource.DEFAULT_PORT == child.getPort() ? "" : Integer.toString(child.getPort()) ).
             append('/').append( child.getInstance() );
    }
    
    prefs.put("favorite-sessions",buffer.toString());
  }
  
  private static void addSession( SessionSource session, boolean store )
  {
    int childCount = sessions.getChildCount( ObjectTreeModel.ROOT );
    
    // Is this server instance already in Favorite sessions list?
    for( int i = 0; i < childCount; i++ )
    {
      final SessionSource child = (SessionSource) sessions.getChild( ObjectTreeModel.ROOT, i );
      // Sessions count as equal when their names match; on a match, nothing is added or stored.
      if( child.getName().equals(session.getName()) )
      {
        selector.setSelectedItem(child);
        Messages.showWarningMessage( getPane(), Language.getText("sessions.favorites.already-exists") );
        return;
      }
    }
    
    sessions.addChild( ObjectTreeModel.ROOT, session );
    
    if( store ) storeServersToPreferences();
  }      
  
  private static void removeSession( SessionSource session, boolean store )
  {
    // With store true, the preference is rewritten without the removed entry.
    sessions.remove( session );
    if( store ) storeServersToPreferences();
  }
    
  private static String empty( String text )
  {
    // Maps null to empty text so nulls are not written into the stored string.
    return text == null ? "" : text;
  }
}
