package solvitix.functions;

import java.util.List;

/**
 * One server module in the function tree; its functions are fetched through the manager.
 */
public class ModuleInfo implements Comparable
{
    private final FunctionManager manager;
    private final String name;
    private final String className;
    /**
     * The version is optional; when it is null, getDeclarationAsHTML leaves out the ", version"
     * part.
     */
    private final Object version;

    public ModuleInfo(FunctionManager manager, String name, String className, Object version)
    {
        this.manager = manager;
        this.name = name;
        this.className = className;
        this.version = version;
    }

    public String getName() { return this.name; }
    public String getClassName() { return this.className; }

    /** @return list of FunctionInfo, empty when the server cannot be asked */
    public List getFunctions()
    {
        return manager.getFunctions(this);
    }

    /** Returns e.g. <code>$<strong>module</strong> (class name, version)</code> as HTML. */
    public String getDeclarationAsHTML()
    {
        // For name "db", class name "x.Db" and version 2, this builds "$<strong>db</strong> (x.Db,
        // 2)".
        StringBuffer out = new StringBuffer(100);
        out.append("$<strong>").append(name).append("</strong> (").append(className);
        if (version != null) out.append(", ").append(version);
        return out.append(')').toString();
    }

    /** Compares by the module name only. */
    public int compareTo(Object o)
    {
        // Only ModuleInfo arguments are allowed: the cast throws ClassCastException for any other
        // type. Ordering follows String.compareTo on the names, so it is case-sensitive.
        return getName().compareTo(((ModuleInfo) o).getName());
    }

    public String toString()
    {
        return name;
    }
}
