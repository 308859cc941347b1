/*
 * Collects log records from any thread and shows them in a table with a detail pane. The static
 * handler formats each record on the publishing thread, then moves it to the event thread with
 * invokeLater. There the static History model appends it, dropping the oldest row once the cap is
 * reached, so the model is only touched on that thread. getInstance builds the single frame lazily
 * on the event thread. Selecting a row fills the details area from Entry.details, and the clear
 * button empties the shared history.
 */
package palio.application.log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import palio.application.gui.CommonFrame;
import palio.application.util.CommonsLanguage;

/**
 * The log history window. Its handler keeps the last records from any thread; the window shows
 * them with the details of the selected one (report text, stack trace).
 */
public class LogFrame extends CommonFrame{

	/**
	 * Cap on kept rows: when the 1001st record arrives, row 0 is removed before it is appended.
	 */
	private static final int HISTORY_SIZE = 1000;
	private static final History history = new History();
	private static final Handler handler = new Handler(){
		private final SimpleFormatter formatter = new SimpleFormatter();
		public void publish(LogRecord record){
			// Applies the handler's own level and filter; with none set, the Handler defaults let
			// every record through.
			if(!isLoggable(record)) return;
			// The message is rendered at publish time, so parameters are substituted with their
			// values as they were when logged.
			final Entry entry = new Entry(record, formatter.formatMessage(record));
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					history.add(entry);
				}
			});
		}
		public void flush(){
		}
		public void close(){
		}
	};
	private static LogFrame instance;

	private final JTable table = new JTable(history);
	private final JTextArea details = new JTextArea(8, 60);

	private LogFrame(){
		super(CommonsLanguage.getText("log-history.title"));

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Widths 130 + 70 + 160 + 440 add up to 800, matching the preferred width of the table's
		// scroll pane.
		table.getColumnModel().getColumn(0).setPreferredWidth(130);
		table.getColumnModel().getColumn(1).setPreferredWidth(70);
		table.getColumnModel().getColumn(2).setPreferredWidth(160);
		table.getColumnModel().getColumn(3).setPreferredWidth(440);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				// No sorter is installed, so the view row is also the index into history.
				int row = table.getSelectedRow();
				// The row is -1 when the selection is cleared, for example after clear, and the
				// details then go empty.
				details.setText(row < 0 ? "" : history.get(row).details());
				// Scrolls the details back to the start of the text instead of leaving the view at
				// its end.
				details.setCaretPosition(0);
			}
		});
		details.setEditable(false);

		JButton clear = new JButton(CommonsLanguage.getText("log-history.clear"));
		clear.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				history.clear();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(clear);
		buttons.add(createCloseButton());

		JScrollPane tablePane = new JScrollPane(table);
		tablePane.setPreferredSize(new Dimension(800, 300));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePane, new JScrollPane(details));
		// The table gets 70% of any extra height when the split pane is resized.
		split.setResizeWeight(0.7);
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(split, BorderLayout.CENTER);
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
		pack();
	}

	/**
	 * The window is built on the event thread whatever thread asks first.
	 */
	public static synchronized LogFrame getInstance(){
		if(instance == null){
			Runnable create = new Runnable(){
				public void run(){
					instance = new LogFrame();
				}
			};
			// The constructor is run directly on the event thread because invokeAndWait cannot be
			// called from that thread.
			if(SwingUtilities.isEventDispatchThread()) create.run();
			else{
				try{
					SwingUtilities.invokeAndWait(create);
				}catch(InterruptedException e){
					// Restores the interrupt status for the caller; the frame is not created in
					// this case.
					Thread.currentThread().interrupt();
				}catch(InvocationTargetException e){
					// Rethrows the constructor's own failure unwrapped from the invocation
					// wrapper.
					throw new RuntimeException(e.getCause());
				}
			}
		}
		return instance;
	}

	public Handler getLogHandler(){
		return handler;
	}

	public static void showLogFrame(){
		LogFrame frame = getInstance();
		frame.setVisible(true);
		// Brings the window forward when it is already open behind others.
		frame.toFront();
	}

	private static final class Entry{

		final LogRecord record;
		final String message;

		Entry(LogRecord record, String message){
			this.record = record;
			this.message = message;
		}

		String details(){
			StringBuilder text = new StringBuilder(message);
			Object[] parameters = record.getParameters();
			// Only Report parameters are appended in full; any other parameters were already
			// merged into the formatted message.
			if(parameters != null) for(Object parameter : parameters){
				if(parameter instanceof Reports.Report) text.append("\n\n").append(((Reports.Report) parameter).getText());
			}
			if(record.getThrown() != null){
				StringWriter trace = new StringWriter();
				// The full stack trace of the attached throwable is written into the details text.
				record.getThrown().printStackTrace(new PrintWriter(trace));
				text.append("\n\n").append(trace);
			}
			return text.toString();
		}
	}

	/**
	 * Changed on the event thread only.
	 */
	private static final class History extends AbstractTableModel{

		private final List<Entry> entries = new ArrayList<Entry>();
		/**
		 * SimpleDateFormat is not thread-safe, which is acceptable here because the table reads
		 * this model on the event thread.
		 */
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Entry get(int row){
			return entries.get(row);
		}

		void add(Entry entry){
			if(entries.size() >= HISTORY_SIZE){
				// The deletion is reported before the insertion so the table never sees a row
				// count that disagrees with the list.
				entries.remove(0);
				fireTableRowsDeleted(0, 0);
			}
			entries.add(entry);
			// At the cap, after removing row 0 the new entry lands at index 999, which is the row
			// reported as inserted.
			fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
		}

		void clear(){
			entries.clear();
			fireTableDataChanged();
		}

		public int getRowCount(){
			return entries.size();
		}

		public int getColumnCount(){
			return 4;
		}

		public String getColumnName(int column){
			// The column index 0 to 3 picks the language key for that header.
			return CommonsLanguage.getText(new String[]{ "log-history.time", "log-history.level", "log-history.source", "log-history.message" }[column]);
		}

		public Object getValueAt(int row, int column){
			Entry entry = entries.get(row);
			switch(column){
				case 0: return timeFormat.format(new Date(entry.record.getMillis()));
				// The level name is localized for display.
				case 1: return entry.record.getLevel().getLocalizedName();
				case 2: return entry.record.getLoggerName();
				default: return entry.message;
			}
		}
	}
}
