/*
 * Shows or hides a highlight of the caret's line as the highlight-line-at-cursor preferences
 * change, creating the highlighter on first enable and reusing it afterwards.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.editor.features.LineAtCursorHighlighter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightLineAtCursorFeature {

  public static void install(final JTextComponent component, final Preferences preferencesNode, Disposables disposables) {
    PreferenceChangeListener handler = new PreferenceChangeListener() {

      // Null until the preference is first enabled; the same highlighter then serves every later
      // toggle.
      LineAtCursorHighlighter highlighter;


      public void preferenceChange(PreferenceChangeEvent evt) {
        // A null event comes from the initial call below and applies only the enabled state; the
        // colour is read when the highlighter is created.
        if (evt==null) {
          updateEnabled();
        }
        else if ("highlight-line-at-cursor-enabled".equals(evt.getKey())) {
          updateEnabled();
        }
        else if ("highlight-line-at-cursor-color".equals(evt.getKey())) {
          updateColor();
        }
      }

      void updateEnabled() {
        // Defaults to off when the key is missing.
        boolean enabled = preferencesNode.getBoolean("highlight-line-at-cursor-enabled",false);
        if (enabled) {
          if (highlighter==null) {
            highlighter = new LineAtCursorHighlighter();
            highlighter.setHighlighterColor((Color)preferencesNode.get("highlight-line-at-cursor-color"));
          }

          highlighter.install(component);
        }
        else if (highlighter!=null && highlighter.getTextComponent()!=null) {
          highlighter.uninstall(component);
        }
      }

      void updateColor() {
        // A colour change made before the highlighter exists is not lost, because creation reads
        // the current colour.
        if (highlighter!=null)
          highlighter.setHighlighterColor((Color)preferencesNode.get("highlight-line-at-cursor-color"));
      }
    };

    handler.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(handler);
    if (disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode,handler));
  }
}
