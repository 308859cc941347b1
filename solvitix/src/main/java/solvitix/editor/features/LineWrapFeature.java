/*
 * Mirrors the "line-wrap-enabled" preference into the text component's "lineWrap" client property
 * and builds check-box menu items bound to the same preference. The constructor's listener runs
 * once with a null event so the property is set at once, then listens for that key only, and its
 * removal is handed to the Disposables when one is given. On each notification it updates the
 * property and passes the same event to each menu Updater in preferencesListeners, which re-read
 * the preference with the same default.
 */
package solvitix.editor.features;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

/**
 * Line wrap feature.
 */
public class LineWrapFeature implements MenuCapable {

  /**
   * Constructor
   */
  public LineWrapFeature(JTextComponent textComponent,
                         Preferences preferencesNode,
                         final boolean defaultValue,
                         Disposables disposables) {

    // The node and default are kept so menu items created later read and write the line-wrap
    // preference as the text component does.
    this.preferencesNode = preferencesNode;
    // Default applies whenever the node has no value, both for the component and for every menu
    // item.
    this.defaultValue = defaultValue;

    ////  installs required changes on each preference notification  ////

    PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener() {

        ////  PreferenceChangeListener interface  //////////////////////////////////

        public void preferenceChange(PreferenceChangeEvent pce) {
          // Reads with the constructor's default, as the menu items do.
          Boolean value = preferencesNode.getBoolean("line-wrap-enabled", defaultValue) ? Boolean.TRUE : Boolean.FALSE;
          // The property is written only when it differs, so an unchanged value causes no new
          // property change; a component with no property yet always gets one.
          if (!value.equals(textComponent.getClientProperty("lineWrap")))
            textComponent.putClientProperty("lineWrap", value);

          // notify preference change listeners
          for (Iterator i = preferencesListeners.iterator(); i.hasNext(); )
            ((PreferenceChangeListener) i.next()).preferenceChange(pce);
        }
      };
    // Run before any menu item exists, so this first call only sets the client property.
    preferenceChangeListener.preferenceChange(null);
    // Registered for the line-wrap key alone, so the listener sees no other preference changes.
    preferencesNode.addPreferenceChangeListener("line-wrap-enabled", preferenceChangeListener);
    if (disposables != null)
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "line-wrap-enabled", preferenceChangeListener));
  }

  ////  fields  ///////////////////////////////////////////////////////////////

  private final Preferences preferencesNode;

  private final boolean defaultValue;

  /**
   * Menu Updaters that receive each forwarded notification; the check box follows the preference
   * only through this list.
   */
  private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());

  ////  MenuCapable interface  ////////////////////////////////////////////////

  /**
   * Creates the menu item toggling line wrap.
   *
   * @return   The menu item
   */
  public JMenuItem createMenuElement() {
    // Each call makes a new item tied to the preference both ways: ticking writes it, and a
    // preference change sets the tick.
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText("editor" + "." + "line-wrap-enabled"));
    item.setBorder(new EmptyBorder(0, 10, 0, 0));
    item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));
    class Updater implements ChangeListener, PreferenceChangeListener {

      ////  ChangeListener interface  ////////////////////////////////////////

      public void stateChanged(ChangeEvent e) {
        // Change events also come for arming and rollover, so this may store the current value
        // again; the text component's listener then finds the property equal and leaves it.
        preferencesNode.put("line-wrap-enabled", item.isSelected() ? Boolean.TRUE : Boolean.FALSE);
      }

      ////  PreferenceChangeListener interface  //////////////////////////////////

      public void preferenceChange(PreferenceChangeEvent e) {
        item.setSelected(preferencesNode.getBoolean("line-wrap-enabled", defaultValue));
      }
    }
    Updater updater = new Updater();
    // The tick is set before the change listener is attached, so the initial sync writes nothing
    // to the preferences.
    updater.preferenceChange(null);
    item.addChangeListener(updater);
    preferencesListeners.add(updater);
    return item;
  }
}
