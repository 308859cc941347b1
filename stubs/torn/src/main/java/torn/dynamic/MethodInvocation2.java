// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.dynamic;

import java.util.Arrays;

import torn.util.Function;

/** Calls the named method of declaringClass on its first argument, with the other arguments. */
public class MethodInvocation2 extends Function {
    private final Class declaringClass;
    private final String methodName;

    public MethodInvocation2(Class declaringClass, String methodName) {
        super(-1);
        this.declaringClass = declaringClass;
        this.methodName = methodName;
    }

    public Object invoke(Object[] args) {
        return Dynamic.invoke(declaringClass, declaringClass.cast(args[0]), methodName, Arrays.copyOfRange(args, 1, args.length));
    }
}
