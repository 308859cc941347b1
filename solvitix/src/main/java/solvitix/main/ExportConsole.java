/*
 * Command-line tool that connects to a server, authenticates, and asks it to dump, clear, load or
 * replace a database through a single "palio.admin.export" call. The operation word and
 * per-operation argument count are checked only after connecting. A mismatch prints usage and
 * still closes the call and the client through the finally blocks.
 */
package solvitix.main;

import palio.application.session.DefaultSessionSource;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.CallParts;
import torn.omea.net.DefaultClient;
import torn.omea.net.DefaultTimeouts;
import torn.omea.net.GenericClient;

public class ExportConsole
{
    public synchronized static void main(String [] args)
	throws OmeaException
    {
	System.out.println("Palio Export/Import Console");

	// Five arguments cover dump and truncate; six add the server-side file for upload and
	// truncate-upload. Each operation checks its exact count again below.
	if (args.length != 5 && args.length != 6) {
	    printUsage();
	    return;
	}

	final String operation = args[0];
	final String host = args[1];
	final String instance = args[2];
	final String login = args[3];
	final String password = args[4];
	
	GenericClient client = new DefaultClient(host, DefaultSessionSource.DEFAULT_PORT, 1, new GenericClient.Delegate() {
	    public void subscriptionStarted() { }
	    public void subscriptionFailed(OmeaException e) { }
	    // Whenever the server asks for authorization, credentials are sent in the order instance,
	    // login, password.
	    public void authorization(Call auth) throws OmeaException { auth.say(new Object[] { instance, login, password }); }
	}, new DefaultTimeouts());

	try {	
	    Call call = client.newCall("palio.admin.export");
	    try {
		
		if (operation.equals("truncate")) {
	
		    if (args.length != 5) {
			printUsage();
			return;
		    }
		    
		    call.say("palio.admin.export.truncate");
		    CallParts.listenForConfirmationOrError(call);
		    
		} else if (operation.equals("dump")) {
	
		    if (args.length != 5) {
			printUsage();
			return;
		    }
		    
		    call.say("palio.admin.export.dump");
		    CallParts.listenForConfirmationOrError(call);
		    
		} else if (operation.equals("upload")) {
	
		    if (args.length != 6) {
			printUsage();
			return;
		    }
		    
		    // For example, "upload h i l p data.dmp" sends {"palio.admin.export.upload",
		    // "data.dmp"}, then blocks until the server confirms or reports an error.
		    call.say(new Object[] { "palio.admin.export.upload", args[5] });
		    CallParts.listenForConfirmationOrError(call);
		    
		} else if (operation.equals("truncate-upload")) {
		
		    if (args.length != 6) {
			printUsage();
			return;
		    }
		    
		    call.say(new Object[] { "palio.admin.export.truncate-upload", args[5] });
		    CallParts.listenForConfirmationOrError(call);
		    
		} else {
		    printUsage();
		}
	    
	    } finally {
		// The inner finally releases the call before the outer one shuts down the client,
		// including after usage errors and exceptions.
		client.finishCall(call);
	    }
	    
	} finally {
	    client.shutdown();
	}
    }

    private static void printUsage()
    {
	System.out.println("Usage:");
	System.out.println();
	System.out.println("Database dump:    dump host instance login password");
	System.out.println("Database upload:  upload host instance login password server-file");
	System.out.println("Database clear:   truncate host instance login password");
	System.out.println("Database replace: truncate-upload host instance login password server-file");
    }
}
