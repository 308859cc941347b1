/*
 * Fetches module and function lists from a Session, caches them for reuse, looks them up by name,
 * and shows the modules and their functions as a two-level Swing tree model. Instances are shared
 * per Session through a static weak cache, so repeated getFunctionManager calls for one session
 * return the same manager. Modules are loaded on the first successful getModules call, and each
 * module's functions on the first getFunctions call for it. A failed function fetch returns an
 * empty list without storing it, so the next call asks the server again.
 */
package solvitix.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.tree.TreeModel;

import solvitix.project.Session;

import palio.services.modules.PalioFunctionEntry;
import palio.services.modules.PalioModuleEntry;

import torn.gui.AbstractTreeModel;
import torn.omea.framework.errors.OmeaException;
import torn.util.TextUtils;

/**
 * Pobiera liste funkcji z serwera.
 */
public class FunctionManager
{
    final Session context;
    /**
     * Maps each ModuleInfo to its ArrayList of FunctionInfo, filled on demand by getFunctions.
     */
    private final HashMap functionsCache = new HashMap();
    /**
     * Stays null until the server list of modules has been fetched; after that it is never
     * refreshed.
     */
    private ArrayList<ModuleInfo> modules = null;
    private TreeModel functionTreeModel;

    public FunctionManager(Session context)
    {
        this.context = context;
    }

    List getFunctions(ModuleInfo module) {
        try {
            ArrayList moduleFunctions = (ArrayList) functionsCache.get(module); //list of FunctionInfo
            if(moduleFunctions == null) {
                PalioFunctionEntry[] functions = context.getFunctions(module.getName());
                moduleFunctions = new ArrayList(functions.length);
                for(int i = 0; i < functions.length; i++) {
                    PalioFunctionEntry entry = functions[i];
                    moduleFunctions.add( new FunctionInfo(module, entry.methodName, entry.resultType, entry.argumentTypes));
                }
                // Stored only after the whole list is built, so an exception from the fetch leaves
                // no entry behind.
                functionsCache.put(module, moduleFunctions);
            }
            return moduleFunctions;
        }
        catch(OmeaException e) {
            return Collections.EMPTY_LIST;
        }
    }

    public List<ModuleInfo> getModules() {
        try {
            if(modules == null) {
                PalioModuleEntry[] mod = context.getAllModules();
                modules = new ArrayList(mod.length);
                for (PalioModuleEntry it : mod) {
                    modules.add(new ModuleInfo(this, it.name, it.className, it.version));
                }
            }
            return modules;
        }
        catch(OmeaException e) {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Linear, case-insensitive search; the first match wins, and null comes back when nothing
     * matches or the module list is empty.
     */
    public ModuleInfo getModuleInfo(String name) {
        for(ModuleInfo mi : getModules()) {
            if(mi.getName().equalsIgnoreCase(name)) {
                return mi;
            }
        }
        return null;
    }

    /** @param name expects full function name in the format of Module.Function
     */
    public FunctionInfo getFunctionInfo(String name) {
        int count = TextUtils.countChars(name, '.');
        if(count == -1) {
            return null;
        }
        // Only the first two parts are used, so any text after a second dot is ignored.
        String[] parts = TextUtils.split(name, '.');
        if(parts.length < 2) {
            return null;
        }
        String module = parts[0];
        String function = parts[1];
        ModuleInfo moduleInfo = getModuleInfo(module);
        if(moduleInfo == null) {
            return null;
        }
        // Function names match case-insensitively and the first match is returned, so of overloads
        // with the same name only one is found.
        for(FunctionInfo fi : (List<FunctionInfo>) moduleInfo.getFunctions()) {
            if(fi.getName().equalsIgnoreCase(function)) {
                return fi;
            }
        }
        return null;
    }

    public TreeModel getFunctionTreeModel() {
        if(functionTreeModel == null) {
            functionTreeModel = new FunctionTreeModel();
        }
        return functionTreeModel;
    }

    /** weak cache of <code>FunctionManager</code> instances.*/
    private static final WeakHashMap functionManagerCache = new WeakHashMap();

    /**
     * Creates and stores a manager the first time a session is seen; later calls with the same
     * session get that instance.
     */
    public static FunctionManager getFunctionManager(Session session) {
        FunctionManager fm = (FunctionManager)functionManagerCache.get(session);
        if(fm == null) {
            fm = new FunctionManager(session);
            functionManagerCache.put(session, fm);
        }
        return fm;
    }

    /**
     * The root is a private String sentinel compared by identity; its children are the modules, a
     * module's children are its functions, and functions are leaves.
     */
    final class FunctionTreeModel extends AbstractTreeModel {
        private final Object root;

        FunctionTreeModel() {
            root = "ROOT";
        }

        public Object getChild(Object parent, int index) {
            if(parent == root) {
                // An index outside the module list throws from List.get.
                return getModules().get(index);
            }
            else {
                if(parent instanceof FunctionInfo) {
                    throw new IndexOutOfBoundsException();
                }
                else if(parent instanceof ModuleInfo) {
                    return ((ModuleInfo)parent).getFunctions().get(index);
                }
                else {
                    // Any node that is neither the root, a module nor a function throws.
                    throw new RuntimeException();
                }
            }
        }

        public int getChildCount(Object parent) {
            if(parent == root) {
                return getModules().size();
            }
            else {
                if(parent instanceof FunctionInfo) {
                    return 0;
                }
                else if(parent instanceof ModuleInfo) {
                    return ((ModuleInfo)parent).getFunctions().size();
                }
                else {
                    throw new RuntimeException();
                }
            }
        }

        public int getIndexOfChild(Object parent, Object child) {
            if(parent == root) {
                // Uses equals through indexOf, so a child not in the list gives -1.
                return getModules().indexOf(child);
            }
            else {
                if(parent instanceof FunctionInfo) {
                    return -1;
                }
                else if(parent instanceof ModuleInfo) {
                    return ((ModuleInfo)parent).getFunctions().indexOf(child);
                }
                else {
                    throw new RuntimeException();
                }
            }
        }

        public Object getRoot() {
            return root;
        }

        public boolean isLeaf(Object node) {
            return node instanceof FunctionInfo;
        }
    }

}
