/*
 * Wraps the text component's own cut, copy and paste actions in ExtendedActions carrying localized
 * titles, Ctrl accelerators and menu icons, while the work stays with the component's original
 * actions. The constructor looks the originals up in the action map before Features puts these
 * wrappers into that map under the same keys, so each wrapper holds the original rather than
 * itself. It also binds Shift+Delete, Ctrl+Insert and Shift+Insert as second keys and keeps cut
 * and copy enabled only while text is selected.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import palio.application.util.CommonsLanguage;

import torn.gui.ExtendedAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class CopyPasteActions {

  private final JTextComponent textComponent;

  public final Action cutAction;
  public final Action copyAction;
  public final Action pasteAction;


  public CopyPasteActions(JTextComponent textComponent) {
    this.textComponent = textComponent;

    ActionMap actionMap = textComponent.getActionMap();
    cutAction = new ActionForwarder(actionMap.get("cut-to-clipboard"),
      CommonsLanguage.getText("copy-paste.cut"),
      new Property(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK)),
      new Property("MenuItemIcon",ResourceManager.getIcon("actions/cut-to-clipboard.gif"))
    );

    copyAction = new ActionForwarder(actionMap.get("copy-to-clipboard"),
      CommonsLanguage.getText("copy-paste.copy"),
      new Property(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK)),
      new Property("MenuItemIcon",ResourceManager.getIcon("actions/copy-to-clipboard.gif"))
    );

    pasteAction = new ActionForwarder(actionMap.get("paste-from-clipboard"),
      CommonsLanguage.getText("copy-paste.paste"),
      new Property(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK)),
      new Property("MenuItemIcon",ResourceManager.getIcon("actions/paste-from-clipboard.gif"))
    );

    installKeyBindings();
    installCopyPasteActionsUpdater();
  }


  /**
   * These keys map to action names, not actions, so once Features replaces those map entries they
   * reach the wrappers, which forward to the originals.
   */
  private void installKeyBindings() {
    InputMap inputMap = textComponent.getInputMap();

    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.SHIFT_MASK),"cut-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,InputEvent.CTRL_MASK),"copy-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,InputEvent.SHIFT_MASK),"paste-from-clipboard");
  }


  private void installCopyPasteActionsUpdater() {
    CaretListener handler = new CaretListener() {
      // Starting as true means the first call changes nothing when text is already selected and
      // disables cut and copy when it is not; later calls touch the actions only when a selection
      // appears or disappears.
      boolean isSelection = true;

      public void caretUpdate(CaretEvent e) {
        // A selection counts only when its end lies past its start; a bare caret has both ends
        // equal.
        boolean hasSelection = (textComponent.getSelectionEnd()>textComponent.getSelectionStart());
        if (hasSelection!=isSelection) {
          isSelection = hasSelection;
          cutAction.setEnabled(isSelection);
          copyAction.setEnabled(isSelection);
        }
      }

    };

    // Run once with a null event to set the starting state; the event is never read.
    handler.caretUpdate(null);
    textComponent.addCaretListener(handler);
  }





  final class ActionForwarder extends ExtendedAction {

    final Action action;

    public ActionForwarder(Action action,String title,Property accelerator) {
      super(title,accelerator);
      this.action = action;
    }

    public ActionForwarder(Action action,String title,Property accelerator,Property menuItemIcon) {
      super(title,accelerator,menuItemIcon);
      this.action = action;
    }

    /**
     * Hands the event unchanged to the wrapped action.
     */
    public void actionPerformed(ActionEvent e) {
      action.actionPerformed(e);
    }
  }
}
