/*
 * Builds the preferences module as a tabbed pane: a tree editor over the global Preferences, then
 * a common-preferences pane. A factory picks an editor for each tree node by matching its metadata
 * against the metadata of fixed paths. Some nodes get dedicated editor classes; others get a
 * FormPreferencesNodeEditor around a form from one of the private create...Form methods. The tree
 * renderer is wrapped so raw node names show as localized titles. An "ok" action from the tree
 * editor closes the module, and the menu bar comes from CommonActions.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import solvitix.customize.EditorBehaviorPreferencesEditor;
import solvitix.customize.FacilitiesPreferencesEditor;
import solvitix.customize.FeaturesPreferencesEditor;
import solvitix.customize.MiscPreferencesEditor;
import solvitix.customize.SearchPreferencesEditor;
import solvitix.customize.TextPreferencesEditor;
import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.util.Language;

import palio.application.config.CommonPreferences;

import torn.dynamic.MethodInvocation2;
import torn.gui.DataModels;
import torn.gui.form.FieldGetMethod;
import torn.gui.form.FieldSetMethod;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.omea.utils.JavaUtils;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.FormPreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TreeBasedPreferencesEditor;
import torn.util.CollectionUtils;

/**
 * The preferences editor module.
 *
 * @see Preferences
 *
 */
public class PreferencesEditor extends Module
{
//##################################   Constants,          static fields   ####

  private static final String MDI_INTERFACE = Language.getText("prefs.gui.general.mdi-interface");
  /**
   * MDI_INTERFACE and SDI_INTERFACE are both the combo-box items of the "mdi" field and the values
   * Converter writes and compares, so these exact instances must reach the model and the
   * converter.
   */
  private static final String SDI_INTERFACE = Language.getText("prefs.gui.general.sdi-interface");

//###################################   Instance fields    ####################

//###################################   Methods            ####################

  public PreferencesEditor()
  {
    // Passes null where the other modules pass a session; everything below reads only
    // Preferences.getGlobalInstance().
    super(null, "PREFERENCES_EDITOR", Language.getText("prefs.module-title"));
  }
  
//###########################   Public instance methods    ####################

  public Container createContentPane()
  {
    PreferencesNodeEditorFactory fct = new PreferencesNodeEditorFactory()
    {
      // Fetched once when the factory is created and reused for every path lookup in createEditor.
      final Preferences root = Preferences.getGlobalInstance();
      
      public PreferencesNodeEditor createEditor(NodeDescription nd)
      {
        // Matches by identity, not equals, so a node counts only if its description is the very
        // object the path's getMetaData returns; the checks run in order and the first hit wins.
        if (nd == root.node("/gui/general").getMetaData())
          return new FormPreferencesNodeEditor(nd, createGeneralGUIPreferencesForm());

        if (nd == root.node("/gui/editor/text-appeareance").getMetaData()) return new TextPreferencesEditor(false);
        if (nd == root.node("/gui/editor/misc").getMetaData()) return new MiscPreferencesEditor();
        if (root.node("/gui/editor/search").getMetaData() == nd) return new SearchPreferencesEditor();
        if (root.node("/gui/editor/features").getMetaData() == nd) return new FeaturesPreferencesEditor();
        if (root.node("/gui/facilities").getMetaData() == nd) return new FacilitiesPreferencesEditor();
        if (root.node("/export-import").getMetaData() == nd) return new FormPreferencesNodeEditor(nd, createExportImportPreferencesForm());
        if (root.node("/gui/editor/behavior").getMetaData() == nd) return new EditorBehaviorPreferencesEditor();
        if (root.node("/javadoc").getMetaData() == nd) return new FormPreferencesNodeEditor(nd, createJavadocPreferencesForm());
        // Any node not listed above yields null.
        return null;
      }
    };
    class MyPreferencesEditor extends TreeBasedPreferencesEditor
    {
      public MyPreferencesEditor()
      {
        // The tree field used below is inherited and can only be touched after this super call has
        // built it.
        super(Preferences.getGlobalInstance(), fct);
        
              // The original renderer is kept so the wrapper can delegate to it and only change
              // the text.
              final TreeCellRenderer renderer = tree.getCellRenderer();
       tree.setCellRenderer(new TreeCellRenderer()
        {
          public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                        boolean selected, boolean expanded, boolean leaf, int row,
                                                        boolean hasFocus)
          {
            // The cast relies on the original renderer returning a JLabel.
            JLabel label = (JLabel) renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            String txt = label.getText();
            // Example: a node whose label reads "gui" is shown as
            // Language.getText("prefs.gui.title"); empty labels and the literal "<root>" keep
            // their text.
            if (!JavaUtils.isEmpty(txt) && !"<root>".equals(txt))
              label.setText(Language.getText("prefs." + txt + ".title"));
            return label;
          }
        });
      }
    }
    final TreeBasedPreferencesEditor _prefEd = new MyPreferencesEditor();
    // Only the "ok" command closes the module; every other action command is ignored here.
    _prefEd.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if ("ok".equals(e.getActionCommand()))
          close();
      }
    });

    _prefEd.setPreferredSize(new Dimension(600, 600));

    JTabbedPane tabs = new JTabbedPane();
    tabs.add(Language.getText("prefs.solvitix-prefs"), _prefEd);
    tabs.add(Language.getText("prefs.common-prefs"), CommonPreferences.createPane());
    return tabs;
  }

  public JMenuBar createMenuBar()
  {
    return CommonActions.createMenuBar();
  }

//###########################   Private instance methods    ###################
  

  private Form createGeneralGUIPreferencesForm()
  {
    StandardForm form = new StandardForm();
    // The field offers two localized strings, while Converter below maps them to and from a
    // Boolean value.
    form.addChoiceField("mdi", Language.getText("prefs.gui.general.interface"), DataModels.createComboBoxModel(new Object[]{MDI_INTERFACE, SDI_INTERFACE}));
    class Converter implements FieldSetMethod, FieldGetMethod
    {
      /**
       * Boolean.TRUE selects the MDI text; FALSE, null or any other object selects the SDI text.
       */
      public void set(FormField field, Object obj) { field.setContentsImpl(Boolean.TRUE.equals(obj) ? MDI_INTERFACE : SDI_INTERFACE); }
      /**
       * Compares with == against MDI_INTERFACE, which works because the combo model holds that
       * same instance; anything else reads back as FALSE.
       */
      public Object get(FormField field) { return field.getContentsImpl()==MDI_INTERFACE ? Boolean.TRUE : Boolean.FALSE; }
    }
    Converter conv = new Converter();
    form.setFieldSetMethod("mdi", conv);
    form.setFieldGetMethod("mdi", conv);
     
    // The choices are the names of the installed look-and-feels, got by calling getName on each
    // LookAndFeelInfo. Unlike "mdi", no set or get method is registered for this field.
    form.addChoiceField("look-and-feel", "Look & feel", DataModels.createComboBoxModel(CollectionUtils.mapArray(UIManager.getInstalledLookAndFeels(), 
                                                               new MethodInvocation2(UIManager.LookAndFeelInfo.class, "getName"))));
    return form;
  }

  private Form createExportImportPreferencesForm()
  {
    StandardForm form = new StandardForm(new FlowFormLayout());
    // A fixed list of charset names; nothing here checks that the platform supports each one.
    form.addChoiceField("encoding", Language.getText("prefs.export-import.encoding"),
                        DataModels.createComboBoxModel(new Object[]{"UTF-8", "ASCII", "windows-1250", "ISO-8859-1", "ISO-8859-2"}));
    return form;
  }

  private Form createJavadocPreferencesForm()
  {
    StandardForm form = new StandardForm(new FlowFormLayout());
    form.addStringField("javadoc-base", Language.getText("prefs.javadoc.path"));
    form.setControlWidthPreferences("javadoc-base", 100, 250, 400);
    return form;
  }
}
