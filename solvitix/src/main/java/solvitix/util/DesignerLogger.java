package solvitix.util;

import java.util.logging.Logger;

import palio.application.log.CommonsLogger;
import palio.application.log.DebugLogger;
import palio.application.log.LogFrame;

public class DesignerLogger
{
    private static boolean initialized = false;
    /** Held, as the log manager keeps loggers only weakly and would drop the handler with it. */
    private static Logger logger;

    /**
     * Must be called exactly once, before any getLogger or getFeedbackLogger call; the asserts
     * check both rules.
     */
    public static void initialize ()
    {
        assert !initialized;
        
        initialized = true;
        
        CommonsLogger.initialize();
        
        logger = getLogger ("solvitix");
        logger.addHandler (LogFrame.getInstance ().getLogHandler ());
        
        DebugLogger.installHandler ("solvitix");
    }
    
    public static Logger getLogger (String domain)
    {
        assert initialized;
        // Only the "solvitix" domain or its subdomains are allowed, so the handlers installed on
        // "solvitix" receive their records.
        assert domain.equals ("solvitix") || domain.startsWith ("solvitix.");
        return Logger.getLogger (domain, "solvitix/text/logs");
    }

    public static Logger getFeedbackLogger ()
    {
        assert initialized;
        return Logger.getLogger ("feedback.solvitix", "solvitix/text/logs");
    }

}
