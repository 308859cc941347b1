/*
 * Queries a Palio server without credentials. Each public query builds its own client from
 * anonymousClient, opens a call on the "palio.commons" service, sends one command and reads one
 * reply. It then finishes the call and shuts the client down.
 */
package solvitix.project;

import palio.services.ServiceCenter;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.net.DefaultClient;
import torn.omea.net.DefaultTimeouts;
import torn.omea.net.GenericClient;

/**
 * Util for connecting to Palio server in role anonymous.
 */
public class AnonymousConnector
{

// ----------------------------------------------------------------------------------------------
//   connecting
// ----------------------------------------------------------------------------------------------

    /**
     * Returns symbolic names of all existing instances of Palio.
     */
    public static String[] getInstances(String host, int port)
            throws OmeaException
    {
        // A fresh client serves each query; the outer finally shuts it down whether the query
        // returns or throws.
        final Client client = anonymousClient(host, port);
        try
        {
            final Call call = client.newCall("palio.commons");
            try
            {
                // Sends the instances command and then reads the reply with listenTo, casting it
                // to a string array.
                call.say(ServiceCenter.COMMONS_INSTANCES);
                return (String[])call.listenTo();
            }
            finally
            {
                // The inner finally runs first, so the call is always finished before the client
                // is shut down.
                client.finishCall(call);
            }
        }
        finally
        {
            client.shutdown();
        }
    }


    /**
     * Returns version of the server.
     */
    public static String getServerVersion(String host, int port)
            throws OmeaException
    {
        final Client client = anonymousClient(host, port);
        try
        {
            final Call call = client.newCall("palio.commons");
            try
            {
                // Same sequence as getInstances, but the reply is cast to a single String holding
                // the version.
                call.say(ServiceCenter.COMMONS_VERSION);
                return (String)call.listenTo();
            }
            finally
            {
                client.finishCall(call);
            }
        }
        finally
        {
            client.shutdown();
        }
    }


// ----------------------------------------------------------------------------------------------
//   utils
// ----------------------------------------------------------------------------------------------

    /**
     * Creates anonymous client for specified host and port.
     */
    public static Client anonymousClient(String host, int port)
    {
          // create client
        final Client client = new DefaultClient(host, port, 1,
                new GenericClient.Delegate() {
                    public void subscriptionStarted() { }
                    public void subscriptionFailed(OmeaException e) { }
                    // Anonymous login: authorization sends an empty Object array instead of
                    // credentials, and both subscription callbacks ignore their events.
                    public void authorization(Call call) throws OmeaException
                    {
                          // anonymous authorization
                        call.say(new Object[0]);
                    }
                },
                new DefaultTimeouts());
        // The caller owns the returned client and should shut it down, as both queries above do.
        return client;
    }

}
