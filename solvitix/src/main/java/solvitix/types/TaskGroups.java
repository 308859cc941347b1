/*
 * Shows "tasks-groups" objects in a list that also holds a null entry standing for the default
 * group, and supplies the pane, forms and choice fields built on it. Lazily cached models are
 * shared by every pane and choice field this instance creates: the group set from environment.all,
 * a content model with icon, title and info slots, a sorted list, and a set and list that add
 * null. Rows are drawn with both the group content and a separate presentation for null.
 * createSelectionPane can put an entity editor beside the list, and a popup window reused across
 * choice buttons shows the same list without one.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import solvitix.project.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.gui.ComponentBuilder;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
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
import torn.omea.gui.models.CompoundSetModel;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.SingletonPresentation;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.StaticSetModel;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingBuilder;
import torn.util.ResourceManager;

public class TaskGroups {
    public static final String TYPE = "tasks-groups";
    
    private final PalioEnvironment environment;
    
    /**
     * Each cache stays null until its accessor builds it on first use, so read them only through
     * the accessors.
     */
    private ObjectSetModel<OmeaObjectId> fullSet = null;
    private ObjectContentModel<OmeaObjectId> groupContent = null;
    private ObjectListModel<OmeaObjectId> groupList = null;
    private ObjectListModel<OmeaObjectId> fullList = null;
    private ObjectContentModel<OmeaObjectId> nullContent = null;
    /**
     * One selection window is reused across openings; its factory builds a GenericSelectionFrame
     * around a selection pane without editor only when the popup is first needed.
     */
    public final WindowPopupProxy selectionPopupProxy = WindowPopupManager.reuseOneWindow(new Factory() {
        public Object createObject() {
            return new GenericSelectionFrame(createSelectionPane(false), Language.getText("tasks-groups.select"));
        }});
    private ActionLocale actionLocale = null;
    
    public TaskGroups(PalioEnvironment environment) {
        this.environment = environment;
    }
    
    public OmeaContext context() {
        return environment.context();
    }
    
    public SimplePool pool() {
        return (SimplePool)environment.pool(TYPE);
    }
    
    private OmeaObjectSetModel groupSet() {
        return environment.all(TYPE);
    }
    
    /**
     * Joins all groups with a static set holding only null, so null is a member and can be
     * selected as the default group.
     */
    public ObjectSetModel<OmeaObjectId> fullSet() {
        if(fullSet == null) {
            StaticSetModel nullSet = new StaticSetModel(Spaces.onlyNull);
            nullSet.addObject(null);
            fullSet = new CompoundSetModel(new ObjectSetModel[]{groupSet(), nullSet});
        }
        return fullSet;
    }
    
    private ObjectContentModel<OmeaObjectId> groupContent() {
        if(groupContent == null) {
            groupContent = createContent(groupSet());
        }
        return groupContent;
    }
    
    private ObjectListModel<OmeaObjectId> groupList() {
        if(groupList == null) {
            groupList = Lists.set(groupSet(), groupContent().extractSlot("title"), Comparators.default_ascending);
        }
        return groupList;
    }
   
    private ObjectListModel<OmeaObjectId> fullList() {
        if(fullList == null) {
            // The null singleton comes first, so the default group appears above the sorted
            // groups.
            fullList = Lists.compound(new ObjectListModel[]{Lists.singleton((OmeaObjectId)null), groupList()});
        }
        return fullList;
    }
    
    private ObjectContentModel<OmeaObjectId> nullContent() {
        if(nullContent == null) {
            nullContent = createContentForNull();
        }
        return nullContent;
    }
    
    /**
     * The assert requires a model from this pool. Every group gets the same folder icon, its
     * "name" as title and its "description" as info.
     */
    private ObjectContentModel<OmeaObjectId> createContent(OmeaObjectSetModel model) {
        assert(model.getPool().getId().equals(TYPE));
        DefaultContentModel content = new DefaultContentModel(model.getSpace());
        OmeaToObjectFunctionConverter converter = new OmeaToObjectFunctionConverter(model, context());
        content.add("icon", Functions.fixed(ResourceManager.getIcon("small/folder.gif")));
        content.add("title", converter.convert(OmeaFunctions.attribute(pool(), "name")));
        content.add("info", converter.convert(OmeaFunctions.attribute(pool(), "description")));
        return content;
    }
    
    /**
     * Gives the null entry the same folder icon and a localized default-group title; it has no
     * info slot.
     */
    private ObjectContentModel<OmeaObjectId> createContentForNull() {
        SingletonPresentation presentation = new SingletonPresentation(null);
        presentation.add("icon", ResourceManager.getIcon("small/folder.gif"));
        presentation.add("title", Language.getText("tasks-groups.default-group"));
        return presentation;
    }
    
    private ListSelector createFullListSelector() {
        // The list model is the full list, but the renderer gets both contents so the null row is
        // drawn by nullContent.
        CommonList list = new CommonList(SwingBuilder.createList(fullList(), groupContent()));
        list.setCellRenderer(SwingBuilder.createListRenderer(new ObjectContentModel[]{groupContent(), nullContent()}));
        // The transfer model is built from groupList rather than fullList, so the null entry takes
        // no part in transfers.
        ObjectTransferModel transferModel = OmeaModels.compoundTransferModels(groupList(), groupContent());
        
        JLabel label = new JLabel(Language.getText("tasks-groups.title"));
        label.setHorizontalAlignment(JLabel.CENTER);
        
        JPanel panel = ComponentBuilder.layoutCenterEast(label, ComponentBuilder.staticToolbar(new Object[]{
                ActionBuilder.defaultRefreshAction(groupSet())}));
        panel.setPreferredSize(new Dimension(26, 26));

        ListSelector selector = new ListSelector(
                list, 
                ComponentBuilder.layoutTopCenter(panel, new ObjectTransferBorder(new JScrollPane(list), transferModel)),
                fullList(), 
                fullSet());
        Messages.showTransferErrors(selector.getPane(), transferModel);

        selector.setAutoSelectionEnabled(false);
        
        // The factory calls the no-argument createForm through reflection; create and edit share
        // it, so both show the same fields.
        Factory factory = Dynamic.factory(new MethodInvocation(this, "createForm"));
        Action deleteAction = ActionBuilder.action_delete_selected(selector, environment, actionLocale());
        Action createAction = ActionBuilder.action_create_form(selector, TYPE, environment, factory, actionLocale());
        Action editAction = ActionBuilder.action_edit_form(selector, TYPE, environment, factory, actionLocale());
        
        panel.add(ComponentBuilder.staticToolbar(new Object[]{createAction, deleteAction, editAction}), BorderLayout.WEST);
        
        return selector;
    }

    /**
     * Wraps a single form module titled with the generic properties label in a default entity
     * editor on the shared local context, then connects it to the selector so it shows the
     * selected group.
     */
    private Editor createEditor(Selector selector) {
        Editor editor = Editors.createDefaultEntityEditor(
                environment.sharedLocalContext(),
                selector,
                Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"), environment.sharedLocalContext(), createForm()));
        Editors.connectSelectorToEditor(editor, selector);
        return editor;
    }

    /**
     * Fields map to the "name" and "description" attributes that createContent displays; the empty
     * 4-pixel border pads the form.
     */
    public Form createForm() {
        StandardForm form = new StandardForm();
        FormUtils.addStringField(form, "name", CommonsLanguage.getText("generics.name"), true, 50);
        FormUtils.addTextAreaField(form, "description", CommonsLanguage.getText("generics.description"), false, 500);
        form.getPane().setBorder(Borders.empty4Pixels);
        return form;
    }
    
    /**
     * The drop-down uses fullList, so the default group (null) can be picked, and the button opens
     * the shared selection popup; the renderer is set separately so null shows the default-group
     * title.
     */
    public void addChoiceField(StandardForm form, String name, String label, boolean mandatory) {
        FormUtils.addChoiceField(form, name, label, mandatory, 
                SwingBuilder.createList(fullList(), groupContent()),
                FormUtils.createChoiceButton(form, name, selectionPopupProxy));
        form.setRendererForField(name, SwingBuilder.createListRenderer(new ObjectContentModel[]{groupContent(), nullContent()}));
    }
    
    /**
     * With an editor, the selector's pane is replaced by a horizontal split of list and editor;
     * without one, the plain list pane is returned.
     */
    public Selector createSelectionPane(boolean withEditor) {
        if(withEditor) {
            Selector selector = createFullListSelector();
            return ComponentFactory.replaceSelectorPane(
                    selector, 
                    new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selector.getPane(), createEditor(selector).getPane()));
        } else {
            return createFullListSelector();
        }
    }
    
    /**
     * Public and lazily created, so callers get the same locale object that this class's own
     * actions use.
     */
    public ActionLocale actionLocale() {
        if(actionLocale == null) {
            actionLocale = new DefaultActionLocale(TYPE);
        }
        return actionLocale;
    }
}
