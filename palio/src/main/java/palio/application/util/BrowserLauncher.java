/*
 * Builds the settings page on which the user picks the browser's executable, using the file
 * chooser from CommonPreferences.fileChoose with the key application.browser. The class holds only
 * static members and cannot be instantiated.
 */
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import palio.application.config.CommonPreferences;
import palio.application.config.CommonPreferences.AbstractConfigurationEditor;
import palio.application.gui.Borders;

/**
 * The web browser used by the application.
 */
public final class BrowserLauncher{

	/**
	 * Global configuration key of the browser's executable.
	 */
	private static final String BROWSER_KEY = "application.browser";

	private BrowserLauncher(){
	}

	/**
	 * Lets the user choose the browser's executable.
	 */
	public static AbstractConfigurationEditor createConfigurationEditor(){
		return new AbstractConfigurationEditor(){
			public String getName(){
				// The title comes from the commons bundle; a missing key shows the key itself.
				return CommonsLanguage.getText("browser-launcher.title");
			}
			protected Component createPane(){
				JPanel pane = new JPanel(new BorderLayout(4, 4));
				pane.setBorder(Borders.empty6Pixels);
				pane.add(new JLabel(CommonsLanguage.getText("browser-launcher.path")), BorderLayout.NORTH);
				pane.add(CommonPreferences.fileChoose(BROWSER_KEY, null, true), BorderLayout.CENTER);
				// Placing the pane in the NORTH slot of a second BorderLayout keeps it at its
				// preferred height at the top, instead of stretched over the whole editor.
				JPanel top = new JPanel(new BorderLayout());
				top.add(pane, BorderLayout.NORTH);
				return top;
			}
		};
	}
}
