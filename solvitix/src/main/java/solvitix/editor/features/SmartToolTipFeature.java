package solvitix.editor.features;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.util.DescriptionResolver;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

/**
 * Tool Tip Feature zobrazuje napovedu, ktera se meni podle typu tokenu pod
 * kurzorem mysi. Tool tip se zobrazuje pro odkazy na objekty a pro volani
 * funkci.
 * <p>
 * Tato rutina se registruje metodou <code>install()</code> na komponentu
 * typu <code>JTextComponent</code>.
 */
public class SmartToolTipFeature {

  /**
   * Metoda nainstaluje rutinu obsluhy zobrazovani tool tipu na zadanou
   * komponentu.
   * @param component text komponenta, do ktere je rutina zobrazeni
   *        tool tipu instalovana.
   */
  public static void install(JTextComponent component, DescriptionResolver describer) {
    // The key "tool-tip-resolver" is read by whatever component code turns a mouse event into tool
    // tip text.
    component.putClientProperty("tool-tip-resolver", new DefaultResolver(describer));
    // Any non-null text registers the component with the tooltip manager; the real text comes from
    // the resolver.
    component.setToolTipText("");                                 // enable tool tips
  }


  // --- private implementation ---


  /**
   * Resolver najde na pozici kurzoru token. Pokud je token specialni, vrati
   * prislusny tool tip.
   */
  private static class DefaultResolver implements ToolTipResolver {

    final private DescriptionResolver describer;

    DefaultResolver(DescriptionResolver describer) {
      this.describer = describer;
    }

    /**
     * Metoda vraci pro udalost <code>event</code> tool tip nebo null,
     * jestlize se tool tip pro danou udalost nema zobrazit.
     */
    public String getToolTipText(MouseEvent event) {
      TokenInfo tokenInfo = getTokenInfo(event);
      if (tokenInfo != null) {
        String tokenStyle = tokenInfo.getTokenStyle();
        // Assumes token text of at least two characters whose remainder after the first two is a
        // decimal number; if not, Long throws NumberFormatException out of this method.
        if (tokenStyle.equals("ObjectReference")) {
          Long toid = new Long(tokenInfo.getTokenText().substring(2));
          return describer.describe("object", toid);
        } else
        if (tokenStyle.equals("PalioFunction")) {
          // Strips one leading character before the function name.
          String fullName = tokenInfo.getTokenText().substring(1);
          return describer.describe("function", fullName);
        }
      }
      return null;
    }

    /**
     * Metoda vyhleda token a jeho styl za danou pozici v textu.
     */
    TokenInfo getTokenInfo(MouseEvent event) {
      JTextComponent component = (JTextComponent)event.getSource();
      // Assumes the document is a SyntaxDocument; any other document causes a ClassCastException.
      SyntaxDocument document = (SyntaxDocument)component.getDocument();
      if (document.getTokenizer() == null)                        // ma dokument tokenizer?
        return null;

      try {
        // ziskej model pozici v dokumentu
        Point point = event.getPoint();
        int modelPosition = component.viewToModel(point);
        if (modelPosition == -1)
          return null;

        // jsme nad textem?
        Rectangle textRect = component.modelToView(modelPosition);
        // viewToModel returns the nearest position even below the last line, so the point must lie
        // vertically within that character's rectangle.
        if ((point.y < textRect.y) || (point.y >= (textRect.y + textRect.height)))
          return null;

        return ((SyntaxDocument)component.getDocument()).getTokenInfoForPosition(modelPosition);

      } catch (BadLocationException e) {
        return null;
      }
    }

  }

}
