/*
 * Keeps application settings in an XML document loaded from a file in the home directory,
 * addressed by dotted paths whose segments become nested elements created on demand. Values are
 * stored as element text and converted to and from objects by FormatHandlers, and the connect
 * methods bind Swing controls and window bounds to paths in both directions. A text or attribute
 * change through Element takes writeOrSaveLock and notifies listeners up to the root. The root's
 * listener, registered in the constructor, marks the file dirty, schedules a delayed save and
 * releases the lock. save() writes under the same lock, so writing the file waits while another
 * thread is editing.
 */
package palio.application.config;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;
import org.xml.sax.SAXException;

import palio.application.Home;
import palio.application.gui.controls.Control;
import palio.application.gui.controls.StandardControls;
import palio.application.log.CommonsLogger;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.DateField;
import torn.gui.TimestampField;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

public class Configuration{

	/**
	 * Five minutes in milliseconds: how long after the first unsaved change the file gets written.
	 */
	private static final long SAVE_DELAY = 5 * 60 * 1000;
	/**
	 * A daemon timer, so a pending save does not keep the JVM alive and can be dropped at exit.
	 */
	private static final Timer storageDelay = new Timer(true);

	private final Lock writeOrSaveLock = new ReentrantLock();

	private final Document document;
	private final File sourceFile;
	/**
	 * True from the first change after a save until a write succeeds; while it is set, further
	 * changes schedule no extra save.
	 */
	private boolean needToSave = false;

	public Configuration(String configName){

		sourceFile = new File(Home.getHomeDirectory(), configName);
		if(sourceFile.exists()){

			for(;;){
				SAXReader reader = new SAXReader();
				// Parsed elements must be this class's Element so that edits to a loaded file take
				// the lock and notify listeners just like newly created elements.
				reader.setDocumentFactory(new DocumentFactory(){
					public org.dom4j.Element createElement(QName qName){
						return new Element(qName);
					}
				});

				// no external entities or DTDs are resolved while reading the configuration
				try{
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				}catch(SAXException se){
					// parser does not support these features
				}

				Document loaded;
				try{
					loaded = reader.read(sourceFile);
				}catch(DocumentException e){
					int answer = Messages.showOptionDialog(null,
						CommonsLanguage.getText("configuration.cannot-load", sourceFile.getPath()),
						CommonsLanguage.getText("configuration.cannot-load-title"), new Object[]{
							CommonsLanguage.getText("generics.try-again"),
							CommonsLanguage.getText("configuration.load-default")
						});

					// Option 0 reads the file again; any other answer starts from an empty
					// configuration root, which is written over the file once a change gets saved.
					if(answer == 0) continue;

					loaded = DocumentHelper.createDocument(new Element("configuration"));
				}
				document = loaded;
				break;
			}
		}else document = DocumentHelper.createDocument(new Element("configuration"));

		getRoot().addConfigurationListener(new ConfigurationListener(){
			public void contentChanged(Element element){
				// Only the first change after a save schedules a task; later changes within the
				// delay are written by that same task.
				if(!needToSave) putSaveTask();
				needToSave = true;
				Logger.getLogger("palio.application.config").config(sourceFile.getPath() + ':' + element + " content changed");

				//locka ustawiłem przy edycji danych. teraz go zdejmuję
				writeOrSaveLock.unlock();
			}
		});
	}

	private void putSaveTask(){
		storageDelay.schedule(new TimerTask(){
			public void run(){
				save();
			}
		}, SAVE_DELAY);
	}

	public void save(){

		writeOrSaveLock.lock();
		try{
			// Nothing changed since the last successful write, e.g. a scheduled task that runs
			// after an explicit save.
			if(!needToSave) return;

			write :{
				// Retries until the write succeeds or the user gives up; the label lets a
				// successful write skip past the failure handling to the bookkeeping below.
				for(;;){
					try{
						XMLWriter writer = new XMLWriter(new FileOutputStream(sourceFile), OutputFormat.createPrettyPrint());
						try{
							writer.write(document);
						}finally{
							writer.close();
						}

						break write;

					}catch(IOException ioe){

						// On the event thread the user can only retry or cancel; needToSave stays
						// true, so later changes schedule no save, but a later save() call still
						// writes.
						if(SwingUtilities.isEventDispatchThread()){

							if(Messages.showOptionDialog(null,
									CommonsLanguage.getText("configuration.cannot-save", sourceFile.getPath()),
									CommonsLanguage.getText("configuration.cannot-save-title"),
									new Object[]{ CommonsLanguage.getText("generics.try-again"), CommonsLanguage.getText("generics.cancel") }
							) == 0) continue;
							return;

						}else{
							if(Messages.showOptionDialog(null,
									CommonsLanguage.getText("configuration.cannot-save", sourceFile.getPath()),
									CommonsLanguage.getText("configuration.cannot-save-title"),
									new Object[]{ CommonsLanguage.getText("generics.try-again"), CommonsLanguage.getText("configuration.save-later") }
							) == 0) continue;

							// Off the event thread, choosing to save later schedules another
							// attempt after SAVE_DELAY.
							putSaveTask();
							return;
						}
					}
				}
			}
			needToSave = false;
			CommonsLogger.getLogger("palio.application.config").config("configuration saved to "+sourceFile.getPath());

		}finally{
			writeOrSaveLock.unlock();
		}
	}

	public Element getRoot(){
		return (Element) document.getRootElement();
	}

	public Element getAnyElement(String settingsPath){
		// Each dot-separated segment names a child, and missing children are created, so even
		// reading a path adds empty elements; e.g. "window.main" ends at root/window/main, and an
		// empty path returns the root.
		StringTokenizer stk = new StringTokenizer(settingsPath, ".");
		Element parent = getRoot();

		while(stk.hasMoreTokens()){
			String key = stk.nextToken();

			Element element = (Element) parent.element(key);
			if(element == null) parent.add(element = new Element(key));
			parent = element;
		}
		return parent;
	}

	public void addSettingsListener(String settingsPath, ConfigurationListener listener){
		getAnyElement(settingsPath).addConfigurationListener(listener);
	}

	public void removeSettingsListener(String settingsPath, ConfigurationListener listener){
		getAnyElement(settingsPath).removeConfigurationListener(listener);
	}


	private synchronized String getString(String settingsPath){
		return getAnyElement(settingsPath).getText();
	}

	public String getString(String settingsPath, String defaultValue){
		String text = getString(settingsPath);
		return isEmpty(text) ? defaultValue : text;
	}

	public Object getObject(String settingsPath, FormatHandler formatHandler, Object defaultValue){
		String text = getString(settingsPath);
		try{
			return isEmpty(text) ? defaultValue : formatHandler.parse(text);
		}catch(ParseException pe){
			// Text that no longer parses is removed from the document, so later reads return the
			// default without parsing.
			setString(settingsPath, null);
			return defaultValue;
		}
	}

	private static boolean isEmpty(String str){
		return str == null || str.length() == 0;
	}

	public void setString(String settingsPath, String value){
		Element element = getAnyElement(settingsPath);
		// Empty or null values clear the element's content instead of storing empty text.
		if(isEmpty(value)) element.clearContent();
		else element.setText(value);
	}

	public void setObject(String settingsPath, FormatHandler formatHandler, Object object){
		setString(settingsPath, formatHandler.format(object));
	}


	public boolean getBoolean(String settingsPath, boolean defaultValue){
		return (Boolean)getObject(settingsPath, FormatHandlers.booleanFormatHandler(), defaultValue);
	}

	public void setBoolean(String settingsPath, boolean value){
		setObject(settingsPath, FormatHandlers.booleanFormatHandler(), value);
	}


	private static final FormatHandler dateHandler = new FormatHandler(){

		private final SimpleDateFormat dateTimeFormat_short = new SimpleDateFormat("yyyy-MM-dd");
		private final SimpleDateFormat dateTimeFormat_long = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public String format(Object object){
			Date date = (Date)object;
			return date == null ? null : dateTimeFormat_long.format(date);
		}

		public Object parse(String text)
			throws ParseException
		{
			// Exactly ten characters selects the date-only pattern and anything else must match
			// date and time; formatting always writes the longer pattern.
			if(text.length() == 10) return dateTimeFormat_short.parse(text);
			return dateTimeFormat_long.parse(text);
		}
	};

	public Date getDate(String settingsPath, Date defaultValue){
		return (Date)getObject(settingsPath, dateHandler, defaultValue);
	}

	public void setDate(String settingsPath, Date value){
		setObject(settingsPath, dateHandler, value);
	}


	public void connect(final Control control, final String path, final FormatHandler handler, final Object defaultValue){

		// Loads the stored value into the control before listening, so the control starts in sync
		// with the setting.
		control.setValue(getObject(path, handler, defaultValue));

		class Listener implements ChangeListener, ConfigurationListener{

			boolean ignoreConfigurationChange = false;

			public void stateChanged(ChangeEvent ce){
				// Set while the control's value is written, so the notification coming back
				// through contentChanged does not push the same value into the control again.
				ignoreConfigurationChange = true;
				setObject(path, handler, control.getValue());
				ignoreConfigurationChange = false;
			}

			/**
			 * Also called for changes below path, because notifications propagate to ancestor
			 * elements.
			 */
			public void contentChanged(Element element){
				if(ignoreConfigurationChange) return;
				control.setValue(getObject(path, handler, defaultValue));
			}
		}

		Listener listener = new Listener();
		control.addChangeListener(listener);
		addSettingsListener(path, listener);
	}

	public void connect(JCheckBox checkBox, String path, boolean defaultValue){
		connect(StandardControls.asControl(checkBox), path, FormatHandlers.booleanFormatHandler(), defaultValue);
	}

	public void connect(DateField dateField, String path, Date defaultValue){
		connect(StandardControls.asControl(dateField), path, dateHandler, defaultValue);
	}

	public void connect(TimestampField timestampField, String path, Date defaultValue){
		connect(StandardControls.asControl(timestampField), path, dateHandler, defaultValue);
	}

	public void connect(final Window window, final String path){

		// A fresh Integer serves as a sentinel and is compared by identity, so it cannot be
		// confused with a stored -1 parsed from the file.
		final Integer notSet = new Integer(-1);
		Integer left = (Integer) getObject(path + ".left", FormatHandlers.integerFormatHandler(), notSet);
		Integer top = (Integer) getObject(path + ".top", FormatHandlers.integerFormatHandler(), notSet);
		Integer width = (Integer) getObject(path + ".width", FormatHandlers.integerFormatHandler(), notSet);
		Integer height = (Integer) getObject(path + ".height", FormatHandlers.integerFormatHandler(), notSet);

		Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Unless both dimensions are stored, the window first takes its packed size; any stored
		// dimension then overrides that, capped at the screen size.
		if(width == notSet || height == notSet) window.pack();

		if(width != notSet || height != notSet){
			Dimension size = window.getSize();
			if(width != notSet) size.width = Math.min(width.intValue(), desktopSize.width);
			if(height != notSet) size.height = Math.min(height.intValue(), desktopSize.height);
			window.setSize(size);
			window.validate();
		}

		Dimension size = window.getSize();
		// Unset coordinates centre the window, and stored ones are capped so the right and bottom
		// edges stay 4 pixels inside the screen, e.g. an 800-wide window on a 1920-wide screen
		// gets x = 560 when unset and at most 1116 when stored.
		window.setLocation(
			left != notSet ? Math.min(left.intValue(), desktopSize.width - size.width - 4) : (desktopSize.width - size.width) / 2,
			top != notSet ? Math.min(top.intValue(), desktopSize.height - size.height - 4) : (desktopSize.height - size.height) / 2
		);

		window.addComponentListener(
			new ComponentListener(){
				// Every move or resize rewrites all four values, and each write notifies listeners
				// and may schedule a save.
				private void store(){
					Rectangle bounds = window.getBounds();
					setObject(path + ".left", FormatHandlers.integerFormatHandler(), bounds.x);
					setObject(path + ".top", FormatHandlers.integerFormatHandler(), bounds.y);
					setObject(path + ".width", FormatHandlers.integerFormatHandler(), bounds.width);
					setObject(path + ".height", FormatHandlers.integerFormatHandler(), bounds.height);
				}
				public void componentResized(ComponentEvent ce){
					if(ce.getComponent() == window) store();
				}
				public void componentMoved(ComponentEvent ce){
					if(ce.getComponent() == window) store();
				}
				public void componentShown(ComponentEvent ce){}
				public void componentHidden(ComponentEvent ce){}
			}
		);
	}

	public class Element extends DefaultElement{

		/**
		 * Listeners of this element only; changes to descendants reach them through
		 * fireConfigurationChanged on the way up.
		 */
		private final LinkedList<ConfigurationListener> listeners = new LinkedList<ConfigurationListener>();

		public Element(String string){
			super(string);
		}

		public Element(QName qName){
			super(qName);
		}

		public Element(QName qName, int i){
			super(qName, i);
		}

		public Element(String string, Namespace namespace){
			super(string, namespace);
		}

		public org.dom4j.Element addAttribute(String key, String value){
			writeOrSaveLock.lock();
			org.dom4j.Element element = super.addAttribute(key, value);
			fireConfigurationChanged();
			return element;
		}

		/**
		 * The lock taken here is released by the root's listener when the notification reaches the
		 * root, so it stays held while each listener along the way runs.
		 */
		public void setText(String text){
			writeOrSaveLock.lock();
			super.setText(text);
			fireConfigurationChanged();
		}

		public void addConfigurationListener(ConfigurationListener listener){
			listeners.add(listener);
		}

		public void removeConfigurationListener(ConfigurationListener listener){
			listeners.remove(listener);
		}

		/**
		 * Notifies this element's listeners, then recursively each ancestor's, e.g. setting text
		 * on root/a/b informs b, then a, then the root.
		 */
		private void fireConfigurationChanged(){
			Iterator<ConfigurationListener> iter = listeners.iterator();
			while(iter.hasNext()){
				iter.next().contentChanged(this);
			}
			Element parent = (Element)getParent();
			if(parent != null) parent.fireConfigurationChanged();
		}

		/**
		 * Builds the dotted path from the root, e.g. configuration.a.b, which appears in the
		 * change log message.
		 */
		public String toString(){
			if(getParent() == null) return getName();
			else return getParent().toString() + '.' + getName();
		}
	}
}
