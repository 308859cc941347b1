package palio.application.util;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns a throwable into a short sentence for the user.
 */
public final class ErrorTranslator{

	private ErrorTranslator(){
	}

	/**
	 * Known network failures anywhere in the cause chain get a fixed text; otherwise the first
	 * message found along the chain, or the class name.
	 */
	public static String getErrorMessage(Throwable t){
		String message = null;
		// The walk stops at a cause that returns itself.
		for(Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()){
			if(cause instanceof ConnectException) return CommonsLanguage.getText("errors.connection-refused");
			// For an unknown host, the exception's message is shown in the text.
			if(cause instanceof UnknownHostException) return CommonsLanguage.getText("errors.unknown-host", cause.getMessage());
			if(cause instanceof SocketTimeoutException) return CommonsLanguage.getText("errors.timeout");
			// Only the first non-empty message is kept, but the walk goes on. A network cause
			// deeper in the chain still takes precedence over it.
			if(message == null && cause.getLocalizedMessage() != null && cause.getLocalizedMessage().length() > 0) message = cause.getLocalizedMessage();
		}
		if(message != null) return message;
		// A null throwable gets the generic unknown-error text.
		return t == null ? CommonsLanguage.getText("errors.unknown") : t.getClass().getSimpleName();
	}
}
