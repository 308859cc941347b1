/*
 * Shows or hides a line-number pane in the first slot of an editor gutter according to the
 * "line-numbering-enabled" preference, and builds check-box menu items that write that same
 * preference. The constructor makes a local Installer, runs it once with a null event so the
 * gutter matches the stored value at once, then registers it on the preference node and, when a
 * Disposables is given, hands it the listener's removal. Installer creates the pane on first use,
 * swaps it with a filler component at index 0, and re-lays out the gutter's parent. After every
 * enable check it calls each menu Updater in preferencesListeners with a null event, so check
 * boxes follow the preference.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.util.MenuCapable;

import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

///////////////////////////////////////////////////////////////////////////////

/**
 * Line numbering feature.
 */
public class LineNumberingFeature implements MenuCapable {

  ////  constructors  ////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public LineNumberingFeature(final JTextComponent textComponent,
                              final Gutter gutter,
                              final Preferences preferencesNode,
                              Disposables disposables) {

    // Kept so that menu items created later read and write the same node the gutter follows.
    this.preferencesNode = preferencesNode;

    ////  installs required changes; check installed state  ////

    class Installer implements PreferenceChangeListener {

      ////  fields  /////////////////////////////////////////////////////////////

      LineNumberPane lineNumberPane = null;

      /**
       * Placeholder that takes gutter index 0 while numbering is off; created on first need and
       * reused after that.
       */
      Component filler;

      /**
       * State last applied to the gutter, not the preference itself; starting at false means a
       * first call with the preference on installs the pane.
       */
      boolean enabled = false;

      ////  PreferenceChangeListener interface  //////////////////////////////////

      public void preferenceChange(PreferenceChangeEvent e) {
        // A null event, as sent by the constructor, counts as a change of the enabled key; the
        // color key only recolors, and any other key is ignored.
        if ((e == null) || ("line-numbering-enabled".equals(e.getKey())))
          updateEnabled();
        else if ("line-numbering-color".equals(e.getKey()))
          updateColor();
      }

      ////  general methods  /////////////////////////////////////////////////////

      void updateColor() {
        // Before the pane exists there is nothing to recolor; createLineNumberPane reads the color
        // itself when it builds the pane.
        if (lineNumberPane != null)
          lineNumberPane.setForeground((Color) preferencesNode.get("line-numbering-color"));
      }

      /**
       * Acts only when the preference differs from the applied state, so repeated notifications
       * with the same value leave the gutter untouched.
       */
      void updateEnabled() {
        boolean enabled = preferencesNode.getBoolean("line-numbering-enabled", false);
        if (enabled != this.enabled) {
          this.enabled = enabled;
          if (this.enabled) {
            if (lineNumberPane == null) {
              createLineNumberPane();
            }
            // The pane is linked to the text component before it goes into the gutter; it is kept
            // after disabling and linked again here.
            lineNumberPane.setTextComponent(textComponent);
            if (filler != null)
              gutter.remove(filler);
            gutter.add(lineNumberPane, 0);
          }
          else {
            // Unlinks the pane from the text component while it is out of the gutter; the pane
            // object is kept for the next enable.
            lineNumberPane.setTextComponent(null);
            gutter.remove(lineNumberPane);
            if (filler == null)
              filler = Utils.createFiller();
            gutter.add(filler, 0);
          }

          // Adding or removing a gutter child can change the gutter's width, so the parent is laid
          // out and repainted; with no parent yet the gutter is only marked invalid.
          Component parent = gutter.getParent();
          if (parent != null) {
            parent.invalidate();
            parent.validate();
            parent.repaint();
          }
          else
            gutter.invalidate();
        }
        // Handles the first call with the preference off: enabled is already false, so the block
        // above is skipped and the filler is added here instead.
        if (!this.enabled && (filler == null)) {
          filler = Utils.createFiller();
          gutter.add(filler, 0);
        }

        // notify preference change listeners
        for (Iterator i = preferencesListeners.iterator(); i.hasNext(); )
          ((PreferenceChangeListener) i.next()).preferenceChange(null);
      }

      /**
       * Font is the look-and-feel "TextPane.font" made plain at 95 percent of its size, e.g. 12 pt
       * becomes 11.4 pt; the background is derived from "Panel.background" through Utils.brighter.
       */
      void createLineNumberPane() {
        lineNumberPane = new LineNumberPane();
        lineNumberPane.setAlign(SwingConstants.RIGHT);
        Font font = UIManager.getFont("TextPane.font");
        font = font.deriveFont(Font.PLAIN, 0.95f * font.getSize());
        lineNumberPane.setFont(font);
        lineNumberPane.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), 0.85));
        lineNumberPane.setForeground((Color) preferencesNode.get("line-numbering-color"));
      }

    }

    ////  install  ////////////////////////////////////////////////////////////

    Installer installer = new Installer();
    installer.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(installer);
    if (disposables != null)
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, installer));
  }

  ////  fields  ///////////////////////////////////////////////////////////////

  private final Preferences preferencesNode;

  /**
   * Menu Updaters to refresh after each updateEnabled; they are not registered on the preference
   * node themselves, so they hear of changes only through Installer.
   */
  private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());

  ////  MenuCapable interface  ////////////////////////////////////////////////

  /**
   * Creates the menu item toggling line numbering.
   *
   * @return   The menu item
   */
  public JMenuItem createMenuElement() {
    // Each call makes a new item, bound to the preference in both directions: ticking writes the
    // preference, and Installer's notification sets the tick.
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText("editor" + "." + "line-numbering-enabled"));
    item.setBorder(new EmptyBorder(0, 10, 0, 0));
    item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));
    class Updater implements ChangeListener, PreferenceChangeListener {

      ////  ChangeListener interface  ////////////////////////////////////////

      public void stateChanged(ChangeEvent e) {
        // A button model sends change events for arming and rollover too, so this may write an
        // unchanged value; updateEnabled then finds no difference and does nothing.
        preferencesNode.put("line-numbering-enabled", item.isSelected() ? Boolean.TRUE : Boolean.FALSE);
      }

      ////  PreferenceChangeListener interface  //////////////////////////////////

      public void preferenceChange(PreferenceChangeEvent e) {
        // Setting the selection here can fire stateChanged, which writes back the same value just
        // read.
        item.setSelected(preferencesNode.getBoolean("line-numbering-enabled", false));
      }
    }
    Updater updater = new Updater();
    // Synced before the change listener is attached, so setting the initial tick does not write to
    // the preferences.
    updater.preferenceChange(null);
    item.addChangeListener(updater);
    preferencesListeners.add(updater);
    return item;
  }
}
