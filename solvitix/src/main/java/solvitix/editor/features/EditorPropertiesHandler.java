/*
 * Keeps a text component's selection colours and background in line with a preferences node: each
 * installer applies the current values once, listens for later changes and, when given a
 * Disposables, registers removal of that listener with it.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorPropertiesHandler {

  public static void installSelectionPreferencesHandler(final JTextComponent textComponent,
      final Preferences preferencesNode, Disposables parentDisposables)
  {
    PreferenceChangeListener handler = new PreferenceChangeListener() {
      public void preferenceChange(PreferenceChangeEvent evt) {
        // A null event comes from the initial call below and applies both colours; other keys on
        // the node are ignored.
        if (evt==null
          || "selection-foreground".equals(evt.getKey())
          || "selection-background".equals(evt.getKey()))
        {
          // Both colours are reapplied even when only one key changed; each stored value is cast
          // to Color.
          textComponent.setSelectionColor((Color)preferencesNode.get("selection-background"));
          textComponent.setSelectedTextColor((Color)preferencesNode.get("selection-foreground"));
        }
      }
    };

    handler.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(handler);
    if (parentDisposables!=null) parentDisposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode,handler));
  }




  public static void installColorPreferencesHandler(final JTextComponent textComponent,
      final Preferences preferencesNode, Disposables disposables)
  {
    PreferenceChangeListener handler = new PreferenceChangeListener() {
      public void preferenceChange(PreferenceChangeEvent evt) {
        textComponent.setBackground((Color)preferencesNode.get("background"));
      }
    };

    // Applied once up front because the listener only hears later changes.
    handler.preferenceChange(null);

    // Registered for the background key alone, so the handler need not check the event.
    preferencesNode.addPreferenceChangeListener("background", handler);
    if (disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode,"background",handler));
  }
}
