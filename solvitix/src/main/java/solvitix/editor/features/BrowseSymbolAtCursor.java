/*
 * Swing action that browses the symbol under the caret and passes it to a BrowseRequestHandler.
 * Object references are passed by numeric id or by code, and Palio functions by name. It listens
 * to caret moves and enables itself only when the caret sits on one of those three token styles.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.util.Language;

import palio.services.designer.PalioMetaData;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

/**
 * Browses symbol under caret
 */
public class BrowseSymbolAtCursor extends AbstractAction implements Runnable, CaretListener {

  private final JTextComponent textComponent;
  private final BrowseRequestHandler browseRequestHandler;
  /**
   * True while an enable update is queued on the event thread, so a burst of caret events
   * schedules run only once.
   */
  private boolean pending = false;

  public BrowseSymbolAtCursor(JTextComponent textComponent, BrowseRequestHandler browseRequestHandler) {
    super(Language.getText("editor.browse-symbol-at-cursor"));
    putValue("MenuItemIcon", ResourceManager.getIcon("actions/browse-symbol-at-cursor.gif"));
    this.textComponent = textComponent;
    this.browseRequestHandler = browseRequestHandler;
    // The fields are assigned first because updateEnabled reads textComponent.
    updateEnabled();
    textComponent.addCaretListener(this);
  }

  public void actionPerformed(ActionEvent ev) {
    SyntaxDocument doc = (SyntaxDocument)textComponent.getDocument();
    if (doc == null) return;
    TokenInfo tokenInfo = doc.getTokenInfoForPosition(textComponent.getCaretPosition());
    String tokenStyle = tokenInfo.getTokenStyle();
    // The token text minus its first two chars must parse as a long, which is mapped to an id
    // through the "objects" pool. Text that is not numeric is ignored silently, and a token of two
    // chars or fewer leaves nothing to parse.
    if (tokenStyle.equals("ObjectReference")) {
      String tokenText = tokenInfo.getTokenText();
      if (tokenText.length() <= 2) return;
      try {
        Long objectRef = new Long(tokenText.substring(2));
        SimplePool objects = (SimplePool)PalioMetaData.getInstance().getPool("objects");
        OmeaObjectId id = objects.getObjectId(objectRef);
        if (browseRequestHandler != null) {
          browseRequestHandler.browse("object", id);
        }
      } catch (NumberFormatException ex) {}
    } else if (tokenStyle.equals("ObjectReferenceCode")) {
      String tokenText = tokenInfo.getTokenText();
      if (tokenText.length() <= 2) return;
      if (browseRequestHandler != null) {
        // A code is passed on as text, with the same two-char prefix stripped.
        browseRequestHandler.browse("object", tokenText.substring(2));
      }
    } else if (tokenStyle.equals("PalioFunction")) {
      String methodName = tokenInfo.getTokenText();
      if (methodName.length() <= 1) return;
      // Only the first char is dropped, so a 5-char token yields a 4-char name.
      methodName = methodName.substring(1, methodName.length());
      if (browseRequestHandler != null) {
        browseRequestHandler.browse("function", methodName);
      }
    } else return;
  }

  public void caretUpdate(CaretEvent e) {
    if (!pending) {
      SwingUtilities.invokeLater(this);
      pending = true;
    }
  }

  public void run() {
    updateEnabled();
    pending = false;
  }

  private void updateEnabled() {
    SyntaxDocument doc = (SyntaxDocument)textComponent.getDocument();
    // A missing document or tokenizer disables the action, as does a caret position of -1 below.
    if ((doc == null) || (doc.getTokenizer() == null)) {
      setEnabled(false);
      return;
    }
    int caretPos = textComponent.getCaretPosition();
    if (caretPos == -1) {
      setEnabled(false);
      return;
    }
    TokenInfo tokenInfo = doc.getTokenInfoForPosition(caretPos);
    String tokenStyle = tokenInfo.getTokenStyle();
    setEnabled((tokenStyle == "ObjectReference") || (tokenStyle == "ObjectReferenceCode") || (tokenStyle == "PalioFunction"));
  }
  
}
