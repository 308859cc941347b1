package palio.application.log;

/**
 * Long texts attached to log records as parameters; the log history shows them on demand.
 */
public final class Reports{

	private Reports(){
	}

	public static Object createStaticReport(String text){
		return new Report(text);
	}

	public static final class Report{

		private final String text;

		Report(String text){
			// A null text is kept as an empty one.
			this.text = text == null ? "" : text;
		}

		public String getText(){
			return text;
		}

		/**
		 * The first line, cut to 60 characters.
		 */
		public String toString(){
			int end = text.indexOf('\n');
			String line = end < 0 ? text : text.substring(0, end);
			// "..." marks a cut or further lines, e.g. "a\nb" gives "a...".
			return line.length() > 60 || end >= 0 ? line.substring(0, Math.min(60, line.length())) + "..." : line;
		}
	}
}
