package palio.application.log;

import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Logging set-up of the framework.
 */
public final class CommonsLogger{

	/**
	 * Held here because the log manager keeps loggers only weakly, which would drop the handlers.
	 */
	private static Logger palio, feedback;

	private CommonsLogger(){
	}

	/**
	 * Sends the records of "palio" and "feedback" to the log history window.
	 */
	public static synchronized void initialize(){
		// Repeat calls do nothing, so each logger gets the handler only once.
		if(palio != null) return;
		// This may build the log window, waiting for the event thread when called from another.
		Handler handler = LogFrame.getInstance().getLogHandler();
		palio = Logger.getLogger("palio");
		palio.addHandler(handler);
		feedback = Logger.getLogger("feedback");
		feedback.addHandler(handler);
	}

	public static Logger getLogger(String domain){
		return Logger.getLogger(domain);
	}
}
