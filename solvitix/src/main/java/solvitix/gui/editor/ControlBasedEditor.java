/*
 * Keeps one Control in step with the value an OmeaFunctionModel gives for the edited object in an
 * OmeaContext, in both directions. Reading goes through refresh, which evaluates the function into
 * the shouldBe fields, and sendToSwing, which queues run on the AWT thread to copy them into the
 * control. Writing goes from the control's change events through stateChanged into updateResult.
 * Each evaluation passes this as the AccessionTracer, so the objects it reads are collected, and
 * later commits or edits that touch them, or the edited object, trigger another refresh.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Utils;

import palio.application.gui.controls.Control;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class ControlBasedEditor implements Editor, ChangeListener, ContextListener,
        EditableContextListener, Runnable, AccessionTracer
{
  /**
   * Null means nothing is edited, and refresh then shows an empty, read-only control.
   */
  private OmeaObjectId  editedObject   = null;
  /**
   * True only while run copies values into the control, so the change events that copying fires
   * are not written back and refresh is skipped.
   */
  private boolean       locked         = false;
  /**
   * Set by a successful evaluation and cleared by a failed one or by contextClosed; stateChanged
   * writes back only while it is true.
   */
  private boolean       valid          = false;
  /**
   * Pending value and editability computed by refresh and applied to the control later by run.
   */
  private Object        shouldBeValue  = null;
  private boolean       shouldBeEditable = false;

  private final OmeaContext     context;
  private final OmeaFunctionModel  function;
  private final Control         control;
  /**
   * Starts true when the context is an EditableContext, then follows
   * stateChanged(EditableContext).
   */
  private       boolean         contextEditable;
  /**
   * Objects other than the edited one that were read during the latest evaluation; the list is
   * created on first use.
   */
  private       ArrayList       accessedObjects  = null;

  // ========================================================================

  public ControlBasedEditor( OmeaContext _context, OmeaFunctionModel _function,
                             Control _control )
  {
    context = _context;
    function = _function;
    control = _control;

    control.addChangeListener( this );
    context.addContextListener( this );
    contextEditable = context instanceof EditableContext;
    if ( contextEditable )  ((EditableContext)context).addEditableContextListener( this );

    // The control stays read-only until a refresh with an edited object and an editable context
    // makes it editable.
    control.setEditable( false );
  }

  // ========================================================================
  // Methods for pulling in swing thread
  // ========================================================================

  private synchronized void refresh()
  {
    if ( locked )  return;

    // Cleared before evaluating, so the list holds only the objects the new evaluation reads.
    clearAccessedObjectList();

    if ( editedObject == null )
    {
      shouldBeValue     = null;
      shouldBeEditable  = false;
      sendToSwing();
      return;
    }

    try
    {
      // Passing this makes the function report each object it reads to objectAccessed.
      shouldBeValue = function.getResult( context, editedObject, this );
    } catch ( OmeaException e )
    {
      e.printStackTrace();
      // shouldBeValue is left unchanged here, so on failure the control keeps its previous value
      // and only becomes read-only.
      valid = false;
      shouldBeEditable = false;
      sendToSwing();
      return;
    }
    valid = true;
    shouldBeEditable = contextEditable;
    sendToSwing();
  }

  //------------------------------------------------------------------------

  private synchronized void sendToSwing()
  {
    // Queues run only when the control differs from the pending state, so a refresh that changes
    // nothing posts nothing to the event queue.
    if ( !Utils.equals( shouldBeValue, control.getValue() ) ||
          shouldBeEditable != control.isEditable() )
      SwingUtilities.invokeLater( this );
  }

  //------------------------------------------------------------------------

  /** Used to copy shouldBe* fields to control. Called only from AWT thread.
   */
  public synchronized void run()
  {
    locked = true;

    // Editability is always applied, but the value only when it differs, so no change event fires
    // for an equal value.
    control.setEditable( shouldBeEditable );
    if ( !Utils.equals( shouldBeValue, control.getValue() ) )
      control.setValue( shouldBeValue );

    locked = false;
  }

  //========================================================================
  // AccessionTracer interface methods
  //========================================================================

  public synchronized void objectAccessed( OmeaObjectId id )
  {
    assert editedObject != null;
    // The edited object is skipped because the listeners check it on their own; duplicates are
    // kept.
    if ( id == editedObject )  return;

    if ( accessedObjects == null )  accessedObjects = new ArrayList( 2 );
    accessedObjects.add( id );
  }

  //------------------------------------------------------------------------

  private synchronized void clearAccessedObjectList()
  {
    if ( accessedObjects != null )  accessedObjects.clear();
  }

  //------------------------------------------------------------------------

  public synchronized void startEditing( Object _editedObject )
  {
    editedObject = (OmeaObjectId)_editedObject;
    refresh();
  }

  //------------------------------------------------------------------------

  public synchronized void stopEditing()
  {
    editedObject = null;
    refresh();
  }

  //------------------------------------------------------------------------

  public void    cancelEditing() throws VetoException  {}

  //------------------------------------------------------------------------

  public Component getPane()  { return control.getPane(); }

  // ========================================================================
  // Methods for pushing out of swing thread
  // ========================================================================

  public synchronized void stateChanged( ChangeEvent e )
  {
    // Writes back only user changes: not while run is copying, not after a failed evaluation or a
    // closed context, and not when the context is read-only.
    if ( contextEditable && valid && !locked && (editedObject != null) )
    {
      try
      {
        function.updateResult( context, editedObject, control.getValue() );
      } catch ( OmeaException exc )
      {
        exc.printStackTrace();
        refresh();  // something failed, so refresh view from function
      }
    }
  }

  // ========================================================================
  // ContextListener interface methods
  // ========================================================================

  public synchronized void transactionCommited ( TransactionNotice notice )
  {
    if ( editedObject == null )  return;

    Collection changedObjects = notice.getChangedObjects();
    Collection deletedObjects = notice.getDeletedObjects();

    // A change to the edited object, or to any object read during evaluation, causes one refresh
    // and ends the scan.
    if ( changedObjects.contains( editedObject ) ||
         deletedObjects.contains( editedObject ) )
    { refresh(); return; }

    if ( accessedObjects == null )  return;

    for ( int i = 0, n = accessedObjects.size(); i < n; i++ )
    {
      Object id = accessedObjects.get(i);
      if ( changedObjects.contains( id ) || deletedObjects.contains( id ) )
      { refresh(); return; }
    }
  }

  //------------------------------------------------------------------------

  public void contextOpened()
  {
    refresh();
  }

  //------------------------------------------------------------------------

  public synchronized void contextClosed()
  {
    // Blocks write-backs until a later refresh succeeds, for example the one contextOpened runs.
    valid = false;
  }

  // ========================================================================
  // EditableContextListener interface methods
  // ========================================================================

  public synchronized void objectChanged( EditableContext ctx, OmeaObjectId id )
  {
    if ( editedObject == null )  return;

    if ( id == editedObject ||
        (accessedObjects != null && accessedObjects.contains( id )) )
      refresh();
  }
  public synchronized void changesCommited( EditableContext ctx ) {}
  /**
   * A cancel is handled like a state change, which re-evaluates the function and puts its value
   * back into the control.
   */
  public void changesCanceled( EditableContext ctx )
  {
    stateChanged( ctx );
  }

  public void stateChanged( EditableContext ctx )
  {
    // The control is read-only while the context commits; for example, isEditable true and
    // isCommiting true gives false.
    contextEditable = ctx.isEditable() && !ctx.isCommiting();
    refresh();
  }

  public synchronized void errorOccured( EditableContext ctx,
                                         OmeaException e )
  {
  }
}
