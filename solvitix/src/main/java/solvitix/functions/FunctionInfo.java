/*
 * Describes one function of a module by its name, result type and argument types, and renders that
 * signature as text in four forms. The public text methods each call generateText with a different
 * set of flags, for the HTML declaration, the tooltip, the text to insert into code, and a bare
 * form for toString.
 */
package solvitix.functions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import palio.ClassMapping;

public class FunctionInfo implements Comparable
{
    private final ModuleInfo module;
    private final String		name;
    private final Class			resultType;
    private final Class[]	 argumentTypes; 

	public FunctionInfo(ModuleInfo module, String name, Class resultType, Class[] argumentTypes)
	{
		this.module = module;
		this.name	= name;
		this.resultType		= resultType;
		this.argumentTypes	= argumentTypes;
	}

	/**
	 * The argument types, as a fixed-size list backed by the array.
	 */
	public List<Class> getArgumentTypes() {
		return Arrays.asList(this.argumentTypes);
	}
	
	public String		getName()	{ return this.name;}
	public ModuleInfo	getModule() { return this.module;}

	
	
	/** Compares by the function name only.
	*/
	public int compareTo(Object o)
	{
		// Plain case-sensitive String order, so "Zeta" sorts before "alpha" because upper-case
		// letters have lower codes; casting fails for anything that is not a FunctionInfo.
		return getName().compareTo( ((FunctionInfo)o).getName());
	}
	
	/** Returns a string with full declaration e.g.:
	 * <PRE>VARCHAR $<STRONG>module</STRONG>.<STRONG>Description</STRONG>(Number, Boolean)</PRE>
	 * This String contains HTML tags!!!
	 * 
	 * @return HTML string
	 */
	public String getDeclarationAsHTML() {
		return this.generateText(true, true, true, false);
	}
	
	public String toolTipText() {
		return this.generateText(false, true, true, false);
	}
	
	public String textToInsert() {
		return this.generateText(false, true, false, true);
	}
	
	public String toString() {
		return this.generateText(false, false, false, false);
	}
	
	/**
	 * Flags pick the pieces independently; for module "db", function "_get" and two arguments,
	 * textToInsert gives "$db.get((A), (B))", where A and B are the names ClassMapping gives the
	 * argument classes.
	 */
	private String generateText(boolean html, boolean isModuleFunction,
		boolean includeReturnType, boolean showParamTypes)
	{
		StringBuffer out = new StringBuffer(100);
		
		if(includeReturnType) {
			//write return type
			out.append( ClassMapping.javaClassToPalio(this.resultType) ).append(' ');
		}
		
		if(isModuleFunction) {
			//start
			out.append('$');
			//module.function
			if(html) out.append("<strong>");
			out.append(getModule().getName());
			if(html)out.append("</strong>");
			out.append('.');
		}
		
		if(html)out.append("<strong>");
		// One leading underscore is dropped from the shown name; the name must be non-empty, or
		// charAt(0) throws.
		out.append( (name.charAt(0) == '_') ? name.substring(1) : name);
		if(html)out.append("</strong>");
		
		//write parameters
		out.append('(');
		
		// Puts ", " before every argument except the first, so no argument list yields "()".
		boolean first = true;
		for(Iterator<Class> iter = getArgumentTypes().iterator(); iter.hasNext(); ) {
			if(first) first = false;
			else out.append(", ");
			
			if(showParamTypes) out.append('(');
			out.append(ClassMapping.javaClassToPalio(iter.next()) );
			if(showParamTypes ) out.append(')');
		}

		out.append(')');
		
		return out.toString();
		
	}

} //end of class FunctionInfo
