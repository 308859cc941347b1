package palio.services.modules;

import java.io.Serializable;

/**
 * A function of a server module, as "palio.modules" lists them for a module name.
 */
public class PalioFunctionEntry implements Serializable{

	/**
	 * Public final fields. The argument array is kept as passed, not copied.
	 */
	public final String methodName;
	public final Class resultType;
	public final Class[] argumentTypes;

	public PalioFunctionEntry(String methodName, Class resultType, Class[] argumentTypes){
		this.methodName = methodName;
		this.resultType = resultType;
		this.argumentTypes = argumentTypes;
	}
}
