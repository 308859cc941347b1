package palio.application.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared date formats of forms and tables; used on the event thread.
 */
public final class DataFormats{

	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must stay on the event
	 * thread.
	 */
	public static final DateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat shortTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private DataFormats(){
	}
}
