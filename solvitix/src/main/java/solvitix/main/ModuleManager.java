/*
 * Keeps a registry of application modules keyed by string id, and opens, closes and finds their
 * windows in the active workspace session. The static block at the bottom builds every proxy once,
 * when the class loads. Each proxy constructor adds itself to the id map and then, by kind, to the
 * always-available, role or admin lists. A GlobalModule lazily creates one module that every
 * session shares. An InstanceModule lazily creates one module per session, caches it and disposes
 * it when the workspace reports that session removed. The public static methods resolve the id,
 * cast the active session to Session and delegate to the proxy.
 */
package solvitix.main;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.dynamic.Dynamic;
import torn.util.ResourceManager;

public class ModuleManager {

    /**
     * Id-to-proxy registry, filled only by the ModuleProxy constructor, so it holds one entry per
     * proxy built in the static block; a second proxy with an existing id would replace the first
     * entry.
     */
    private static final HashMap<String, ModuleProxy> proxies = new HashMap<String, ModuleProxy>(7);
    /**
     * Maps each role name to the ids of instance modules that declare it, with role names kept
     * sorted by the TreeMap. After the static block, "designer" lists OBJECT_MANAGER,
     * PAGE_MANAGER, PRIVILEDGES_MANAGER, ROLES_MANAGER and TASKS_MANAGER in that order,
     * "task-manager" lists TASKS_MANAGER, "versioner" lists VERSION_MANAGER and
     * VERSION_SOURCE_MANAGER, and "versioner-readonly" lists VERSION_MANAGER.
     */
    public static final Map<String, List<String>> modules_roles = new TreeMap<String, List<String>>();
    /**
     * Ids of instance modules built with admin set to true; after the static block that is only
     * DS_USERS_MANAGER.
     */
    public static final List<String> modules_admin = new ArrayList<String>(2);
    /**
     * Ids of every GlobalModule, added by its constructor; after the static block that is only
     * PREFERENCES_EDITOR.
     */
    public static final List<String> modules_always = new ArrayList<String>(1);



    /**
     * Every entry point goes through this lookup, so an unknown id fails with
     * NoSuchElementException before the active session is touched.
     */
    private static ModuleProxy getProxy(String id) {
        ModuleProxy proxy = proxies.get(id);
        if (proxy == null) throw new NoSuchElementException("No module exists with id : " + id);
        return proxy;
    }



    /**
     *  Closes module in the active session.
     */
    public static void closeModule(String id) {
        // The module is found through getModule, so closing a per-session module that was never
        // opened creates it first and then hands it to the environment.
        getProxy(id).close((Session) WorkspaceManager.getActiveSession());
    }



    /**
     *  Gets internal frame representing this module.
     */
    static CommonFrame getFrameForModule(String id) {
        // As with closing, a module not yet created for the active session is created here before
        // its frame is looked up.
        Module module = getProxy(id).getModule((Session) WorkspaceManager.getActiveSession());
        return MainFrame.getInstance().getEnvironment().getFrameForModule(module);
    }



    /**
     *  Opens module, or activates module if it is already open.
     */
    public static Module openModule(String id) {
        // The first call for a session creates the module and later calls reuse it; the module is
        // returned so callers can act on it after opening.
        return getProxy(id).open((Session) WorkspaceManager.getActiveSession());
    }



    /**
     *  Creates action to open module.
     *  @param shortName if true, short name of module is used as the action
     *  name; otherwise the long name is used.
     */
    static Action openModuleAction(final String id, boolean shortName) {
        // The proxy is resolved when the action is built, so a bad id fails here rather than on
        // click, and the name, icon and shortcut are fixed at this point.
        final ModuleProxy proxy = getProxy(id);
        Icon icon = proxy.getIcon();
        KeyStroke keyStroke = proxy.getKeyStroke();

        AbstractAction action = new AbstractAction() {
            // The click goes through openModule again, so the module opens in whichever session is
            // active at click time, not the one active when the action was built.
            public void actionPerformed(ActionEvent e) { openModule(id); }
        };
        action.putValue(Action.NAME, shortName ? proxy.getShortName() : proxy.getLongName());
        action.putValue(Action.SHORT_DESCRIPTION, proxy.getLongName());
        // Icon and accelerator are optional and are set only when the proxy has them.
        if (icon != null) action.putValue(Action.SMALL_ICON, icon);
        if (keyStroke != null) action.putValue(Action.ACCELERATOR_KEY, keyStroke);
        return action;
    }



    /**
     * Holds the fixed description of a module (id, display names, class name to instantiate, icon
     * resource and shortcut) and leaves creation and opening to subclasses.
     */
    static abstract class ModuleProxy {
        protected final String id;
        protected final String shortName;
        protected final String longName;
        protected final String className;
        protected final String iconName;
        protected final KeyStroke keyStroke;


        ModuleProxy(String id, String shortName, String longName,
                    String className, String iconName, KeyStroke keyStroke) {
            this.id = id;
            this.shortName = shortName;
            this.longName = longName;
            this.className = className;
            this.iconName = iconName;
            this.keyStroke = keyStroke;
            // Because the proxy registers itself here, constructing it is enough to make it
            // reachable by id; the entry is in the map before the subclass constructor body runs.
            ModuleManager.proxies.put(id, this);
        }


        public String getId() {
            return id;
        }



        /**
         *  Gets icon for this module.
         */
        public Icon getIcon() {
            // The icon is fetched through ResourceManager on each call; a null icon name gives
            // null, which openModuleAction treats as having no icon.
            return iconName == null ? null : ResourceManager.getIcon(iconName);
        }



        /**
         *  Gets key stroke for this module.
         */
        public KeyStroke getKeyStroke() {
            return keyStroke;
        }


        /**
         *  Short name of the module.
         */
        public String getShortName() {
            return shortName;
        }


        /**
         *  Long name of the module.
         */
        public String getLongName() {
            return longName;
        }



        public abstract Module getModule(Session session);
        public abstract Module open(Session session);
        /**
         * Closing uses getModule, so each subclass's rule for finding or creating the module also
         * applies here.
         */
        public void close(Session session) {
            MainFrame.getInstance().getEnvironment().closeModule(getModule(session));
        }
    }



    /**
    *  Module properties for those modules that are shared by all sessions
    *  in a single instance.
    */
    final static class GlobalModule extends ModuleProxy {
        /**
         * The single shared instance; it stays null until the first getModule call.
         */
        Module module;


        GlobalModule(String id, String shortName, String longName,
                     String className, String iconName, KeyStroke keyStroke) {
            super(id, shortName, longName, className, iconName, keyStroke);
            ModuleManager.modules_always.add(id);
            module = null;
        }


        public Module getModule(Session session) {
            if (module == null) {
                // Built by class name with no constructor arguments; the session parameter is
                // ignored, so every session receives this same instance.
                module = (Module) Dynamic.instantiate(className, Module.class);
                module.setIconName(iconName);
            }
            return module;
        }



        public Module open(Session session) {
            Module module = getModule(session);
            // Global modules pass true to the environment's openModule, while per-session modules
            // pass false.
            MainFrame.getInstance().getEnvironment().openModule(module, true);
            module.requestFocus();
            return module;
        }
    }



    /**
    *  Module properties for those modules that are created once
    *  per session.
    */
    final static class InstanceModule extends ModuleProxy implements WorkspaceListener {
        /**
         * Maps each session to its module; getModule fills it and sessionRemoved empties the entry
         * for that session.
         */
        private final HashMap moduleCache;


        InstanceModule(String id, String shortName, String longName,
                       String className, String iconName, KeyStroke keyStroke,
                       boolean admin, String... roles) {

            super(id, shortName, longName, className, iconName, keyStroke);
            this.moduleCache = new HashMap(7);
            // Registering as a workspace listener is how the proxy learns of removed sessions, so
            // it can dispose their modules.
            WorkspaceManager.addWorkspaceListener(this);

            // A role's list is created on first use, and ids are appended in construction order;
            // with no roles given, the module is added to no role list.
            for (String role_name : roles) {
                List list = modules_roles.get(role_name);
                if (list == null) modules_roles.put(role_name, list = new ArrayList<String>(6));
                list.add(id);
            }
            if (admin) modules_admin.add(id);
        }


        public Module getModule(Session session) {
            Module module = (Module) moduleCache.get(session);
            if (module == null) {
                // The session is passed as the only constructor argument, so each per-session
                // module class needs a constructor that accepts it.
                module = (Module) Dynamic.instantiate(className, Module.class, new Object[] { session });
                module.setIconName(iconName);
                moduleCache.put(session, module);
            }
            return module;
        }

        public void sessionAdded(CommonsSession session) { }

        public void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession) { }

        /**
         * Disposes the module of a closing session and drops it from the cache; if that session
         * never created one, nothing happens.
         */
        public void sessionRemoved(CommonsSession session) {
            Module module = (Module) moduleCache.get(session);
            if (module != null) {
                module.dispose();
                moduleCache.remove(session);
            }
        }

        public Module open(Session session) {
            Module module = getModule(session);
            MainFrame.getInstance().getEnvironment().openModule(module, false);
            module.requestFocus();
            return module;
        }
    }



    static {
        // Runs once at class load and builds every proxy, which stay reachable through the
        // registry and the listener list. Display names are read from Language at that moment.
        new GlobalModule("PREFERENCES_EDITOR", Language.getText("prefs.module-title"),
                         Language.getText("prefs.module-description"),
                         "solvitix.modules.PreferencesEditor", "cool/config.gif", null);

        new InstanceModule("OBJECT_MANAGER", Language.getText("objects.module-title"),
                           Language.getText("objects.module-description"),
                           "solvitix.modules.ObjectManager", "cool/objects.gif", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), false, "designer");

        new InstanceModule("PAGE_MANAGER", Language.getText("pages.module-title"),
                           Language.getText("pages.module-description"),
                           "solvitix.modules.PageManager", "cool/page.gif", KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK), false, "designer");

        new InstanceModule("PRIVILEDGES_MANAGER", Language.getText("privs.module-title"),
                           Language.getText("privs.module-description"),
                           "solvitix.modules.PriviledgesManager", "cool/key.gif", KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK), false, "designer");

        new InstanceModule("ROLES_MANAGER", Language.getText("roles.module-title"),
                           Language.getText("roles.module-description"),
                           "solvitix.modules.RolesManager", "cool/roles.gif", KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK), false, "designer");

        new InstanceModule("TASKS_MANAGER", Language.getText("tasks.module-title"),
                           Language.getText("tasks.module-description"),
                           "solvitix.modules.TasksManager", "cool/tasks.gif", KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK), false, "designer", "task-manager");

        new InstanceModule("VERSION_MANAGER", Language.getText("versions.local.module-title"),
                           Language.getText("versions.local.module-description"),
                           "solvitix.modules.VersionManager", "cool/pages.gif", KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK), false, "versioner", "versioner-readonly");
        
        new InstanceModule("VERSION_SOURCE_MANAGER", Language.getText("versions.source.module-title"),
                           Language.getText("versions.source.module-description"),
                           "solvitix.modules.VersionSourceManager", "cool/pages.gif", KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.ALT_DOWN_MASK), false, "versioner");

        new InstanceModule("DS_USERS_MANAGER", Language.getText("users.module-title"),
                           Language.getText("users.module-description"),
                           "solvitix.modules.DesignerUsersManager", "cool/roles.gif", KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), true);
    }

}
