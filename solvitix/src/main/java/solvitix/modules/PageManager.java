/*
 * Provides a module for browsing and editing pages. Choosing a page type in a cascade selector
 * narrows the page table. An entity editor shows the page properties form, and a pair editor lists
 * the privileges that grant access to the selected page. New-page forms hide the type field and
 * prefill it from the selected type, and prefill the code with the chain of type codes. showItem
 * selects a page when given an object id.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.CommonActions;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.editors.Editors;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.Navigable;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

public class PageManager extends Module implements Navigable {

    private final Selector  pageTypeSelector;
    private final CascadeSelector pageSelector;



    public PageManager(Session session) {
        super(session, "PAGE_MANAGER", Language.getText("pages.module-title"));
        // Must be built before createPageSelector, which reads it.
        pageTypeSelector = session.palio().createTypeSelector();
        pageSelector = createPageSelector();
    }



    public Container createContentPane() {
        JPanel infoPane = GUIUtils.createVerticalPanel();
        // The editor uses createPageForm(false), so here the type can be changed through a choice
        // field.
        Editor editor = Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(),
                                                          pageSelector,
                                                          Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
                                                                                         session.palio().sharedLocalContext(),
                                                                                         createPageForm(false)));
        Editors.connectSelectorToEditor(editor, pageSelector);
        infoPane.add(editor.getPane());

        // Pairs "priv" and "page" through "pages privs" and follows the page selection.
        DefaultPairEditor privilegesEditor = new DefaultPairEditor(Language.getText("pages.accessible-with-privs"),
                                                        session.palio(),
                                                        "pages privs", "priv", "page", pageSelector);
        infoPane.add(privilegesEditor.getPane());

        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pageSelector.getPane(), infoPane);
    }



    public JMenuBar createMenuBar() {
        return CommonActions.createMenuBar(session);
    }



    public void requestFocus() {
        // Focus goes to the page table, the detail part of the cascade.
        pageSelector.getDetailtSelector().getControl().requestFocus();
    }



    private CascadeSelector createPageSelector() {
        // Starts on an empty query over "pages"; the same model is handed to genericCascadeHandler
        // below, together with the module's disposables.
        SimpleSetModel model = new SimpleSetModel(session.palio().context(),
                                                  Queries.none(session.palio().pool("pages")));

        // Preselects the chosen type and prefills the code with the dotted path of type codes
        FormSetup formSetup = new FormSetup() {
            public void setupForm(Form form) throws OmeaException {
                OmeaObjectId typeId = (OmeaObjectId) pageTypeSelector.getSelectedItem();
                form.setField("type", typeId);

                OmeaObject type;
                StringBuffer buffer = new StringBuffer(256);
                // Walks up the parent chain, prepending each code followed by a dot. For a type
                // "news" whose parent is "site", the result is "news." and then "site.news.",
                // trailing dot included; with no type selected, the code is "".
                while (typeId != null) {
                    type = session.palio().context().get(typeId);
                    buffer.insert(0, '.').insert(0, type.getAttribute("code"));
                    typeId = type.getReference("parent");
                }
                form.setField("code", buffer.toString());
            }
        };

        return GenericComponents.createVerticallySplitCascadeSelector(pageTypeSelector,
                                 GenericComponents.createPalioTableSelectionPane(
                                                   session.palio(), Language.getText("pages.module-title"),
                                                   model,
                                                   Dynamic.factory(new MethodInvocation(this, "createPageForm"),
                                                                                                    new Object[] { Boolean.TRUE }),
                                                   formSetup,
                                                   pageTypeSelector, null),
                                 GenericComponents.genericCascadeHandler(session.palio(), model, disposables));
    }



    public Form createPageForm(boolean typeFixed) {
        StandardForm form = new StandardForm();
        // With a fixed type, the field is invisible and the formSetup above fills it; otherwise
        // the user picks one from "types".
        if (typeFixed) form.addInvisibleField("type");
        else Shared.addChoiceField(session.palio(), form, "type", Language.getText("types.single"), "types", true);
        form.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
        form.addStringField("code", CommonsLanguage.getText("generics.code"), 2);
        Shared.addChoiceField(session.palio(), form, "mimeType", Language.getText("mime-type.title"), "mime types", false);
        Shared.addChoiceField(session.palio(), form, "header", Language.getText("pages.header"), "objects", false);
        Shared.addChoiceField(session.palio(), form, "body", Language.getText("pages.body"), "objects", false);

        form.addYesNoField("protected", Language.getText("pages.protected"));
        form.addYesNoField("noChecksum", Language.getText("pages.noChecksum"));
        form.addYesNoField("binary", Language.getText("pages.binary"));

        form.addBevelSeparator();

        // Name and code are required, at most 100 and 256 characters, and the prefilled dotted
        // code counts toward the 256.
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("code", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(100));
        form.addFieldValidator("code", FieldValidators.maxChars(256));
        form.addFieldValidator("type", FieldValidators.notNull());
        return form;
    }



    /**
     * Items that are not object ids are ignored, and a vetoed selection is swallowed, leaving the
     * current selection as it was.
     */
    public void showItem(Object item) {
        if (item instanceof OmeaObjectId) {
            try {
                pageSelector.setSelectedItem(item);
            } catch (VetoException e) { }
        }
    }

}
