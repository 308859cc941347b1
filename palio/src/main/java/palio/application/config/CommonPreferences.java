/*
 * Builds the global preferences pane: a sorted tree of configuration editors on the west, and on
 * the east the pane of whichever editor is selected. Editors subclass AbstractConfigurationEditor,
 * build their pane once on first use and label themselves in the tree through toString. The
 * text-field helpers bind a Swing field to a key of the global configuration, so the field is
 * loaded from that key and kept connected to it.
 */
package palio.application.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import palio.application.Home;
import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.ComponentBuilder;
import palio.application.gui.controls.Control;
import palio.application.gui.controls.StandardControls;
import palio.application.util.BrowserLauncher;
import palio.application.util.LocaleSelection;

import torn.gui.GUIUtils;
import torn.omea.gui.Sorters;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.StaticTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingBuilder;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

public class CommonPreferences{

	public static Container createPane(){
		
		// Children are ordered by toString, which for editors is their name.
		StaticTreeModel tm = new StaticTreeModel(Sorters.default_ascending_toString);
		createAllPreferences(tm);
		
		CommonTree tree = new CommonTree(SwingBuilder.createTree(tm, null));
		tree.setBorder(Borders.empty2Pixels);
		tree.setShowsRootHandles(true);		
		// The root is hidden, so its children appear as top-level entries, each with its own
		// expand handle.
		tree.setRootVisible(false);
		
		TreeSelector ts = new TreeSelector(tree, new JScrollPane(tree), tm, null);
		ts.setAutoSelectionEnabled(true);
		
		final JPanel container = new JPanel(new BorderLayout());
		ts.addObjectSelectionListener(new SelectedObjectListener(){
			public void selectedObjectChanged(Object o, Object newObject){
				// The east side is emptied and refilled on every selection change; validate and
				// repaint are needed so the new editor is laid out and drawn.
				container.removeAll();
				if(newObject != null){
					AbstractConfigurationEditor ce = (AbstractConfigurationEditor)newObject;
					container.add(ce.getPane(), BorderLayout.CENTER);
				}
				container.validate();
				container.repaint();
			}
		});
		
		return ComponentBuilder.splitWestEast(ts.getPane(), new JScrollPane(container));
	}
	
	private static Component textField(String path, String defaultValue){
		JTextField field = new JTextField();
		Dimension size = field.getPreferredSize();
		// Fields narrower than 300 pixels are widened to 300, keeping their preferred height.
		if(size.width < 300) field.setPreferredSize(new Dimension(300, size.height));
		return connectToGlobalPreferences(StandardControls.asControl(field), path, FormatHandlers.stringFormatHandler(), defaultValue);
	}
	
	public static Component fileChoose(String path, String defaultValue, boolean enableTextField){

		final JTextField text = (JTextField)textField(path, defaultValue);
		text.setEnabled(enableTextField);

		final JButton choiceButton = new JButton("  ...  ");

		choiceButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				String chosen = text.getText();
				File chosenFile = null;
				// An empty field leaves chosenFile null, so the chooser falls back to the user's
				// home directory.
				if(chosen != null && chosen.length() > 0) chosenFile = new File(chosen);

				JFileChooser chooser = null;
				File current = chosenFile;
				// Walks up from the typed path to the nearest existing directory, e.g. a typed
				// /data/old/x.txt where only /data exists opens the chooser in /data.
				while(current != null){
					if(current.exists() && current.isDirectory()){
						chooser = new JFileChooser(current);
						break;
					}
					current = current.getParentFile();
				}

				if(chooser == null) chooser = new JFileChooser(System.getProperty("user.home"));

				// Cancelling or closing the dialog leaves the field unchanged.
				if(chooser.showOpenDialog(choiceButton) != JFileChooser.APPROVE_OPTION) return;

				text.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});

		JPanel jp = GUIUtils.createHorizontalPanel();
		jp.add(text);
		jp.add(choiceButton);

		return jp;
	}

	private static Component connectToGlobalPreferences(Control control, final String key, final FormatHandler formatHandler, Object defaultSettingsValue){
		Home.getGlobalConfiguration().connect(control, key, formatHandler, defaultSettingsValue);
		return control.getPane();
	}



	private static void createAllPreferences(StaticTreeModel  tm){
		tm.addChild(ObjectTreeModel.ROOT, BrowserLauncher.createConfigurationEditor());
		tm.addChild(ObjectTreeModel.ROOT, LocaleSelection.createConfigurationEditor());
	}	

	public static abstract class AbstractConfigurationEditor {
		
		private Component pane = null;
		
		public abstract String getName();
				
		/**
		 * Created on first request and then reused, so switching back to an editor shows the same
		 * pane with its state intact.
		 */
		private Component getPane(){
			if(pane == null) pane = createPane();
			return pane;
		}
		
		protected abstract Component createPane();
						
		public String toString(){
			return getName();
		}		
	}
	
}
