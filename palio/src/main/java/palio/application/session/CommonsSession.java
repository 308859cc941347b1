package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * One connection to a server. Listener events are delivered on the event thread; equality is
 * identity.
 */
public abstract class CommonsSession{

	/**
	 * Replaced by subclasses after each login.
	 */
	protected SessionSource source;

	/**
	 * Copy-on-write: a delivery runs over a snapshot, so a listener added during it is called
	 * first on the next event.
	 */
	private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

	protected CommonsSession(SessionSource source){
		this.source = source;
	}

	public SessionSource getSource(){
		return source;
	}

	/**
	 * source may be replaced at a login, so the name follows the current source.
	 */
	public String getName(){
		return source.getName();
	}

	public String toString(){
		return getName();
	}

	public void addSessionListener(SessionListener listener){
		listeners.add(listener);
	}

	public void removeSessionListener(SessionListener listener){
		listeners.remove(listener);
	}

	public abstract boolean isConnected();

	/**
	 * Asks for credentials and connects.
	 */
	public abstract void startLogon();

	public abstract void closeSession();

	/**
	 * Reloads the data of the open session.
	 */
	public abstract void refreshData();

	protected void fireConnectionEstablished(){
		deliver(new Event(){
			void to(SessionListener listener){
				listener.connectionEstablished(CommonsSession.this);
			}
		});
	}

	protected void fireConnectionLost(final Exception reason){
		deliver(new Event(){
			void to(SessionListener listener){
				listener.connectionLost(CommonsSession.this, reason);
			}
		});
	}

	protected void fireSessionOpened(){
		deliver(new Event(){
			void to(SessionListener listener){
				listener.sessionStarted(CommonsSession.this);
			}
		});
	}

	protected void fireSessionClosed(){
		deliver(new Event(){
			void to(SessionListener listener){
				listener.sessionFinished(CommonsSession.this);
			}
		});
	}

	/**
	 * At once on the event thread, later from any other; listeners may be added or removed while
	 * an event is delivered.
	 */
	private void deliver(final Event event){
		Runnable delivery = new Runnable(){
			public void run(){
				for(SessionListener listener : listeners) event.to(listener);
			}
		};
		// On the event thread the listeners have run before the fire method returns; from other
		// threads they run later, in the order the events were fired.
		if(SwingUtilities.isEventDispatchThread()) delivery.run();
		else SwingUtilities.invokeLater(delivery);
	}

	private static abstract class Event{
		abstract void to(SessionListener listener);
	}
}
