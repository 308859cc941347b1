package solvitix.editor.features;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.autotext.PLSQLStatementCloser;
import solvitix.util.Disposal;

import torn.editor.autotext.AutoText;
import torn.editor.autotext.AutoTextGenerator;
import torn.editor.autotext.HTMLTagCloser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Instalace a aktivace automatického generování textu. Za běhu je možné ho
 * vypínat a zapínat. Nastavení a spuštění.
 */
public class AutoTextFeature
{
	/**
	 * Installs auto-text on the component and keeps it in step with the preferences; the listener
	 * is removed through disposables when given, otherwise it lives as long as the preference
	 * node.
	 */
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode, final Disposables disposables)
	{
		class AutoTextHandler implements PreferenceChangeListener, AutoTextGenerator
		{
			final AutoText autoText = new AutoText(this);
			AutoTextGenerator htmlAutoTextGenerator;
			AutoTextGenerator plsqlAutoTextGenerator;
			boolean html;
			boolean plsql;

			public void preferenceChange(final PreferenceChangeEvent event)
		    {
		        // A null key means all settings are reloaded, including enabling or disabling
		        // auto-text.
		        final String key = event == null ? null : event.getKey();

		        if (key == null || "auto-text-enabled".equals(key))
		        {
	        		// pokud je auto-text zapnut => vse je OK
	        		// pokud je auto-text vypnut => nebudeme jej pouzivat
		            if (preferencesNode.getBoolean("auto-text-enabled", true))
		            {
		            	// zapneme-li auto-text a on zapnut neni, zapneme jej
		            	if (autoText.getTextComponent() == null)
		            	{
			        		autoText.install(textComponent);
		            	}
					}
		            else
		            {
		            	// vypneme-li auto-text a on byl zapnut, vypneme jej
		            	if (autoText.getTextComponent() != null)
		            	{
		            		autoText.uninstall(textComponent);
		            	}
		            }
		        }

		        // nacteme aktualni nastaveni
		        html = preferencesNode.getBoolean("auto-text-html", true);
		        plsql = preferencesNode.getBoolean("auto-text-plsql", true);

				// pokud bylo zvoleno html a html generator ustanoven nebyl, vytvorime jej
				if (html && htmlAutoTextGenerator == null)
				{
					htmlAutoTextGenerator = new HTMLTagCloser();
				}

				// pokud bylo zvoleno plsql a plsql generator ustanoven nebyl, vytvorime jej
				if (plsql && plsqlAutoTextGenerator == null)
				{
					plsqlAutoTextGenerator = new PLSQLStatementCloser();
				}
		    }

			/**
			 * Pokud je zvoleno HTML a HTML nenajde, co doplnit, zkusime PL/SQL statements.
			 */
			public String getAutoText(final Document document, final int offset)
			{
				String autoText;

				// pokud zvoleno HTML a HTML generator odpovedel, vratime text
				if (html && (autoText = htmlAutoTextGenerator.getAutoText(document, offset)) != null) return autoText; 

				// pokud zvoleno PL/SQL a PL/SQL generator odpovedel, vratime text
				if (plsql && (autoText = plsqlAutoTextGenerator.getAutoText(document, offset)) != null) return autoText; 

				// Null means nothing is inserted.
				return null;
			}
		}

		final AutoTextHandler handler = new AutoTextHandler();
		// A null event makes the handler read every setting, so the initial state matches the
		// preferences.
		handler.preferenceChange(null);

		preferencesNode.addPreferenceChangeListener(handler);
        if (disposables != null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, handler));
	}
}
