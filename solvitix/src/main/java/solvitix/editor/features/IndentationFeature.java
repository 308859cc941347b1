/*
 * Installs an IndentationManager on a text component and chooses its indent engine by class name
 * from the indent-engine preference, accepting only names in a fixed list. The name and
 * description arrays run in parallel, index for index, and are exposed so callers can pair each
 * engine name with its label.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.indent.IndentationManager;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

public class IndentationFeature {

  /**
   * A null entry means no indent engine; its description sits at the same index in
   * indentEngineDescriptions.
   */
  private static final String[] indentEngineNames = {
    null, "torn.editor.indent.SimpleIndentEngine"
  };

  private static final String[] indentEngineDescriptions = {
    Language.getText("editor.indent.null"),
    Language.getText("editor.indent.SimpleIndentEngine")
  };


  public static void install(final JTextComponent component, final Preferences preferencesNode, Disposables disposables) {

    final IndentationManager indentationManager = new IndentationManager();
    indentationManager.install(component);

    PreferenceChangeListener handler = new PreferenceChangeListener() {
      public void preferenceChange(PreferenceChangeEvent evt) {
        // The event is not read; each call rereads the preference, so the null call below serves
        // as the first load.
        String name = (String)preferencesNode.get("indent-engine");

        // Any name not in indentEngineNames falls back to null, the no-engine entry.
        if (name!=null && !CollectionUtils.contains(indentEngineNames,name)) name = null;

        indentationManager.setIndentEngineByName(name);
      }
    };

    handler.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener("indent-engine",handler);
    if (disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode,"indent-engine",handler));
  }



  /**
   * Returns the class's own array, so a caller writing into it changes the list that install
   * accepts.
   */
  public static String[] getAvailableIndentEngineNames() {
    return indentEngineNames;
  }

  public static String[] getAvailableIndentEngineDescriptions() {
    return indentEngineDescriptions;
  }
}
