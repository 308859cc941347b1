/*
 * Binds Ctrl+Space on a text component for code completion. For sessions that are not JPalio, the
 * first press creates and activates a CodeCompletionManager backed by PALIOExpansionManager. That
 * manager decides where a completion starts and how a chosen entry is inserted. For JPalio
 * sessions an empty action takes the key stroke, so pressing it does nothing.
 */
package solvitix.editor.features;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.project.Session;

import palio.application.session.CommonsSession;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.util.ResourceManager;

public class CodeCompletionFeature {

  private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, Event.CTRL_MASK);
    
  public static void installCodeCompletion(final JTextComponent textComponent, final Session context) {
    if (! context.isJPalio()) {
      AbstractAction ctrl_space_action = new AbstractAction() {
          boolean initialized = false;
          public void actionPerformed(ActionEvent ev) {
            // The manager is built only once; after that the initialized flag makes this action do
            // nothing.
            if (! initialized) {
              new CodeCompletionManager(textComponent, 
                      new PALIOExpansionManager(context)
              ).activate();
              initialized = true;
            }
          }
        };
      // The action object itself is the key that links the input map entry to the action map
      // entry.
      textComponent.getInputMap().put(CTRL_SPACE, ctrl_space_action);
      textComponent.getActionMap().put(ctrl_space_action, ctrl_space_action);
    } else { //disable processing CTRL-SPACE 
    	AbstractAction ctrl_space_action = new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {				
			} 
    	};
    	textComponent.getInputMap().put(CTRL_SPACE, ctrl_space_action);
        textComponent.getActionMap().put(ctrl_space_action, ctrl_space_action);
    }    
  }

  private static String[] filter(List symbols, String prefix) {
    return new String[0];
  }

  static final class PALIOExpansionManager extends AbstractExpansionManager {

    PALIOExpansionManager(CommonsSession systemSession) {
      this.context = systemSession;
    }

    private static final Icon functionIcon = ResourceManager.getIcon("bullets/function.gif");
    private static final Icon moduleIcon = ResourceManager.getIcon("bullets/module.gif");

    protected ExpansionOpportunity createExpansionOpportunity(Document document, int startOffset, int endOffset, String possibility, String textDescription) {
      // An entry containing a dot is treated as a function and gets "(" and the function icon. Any
      // other entry is a module and gets "." and the module icon. So "mod" becomes "mod." and
      // "mod.fn" becomes "mod.fn(".
      if (possibility.indexOf('.') != -1) {
        return new DefaultExpansionOpportunity(document, startOffset, endOffset, possibility + '(', textDescription, functionIcon);
      } else {
        return new DefaultExpansionOpportunity(document, startOffset, endOffset, possibility + '.', textDescription, moduleIcon);
      }
    }

    protected String[] getPossibleExpansions(String prefix) {
        return new String[0]; 
    }

    /**
     * When we detect word starting with PALIO dictionary reference ("$")
     * we return position right after this "$" sign
     */
    protected int getExpantionStart(Document document, int position) {
      SyntaxDocument doc = (SyntaxDocument)document;
      // Looks at the token holding the char just before the caret. For PalioFunction or Parameter
      // tokens, the expansion starts one char past the token start.
      TokenInfo tokenInfo = doc.getTokenInfoForPosition(position-1);
      String tokenStyle = tokenInfo.getTokenStyle();
      if ((tokenStyle == "PalioFunction") || (tokenStyle == "Parameter")) {
        return tokenInfo.getTokenStartOffset() + 1; 
      } else if (tokenStyle == "NormalText") {
        // The index is the caret's offset within the token, minus one: a NormalText token starting
        // at 10 with the caret at 15 gives 4. Only a '$' there starts an empty expansion at the
        // caret; other chars and other styles give -1.
        char ch = tokenInfo.getTokenText().charAt(position - 1 - tokenInfo.getTokenStartOffset());
        if (ch == '$') {
          return position; 
        } else {
          return -1;
        }
      }
      return -1;
    }

    private final CommonsSession context;
  }
}
