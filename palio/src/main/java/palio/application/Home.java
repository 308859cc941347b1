package palio.application;

import java.io.File;

import palio.application.config.Configuration;

/**
 * The application's title, its home directory and the two configurations kept in it.
 */
public final class Home{

	private static String applicationTitle = "";
	/**
	 * Only the default; a Configuration fixes its file when it is created, so setHomeDirectory
	 * affects only configurations created afterwards.
	 */
	private static File homeDirectory = new File(System.getProperty("user.home"), ".palio");
	private static Configuration globalConfiguration;
	private static Configuration sessionConfiguration;

	private Home(){
	}

	public static void setApplicationTitle(String title){
		applicationTitle = title;
	}

	public static String getApplicationTitle(){
		return applicationTitle;
	}

	public static synchronized void setHomeDirectory(File dir){
		homeDirectory = dir;
	}

	/**
	 * Created on first use, since configurations are written straight into it.
	 */
	public static synchronized File getHomeDirectory(){
		if(!homeDirectory.isDirectory()) homeDirectory.mkdirs();
		return homeDirectory;
	}

	public static synchronized Configuration getGlobalConfiguration(){
		if(globalConfiguration == null) globalConfiguration = new Configuration("global.xml");
		return globalConfiguration;
	}

	/**
	 * Persistent state of the user interface, such as filter settings.
	 */
	public static synchronized Configuration getSessionConfiguration(){
		if(sessionConfiguration == null) sessionConfiguration = new Configuration("session.xml");
		return sessionConfiguration;
	}

	/**
	 * Saves the configurations created so far; none is created here.
	 */
	public static void saveAll(){
		// Reads the fields under the lock but saves outside it, so a slow write or its error
		// dialog does not block the getters.
		Configuration global, session;
		synchronized(Home.class){
			global = globalConfiguration;
			session = sessionConfiguration;
		}
		if(global != null) global.save();
		if(session != null) session.save();
	}
}
