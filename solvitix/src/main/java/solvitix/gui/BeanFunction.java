/*
 * Wraps a public no-argument method, found by name through reflection, as a UIFunction from its
 * declaring class to its return type. A missing method fails at construction with a
 * RuntimeException, while any failure during a call is printed and yields null.
 */
package solvitix.gui;

import java.lang.reflect.Method;

import torn.omea.gui.functions.UIFunction;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.TemporaryUnavailableException;

public class BeanFunction <O,V> extends UIFunction<O,V> {
	
	private final Method method;
	private BeanFunction(Method m) throws RuntimeException {
		super(Spaces.javaClass(m.getDeclaringClass()), Spaces.javaClass(m.getReturnType()));
		method = m;
	}

	public V getResult(O object) throws TemporaryUnavailableException {
		try {
			return (V)method.invoke(object);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public BeanFunction(Class<O> objectClass, String methodName) {
		this(getMethod(objectClass, methodName));
	}

	private static <O> Method getMethod(Class<O> objectClass, String methodName) {
		try {
			return objectClass.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

}
