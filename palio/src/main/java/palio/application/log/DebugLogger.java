package palio.application.log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Prints every record of a logger to the console when the system property debug.enabled is true.
 */
public final class DebugLogger{

	private static final Map<String, Logger> installed = new HashMap<String, Logger>();

	private DebugLogger(){
	}

	public static synchronized void installHandler(String loggerName){
		// Without -Ddebug.enabled=true nothing is installed; a second call for the same name adds
		// no second console handler.
		if(!Boolean.getBoolean("debug.enabled") || installed.containsKey(loggerName)) return;
		Logger logger = Logger.getLogger(loggerName);
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(Level.ALL);
		logger.addHandler(handler);
		logger.setLevel(Level.ALL);
		// Keeps the default root console handler from printing the same records again.
		logger.setUseParentHandlers(false);
		// Holding the logger also keeps its level and handler from being lost to weak references.
		installed.put(loggerName, logger);
	}
}
