package palio.application.session;

/**
 * Life of one session; events arrive on the event thread.
 */
public interface SessionListener{

	public void sessionStarted(CommonsSession session);

	public void sessionFinished(CommonsSession session);

	public void connectionEstablished(CommonsSession session);

	/**
	 * The session stays in the workspace after this event.
	 */
	public void connectionLost(CommonsSession session, Exception reason);
}
