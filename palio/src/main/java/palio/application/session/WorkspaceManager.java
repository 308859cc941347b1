package palio.application.session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The sessions of the application and the active one. Used on the event thread; a session stays in
 * the workspace while it is disconnected.
 */
public final class WorkspaceManager{

	private static final List<CommonsSession> sessions = new ArrayList<CommonsSession>();
	private static final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<WorkspaceListener>();
	/**
	 * Volatile so that getActiveSession sees the latest value from any thread.
	 */
	private static volatile CommonsSession activeSession;

	/**
	 * Adds the session to the workspace on its first start, then leaves it.
	 */
	public static final SessionListener registerOnFirstLogin = new SessionListener(){
		public void sessionStarted(CommonsSession session){
			// Removed first so that later starts of this session no longer reach this listener.
			session.removeSessionListener(this);
			if(sessions.contains(session)) return;
			sessions.add(session);
			for(WorkspaceListener listener : listeners) listener.sessionAdded(session);
		}
		public void sessionFinished(CommonsSession session){
		}
		public void connectionEstablished(CommonsSession session){
		}
		public void connectionLost(CommonsSession session, Exception reason){
		}
	};

	private WorkspaceManager(){
	}

	public static void addWorkspaceListener(WorkspaceListener listener){
		listeners.add(listener);
	}

	public static void removeWorkspaceListener(WorkspaceListener listener){
		listeners.remove(listener);
	}

	@SuppressWarnings("unchecked")
	public static <T extends CommonsSession> T getActiveSession(){
		// Unchecked: asking for the wrong subtype fails with ClassCastException at the caller.
		return (T) activeSession;
	}

	/**
	 * Makes the session (or none) active; listeners hear only of a real change.
	 */
	public static void setActiveContext(CommonsSession session){
		CommonsSession old = activeSession;
		// Identity comparison, matching session equality.
		if(old == session) return;
		activeSession = session;
		for(WorkspaceListener listener : listeners) listener.activeSessionChanged(old, session);
	}

	/**
	 * Closes and removes every session.
	 *
	 * @return false when a session failed to close; it and the ones after it stay
	 */
	public static boolean closeAll(){
		// Iterates over a copy because sessions are removed inside the loop.
		for(CommonsSession session : new ArrayList<CommonsSession>(sessions)){
			try{
				session.closeSession();
			}catch(RuntimeException e){
				Logger.getLogger("palio.application.session").log(Level.WARNING, "cannot close " + session.getName(), e);
				// Only a RuntimeException is caught; the failing session stays, and so does its
				// active state.
				return false;
			}
			sessions.remove(session);
			// The active session is cleared before sessionRemoved, so listeners never see a
			// removed session as active.
			if(activeSession == session) setActiveContext(null);
			for(WorkspaceListener listener : listeners) listener.sessionRemoved(session);
		}
		return true;
	}
}
