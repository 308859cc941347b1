/*
 * Builds a Swing list pane of "designer-roles" objects limited to those referencing the user
 * chosen in another selector, plus the form used to create them. createSelectionPane hands that
 * user selector to a set model whose filter follows its selection. The list, its renderer and its
 * transfer border all read titles from one content model built on the "systemId" attribute. The
 * header toolbar holds create and delete actions. Create builds its form through a reflective call
 * to createForm(false), then points the new object's "user" reference at the currently selected
 * user.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.gui.CommonList;
import palio.application.gui.ComponentBuilder;
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.Messages;
import palio.application.util.OmeaObjectSetup;
import palio.services.users.DesignerRoles;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.DataModels;
import torn.gui.form.FieldValidators;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingBuilder;

public class DesignerUserRoles {
    /**
     * Pool id used to fetch the pool, checked by the assert in createContent, and passed to the
     * actions and the action locale.
     */
    public static final String TYPE = "designer-roles";
    
    private final PalioAdminEnvironment environment;
    /**
     * Filled lazily by actionLocale() and then shared by every action this instance builds.
     */
    private ActionLocale actionLocale = null;
    
    public DesignerUserRoles(PalioAdminEnvironment environment) {
        this.environment = environment;
    }
    
    public OmeaContext context() {
        return environment.context();
    }

    public SimplePool pool() {
        return (SimplePool)environment.pool(TYPE);
    }
    
    /**
     * The assert requires the set model to belong to this pool, and it runs only with assertions
     * enabled; the single "title" slot converts each object's "systemId" attribute through that
     * model.
     */
    private ObjectContentModel createContent(final OmeaObjectSetModel model) {
        assert(model.getPool().getId().equals(TYPE));
        DefaultContentModel content = new DefaultContentModel(Spaces.omeaPool(pool()));
        OmeaToObjectFunctionConverter converter = new OmeaToObjectFunctionConverter(model, context());
        content.add("title", converter.convert(OmeaFunctions.attribute(pool(), "systemId")));
        return content;
    }
    
    private OmeaObjectSetModel createFilteredModel(final Selector selector) {
        // Starts from Queries.none, so the list stays empty until the user selector reports a
        // selection.
        final SimpleSetModel model = new SimpleSetModel(context(), Queries.none(pool()));
        selector.addObjectSelectionListener(new SelectedObjectListener() {
            public void selectedObjectChanged(Object origin, Object object) {
                // A null selection switches to the empty filter; otherwise only objects whose
                // "user" reference equals the selected id pass, so the cast expects the user
                // selector to yield OmeaObjectId items.
                if(object == null) {
                    model.setEmptyFilter();
                } else {
                    model.setFilter(Queries.refAccess(pool(), "user", (OmeaObjectId)object));
                }
            }});
        return model;
    }
    
    private Selector createFilteredListSelector(final Selector userSelector) {
        OmeaObjectSetModel model = createFilteredModel(userSelector);
        ObjectContentModel content = createContent(model);
        // Rows are ordered ascending by the "title" slot, that is by systemId.
        SetBasedListModel listModel = new SetBasedListModel(model, content.extractSlot("title"), Comparators.default_ascending);
        CommonList list = new CommonList(SwingBuilder.createList(listModel, content));
        list.setCellRenderer(SwingBuilder.createListRenderer(new ObjectContentModel[]{content}));
        ObjectTransferModel transferModel = OmeaModels.compoundTransferModels(listModel, content);
        
        JLabel label = new JLabel(Language.getText("designer-roles.title"));
        label.setHorizontalAlignment(JLabel.CENTER);
        
        JPanel panel = ComponentBuilder.layoutCenterEast(label, ComponentBuilder.staticToolbar(new Object[]{
                ActionBuilder.defaultRefreshAction(model)}));
        panel.setPreferredSize(new Dimension(26, 26));

        ListSelector selector = new ListSelector(
                list, 
                ComponentBuilder.layoutTopCenter(panel, new ObjectTransferBorder(new JScrollPane(list), transferModel)),
                listModel, 
                model);
        Messages.showTransferErrors(selector.getPane(), transferModel);

        // Auto selection is turned off, so building or refreshing the list does not select a row
        // on its own.
        selector.setAutoSelectionEnabled(false);
        
        // The factory calls createForm by name through reflection with Boolean.FALSE, so renaming
        // createForm or changing its parameter fails only at run time.
        Factory factory =  Dynamic.factory(new MethodInvocation(this, "createForm"), new Object[]{Boolean.FALSE});
        Action deleteAction = ActionBuilder.action_delete_selected(selector, environment, actionLocale());
        // The setup runs on each newly created object and copies the user selector's current item
        // into its "user" reference.
        Action createAction = ActionBuilder.action_create_form(selector, TYPE, environment, factory, new OmeaObjectSetup() {
            public void performAction(OmeaObject object) throws OmeaException {
                object.setReference("user", (OmeaObjectId)userSelector.getSelectedItem());
            }}, actionLocale());
        
        // Create stays disabled while no user is selected, so the setup above never stores a
        // missing user.
        ActionBuilder.enableWhenItemSelected(userSelector, createAction);
        
        // The action toolbar goes on the west side of the header panel, which already holds the
        // title and refresh button.
        panel.add(ComponentBuilder.staticToolbar(new Object[]{createAction, deleteAction}), BorderLayout.WEST);
        
        return selector;
    }
    
    /**
     * Only withEditor == false is supported (assert). systemId is offered as a choice from
     * DesignerRoles.ALL and must be non-null and at most 20 characters.
     */
    public Form createForm(boolean withEditor) {
        assert(!withEditor);
        StandardForm form = new StandardForm(new FlowFormLayout());
        form.addStringField(
                "systemId", 
                Language.getText("designer-roles.name"), 
                DataModels.createListModel(DesignerRoles.ALL), 
                null, 2);
        form.addFieldValidator("systemId", FieldValidators.notNull());
        form.addFieldValidator("systemId", FieldValidators.maxChars(20));
        return form;
    }
    
    /**
     * Each call builds a fresh selector, and with it a new listener registered on userSelector.
     */
    public Selector createSelectionPane(Selector userSelector) {
        return createFilteredListSelector(userSelector);
    }
    
    private ActionLocale actionLocale() {
        if(actionLocale == null) {
            actionLocale = new DefaultActionLocale(TYPE);
        }
        return actionLocale;
    }
}
