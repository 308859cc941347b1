/*
 * Builds and caches the Swing models, table columns and forms that the Palio client shows over the
 * server's metadata pools, on an OmeaEnvironment base bound to PalioMetaData. Each model accessor
 * builds its model from all(...), pool(...) and context() on its first call and keeps it in a
 * field, so later callers share one instance. putTableColumns and createDefaultContent pick icon,
 * title, info, hint and code columns by pool id and by which attributes a pool has. The icon
 * column for objects depends on the pageBodies and taskObjects models. createTypeSelector joins
 * typeTree with create, edit and delete actions, and the create and edit actions get their forms
 * from createTypeForm.
 */
package solvitix.project;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.types.TaskGroups;
import solvitix.types.Tasks;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.session.OmeaEnvironment;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.models.OmeaContentModel;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.Comparators;
import torn.omea.gui.OmeaPoolSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.functions.PathFunction;
import torn.omea.gui.models.AccessedSetModel;
import torn.omea.gui.models.AccessedSetModel2;
import torn.omea.gui.models.AffinityFeature;
import torn.omea.gui.models.ChoiceFunction;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SetBasedTreeModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.UniqueIndex;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.util.ResourceManager;

/**
 * Main Palio environment.
 */
public class PalioEnvironment extends OmeaEnvironment
{
// ----------------------------------------------------------------------------------------------

    private OmeaToObjectFunctionConverter allPagesConverter = null;
    /**
     * Null until allObjectsConverter() first builds it from the objects set; the page converter
     * above follows the same pattern.
     */
    private OmeaToObjectFunctionConverter allObjectsConverter = null;

    /**
     * Tree of the types pool, built on first call to typeTree() and reused by createTypeSelector.
     */
    private ObjectTreeModel typeTree = null;


// ----------------------------------------------------------------------------------------------
//   models and columns
// ----------------------------------------------------------------------------------------------

      // pages
    private ObjectSetModel<OmeaObjectId> pageBodies = null;

      // objects
    private UniqueIndex<OmeaObjectId, Object> codeToObject = null;
    /**
     * Built from the tasks set and its "object" attribute; the icon column for objects uses it to
     * mark task objects.
     */
    private OmeaObjectSetModel taskObjects = null;

      // for type tree
    private static final Icon typesIcon = ResourceManager.getIcon("small/folder.gif");

      // icons
    private static final ObjectFunctionModel icon_task = new FixedFunction(
            ResourceManager.getIcon("cool/tasks.gif"));
    /**
     * Fixed-value functions give every row the same icon.
     */
    private static final ObjectFunctionModel icon_key = new FixedFunction(
            ResourceManager.getIcon("cool/key.gif"));
    private static final ObjectFunctionModel icon_page = new FixedFunction(
            ResourceManager.getIcon("cool/page.gif"));
    /**
     * The value is null, so the Icon space is declared explicitly with Spaces.javaClass.
     */
    private static final ObjectFunctionModel icon_empty = new FixedFunction(null, Spaces.javaClass(Icon.class));

    /**
     * Created on first use by taskGroups() and tasks(), each given this environment.
     */
    private TaskGroups taskGroups = null;
    private Tasks tasks = null;


// ----------------------------------------------------------------------------------------------
//   construction
// ----------------------------------------------------------------------------------------------

    public PalioEnvironment(String hostPort, Session session)
    {
        // Binds the base environment to the PalioMetaData instance, the host and port string, and
        // the session.
        super(PalioMetaData.getInstance(), hostPort, session);
    }


// ----------------------------------------------------------------------------------------------
//   converters
// ----------------------------------------------------------------------------------------------

    private OmeaToObjectFunctionConverter allPagesConverter()
    {
        // Built once from the pages set and context; pageBodies derives its "body" reference from
        // it.
        if (allPagesConverter == null)
        {
            allPagesConverter = Functions.converter(all("pages"), context());
        }
        return allPagesConverter;
    }


    /**
     * Public so other code can derive functions over all objects, as codeToObject does with the
     * code attribute.
     */
    public OmeaToObjectFunctionConverter allObjectsConverter()
    {
        if (allObjectsConverter == null)
        {
            allObjectsConverter = Functions.converter(all("objects"), context());
        }
        return allObjectsConverter;
    }


// ----------------------------------------------------------------------------------------------
//   models
// ----------------------------------------------------------------------------------------------

    public ObjectTreeModel typeTree()
    {
        if (typeTree == null)
        {
            final OmeaObjectSetModel types = all("types");
            // Builds the tree from the types set, using bridges over the parent path and the name
            // attribute, with Comparators.comparable as the ordering.
            typeTree = new SetBasedTreeModel(
                    types,
                    new OmeaToFunctionBridge(types, context(),
                            OmeaFunctions.path(pool("types"), "parent"), false),
                    new OmeaToFunctionBridge(types, context(),
                            OmeaFunctions.attribute(pool("types"), "name"), false),
                    Comparators.comparable
            );
        }
        return typeTree;
    }


    public ObjectSetModel pageBodies()
    {
        if (pageBodies == null)
        {
            // Set reached through each page's body reference; the icon column for objects tests it
            // first.
            pageBodies = new AccessedSetModel(all("pages"),
                    allPagesConverter().reference("body"));
        }
        return pageBodies;
    }


    public UniqueIndex<OmeaObjectId, Object> codeToObject()
    {
        if (codeToObject == null)
        {
            // Keys each object in the objects set by its code attribute.
            codeToObject = new UniqueIndex(all("objects"),
                    allObjectsConverter().attribute("code"));
        }
        return codeToObject;
    }


    public OmeaObjectSetModel taskObjects()
    {
        if (taskObjects == null)
        {
            taskObjects = new AccessedSetModel2(all("tasks"), "object");
        }
        return taskObjects;
    }

// ----------------------------------------------------------------------------------------------
//   columns
// ----------------------------------------------------------------------------------------------

    public void putTableColumns(OmeaContentModel content, String poolId)
    {
        // These are separate ifs rather than else-ifs, but at most one can match because the ids
        // differ; the code column below applies to every pool, these four included.
        if (poolId.equals("types"))
        {   // icon for type table
            content.add("icon", OmeaFunctions.fixed(typesIcon));
        }
        if (poolId.equals("objects"))
        {   // smart icon for object table
            // Nested choices: the page icon when the pageBodies test holds, else the task icon
            // when the taskObjects test holds, else icon_empty.
            content.add("icon", new ChoiceFunction(
                    new AffinityFeature(pageBodies()), icon_page,
                    new ChoiceFunction(new AffinityFeature(taskObjects()), icon_task, icon_empty)));
        }
        if (poolId.equals("pages"))
        {
            // Adding isProtected first lets the icon column read that slot back through
            // extractSlot, so it chooses icon_key for protected pages and icon_empty otherwise.
            content.add("isProtected", OmeaFunctions.attribute(context().getMetaData().getPool("pages"), "protected"));
              // smart icon
            content.add("icon", new ChoiceFunction(content.extractSlot("isProtected"), icon_key, icon_empty));
        }
        if (poolId.equals("privs"))
        {   // icon for privilege table
            // Every privilege row shows the key icon.
            content.add("icon", icon_key);
        }
          // adds code column if have code
        if (pool(poolId).isAttribute("code"))
        {
            // Any pool with a code attribute gets this column, whichever of the branches above
            // ran.
            content.add("code", OmeaFunctions.attribute(pool(poolId), "code"));
        }
    }


    /**
     * Starts from putTableColumns and then adds a title, an optional info column and an optional
     * hint; for types, plain selects bare attributes instead of path functions from
     * createTypePath.
     */
    public OmeaContentModel createDefaultContent(ObjectSetModel<OmeaObjectId> baseObjects, boolean plain)
    {
        final OmeaContentModel content = new OmeaContentModel(baseObjects, context());
        // The cast requires baseObjects to live in an OmeaPoolSpace; any other space throws
        // ClassCastException.
        final OmeaPool pool = ((OmeaPoolSpace)baseObjects.getSpace()).getPool();
          // adds icon, protected, code ...
        putTableColumns(content, pool.getId());
          // title, hint columns and info columns
        if (pool.getId().equals("types"))
        {
              // title column
            content.add("title", plain
                    ? OmeaFunctions.attribute(pool, "name")
                    : createTypePath(OmeaFunctions.self(pool), "name"));
              // info column
            content.add("info", plain
                    ? OmeaFunctions.attribute(pool, "code")
                    : createTypePath(OmeaFunctions.self(pool), "code"));
        }
        else if (pool.isAttribute("code"))
        {
            // Reached only for pools other than types, so a types pool with a code attribute still
            // takes the branch above; for example, title shows code and info shows name.
            content.add("title", OmeaFunctions.attribute(pool, "code"));
            content.add("info", OmeaFunctions.attribute(pool, "name"));
        }
        else if (pool.getId().equals("mime types"))
        {
            // The code test comes first, so mime types reach this branch only if that pool has no
            // code attribute.
            content.add("title", OmeaFunctions.attribute(pool, "name"));
            content.add("info", OmeaFunctions.attribute(pool, "value"));
        }
        else
        {
            // Fallback: only a name title and no info column.
            content.add("title", OmeaFunctions.attribute(pool, "name"));
        }
          // hint column
        if (pool.isAttribute("description"))
        {
            // Independent of the title branch; added whenever the pool has a description
            // attribute.
            content.add("hint", OmeaFunctions.attribute(pool, "description"));
        }
        return content;
    }


    public static OmeaFunctionModel createTypePath(OmeaIdFunction rootFunction, String attributeName)
    {
        final OmeaIdFunction self = OmeaFunctions.self(rootFunction.getResultPool());
        // Combines rootFunction with a parent reference and an attribute, both anchored by self on
        // rootFunction's result pool; createDefaultContent uses it for the non-plain title and
        // info of types.
        return new PathFunction(rootFunction,
                OmeaFunctions.reference("parent", self),
                OmeaFunctions.attribute(attributeName, self));
    }

// ----------------------------------------------------------------------------------------------
//   forms
// ----------------------------------------------------------------------------------------------

    public Selector createTypeSelector()
    {
        final OmeaObjectSetModel objects = all("types");
        final TreeSelector selector = GenericComponents.createDefaultTreeSelector(
                this, objects, typeTree(), null, false);
          // form factory for create-edit actions
        final DefaultActionLocale locale = new DefaultActionLocale("types");
        // The factory names createTypeForm as a string, so renaming that method breaks the create
        // and edit actions.
        final Factory formFactory = Dynamic.factory(new MethodInvocation(this, "createTypeForm"));

          // propagate actions
        final Action delete = ActionBuilder.action_delete_selected(selector, this, locale);
        // Create and edit share formFactory and the "types" pool id, while delete works on the
        // selector's selection.
        final Action create = ActionBuilder.action_create_form(selector, "types", this, formFactory, locale);
        final Action edit = ActionBuilder.action_edit_form(selector, "types", this, formFactory, locale);

        // The second array holds a refresh action over the same types set that feeds the selector.
        return MenuFactory.appendSmallTopMenu(selector, Language.getText("types.title"),
                new Object[]{create, delete, edit},
                new Object[]{ActionBuilder.defaultRefreshAction(objects)});
    }


    public Form createTypeForm()
    {
        final StandardForm form = new StandardForm();
          // name, code and description fields
        form.addBevelSeparator();
        // Field ids match the attribute names that this class reads from the types pool.
        form.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
        form.addStringField("code", CommonsLanguage.getText("generics.code"), 2);
        // The description validator below caps the text at 1000 characters, whatever size
        // arguments are given here.
        form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1152);
          // parent field
        form.addBevelSeparator();
        // Parent is a choice over the types pool itself, which gives typeTree its hierarchy.
        Shared.addChoiceField(this, form, "parent", Language.getText("types.parentType"), "types", false);
        form.addBevelSeparator();
        form.getPane().setBorder(new EmptyBorder(0, 4, 0, 4));

          // validators
        form.addFieldValidator("code", FieldValidators.notNull());
        // Validators attach by field id, so name carries two: it is required and capped at 100
        // characters, while code is required and capped at 256.
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(100));
        form.addFieldValidator("code", FieldValidators.maxChars(256));
        form.addFieldValidator("description", FieldValidators.maxChars(1000));

        return form;
    }

// ----------------------------------------------------------------------------------------------

    public TaskGroups taskGroups()
    {
        if (taskGroups == null)
        {
            // Created once and reused by later callers.
            taskGroups = new TaskGroups(this);
        }
        return taskGroups;
    }


    public Tasks tasks()
    {
        if (tasks == null)
        {
            // Same first-use creation as taskGroups.
            tasks = new Tasks(this);
        }
        return tasks;
    }

}
