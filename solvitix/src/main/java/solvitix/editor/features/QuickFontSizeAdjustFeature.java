/*
 * Sets a style's font size to the "font-size" preference multiplied by a scale that is stored in
 * the style under "FontScale", and builds a menu of five check-box items, each of which sets that
 * scale. The constructor's Updater computes the size once and again after every style change and
 * every font-size preference change, and removal of both registrations is handed to the
 * Disposables when one is given. Menu items write the scale when chosen and recheck themselves on
 * each style change, so only an item whose factor equals the stored scale shows as ticked.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

///////////////////////////////////////////////////////////////////////////////

public class QuickFontSizeAdjustFeature implements MenuCapable {

  /**
   * Style attribute key holding the Float scale; the scaled size is always computed from the
   * preference, never from the current size.
   */
  public static final String FontScaleAttribute = "FontScale";

  ////  constructors  ////////////////////////////////////////////////////////

  /**
   * Installs changes, specified by this feature, into the given style.
   */
  public QuickFontSizeAdjustFeature(final Style style, final Preferences preferencesNode, Disposables disposables) {
    this.style = style;

    class Updater implements ChangeListener, PreferenceChangeListener {

      ////  ChangeListener interface  ////////////////////////////////////////

      public void stateChanged(ChangeEvent e) {
        adjustFontSize();
      }

      ////  PreferenceChangeListener interface  //////////////////////////////////

      public void preferenceChange(PreferenceChangeEvent e) {
        adjustFontSize();
      }

      /**
       * Sets the style's font size to the preferred size scaled by the font scale.
       */
      void adjustFontSize() {
        // The style's size, the preference size and the scale are read on every call, so the
        // result depends only on the preference and the scale.
        final Integer value = (Integer) style.getAttribute(StyleConstants.FontSize);
        final Integer preferenceValue = (Integer) preferencesNode.get("font-size");
        Float fontScale = (Float) style.getAttribute(FontScaleAttribute);
        Integer newValue;
        // No scale or a scale of 1 keeps the preference size; otherwise it is multiplied and
        // rounded, e.g. 12 at 1.3 gives 15.6, stored as 16, and 12 at 0.75 gives 9.
        if ((fontScale == null) || (fontScale == 1))
          newValue = preferenceValue;
        else {
          newValue = new Integer(Math.round(preferenceValue.intValue() * fontScale));
        }
        // Writing the attribute fires a style change that runs this method again; that second pass
        // finds the sizes equal and stops, which prevents an endless loop.
        if (!newValue.equals(value))
          style.addAttribute(StyleConstants.FontSize, newValue);
      }
    }

    Updater updater = new Updater();
    // Applied once before any listener exists, so the style has its size at once.
    updater.adjustFontSize();
    style.addChangeListener(updater);
    preferencesNode.addPreferenceChangeListener("font-size", updater);
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "font-size", updater));
      disposables.add(Disposal.changeListenerDisposal(style, updater));
    }
  }

  ////  fields  ///////////////////////////////////////////////////////////////

  private final Style style;

  ////////////////////////////////////////////////////////////////////////////

  /**
   * Creates the font size menu.
   *
   * @return   The menu
   */
  public JMenuItem createMenuElement() {
    // Factors are 0.75, 0.9, 1.0, 1.3 and 1.75, and each call builds a new menu whose items listen
    // on the shared style.
    final JMenu jmenu = new JMenu(Language.getText("editor" + "." + "font-size" + "." + "title"));
    jmenu.setIcon(ResourceManager.getIcon("small/font.gif"));
    jmenu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor" + "." + "font-size" + "." + "1"), 0.75f));
    jmenu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor" + "." + "font-size" + "." + "2"), 0.9f));
    jmenu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor" + "." + "font-size" + "." + "3"), 1.0f));
    jmenu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor" + "." + "font-size" + "." + "4"), 1.3f));
    jmenu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor" + "." + "font-size" + "." + "5"), 1.75f));
    return jmenu;
  }

  ////  QuickFontSizeAdjustMenuItem class  ///////////////////////////////////////

  /**
   * Quick font size adjust menu item.
   */
  final class QuickFontSizeAdjustMenuItem extends JCheckBoxMenuItem implements ActionListener, ChangeListener {

    ////  constructors  ////////////////////////////////////////////////////

    /**
     * Creates a new QuickFontSizeAdjustMenuItem object.
     *
     * @param  label       The item label
     * @param  sizeFactor  The font scale applied when selected
     */
    public QuickFontSizeAdjustMenuItem(String label, float sizeFactor) {
      super(label);
      this.fontScale = new Float(sizeFactor);
      addActionListener(this);
      // Starts ticked only for factor 1.0, which matches a style with no stored scale;
      // stateChanged sets the tick on later style changes.
      setState(sizeFactor == 1.0f);
      // The item listens to the style for as long as the style holds it; this registration is not
      // handed to any Disposables.
      style.addChangeListener(this);
    }

    ////  fields  //////////////////////////////////////////////////////////////

    private final Float fontScale;

    ////  ActionListener interface  ////////////////////////////////////////////

    public void actionPerformed(ActionEvent e) {
      // Storing the scale fires a style change, which makes the Updater resize and every item
      // recheck its tick.
      style.addAttribute(FontScaleAttribute, fontScale);
    }

    ////  ChangeListener interface  ////////////////////////////////////////////

    public void stateChanged(ChangeEvent e) {
      // Float equality compares exact values, so only the item whose factor produced the stored
      // scale matches.
      setSelected(fontScale.equals(style.getAttribute(FontScaleAttribute)));
    }
  }
}
