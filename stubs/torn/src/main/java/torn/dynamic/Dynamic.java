// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torn.util.Function;

/**
 * Reflective calls and factories. Methods and constructors are chosen by name, number of
 * arguments and assignability (a boxed argument fits a primitive parameter); among several that
 * fit, the most specific wins. Inherited and non-public members count. Failures, and checked
 * exceptions thrown by the called code, come out as unchecked exceptions.
 */
public class Dynamic {
    private static final Object[] NO_ARGS = new Object[0];

    private Dynamic() {
    }

    /** A factory whose objects are the results of {@code f.invoke()}. */
    public static Factory factory(Function f) {
        return factory(f, NO_ARGS);
    }

    /** A factory whose objects are the results of {@code f.invoke(args)}. */
    public static Factory factory(final Function f, final Object[] args) {
        return new Factory() {
            public Object createObject() {
                return f.invoke(args);
            }
        };
    }

    public static Factory factory(Class c) {
        return factory(c, NO_ARGS);
    }

    /** A factory that calls the constructor of c fitting constructorArgs (for an inner class the outer object comes first). */
    public static Factory factory(final Class c, final Object[] constructorArgs) {
        return new Factory() {
            public Object createObject() {
                return construct(c, constructorArgs);
            }
        };
    }

    public static Factory factory(String className, Object[] constructorArgs) {
        return factory(className, Object.class, constructorArgs);
    }

    /** Like factory(Class, Object[]); the class is loaded on first use and must be an expectedType. */
    public static Factory factory(final String className, final Class expectedType, final Object[] constructorArgs) {
        return new Factory() {
            public Object createObject() {
                return instantiate(className, expectedType, constructorArgs);
            }
        };
    }

    public static Object instantiate(String className, Class expectedType) {
        return instantiate(className, expectedType, NO_ARGS);
    }

    /** Creates an object of the named class, which must be an expectedType. */
    public static Object instantiate(String className, Class expectedType, Object[] args) {
        Class c = loadClass(className);
        if (!expectedType.isAssignableFrom(c))
            throw new ClassCastException(className + " is not a " + expectedType.getName());
        return construct(c, args);
    }

    public static Object invoke(Object target, String method) {
        return invoke(target, method, NO_ARGS);
    }

    /** Calls the method of target named method that fits args. */
    public static Object invoke(Object target, String method, Object[] args) {
        return invoke(target.getClass(), target, method, args);
    }

    /** A function that calls f with boundArgs followed by its own arguments. */
    public static Function curry(final Function f, final Object[] boundArgs) {
        return new Function(-1) {
            public Object invoke(Object[] args) {
                Object[] all = Arrays.copyOf(boundArgs, boundArgs.length + args.length);
                System.arraycopy(args, 0, all, boundArgs.length, args.length);
                return f.invoke(all);
            }
        };
    }

    /** Calls the method of class c that fits args on target, or a static one when target is null. */
    static Object invoke(Class c, Object target, String method, Object[] args) {
        return call(findMethod(c, method, args, target == null), target, args);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No class " + className, e);
        }
    }

    private static Method findMethod(Class c, String name, Object[] args, boolean statics) {
        List<Method> candidates = new ArrayList<>(Arrays.asList(c.getMethods()));
        for (Class k = c; k != null; k = k.getSuperclass())
            candidates.addAll(Arrays.asList(k.getDeclaredMethods()));
        Method best = null;
        for (Method m : candidates)
            if (m.getName().equals(name) && (!statics || Modifier.isStatic(m.getModifiers())) && fits(m, args)
                    && (best == null || moreSpecific(m, best)))
                best = m;
        if (best == null)
            throw new IllegalArgumentException("No method " + c.getName() + "." + name + " for " + args.length + " such arguments");
        return best;
    }

    private static Object construct(Class c, Object[] args) {
        Constructor best = null;
        for (Constructor k : c.getDeclaredConstructors())
            if (fits(k, args) && (best == null || moreSpecific(k, best)))
                best = k;
        if (best == null)
            throw new IllegalArgumentException("No constructor of " + c.getName() + " for " + args.length + " such arguments");
        try {
            access(best);
            return best.newInstance(args);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Method m, Object target, Object[] args) {
        try {
            access(m);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void access(Executable e) {
        if (!Modifier.isPublic(e.getModifiers()) || !Modifier.isPublic(e.getDeclaringClass().getModifiers()))
            e.trySetAccessible();
    }

    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof Error)
            throw (Error) t;
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    private static boolean fits(Executable e, Object[] args) {
        Class[] types = e.getParameterTypes();
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++)
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i]))
                return false;
        return true;
    }

    /** True when every parameter of a is assignable to that of b, and they differ. */
    private static boolean moreSpecific(Executable a, Executable b) {
        Class[] ta = a.getParameterTypes(), tb = b.getParameterTypes();
        for (int i = 0; i < ta.length; i++)
            if (!box(tb[i]).isAssignableFrom(box(ta[i])))
                return false;
        return !Arrays.equals(ta, tb);
    }

    private static Class box(Class c) {
        if (!c.isPrimitive())
            return c;
        if (c == int.class)
            return Integer.class;
        if (c == boolean.class)
            return Boolean.class;
        if (c == long.class)
            return Long.class;
        if (c == double.class)
            return Double.class;
        if (c == float.class)
            return Float.class;
        if (c == char.class)
            return Character.class;
        if (c == byte.class)
            return Byte.class;
        return c == short.class ? Short.class : Void.class;
    }
}
