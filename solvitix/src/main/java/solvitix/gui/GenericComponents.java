/*
 * Static factories that build Swing selectors (tree, list and table) over object-set models and
 * assemble them into panes with create, delete and refresh menus, split layouts, popup menus and a
 * master/detail cascade handler. Each selector factory wraps its control in a scroll pane inside
 * an ObjectTransferBorder fed by a compound transfer model, reports transfer errors on the pane,
 * and sets auto-selection. The pane builders funnel downwards: a form Factory becomes a creation
 * Function, the Function becomes a create Action, and createSelectionPane(…, Action) adds the
 * delete and refresh actions through MenuFactory. The one shared state is the static preferences
 * node, which is read for the subtype-filtering and tree auto-expansion switches.
 */
package solvitix.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import solvitix.project.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Disposal;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.gui.CommonTable;
import palio.application.gui.CommonTree;
import palio.application.gui.ObjectTransferBorder;
import palio.application.session.OmeaEnvironment;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Factory;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.OmeaContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.gui.swing.SwingBuilder;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Function;
import torn.util.VetoException;

public class GenericComponents
{  
    /**
     * Preferences node shared by every method here. genericCascadeHandler reads the subtype switch
     * on each filter update, while createDefaultTreeSelector reads the auto-expand switch only
     * once, when a tree is built.
     */
    private static final Preferences facilitiesPreferences =
        Preferences.getGlobalInstance().node("/gui/facilities");
    
    /**
     * Preference key. When the key is absent it is read with a default of true, and
     * genericCascadeHandler also listens for changes to it.
     */
    public static final String SELECTING_TYPE_SELECTS_SUBTYPES = "selecting-type-selects-subtypes";
    
    /**
     *  Cascade handler whose details are filtered by the selected master type
     *  (through the details' "type" reference), or by that type and all its
     *  subtypes when the "selecting-type-selects-subtypes" preference is on.
     *  Selecting a detail selects its type in the master selector.
     */
    public static CascadeSelector.CascadeHandler genericCascadeHandler(final PalioEnvironment context,
                                                                       final SimpleSetModel details,
                                                                       Disposables disposables)
    {
        // Path from a detail object through its "type" reference. It is used in both directions:
        // to find the master of a selected detail, and to filter the details by master.
        final Reference detailToMaster = OmeaFunctions.path(details.getPool(), "type");
        
        // One object serves as both the cascade handler and the preference listener, so that
        // toggling the subtype switch re-filters the details for the master already selected.
        class Handler implements CascadeSelector.CascadeHandler, PreferenceChangeListener
        {
            /**
             * Last master passed in by adjustDetailSelector, so that preferenceChange can
             * re-filter without a new selection. It is null until the first call.
             */
            Object lastMasterItem;
    
            /**
             * Returns true unconditionally, so no detail selection change is ever vetoed here.
             */
            public boolean willDetailSelectionChange(CascadeSelector source, Object oldValue, Object newValue)
            {
                return true;
            }
    
            /**
             * Values that are not OmeaObjectId (such as null) leave the master selection
             * unchanged. A VetoException from the master selector is swallowed, so the detail
             * selection stays even when the master refuses the change.
             */
            public void adjustMasterSelector(CascadeSelector source, Object newDetailsValue)
            {
                try
                {
                    if (newDetailsValue instanceof OmeaObjectId)
                        source.getMasterSelector().setSelectedItem(
                             detailToMaster.getResult(context.context(), 
                                                      (OmeaObjectId) newDetailsValue));
                }
                catch (OmeaException ex) 
                {
                    // An evaluation error is shown to the user instead of propagating into the
                    // selector.
                    Messages.showErrorMessage(ex);
                }
                catch (VetoException ex) {}
            }
    
            /**
             * Registered only for SELECTING_TYPE_SELECTS_SUBTYPES, so it fires just when that
             * switch changes.
             */
            public void preferenceChange(PreferenceChangeEvent e)
            {
                updateDetailView(lastMasterItem);
            }
    
            public void adjustDetailSelector(CascadeSelector source, Object newMasterValue)
            {
                // Stored before filtering, so that a later preference change reuses this master.
                this.lastMasterItem = newMasterValue;
                updateDetailView(lastMasterItem);
            }
            
            /**
             * A master that is not an OmeaObjectId (for example null) sets no filter, so the
             * details keep whatever filter they had before.
             */
            private void updateDetailView(final Object newMasterItem)
            {
                if (newMasterItem instanceof OmeaObjectId)
                {
                    if (facilitiesPreferences.getBoolean(SELECTING_TYPE_SELECTS_SUBTYPES, true))
                    {
                        // With the switch on, the filter accepts details whose type is any object
                        // that getAllDescendants returns for the selected master in the
                        // environment's type tree.
                        final ObjectTreeModel tree = context.typeTree();
                        Runnable task = new Runnable() 
                            {
                                public void run()
                                {
                                    // The descendants and the state are read inside the task, so
                                    // the tree is inspected when the task runs, not when it is
                                    // scheduled.
                                    Collection descendants = OmeaModels.getAllDescendants(tree, newMasterItem);
                                    ObjectTransferState state = tree.getObjectTransferState();
                                    
                                    // Any state other than READY or WAITING sets no filter, and
                                    // the details keep their previous filter.
                                    if (state == ObjectTransferState.READY)
                                        details.setFilter(Queries.refAccessOneOf(detailToMaster, descendants));
                                    else
                                        // the tree is still loading: retry once it is ready
                                        if (state == ObjectTransferState.WAITING)
                                            OmeaModels.invokeWhenReady(tree, this, null); 
                                }
                            };
    
                        // Scheduled through invokeWhenReady. The task also checks the state itself
                        // and reschedules itself while the tree is WAITING.
                        OmeaModels.invokeWhenReady(tree, task, null);
                    }
                    else 
                    {
                        // With the switch off, only details whose "type" is exactly the selected
                        // master match.
                        details.setFilter(Queries.refAccess(detailToMaster, (OmeaObjectId) newMasterItem));
                    }
                }
            }
        }
        
        Handler handler = new Handler();
        // Subscribes before returning, so even a change made right after creation re-filters the
        // details.
        facilitiesPreferences.addPreferenceChangeListener(SELECTING_TYPE_SELECTS_SUBTYPES, handler);
        // Hands disposables a disposal built for this node, key and listener, tying the
        // subscription to their lifetime.
        disposables.add(Disposal.preferenceChangeListenerDisposal(facilitiesPreferences, 
                                                            SELECTING_TYPE_SELECTS_SUBTYPES,
                                                            handler));        
        
        return handler;
    }
    
    /**
     * context must actually be a PalioEnvironment, because it is cast for createDefaultContent;
     * any other OmeaEnvironment fails with ClassCastException.
     */
    public static TreeSelector createDefaultTreeSelector(final OmeaEnvironment context,
                                                         final OmeaObjectSetModel objects,
                                                         ObjectTreeModel tree,
                                                         String rootName,
                                                         boolean autoSelection)
    {   
        final OmeaPool pool = objects.getPool();
        
        // The tree model is paired with a bridge that evaluates each object's "code" attribute in
        // the environment's context.
        final CommonTree jTree = new CommonTree(SwingBuilder.createTree(tree,
              new OmeaToFunctionBridge(objects,
                                       context.context(),
                                       OmeaFunctions.attribute(pool, "code"))));
  
        // Root handles stay on, so top-level nodes can still be expanded when the root is hidden.
        jTree.setShowsRootHandles(true);
        // A null rootName hides the root, and createRootPresentation below also receives that
        // null.
        if (rootName == null)
            jTree.setRootVisible(false);
        
        // The preference is read once, so changing it later does not affect trees already built.
        // Expansion waits until the tree model is ready.
        if (facilitiesPreferences.getBoolean("auto-expand-category-trees-enabled", true))
            OmeaModels.invokeWhenReady(tree, new Runnable()
                {   public void run()
                    {
                        Utils.expandAllAfterFirstExposition(jTree);
                    }
                }, null);

        // content of the default slot (rendered presentation)
        OmeaContentModel defaultSlot = ((PalioEnvironment) context).createDefaultContent(objects, true);

        // the renderer for the tree
        jTree.setCellRenderer(SwingBuilder.createTreeRenderer(new ObjectContentModel[] { defaultSlot, 
                                                                                         OmeaModels.createRootPresentation(rootName)}));

        // transfer model (for the selector to handle things right)
        final ObjectTransferModel transfer = 
            OmeaModels.compoundTransferModels(defaultSlot, tree);

        // The border receives the combined transfer of the content slot and the tree, so the pane
        // reflects the loading of both.
        final TreeSelector selector = 
                 new TreeSelector(jTree, new ObjectTransferBorder(new JScrollPane(jTree), transfer), 
                                  tree, objects);

        Messages.showTransferErrors(selector.getPane(), transfer);
        selector.setAutoSelectionEnabled(autoSelection);

        return selector;
    }

    /**
     * context is cast to PalioEnvironment here too. Items are ordered ascending by their "title"
     * slot, which is cast to OmeaToFunctionBridge, so the default content must supply a bridge
     * under that name.
     */
    public static ListSelector createDefaultListSelector(final OmeaEnvironment context,
                                                         final ObjectSetModel<OmeaObjectId> objects,
                                                         boolean autoSelection)
    {
        OmeaContentModel defaultSlot = ((PalioEnvironment) context).createDefaultContent(objects, false);
        SetBasedListModel elements = 
            new SetBasedListModel(objects, (OmeaToFunctionBridge) defaultSlot.extractSlot("title"),
                                  Comparators.default_ascending);

        CommonList list = new CommonList(SwingBuilder.createList(elements, defaultSlot));
        list.setCellRenderer(SwingBuilder.createListRenderer(new ObjectContentModel[] { defaultSlot }));
        
        // Combines the content slot with the list model, as the tree selector does with its tree.
        final ObjectTransferModel transfer = 
                OmeaModels.compoundTransferModels(defaultSlot, elements);
        
        ListSelector selector = 
                 new ListSelector(list, new ObjectTransferBorder(new JScrollPane(list), transfer), 
                                  elements, objects);

        Messages.showTransferErrors(selector.getPane(), transfer);
        selector.setAutoSelectionEnabled(autoSelection);
        
        return selector;
    }
    
    /**
     * Lists every object of the pool poolId. Multiple selection is enabled so that the delete
     * action can act on several items at once.
     */
    public static Selector createDefaultListSelectionPane(String title, 
                                                          OmeaEnvironment context, String poolId,
                                                          Factory elementsFilter,
                                                          boolean autoSelection)
    {   
        OmeaObjectSetModel objects = context.all(poolId);
        ListSelector selector = createDefaultListSelector(context, objects, autoSelection);
        
        selector.setMultipleSelectionEnabled(true);
        
        // Action labels are looked up through a locale keyed by the pool id.
        DefaultActionLocale locale = new DefaultActionLocale(poolId);
        Action create = ActionBuilder.action_create_form(selector, poolId, context, elementsFilter, locale),
               deleteSelected = ActionBuilder.action_delete_selected(selector, context, locale);

        // Create and delete go in the first group and refresh in the second. The returned Selector
        // is whatever MenuFactory builds around the list selector.
        return MenuFactory.appendSmallTopMenu(selector, title, new Object[] {create, deleteSelected},
                                                   new Object[] {ActionBuilder.defaultRefreshAction(objects)});
    }

    
    /**
     * The listener is added to the selector's pane. A popup opens on a popup-trigger release
     * inside the pane, and only while the selector has a selected item.
     */
    public static void installPopupMenu(final Selector selector, final Object[] actions)
    {
        final Component component = selector.getPane();        
        component.addMouseListener(new MouseAdapter()
            {
                // Built lazily on first use and then reused, so actions is read only once.
                JPopupMenu popupMenu;
        
                public void mouseReleased(MouseEvent e)
                {
                    if (e.isPopupTrigger())
                    {
                        Point position = e.getPoint();
                        // The point is in the pane's own coordinates, which is the space both
                        // contains and show use.
                        if (component.contains(position))
                            if (selector.getSelectedItem() != null)
                            {                             
                                if (popupMenu == null)
                                    popupMenu = GUIUtils.createPopupMenu(actions);
                                    
                                popupMenu.show(component, position.x, position.y);
                            }
                    }
                }
           });
    }

    /**
     * Master on top and details below, with the divider at 0.6 of the height. The split's border
     * is replaced with Borders.empty.
     */
    public static CascadeSelector createVerticallySplitCascadeSelector(Selector master,
                                                                       Selector details,
                                                                       CascadeSelector.CascadeHandler handler)
    {
        return new CascadeSelector(master, details, handler)
            {
                protected JComponent createPane(Selector master, 
                                                Selector details)
                {
                    JSplitPane pane = solvitix.util.Utils.createVerticalSplit(master.getPane(), 
                                                        details.getPane(), 0.6f);
                    pane.setBorder(Borders.empty);
                    return pane;
                }
            };
    }
    
    /**
     * The viewer is connected to the selector before the split is built. The selector goes on the
     * left, and the preferred size is fixed at 800 by 600.
     */
    public static Container createSelectorEditorPane(Selector selector, Editor viewer, float dividerLocation)
    {
        Editors.connectSelectorToEditor(viewer, selector);
        
        JSplitPane ret = solvitix.util.Utils.createHorizontalSplit(selector.getPane(), 
                                                     viewer.getPane(), 
                                                     dividerLocation);
        ret.setPreferredSize(new Dimension(800, 600));
        return ret;
    }
    
    
    /**
     * All the other selection-pane builders end in this method. It adds a delete action over
     * data's selection and keeps createAction's enabled state as the caller set it.
     */
    public static Selector createSelectionPane(OmeaEnvironment context, Selector data, String title, 
                                               OmeaObjectSetModel objects, 
                                               Action createAction)
    {
        String poolId = objects.getPool().getId();
        DefaultActionLocale locale = new DefaultActionLocale(poolId);
        Action deleteAction = ActionBuilder.action_delete_selected(data, context, locale);
        
        return MenuFactory.appendSmallTopMenu(data, title, new Object[] {createAction, deleteAction},
                                         new Object[] {ActionBuilder.defaultRefreshAction(objects)});
    }
        
    /**
     * With a dependence, create is enabled only while the dependence has a selected item, for
     * example a detail list waiting for its master. Without one, create is always enabled.
     */
    public static Selector createSelectionPane(OmeaEnvironment context, Selector data, String title, 
                                               OmeaObjectSetModel objects, Selector dependence,
                                               Function createFunction)
    {
        Action createAction = ActionBuilder.action_create(data, createFunction, 
                                            new DefaultActionLocale(objects.getPool().getId()));

        if (dependence != null)
            ActionBuilder.enableWhenItemSelected(dependence, createAction);
        else
            createAction.setEnabled(true);
        
        return createSelectionPane(context, data, title, objects, createAction);
    }
    
    /**
     * Turns the form factory into a creation function for the pool and then continues through the
     * Function overload.
     */
    public static Selector createSelectionPane(PalioEnvironment context, Selector data, String title, 
                                               OmeaObjectSetModel objects, Selector dependence,
                                               Factory formFactory)
    {
        String poolId = objects.getPool().getId();
        Function createFunction = 
            ActionBuilder.create_form(data, context, poolId, formFactory, null, null, new DefaultActionLocale(poolId));
        
        return createSelectionPane(context, data, title, objects, dependence, createFunction);
    }
    
    /**
     * Elements are ordered with Comparators.default_ascending over a bridge built from
     * selectionAccessor. The table is sortable and shares the elements model with the compound
     * transfer model.
     */
    public static TableSelector createTableSelector(OmeaEnvironment context, OmeaObjectSetModel objects,
                                                    ObjectContentModel defaultSlot,
                                                    ColumnsConfiguration columns,
                                                    OmeaFunctionModel selectionAccessor, 
                                                    boolean autoSelection, boolean multipleSelection)
    {   
        SetBasedListModel elements = 
            new SetBasedListModel(objects,
                                  new OmeaToFunctionBridge(objects, context.context(),
                                                           selectionAccessor,
                                                           false),
                                  Comparators.default_ascending);
        
        CommonTable jTable = new CommonTable(SwingBuilder.createSortableTable(elements,
                                                                              defaultSlot, columns), false);
        
        final ObjectTransferModel transfer = 
            OmeaModels.compoundTransferModels(defaultSlot, elements);
 
        ObjectTransferBorder border = new ObjectTransferBorder(new JScrollPane(jTable), transfer);
                                    
        TableSelector ret =  
             new TableSelector(jTable, border, elements, objects);
        
        ret.setAutoSelectionEnabled(autoSelection);
        ret.setMultipleSelectionEnabled(multipleSelection);
        
        Messages.showTransferErrors(ret.getPane(), transfer);
        
        return ret;
    }
    
    /**
     * Builds id and name slots plus any slots that putTableColumns adds for this pool, and shows
     * the optional code and icon columns only when those slots exist.
     */
    public static TableSelector createPalioTableSelector(PalioEnvironment context, OmeaObjectSetModel objects,
                                                         boolean autoSelection, boolean multipleSelection)
    {   
        OmeaPool pool = objects.getPool();
        
        OmeaContentModel defaultSlot = new OmeaContentModel(objects, 
                                                            context.context());
        defaultSlot.add("id", OmeaFunctions.key(pool));
        
        // The environment may add "code" or "icon" slots, and the containsSlot checks below depend
        // on that.
        context.putTableColumns(defaultSlot, pool.getId());

        defaultSlot.add("name", OmeaFunctions.attribute(pool, "name"));
       
        ColumnsConfiguration configuration = 
            new ColumnsConfiguration(new ColumnsConfiguration.Column[] {
                                            new ColumnsConfiguration.Column("id", "ID"),
                                            new ColumnsConfiguration.Column("name", CommonsLanguage.getText("generics.name"))});
         
        // Both optional columns are inserted at index 1. With both slots present, icon goes in
        // last and pushes code back, so the final order is id, icon, code, name.
        if (defaultSlot.containsSlot("code"))
            configuration.insertColumn(1, new ColumnsConfiguration.Column("code", CommonsLanguage.getText("generics.code")));
        
        if (defaultSlot.containsSlot("icon"))
            configuration.insertColumn(1, new ColumnsConfiguration.Column("icon", "[I]"));
    
        // The pool key serves as the selection accessor.
        TableSelector selector = 
            createTableSelector(context, objects, defaultSlot, configuration, OmeaFunctions.key(pool),
                                autoSelection, multipleSelection);
        
        {
            // The control is cast to JTable to reach its column model.
            JTable jTable = (JTable) selector.getControl();
            
            // the ID column
            TableColumn idColumn = jTable.getColumnModel().getColumn(0);
            // The id column is column 0 because it is first in the configuration.
            idColumn.setPreferredWidth(40);
            idColumn.setMaxWidth(80);
            
            // the image column
            if (defaultSlot.containsSlot("icon"))
            {
                // Index 1 is the icon column, because icon was inserted last at that position.
                TableColumn iconColumn = jTable.getColumnModel().getColumn(1);
                iconColumn.setPreferredWidth(20);
                iconColumn.setMaxWidth(20);
            }
        }
        
        return selector;
    }
    
    /**
     * Uses a table with auto and multiple selection. selectorSetup runs on the table before the
     * menus are added, so it can adjust the table first.
     */
    public static Selector createPalioTableSelectionPane(String title,
                                                         PalioEnvironment context, 
                                                         OmeaObjectSetModel objects, 
                                                         Selector dependence,
                                                         Function selectorSetup,
                                                         Function createFunction)
    {   
        TableSelector selector = createPalioTableSelector(context, objects, true, true);

        if (selectorSetup != null)
            selectorSetup.invoke(selector);
        
        return createSelectionPane(context, selector, title, objects, dependence, createFunction);
    }
    
    /**
     * Same as above, but create opens a form built by formFactory and prepared by formSetup. It is
     * enabled by dependence as in the Function overload of createSelectionPane.
     */
    public static Selector createPalioTableSelectionPane(PalioEnvironment context, String title,
                                                         OmeaObjectSetModel objects,
                                                         Factory formFactory,
                                                         FormSetup formSetup, 
                                                         Selector dependence,
                                                         Function selectorSetup)
    {
        String poolId = objects.getPool().getId();
        TableSelector selector = createPalioTableSelector(context, objects, true, true);
        
        if (selectorSetup != null)
            selectorSetup.invoke(selector);

        Action createAction = 
            ActionBuilder.action_create_form(selector, poolId, context, formFactory, null, formSetup,
                                             new DefaultActionLocale(poolId));

        if (dependence != null)
            ActionBuilder.enableWhenItemSelected(dependence, createAction);
        else
            createAction.setEnabled(true);
        
        return createSelectionPane(context, selector, title, objects, createAction);
    }

    /**
     * Custom columns with a form-based create action that is always enabled, since this overload
     * takes no dependence.
     */
    public static Selector createGenericTableSelectionPane(OmeaEnvironment context, String title,
                                                           OmeaObjectSetModel objects,
                                                           OmeaContentModel columns,
                                                           ColumnsConfiguration configuration,
                                                           OmeaFunctionModel selectionAccessor,
                                                           Factory formFactory)
    {
        String poolId = objects.getPool().getId();
        TableSelector selector = 
            createTableSelector(context, objects, columns, configuration, selectionAccessor, 
                                true, true);
        
            
        Action createAction = ActionBuilder.action_create_form(selector, poolId, context, formFactory,
                                                 new DefaultActionLocale(poolId));
        createAction.setEnabled(true);
        return createSelectionPane(context, selector, title, objects, createAction);
    }

    /**
     * Like the form variant, but create calls createFunction and is always enabled.
     */
    public static Selector createGenericTableSelectionPane(OmeaEnvironment context, String title,
            OmeaObjectSetModel objects,
            OmeaContentModel columns,
            ColumnsConfiguration configuration,
            OmeaFunctionModel selectionAccessor,
            Function createFunction)
    { 
        String poolId = objects.getPool().getId();
        TableSelector selector = 
                   createTableSelector(context, objects, columns, configuration, selectionAccessor, 
                                       true, true);

      Action createAction = ActionBuilder.action_create(selector, createFunction,
                                          new DefaultActionLocale(poolId));
      createAction.setEnabled(true);
      return createSelectionPane(context, selector, title, objects, createAction);
    }
}
