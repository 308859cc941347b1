// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.dynamic;

import torn.util.Function;

/** Calls the named static method with the arguments it is invoked with. */
public class StaticInvocation extends Function {
    private Class type;
    private final String className;
    private final String methodName;

    public StaticInvocation(Class c, String methodName) {
        super(-1);
        this.type = c;
        this.className = c.getName();
        this.methodName = methodName;
    }

    /** The class is loaded on first use. */
    public StaticInvocation(String className, String methodName) {
        super(-1);
        this.className = className;
        this.methodName = methodName;
    }

    public Object invoke(Object[] args) {
        if (type == null)
            type = Dynamic.loadClass(className);
        return Dynamic.invoke(type, null, methodName, args);
    }
}
