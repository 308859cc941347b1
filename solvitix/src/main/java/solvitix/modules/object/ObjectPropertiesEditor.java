/*
 * Shows a form for an item's type, name, code, description and compression flag, and links it to
 * an EditContext through the inner Bridge. The panel registers the Bridge with the context when it
 * is built and unregisters it in dispose. startEditing and stopEditing ask the context to set or
 * clear the edited item for the Bridge. The Bridge's setContent and clearContent fill or empty the
 * form and enable or disable it. Every form change fires a content-changed event back through the
 * Bridge. The edited item's id is kept in the outer panel but is read and written only by the
 * Bridge.
 */
package solvitix.modules.object;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import solvitix.project.PalioEnvironment;
import solvitix.util.Data;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.gui.Borders;
import palio.application.util.CommonsLanguage;

import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.util.Disposable;

/**
 * This class implements GUI interface
 * for editing object's properties in a form.
 */
public class ObjectPropertiesEditor
  extends JPanel
  implements Editor, Disposable
{
  private EditContext editContext;
  private final Bridge bridge;
  /**
   * Null means nothing is being edited; clearContent relies on this to skip work when called
   * twice.
   */
  private Object editedItemID;

//================================ C R E A T I O N =============================

  public ObjectPropertiesEditor( PalioEnvironment environment, EditContext editContext )
  {
    super( new BorderLayout() );

    this.editContext = editContext;

    // False keeps the type choice visible in this editor.
    final Form form = createAttributesForm( environment, false );

    bridge = new Bridge(form);
    // Registration must come before startEditing; dispose undoes it, so a disposed panel should
    // not be edited again.
    editContext.register(bridge);

    add( form.getPane(), BorderLayout.CENTER );
  }

  /**
   * Public and static so other code can build the same form. When typeInvisible is true, the form
   * still holds a "type" field but shows no choice for it.
   */
  public static Form createAttributesForm( PalioEnvironment environment, boolean typeInvisible )
  {
    final StandardForm form = new StandardForm();

    if ( typeInvisible ) form.addInvisibleField( "type" );
    else Shared.addChoiceField( environment, form, "type",
      solvitix.util.Language.getText( "types.single" ), "types", true );

    form.addStringField ( "name", CommonsLanguage.getText( "generics.name" ), 2 );
    form.addStringField ( "code", CommonsLanguage.getText( "generics.code" ), 2 );
    form.addTextAreaField( "description", CommonsLanguage.getText( "generics.description" ), 6, 1152 );
    form.addYesNoField( "compression", solvitix.util.Language.getText( "objects.compression" ) );

    form.addBevelSeparator();

    form.getPane().setBorder( Borders.empty4Pixels );

    // Name and code are required, with at most 100 and 256 characters; description is optional,
    // with at most 1000.
    form.addFieldValidator( "name", FieldValidators.notNull() );
    form.addFieldValidator( "name", FieldValidators.maxChars( 100 ) );

    form.addFieldValidator( "code", FieldValidators.notNull() );
    form.addFieldValidator( "code", FieldValidators.maxChars( 256 ) );

    form.addFieldValidator( "description", FieldValidators.maxChars(1000) );

    return form;
  }

//================================ D I S P O S E ===============================
  public void dispose()
  {
    editContext.unregister(bridge);
  }

//================================ M E T H O D S ===============================
  public void cancelEditing() { }

  public Component getPane( ) { return this; }

  public void startEditing( Object item )
  {
    try
    {
      // If the context throws StorageException, the exception is dropped and the edited item is
      // cleared, so the form is not left with the previous item's data.
      editContext.setEditedItem( bridge, item );
    }
    catch ( StorageException e ) 
    {
      editContext.clearEditedItem( bridge );
    }
  }
  
  public void stopEditing( )
  {
    editContext.clearEditedItem( bridge );
  }
  
//================================ I N T E R N A L = B R I D G E ===============
  final class Bridge extends AbstractEditor
    implements
      FormListener
  {
    final Form form;
    
  //-------------------------------- C O N S T R U C T I O N -------------------

    Bridge( Form form )
    {
      this.form = form;

      // The form stays disabled until setContent delivers data.
      form.setEnabled( false );
      form.addFormListener( this );
    }

  //-------------------------------- C O N T E N T ---------------------------
    public String getContentType()
    {
      return "PROPERTIES";
    }

    public Object getEditedItem()
    {
      return editedItemID;
    }

    public Object getContent()
    {
      // Each call wraps the form's current values in a new Data object.
      return new Data( form );
    }

    public void clearContent()
    {
      if ( editedItemID != null )
      {
        editedItemID = null;
        form.clear();
        form.setEnabled(false);
      }
    }

    public void setContent( Object id, Object data )
    {
      // The id is stored even when data is null; the form is then empty and disabled while
      // getEditedItem still returns that id.
      editedItemID = id;

      if ( data != null )
      {
        form.importData( (Data) data );
        form.setEnabled( true );
      }
      else
      {
        form.clear();
        form.setEnabled( false );
      }
    }

  //-------------------------------- F O R M = L I S T E N E R -------------------

    public void fieldAdded( FormEvent event ) { }

    /**
     * Every field change in the form is reported to the edit context as a content change.
     */
    public void dataChanged( FormEvent event ) { fireContentChanged(); }
  }
}
