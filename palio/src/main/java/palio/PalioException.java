/*
 * Checked exception that carries an optional numeric code (0 unless given), a main text called
 * core, and either an extra object or a wrapped cause. Its message is built from whichever of
 * these are present, and setMessage replaces the text later while keeping the code and the cause.
 */
package palio;

import java.sql.SQLException;

public final class PalioException extends Exception{

	static final long serialVersionUID = 6652050254724587414L;

	/**
	 * Returns the argument itself when it is already a PalioException, so rethrowing through
	 * putException never nests wrappers; anything else becomes the cause of a new one.
	 */
	public static PalioException putException(Throwable t){
		if(t instanceof PalioException){
			return (PalioException) t;
		}else{
			return new PalioException(t);
		}
	}

	public static final int NO_DATA_FOUND = 1;

	public static final int WAS_BEFORE_INITIALIZED = 10;


	private int code;
	private String core;
	private Object extension;

	public PalioException(){}

	public PalioException(String core){
		// The null literal resolves to the more specific (String, Throwable) constructor, so this
		// stores no cause and no extension.
		this(core, null);
	}

	public PalioException(Throwable exception){
		this(null, exception);
	}

	public PalioException(String core, Object extension){
		this.core = core;
		this.extension = extension;
	}

	public PalioException(String core, Throwable exception){
		super(exception);
		this.core = core;
		this.extension = null;
	}

	public PalioException(int code){
		this.code = code;
		this.core = null;
		this.extension = null;
	}

	public PalioException(int code, String core){
		this.code = code;
		this.core = core;
		this.extension = null;
	}

	public final int getCode(){
		return code;
	}

	public final String getCore(){
		return core;
	}

	public final Object getExtension(){
		return extension;
	}

	public final Throwable getException(){
		return getCause();
	}

	/**
	 * Only reached when a cause exists; for SQL errors the vendor code comes first, e.g. code 942
	 * gives "942 : " followed by the exception's toString.
	 */
	private final String getExceptionMessage(){
		return getCause() instanceof SQLException
			? ((SQLException)getCause()).getErrorCode() + " : " + getCause().toString()
			: getCause().toString();
	}

	/**
	 * An extension takes precedence over the cause, so the cause never shows when both are set;
	 * with nothing set the result is an empty string, not null.
	 */
	public final String getMessage(){
		if(core != null){
			if(extension != null){
				return core + " " + extension;
			}else if(getCause() != null){
				return core + " " + getExceptionMessage();
			}else{
				return core;
			}
		}else{
			if(extension != null){
				return extension.toString();
			}else if(getCause() != null){
				return getExceptionMessage();
			}else{
				return "";
			}
		}
	}

	public final PalioException setMessage(String core, Object extension){
		this.core = core;
		this.extension = extension;
		return this;
	}

	public final PalioException setMessage(String core){
		this.core = core;
		this.extension = null;
		return this;
	}

	public final String toString(){
		return getMessage();
	}

}
