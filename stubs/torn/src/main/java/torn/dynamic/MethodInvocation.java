// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.dynamic;

import torn.util.Function;

/** Calls the named method on the target with the arguments it is invoked with. */
public class MethodInvocation extends Function {
    private final Object target;
    private final String methodName;

    public MethodInvocation(Object target, String methodName) {
        super(-1);
        this.target = target;
        this.methodName = methodName;
    }

    public Object invoke(Object[] args) {
        return Dynamic.invoke(target, methodName, args);
    }
}
