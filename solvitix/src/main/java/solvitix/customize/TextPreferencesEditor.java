/*
 * Builds the preferences page for text editor appearance: font family and size, a colour schema
 * chooser, default foreground and background colours, and a syntax style customizer with a live
 * preview. The preview's StyleContext is the working copy of the syntax styles. Listeners on its
 * named styles write the whole context into the "syntax" child node of whatever preferences
 * startEditing supplied. Importing from preferences briefly clears that reference, so the import
 * does not trigger a write back. A schema is listed in schema.conf as a name=file line. Choosing
 * one copies its file into the preferences and refreshes the styles and colour fields.
 */
package solvitix.customize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.FileFormatException;
import torn.util.TextUtils;

/**
 * Customizer for text editor appearance related settings.
 */
public class TextPreferencesEditor extends AbstractPreferencesNodeEditor {

	/** describes type of the edited context (text context/jPalio context) */
	private final boolean jPalio;
	
	/** style context used for the preview */
	private StyleContext previewStyleContext;
	
	/** customizer for style context */
	private SyntaxHighlightingCustomizer customizer;

	/**
	 * Vertical panel returned by getPane; its children are stacked in the order the constructor
	 * adds them.
	 */
	private JPanel pane;

	/**
	 * Style names shown in the customizer when jPalio is false; names the preview context does not
	 * define are skipped when listeners are attached.
	 */
	private static final String[] palio_styleNames =
		{
			"NormalText",
			"ObjectReference",
			"ObjectReferenceCode",
			"Parameter",
			"PalioFunction",
			"Comment",
			"TagMarker",
			"TagName",
			"AttributeName",
			"AttributeEquals",
			"AttributeValue",
			"Entity",
			"CharacterReference",
			"Selector",
			"PropertyName",
			"PropertyValue",
			"Script",
			"ScriptComment",
			"ScriptMarker",
			"Keyword",
			"Keyword2",
			"Operator",
			"Literal"
		};
	
	/**
	 * Style names used when jPalio is true.
	 */
	private static final String[] jpalio_styleNames =
		{
			"NormalText",
			"ObjectReference",
			"ObjectReferenceCode",
			"Parameter",
			"PalioFunction",
			"PalioComment",
			"Comment",
			"TagMarker",
			"TagName",
			"AttributeName",
			"AttributeEquals",
			"AttributeValue",
			"Entity",
			"CharacterReference",
			"Selector",
			"PropertyName",
			"PropertyValue"
		};
	
	private ColorField foregroundChoice = new ColorField();
	
	private ColorField backgroundChoice = new ColorField();
	
	private JComboBox fontFamilyChooser;
	
	private NumericComboBox fontSizeChooser;

	/**
	 * Preferences being edited, set by startEditing; null before that and during
	 * loadSyntaxPreferences.
	 */
	private Preferences preferences;
	
	/**
	 * Creates preferences editor in the specified context. If <code>jPalio</code>
	 * is <code>true</code> the jPalio style set is shown, otherwise the Palio one.
	 * 
	 * @param jPalio describes type of the edited context.
	 */
	public TextPreferencesEditor(boolean jPalio) {
		this.jPalio = jPalio;
	
		String[] styleNames = this.jPalio ? jpalio_styleNames : palio_styleNames;
		
		this.previewStyleContext = SyntaxHighlightingFeature.createStyleContext();

		// Exports the whole preview context on any style change, but only while preferences are
		// attached; otherwise the change stays in the preview.
		ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				if (preferences != null) {
					SyntaxHighlightingFeature.exportPreferences(
						preferences.node("syntax"), previewStyleContext);	
				}			
			}					
		};

		// Attaches the export listener only to styles the context actually contains, so a missing
		// name is ignored instead of failing.
		for (int i = 0; i < styleNames.length; i++) {
			String styleName = styleNames[i];
			Style style = previewStyleContext.getStyle(styleName);
			
			if (style != null) {
				style.addChangeListener(listener);				
			}
		}
	
		// The tokenizer is chosen by the same jPalio flag that chose the style list.
		this.customizer = new SyntaxHighlightingCustomizer(
			previewStyleContext, 
			SyntaxHighlightingFeature.getPalioTokenizer(jPalio, true));
			
		// loads preview text
		String previewText = 
			Utils.getFileContentAsString(
				this.getClass().getResource("/solvitix/customize/syntax-preview.txt")); 
				
		
		this.customizer.setPreviewText(previewText);
		this.customizer.setPreviewVisibleRowCount(6);		
		this.customizer.setStyleNames(styleNames);
			
		// creates main container
		pane = GUIUtils.createVerticalPanel();
		
		// fill container with content
		pane.add(createFontChooser());
		pane.add(createSchemaChooser());
		pane.add(createDefaultColorCustomizer());
		pane.add(this.customizer);
	}
			
	/** 
	 * Returns top level pane containing the component customizer.
	 * 
	 * @return reference to the top level customizer's pane.
	 */
	public Component getPane() {
		return pane;		
	}
	
	/**
	 * Creates default color customizer.
	 * 
	 * @return default color customizer pane.
	 */
	private Component createDefaultColorCustomizer() {
		// Overrides the maximum size so the panel can stretch sideways in the vertical parent but
		// never grows taller than its preferred height.
		JPanel container = new JPanel(new GridBagLayout() {
			
			public Dimension maximumLayoutSize(Container p) {				
				Dimension d = this.preferredLayoutSize(p);				
				return new Dimension(Integer.MAX_VALUE, d.height);				
			}
		});
		
		container.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), Language.getText("prefs.gui.editor.text.defaultColors")));
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weighty = -1.0d;
		constraints.insets = new Insets(2, 6, 2, 6);
		constraints.fill = GridBagConstraints.VERTICAL;
		
		// configures 'foreground' choice
		JLabel lForeground = new JLabel(Language.getText("prefs.gui.editor.text.foreground"));
		lForeground.setForeground(Color.black);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = -1.0d;
		container.add(lForeground, constraints);
		
		// Caps the colour field at its preferred size so the layout does not stretch it.
		foregroundChoice.setMaximumSize(foregroundChoice.getPreferredSize());
		foregroundChoice.setNullColorEnabled(false);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;		
		constraints.weightx = 1.0d;
		container.add(foregroundChoice, constraints);
		
		foregroundChoice.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				customizer.setPreviewForeground(foregroundChoice.getValue());
			}
		});			
	
		// configures 'background' choice
		JLabel lBackground = new JLabel(Language.getText("prefs.gui.editor.text.background"));
		lBackground.setForeground(Color.black);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = -1.0d;
		container.add(lBackground, constraints);
		
		backgroundChoice.setNullColorEnabled(false);
		
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.EAST;		
		constraints.weightx = 1.0d;
		container.add(backgroundChoice, constraints);
		
		// Uses the foreground field's preferred size so both colour fields share the same cap.
		backgroundChoice.setMaximumSize(foregroundChoice.getPreferredSize());
		
		backgroundChoice.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				customizer.setPreviewBackground(backgroundChoice.getValue());
			}
		});
		
		// Seeds both fields with the preview's current colours before they are registered as
		// controls.
		foregroundChoice.setValue(customizer.getPreviewForeground());
		backgroundChoice.setValue(customizer.getPreviewBackground());
		
		// Registers the fields under the keys "foreground" and "background"; Schema.load reads the
		// same keys from the preferences.
		addControl("foreground", AbstractControlAdapters.asAbstractControl(foregroundChoice));
		addControl("background", AbstractControlAdapters.asAbstractControl(backgroundChoice));
		
		return container;
	}

	/**
	 * Returns typical font sizes.
	 * 
	 * @return typical font sizes.
	 */
	private Integer[] getFontSizeList() {
		// Fixed list offered in the size combo.
		return new Integer[] {8, 9, 10, 11, 12, 13, 15, 17, 20, 24, 30, 36};
	}

	/**
	 * Returns array containing font family names.
	 * 
	 * @return font family names.
	 */
	private String[] getFontFamilyList() {
		// A set keeps one entry per capitalised family name, since many fonts, such as bold and
		// italic faces, share a family; the names are then sorted alphabetically for the combo.
		HashSet families = new HashSet();		
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		
		for (int i = 0; i < fonts.length; i++) {
			families.add(TextUtils.capitalize(fonts[i].getFamily()));					
		}
		
		String[] familyNames = new String[families.size()];		
		familyNames = (String[])families.toArray(familyNames);
		Arrays.sort(familyNames);
	
		return familyNames;
	}

	/**
	 * Creates font chooser control pane.
	 * 
	 * @return font chooser control pane.
	 */
	private Component createFontChooser() {
		final ComboBoxModel fontFamilyModel = DataModels.createComboBoxModel(getFontFamilyList());

		fontFamilyChooser = new JComboBox(fontFamilyModel);
		fontFamilyChooser.setMaximumRowCount(30);
		
		fontFamilyChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Each selection is pushed straight to the preview.
				customizer.setPreviewFontFamily((String)fontFamilyChooser.getSelectedItem());
			}			
		});

		addControl("font-family", 
				   AbstractControlAdapters.asAbstractControl(fontFamilyChooser));
		
		fontSizeChooser = new NumericComboBox(DataModels.createComboBoxModel(getFontSizeList()));
		fontSizeChooser.setMaximumRowCount(20);
		
		fontSizeChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {			
				customizer.setPreviewFontSize(fontSizeChooser.getValue());
			}			
		});

		addControl("font-size", 
				   AbstractControlAdapters.asAbstractControl(fontSizeChooser));
		
		JLabel lFont = new JLabel(Language.getText("prefs.gui.editor.text.font"));
		lFont.setForeground(Color.black);
		
		JLabel lSize = new JLabel(Language.getText("prefs.gui.editor.text.font-size"));
		lSize.setForeground(Color.black);

		JPanel pane = GUIUtils.createHorizontalPanel();
		pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), Language.getText("prefs.gui.editor.text.font-family")));
		pane.add(Box.createRigidArea(new Dimension(6, 0)));
		pane.add(lFont);
		pane.add(Box.createRigidArea(new Dimension(6, 0)));
		pane.add(fontFamilyChooser);
		pane.add(Box.createRigidArea(new Dimension(10, 0)));
		pane.add(lSize);
		pane.add(Box.createRigidArea(new Dimension(6, 0)));
		pane.add(fontSizeChooser);		
		pane.add(Box.createRigidArea(new Dimension(6, 0)));

		// Selected after the listener is attached, so the preview is updated too; a non-editable
		// JComboBox ignores an item that is not in its list.
		fontFamilyChooser.setSelectedItem("Monospaced");
		
		return pane;
	}
	
	/**
	 * Finishes editing operation: discards all in-fly editings and restores
	 * the editor from current preferences.
	 */
	public void cancelEditing() {
		// The base class discards control edits; the syntax styles live only in the preview
		// context, so they are re-imported here.
		super.cancelEditing();
		loadSyntaxPreferences();
	}

	public void startEditing(Preferences preferences) {
		super.startEditing(preferences);
		// Stored before loading, since loadSyntaxPreferences does nothing while preferences is
		// null.
		this.preferences = preferences;
		 
		loadSyntaxPreferences();
	}
	
	/**
	 * Copies the "syntax" node into the preview context while preferences is null, so the style
	 * listeners see it as detached and skip exporting; the reference is restored afterwards.
	 */
	private void loadSyntaxPreferences() {
		if (this.preferences != null) {			
			// detach preferences so style change listeners don't export while importing
			Preferences savedPreferences = this.preferences;
			this.preferences = null;			
			SyntaxHighlightingFeature.importPreferences(savedPreferences.node("syntax"), previewStyleContext);	
			this.preferences = savedPreferences;			
		}		
	}

	/**
	 * Loads schemas.
	 */
	public Object[] loadSchemas() throws IOException {
		// Reads schema.conf as ISO-8859-2 text, one schema per line. The line is split at its
		// first '=', so "Dark = dark.prefs" gives name "Dark" and file "dark.prefs" after Schema
		// trims both. Lines without '=' are skipped.
		ArrayList schemas = new ArrayList(10);
		
		URL schemaList = this.getClass().getResource("/solvitix/customize/schema/schema.conf");		

		// A missing list resource is reported as FileNotFoundException, which createSchemaChooser
		// turns into an empty combo.
		if (schemaList == null) {
			throw new FileNotFoundException();		
		}
		
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(schemaList.openStream(), "ISO-8859-2"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int pos = line.indexOf('=');
				
				if (pos != -1) {
					schemas.add(new Schema(line.substring(0, pos), line.substring(pos + 1, line.length())));			
				}		
			}
		} finally {
			// Closes the reader even when reading fails part way.
			reader.close();
		}

		return schemas.toArray();
	}
	
	/**
	 * Creates scheme chooser control.
	 * 
	 * @return schema chooser control.
	 */
	private Component createSchemaChooser() {
		ComboBoxModel model;
		
		// Any read failure leaves the schema combo empty instead of breaking construction of the
		// page.
		try {
			model = DataModels.createComboBoxModel(loadSchemas());	
		} catch (FileNotFoundException ex) {			
			model = GUIUtils.emptyComboBoxModel;
		} catch (IOException ex) {			
			model = GUIUtils.emptyComboBoxModel;
		}
		
		final JComboBox combo = new JComboBox(model); 

		// Selecting a schema applies it at once; there is no separate confirm step.
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {				
				Schema schema = (Schema)combo.getSelectedItem();
				
				if (schema != null) {
					schema.load();					
				}					
			}
		});
	
		JPanel pane = GUIUtils.createHorizontalPanel(); 
		pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), Language.getText("prefs.gui.editor.text.schema-choose")));
		
		JLabel lSchema = new JLabel(Language.getText("prefs.gui.editor.text.schema"));
		lSchema.setForeground(Color.black);		
		pane.add(Box.createHorizontalStrut(6));
		pane.add(lSchema);
		pane.add(Box.createHorizontalStrut(12));
		pane.add(combo);

		return pane;
	}

	/**
	 * Creates a blank preferences tree from the metadata of the "/gui/editor/text-appeareance"
	 * node, then fills it from the named file under the schema resource folder. A missing file
	 * throws FileNotFoundException.
	 */
	private static Preferences loadSchema(String schemaFileName) throws FileFormatException, java.io.IOException {
		Preferences schemaPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance").getMetaData().createPreferences();
		URL schemaFile = TextPreferencesEditor.class.getResource("/solvitix/customize/schema/" + schemaFileName);
		
		if (schemaFile == null) {
			throw new FileNotFoundException();		
		}
		
		PreferencesExchanger.getGlobalInstance().loadPreferences(schemaPreferences, schemaFile.openStream()); 
		return schemaPreferences;
	}
	
	/**
	 * One entry in the schema combo: the display name from schema.conf and the resource file that
	 * holds its settings.
	 */
	class Schema {
		final String schemaName, fileName;
		
		public Schema(String name, String file) {
			this.schemaName = name.trim();
			this.fileName = file.trim();
		}
		
		public void load() {			
			try {
				// Writes the schema tree into the edited preferences, re-imports the syntax styles
				// into the preview, then sets the colour fields from the stored values. Any
				// exception, including one raised when no preferences are attached, is printed and
				// otherwise ignored.
				preferences.putTree(TextPreferencesEditor.loadSchema(fileName));												
				loadSyntaxPreferences();				
				foregroundChoice.setValue((Color)preferences.get("foreground"));
				backgroundChoice.setValue((Color)preferences.get("background"));				
			} catch (Exception ex) {
				ex.printStackTrace();
			}															
		}		
	
		/**
		 * The combo shows this name for each schema entry.
		 */
		public String toString() {
			return schemaName;
		}			
	}
	
}
