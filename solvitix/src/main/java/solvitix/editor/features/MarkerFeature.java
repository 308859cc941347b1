/*
 * Manages one Marker per text component, which is kept in the component's "marker" client
 * property, and works with it in two ways. install shows or hides the marker's gutter component
 * and its mark painting according to the "marker-enabled" and "marker-color" preferences.
 * createJumpToRelatedTokenAction builds a Ctrl+J action that moves the caret to the end of the
 * current mark and is enabled only while a mark exists. Both go through getMarker, so they share
 * the same Marker, and the selector kind chosen by jPalio is fixed by whichever call creates it
 * first.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.marker.ClassicPalioMarkAreaSelector;
import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.gui.ExtendedAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

///////////////////////////////////////////////////////////////////////////////

public class MarkerFeature {

  /**
   * Returns the Marker already stored on the component, or creates, installs and stores a new one;
   * a later call with another jPalio value gets the existing instance unchanged.
   */
  private static Marker getMarker(JTextComponent textComponent, boolean jPalio) {

    Marker marker = (Marker) textComponent.getClientProperty("marker");
    if (marker != null) {
      return marker;
    }
    MarkAreaSelector selector = jPalio
        ? new GenericPalioMarkAreaSelector()
        : new ClassicPalioMarkAreaSelector();
    marker = new Marker(selector);
    // Created with no painter, so no marks are drawn until install enables the feature and
    // supplies one.
    marker.setMarkPainter(null);
    marker.install(textComponent);
    textComponent.putClientProperty("marker", marker);
    return marker;
  }

  public static void install(final JTextComponent textComponent,
                             final Preferences preferencesNode,
                             final Gutter gutter,
                             final boolean jPalio,
                             Disposables disposables) {

    ////  installs required changes; check installed state  ////

    class Installer implements PreferenceChangeListener {

      ////  fields  /////////////////////////////////////////////////////////////

      Marker marker;

      /**
       * Marker's gutter component; put at gutter index 2 while enabled and swapped with the filler
       * while disabled.
       */
      JComponent markerGutterComponent;

      Component filler;

      /**
       * Painter handed to the marker while enabled and taken away while disabled; its color
       * follows "marker-color".
       */
      DefaultMarkPainter markPainter;

      /**
       * State last applied, not the preference; starting at false means a first call with the
       * preference on installs everything.
       */
      boolean enabled = false;

      ////  PreferenceChangeListener interface  //////////////////////////////////

      public void preferenceChange(PreferenceChangeEvent e) {
        // A null event, as sent from install, counts as a change of the enabled key; other keys
        // besides the color are ignored.
        if ((e == null) || ("marker-enabled".equals(e.getKey())))
          updateInstalled();
        else if ("marker-color".equals(e.getKey()))
          updateColor();
      }

      ////  general methods  /////////////////////////////////////////////////////

      void updateInstalled() {
        // Markers default to on when the node has no value.
        boolean enabled = preferencesNode.getBoolean("marker-enabled", true);
        if (enabled != this.enabled) {
          this.enabled = enabled;
          if (this.enabled) {
            if (marker == null) {
              createMarker();
            }
            // The stored painter is given back, so marks are drawn again with the current color.
            marker.setMarkPainter(markPainter);
            if (filler != null) {
              gutter.remove(filler);
            }
            gutter.add(markerGutterComponent, 2);
          }
          else {
            // A null painter stops marks being drawn while the marker stays installed on the
            // component.
            marker.setMarkPainter(null);
            gutter.remove(markerGutterComponent);
            if (filler == null) {
              filler = Utils.createFiller();
            }
            gutter.add(filler, 2);
          }

          // The gutter's width can change, so its parent is laid out and repainted; with no parent
          // yet the gutter is only marked invalid.
          Component parent = gutter.getParent();
          if (parent != null) {
            parent.invalidate();
            parent.validate();
            parent.repaint();
          }
          else {
            gutter.invalidate();
          }
        }
        // Handles a first call with the preference off: enabled is already false, so the block
        // above is skipped and a filler is added here instead.
        if (!this.enabled && (filler == null)) {
          filler = Utils.createFiller();
          gutter.add(filler, 0);
        }
      }

      /**
       * Reuses a Marker that the jump action may already have created on the same component.
       */
      void createMarker() {
        marker = MarkerFeature.getMarker(textComponent, jPalio);
        markerGutterComponent = marker.createGutterComponent();
        markPainter = new DefaultMarkPainter();
        // Applies the stored color at once, so the new gutter component and painter never show a
        // default color.
        updateColor();
      }

      void updateColor() {
        final Color color = (Color) preferencesNode.get("marker-color");
        if (markerGutterComponent != null) {
          markerGutterComponent.setForeground(color);
        }
        if (markPainter != null) {
          markPainter.setColor(color);
        }
        // Marks are repainted only when the painter is in use; while disabled nothing is drawn.
        if (this.enabled) {
          textComponent.repaint();
        }
      }
    }

    ////  install  ////////////////////////////////////////////////////////////

    Installer installer = new Installer();
    installer.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(installer);
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, installer));
    }
  }

  /**
   * Each call adds another change listener to the shared marker and another Ctrl+J input-map entry
   * under the same key.
   */
  public static Action createJumpToRelatedTokenAction(final JTextComponent textComponent, boolean jPalio) {
    final Marker marker = getMarker(textComponent, jPalio);
    final Action action = new ExtendedAction(Language.getText("editor" + "." + "jump-to-related-token"),
        new Property("MenuItemIcon",
            ResourceManager.getIcon("actions/jump-to-related-token.gif")),
        new Property(Action.SMALL_ICON,
            ResourceManager.getIcon("actions/jump-to-related-token.gif")),
        new Property(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK))) {
      public void actionPerformed(ActionEvent e) {
        Fragment mark = marker.getMark();
        if (mark != null) {
          // Moves to the end offset of the mark, e.g. a mark over offsets 40 to 45 puts the caret
          // at 45.
          textComponent.setCaretPosition(mark.getEndOffset());
        }
      }
    };
    // Keeps the action's enabled state equal to whether the marker currently has a mark.
    ChangeListener changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        action.setEnabled(marker.getMark() != null);
      }
    };
    // Called once with null so the action starts with the right enabled state before any marker
    // change.
    changeListener.stateChanged(null);
    marker.addChangeListener(changeListener);
    // The input map only names the key "jump-to-related-token"; the keystroke runs this action
    // only once the component's action map holds it under that key.
    textComponent.getInputMap().put(
        KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK), "jump-to-related-token");
    return action;
  }
}
