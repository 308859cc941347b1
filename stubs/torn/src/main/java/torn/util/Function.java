// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

/**
 * A function of a fixed number of arguments (its arity). Subclasses override the invoke method
 * that fits their arity: invoke() for 0, invoke(Object) for 1, or invoke(Object[]) for any other
 * or a variable arity (-1). Every form of invoke reaches the overridden one.
 */
public abstract class Function {
    private final int arity;

    public Function(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }

    public Object invoke() {
        return invoke(new Object[0]);
    }

    public Object invoke(Object a) {
        return invoke(new Object[] {a});
    }

    public Object invoke(Object[] args) {
        if (args.length != arity || arity > 1)
            throw new IllegalArgumentException("Function of arity " + arity + " invoked with " + args.length + " arguments");
        return arity == 0 ? invoke() : invoke(args[0]);
    }
}
