/*
 * Builds the Swing interface for browsing and editing entities of the "versions" type held in the
 * environment's pool. fullSet supplies the objects and fullContent maps each one to its parent,
 * sort key, icon, title, info and hint. fullTree arranges them by their parent references. Both
 * models are built on first use and then shared by every selector this instance creates.
 * createFullTreeSelector wraps the tree with a header toolbar, and adds create and delete actions
 * only when the environment is writable. createSelectionPane either returns that bare selector or,
 * in module mode, places it beside an editor and a files pane.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.ComponentBuilder;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SetBasedTreeModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingBuilder;
import torn.util.ResourceManager;

public class Versions
{
    /**
     * Serves as the pool id passed to the environment, as the prefix of the action texts, and as
     * the id that createContent asserts on the pool.
     */
    public static final String TYPE = "versions";
        
    private final VersionerEnvironment environment;
    /**
     * Both models are created on their first request and kept for the life of this object, so the
     * popup selector and any module selectors share one tree and one content model.
     */
    private ObjectTreeModel fullTree = null;
    private ObjectContentModel fullContent = null;

    /**
     * The factory builds a selection frame around createSelectionPane(false), so this popup shows
     * only the tree selector, without the editor and files pane.
     */
    public final WindowPopupProxy selectionPopupProxy = WindowPopupManager.reuseOneWindow (new Factory() {
        public Object createObject () {
            return new GenericSelectionFrame (createSelectionPane(false), 
                    Language.getText ("versions.select"));
        }
    });

    private ActionLocale actionLocale = null;

    public Versions (VersionerEnvironment environment)
    {
        this.environment = environment;
    }

    public OmeaContext context ()
    {
        return environment.context ();
    }

    public SimplePool pool ()
    {
        // The cast requires the environment to return a SimplePool for this type; any other pool
        // implementation fails here with ClassCastException.
        return (SimplePool) environment.pool (TYPE);
    }
    
    public OmeaObjectSetModel fullSet ()
    {
        return environment.all (TYPE);
    }

    public ObjectTreeModel fullTree ()
    {
        // The tree takes each object's parent from the "parent" slot and orders siblings by the
        // "sort-by" slot, which is the creation date. The content model is therefore built first.
        if (fullTree == null) 
        {
            ObjectContentModel content = fullContent ();
            fullTree = new SetBasedTreeModel (fullSet (), 
                content.extractSlot ("parent"),
                content.extractSlot ("sort-by"),            
                Comparators.comparable
            );
        }
            
        return fullTree;
    }
    
    public ObjectContentModel fullContent ()
    {
        if (fullContent == null) fullContent = createContent (fullSet ());
        return fullContent;                
    }
        
    private ObjectContentModel createContent (OmeaObjectSetModel all)
    {
        // Only a set from this type's pool is valid, because every slot below reads attributes of
        // pool().
        assert all.getPool ().getId ().equals (TYPE);
        
        // The converter turns Omea functions over the pool into object functions that the content
        // model and the Swing renderers can evaluate.
        OmeaToObjectFunctionConverter c = Functions.converter (all, context ());
        DefaultContentModel content = new DefaultContentModel (Spaces.omeaPool (pool ()));
            
        // This one date function feeds two slots: "sort-by" uses the raw value for ordering, and
        // "info" shows it as a short timestamp.
        ObjectFunctionModel date = c.convert (OmeaFunctions.attribute (pool (), "create-date"));
            
        content.add ("parent", c.convert (OmeaFunctions.reference (pool (), "parent")));
        content.add ("sort-by", date);
        content.add ("icon", c.convert (OmeaFunctions.fixed (ResourceManager.getIcon ("small/folder.gif"))));
        content.add ("title", c.convert (OmeaFunctions.attribute (pool (), "name")));
        content.add ("info", Functions.format (date, DataFormats.shortTimestampFormat));
        content.add ("hint", c.convert (OmeaFunctions.attribute (pool (), "description")));
            
        return content;    
    }
    
    private TreeSelector createFullTreeSelector ()
    {        
        CommonTree tree = new CommonTree (SwingBuilder.createTree (fullTree (), fullContent ()));
                
        // With the root hidden and root handles shown, the top-level versions look like the first
        // visible nodes, each with its own expand handle.
        tree.setShowsRootHandles (true);
        tree.setRootVisible (false);

        tree.setCellRenderer (SwingBuilder.createTreeRenderer (new ObjectContentModel[] { fullContent () }));
        
        // The combined transfer model is attached through the ObjectTransferBorder below, and its
        // errors are shown on the selector pane.
        ObjectTransferModel transfer = OmeaModels.compoundTransferModels (fullTree (), fullContent ());

        // The label text depends on read-only mode, so a read-only environment shows the source
        // title and a writable one shows the local title.
        JLabel labelComponent = new JLabel (Language.getText 
            (environment.isReadonly () ? "versions.source.module-title" : "versions.local.module-title"));
            
        labelComponent.setHorizontalAlignment (SwingConstants.CENTER);
            
        JPanel selectorPane = ComponentBuilder.layoutCenterEast (labelComponent,
            ComponentBuilder.staticToolbar (new Object[] {
                ActionBuilder.defaultRefreshAction (fullSet ())
            })
        );

        // Fixes the header strip at 26 by 26 pixels as its preferred size, so the tree fills the
        // remaining height.
        selectorPane.setPreferredSize (new Dimension (26, 26));
                    
        TreeSelector selector = new TreeSelector (tree, ComponentBuilder.layoutTopCenter (
            selectorPane, new ObjectTransferBorder (
                ComponentBuilder.scrollable (tree, 200, 200), transfer)
            ), fullTree (), fullSet ()
        );     
        
        Messages.showTransferErrors (selector.getPane (), transfer);
            
        selector.setAutoSelectionEnabled (false);

        if (!environment.isReadonly ()) {
        
            // createForm is called by reflection with Boolean.TRUE when the create action runs.
            // Renaming it, making it non-public or changing its boolean parameter breaks creation
            // at run time, not at compile time.
            Factory createForm = Dynamic.factory (new MethodInvocation (this, "createForm"), new Object[] { Boolean.TRUE });
            Action delete = ActionBuilder.action_delete_selected (selector, environment, actionLocale ());
            Action append = ActionBuilder.action_create_form (selector, TYPE, environment, createForm, actionLocale ());    
            // The create and delete toolbar goes to the west side of the header, opposite the
            // refresh toolbar already placed on the east.
            selectorPane.add (ComponentBuilder.staticToolbar (new Object[] { append, delete }), BorderLayout.WEST);
            
        } // end if
        
        return selector;
    }

    private Editor createEditor (Selector selector)
    {
        // The editor uses the edit variant of the form, createForm(false), which shows the
        // creation date and has no hidden parent field.
        Editor editor = Editors.createDefaultEntityEditor (
            environment.sharedLocalContext (), selector, Editors.createFormEditorModule (
                CommonsLanguage.getText ("generics.properties"), environment.sharedLocalContext (), 
                createForm (false)
            )
        );
        
        Editors.connectSelectorToEditor (editor, selector);
        
        return editor;
    }

    /**
     * With forCreation true, the form has name, description and a hidden "parent" field. With
     * false, it has name, create-date, description and a bevel separator. Field ids must match the
     * pool attribute names used in createContent.
     */
    public Form createForm (boolean forCreation)
    {
        StandardForm sf = new StandardForm ();
        
        FormUtils.addStringField (sf, "name", CommonsLanguage.getText ("generics.name"), true, 50);
        
        if (!forCreation) sf.addSimpleDateField ("create-date", CommonsLanguage.getText ("generics.creation-date"), DataFormats.shortTimestampFormat, 32);
        
        FormUtils.addTextAreaField (sf, "description", CommonsLanguage.getText ("generics.description"), false, 500);
            
        if (forCreation) sf.addInvisibleField ("parent");
        if (!forCreation) sf.addBevelSeparator ();
            
        sf.getPane ().setBorder (Borders.empty4Pixels);
        
        return sf;
    }

    public Selector createSelectionPane (boolean module)
    {            
        // Each call builds a new selector but reuses the cached tree and content models.
        if (!module) return createFullTreeSelector ();
    
        Selector selector = createFullTreeSelector ();
        
        // The selector sits on the left; the right side stacks this selector's editor above the
        // files pane, which the environment builds for the same selector.
        JSplitPane split = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, selector.getPane (), 
            ComponentBuilder.layoutTopCenter (
                createEditor (selector).getPane (), environment.files ().createSelectionPane (selector).getPane ()
            )
        );
                
        return ComponentFactory.replaceSelectorPane (selector, split);
    }

    public ActionLocale actionLocale ()
    {
        // Created on first request and reused by the create and delete actions of every selector.
        if (actionLocale == null) actionLocale = new DefaultActionLocale (TYPE);
        return actionLocale;
    }

}
