/*
 * Shows and edits the pairs in a PairPool that link the object selected in a master Selector to
 * objects of the pool referenced by one slot. The pairs model is filtered to the current master, a
 * table shows the slot side of those pairs, and a popup list offers the referenced objects that
 * are not yet paired. Choosing an entry in the popup calls createItem and the delete action calls
 * deleteItem. Both build the pair id from the master and the item and apply the change in a
 * TransactionContext started in the background.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.project.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.gui.ObjectTransferBorder;
import palio.application.session.OmeaEnvironment;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.models.AccessedSetModel2;
import torn.omea.gui.models.DifferenceSetModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.utils.Threads;

public class DefaultPairEditor implements SelectedObjectListener
{
  private final SimpleSetModel      pairs;
  /**
   * Name of the pair slot that refers to the master; it decides the argument order of every
   * getObjectId call.
   */
  private final String              refToMaster;
  private final Selector            details;
  private final Selector            master;

  private final ObjectSetModel<OmeaObjectId>  unselectedContent;

  private final OmeaEnvironment      project;
  private final PairPool            pairPool;
  private final Component           createItemButton;

  private JList                      unselectedList;
  private PopupList popup = null;

  public DefaultPairEditor( String                paneTitle,
                            PalioEnvironment     project,
                            String                poolName,
                            String                slot,
                            String                refToMaster,
                            Selector              master )

  {
    // The named pool must be a PairPool, otherwise this cast throws.
    pairPool = (PairPool) project.pool( poolName );
    this.project = project;
    this.refToMaster = refToMaster;

    // Starts with a query that matches nothing, so the table is empty until a master is selected.
    pairs =
        new SimpleSetModel( project.context(),
                             Queries.none( pairPool ) );
    AccessedSetModel2 content = new AccessedSetModel2( pairs, slot );

    TableSelector selectedTable =
          GenericComponents.createPalioTableSelector( project, content, false, false );

    // All objects of the pool referenced by slot, minus those already shown in the table; this is
    // what the popup offers.
    unselectedContent =  new DifferenceSetModel<OmeaObjectId>(
                           project.<OmeaObjectId>all(pairPool.getReferencedPool( slot ).getId()),
                           content );

    DefaultActionLocale locale = new DefaultActionLocale( pairPool.getReferencedPool( slot ).getId() );

    // The actions refer to showPopup and deleteItem by their names as strings, so renaming those
    // methods also means changing these lines.
    Action createAction = ActionBuilder.action_create( selectedTable, new MethodInvocation( this, "showPopup" ), locale );
    // Creating is possible only while the master has a selection, because createItem needs the
    // master id.
    ActionBuilder.enableWhenItemSelected( master, createAction );
    Action deleteAction = ActionBuilder.action_delete( selectedTable, new MethodInvocation( this, "deleteItem" ), locale );
    createItemButton = new ObjectTransferBorder( GUIUtils.createToolBarButton( createAction ), unselectedContent );

    // Header layout is create button and delete on the left, the title in the middle, and refresh
    // on the right.
    details = MenuFactory.appendSmallTopMenu( selectedTable, paneTitle,
              	new Object[] { createItemButton, deleteAction },
              	new Object[] { ActionBuilder.defaultRefreshAction( content ) });
    this.master = master;

    // Registered last, once every field the callback uses has been assigned.
    master.addObjectSelectionListener( this );
  }

  public Component getPane()  { return details.getPane(); }

  public void selectedObjectChanged( final Object oldMaster, final Object newSelectedMaster )
  {
    if ( newSelectedMaster != null )
    {
      OmeaObjectId masterId = (OmeaObjectId)newSelectedMaster;
      // Keeps only the pairs whose refToMaster slot references the new master; a null selection
      // empties the table again.
      pairs.setFilter( Queries.refAccess( pairPool, refToMaster, masterId ) );
    } else
    {
      pairs.setEmptyFilter();
    }
  }
  public void hidePopup()
  {
    if ( popup != null ) popup.hide();
  }

  /**
   * Places the popup just below the create button, at its left edge.
   */
  public void showPopup()
  {
    final Point compLoc = createItemButton.getLocationOnScreen();
    final Point popupLoc = new Point( compLoc.x, compLoc.y + createItemButton.getHeight() );
    // The first call builds the list and popup once the model is ready and then calls itself
    // again, which takes the else branch and shows it.
    if ( popup == null )
    {
      // build the popup lazily once the model is loaded, then show it
      OmeaModels.invokeWhenReady( unselectedContent, new Runnable() { public void run()
      {
        unselectedList = createUnselectedList();
        popup = new PopupList( details.getPane(), unselectedList );
        showPopup();
      }}, null );
    } else
    {
      // Nothing is shown when every referenced object is already paired.
      if ( unselectedContent.getObjectCount() > 0 )
        popup.show( popupLoc );
    }
  }

  private JList createUnselectedList()
  {
    final JList createdList = (JList)GenericComponents.createDefaultListSelector( project, unselectedContent, false ).getControl();
    // Single selection, so each click or key press creates exactly one pair.
    createdList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    createdList.addMouseListener( new MouseAdapter()
    {
      public void mouseReleased( MouseEvent e )
      {
        Object selected = createdList.getSelectedValue();
        if ( selected == null )
          return;
        // Only a release inside the list creates the pair, so dragging out of the list and
        // releasing creates nothing.
        if ( createdList.contains( e.getPoint() ) )
        {
          createItem( selected );
          hidePopup();
        }
      }
    } );
    createdList.addKeyListener( new KeyAdapter()
    {
      public void keyPressed( KeyEvent e )
      {
        final int keyCode = e.getKeyCode();
        if ( keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER )
        {
          Object selected = createdList.getSelectedValue();
          if ( selected == null )
            return;
          createItem( selected );
          hidePopup();
        }
      }
    } );
    return createdList;
  }

  public void deleteItem( final Object selection )
  {
    // With no master selected there is no pair to build, so nothing happens.
    final OmeaObjectId masterId = (OmeaObjectId) master.getSelectedItem();
    if ( masterId == null )
      return;
    Threads.startAsynchronous( false, new Runnable()
        {
          public void run()
          {
            TransactionContext context = new TransactionContext( project.context() );
            EditableContextListener errorListener = new EditableContextListener()
            {
              public void stateChanged( EditableContext ctx ) { }
              public void changesCanceled( EditableContext ctx ) {}
              public void changesCommited( EditableContext ctx ) {}
              public void errorOccured( EditableContext ctx, OmeaException e )
              {
                Messages.showErrorMessage( e );
              }
              public void objectChanged( EditableContext ctx, OmeaObjectId id ) {}
            };
            context.addEditableContextListener( errorListener );
            try
            {
              // The selection is either a collection of item ids from the table or a single id.
              if ( selection instanceof Collection )
              {
                for ( OmeaObjectId itemId : (Collection<OmeaObjectId>) selection )
                {
                  // The master goes into the slot named by refToMaster; for example, when that is
                  // the left slot, the call is getObjectId(masterId, itemId).
                  PairPool.Id id =
                      pairPool.getLeftSlot().equals( refToMaster ) ?
                      pairPool.getObjectId( masterId, itemId ) :
                      pairPool.getObjectId( itemId, masterId );
                  // Marking the pair transitory removes it when the commit below succeeds.
                  context.getEditable( id ).makeTransitory();
                }
              } else
              {
                PairPool.Id id =
                      pairPool.getLeftSlot().equals( refToMaster ) ?
                      pairPool.getObjectId( masterId, (OmeaObjectId) selection ) :
                      pairPool.getObjectId( (OmeaObjectId) selection, masterId );

                context.getEditable( id ).makeTransitory();
              }
              context.commit();
            } catch (OmeaException e)
            {
              // On failure nothing from this transaction is kept and the error is shown; the
              // finally block then detaches the listener in every case.
              context.rollback();
              Messages.showErrorMessage( e );
            } finally
            {
              context.removeEditableContextListener( errorListener );
            }
          }
        } );
  }

  public void createItem( final Object item )
  {
    final OmeaObjectId masterId = (OmeaObjectId) master.getSelectedItem();
    if ( masterId == null )
      return;
    new MonitoredBackgroundProcess( "Item creation process", false, createItemButton, Language.getText( "DefaultPairEditor.item-creation" ) )
               {
                 public void performProcess()
                 {
                   TransactionContext context = new TransactionContext( project.context() );
                   EditableContextListener errorListener = new EditableContextListener()
                   {
                     public void stateChanged( EditableContext ctx ) { }
                     public void changesCanceled( EditableContext ctx ) {}
                     public void changesCommited( EditableContext ctx ) {}
                     public void errorOccured( EditableContext ctx, OmeaException e ) { Messages.showErrorMessage( e ); }
                     public void objectChanged( EditableContext ctx, OmeaObjectId id ) {}
                   };
                   context.addEditableContextListener( errorListener );
                   try
                   {
                     PairPool.Id id = pairPool.getLeftSlot().equals( refToMaster ) ?
                                     pairPool.getObjectId( masterId, (OmeaObjectId)item ) :
                                     pairPool.getObjectId( (OmeaObjectId)item, masterId );
                     // A cancel from the progress monitor before the pair is created rolls back,
                     // and nothing is written.
                     if ( isCanceled() )
                     {
                       context.rollback();
                       return;
                     }
                     // The pair comes into being as the object matching its id and is made
                     // permanent, so the commit stores it.
                     context.newTransitoryObject( Queries.is( id ) ).makePermanent();
                     context.commit();
                   } catch ( final OmeaException e )
                   {
                     cancel();
                     // The message is shown on the GUI thread because this code runs in the
                     // background process.
                     executeGUI_anyway( new Runnable() { public void run() {
                     Messages.showErrorMessage (e);  } } );
                     context.rollback();
                   } finally
                   {
                     context.removeEditableContextListener( errorListener );
                   }
                 }
               }.start();
  }
}
