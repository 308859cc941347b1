package palio.application.session;

/**
 * Sessions entering and leaving the workspace, and the active one changing (either may be null).
 */
public interface WorkspaceListener{

	public void sessionAdded(CommonsSession session);

	public void sessionRemoved(CommonsSession session);

	/**
	 * Called only on a real change; null means that no session is active.
	 */
	public void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession);
}
