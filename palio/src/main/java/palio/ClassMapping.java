package palio;

import java.util.Date;

/**
 * Names of Java classes in Palio code, e.g. VARCHAR for String, Number for numbers.
 */
public final class ClassMapping{

	private ClassMapping(){
	}

	public static String javaClassToPalio(Class c){
		if(c == null || c == void.class || c == Void.class) return "void";
		if(c.isArray()) return javaClassToPalio(c.getComponentType()) + "[]";
		if(c == String.class || c == char.class || c == Character.class) return "VARCHAR";
		if(c == boolean.class || c == Boolean.class) return "Boolean";
		// Must follow the char and boolean checks, since those are primitive too; every other
		// primitive and every Number subclass becomes Number.
		if(c.isPrimitive() || Number.class.isAssignableFrom(c)) return "Number";
		if(Date.class.isAssignableFrom(c)) return "Date";
		return c.getSimpleName();
	}
}
