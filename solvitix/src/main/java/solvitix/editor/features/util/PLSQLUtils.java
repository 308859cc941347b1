package solvitix.editor.features.util;

import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.TokenWalker;

/** Helper methods to navigate through a piece of PL/SQL code. */
public class PLSQLUtils {
	public static final String LOOP = "loop";
	public static final String BEGIN = "begin"; // TODO are there other possible begin styles?
	public static final String IF = "if";
	
	/** This could be defined in TokenInfo, actually */
	public static boolean isKeyword(TokenInfo token, String keyword) {
		return token.getTokenStyle() == "Keyword"
		   && keyword.equalsIgnoreCase(token.getTokenText());
	}

	/**
	 * Scans back past comment and script-text tokens to the first significant token, then steps
	 * forward the same number of times so the walker ends where it started.
	 */
	public static boolean isPrecededByEnd(TokenWalker walker) {
		int count = 0;
		
		while(true) {
			if(walker.previous()) count++;
			else {
				// Start of the text reached with no significant token: the walker is restored and
				// there is no preceding end.
				next(walker, count);
				return false;
			}
			if(!isIgnorable(walker)) {
				break;
			}
		}
		// Style strings are compared by reference, so this relies on the walker returning the same
		// interned constant "Keyword".
		boolean result = walker.getTokenStyle() == "Keyword"
			&& "end".equalsIgnoreCase(walker.getTokenText()); 

		next(walker, count);
		return result;
	}
	
	public static boolean isIgnorable(TokenInfo token) {
		String type = token.getTokenStyle();
		return type == "Comment" || type == "ScriptText";
	}
	
	/** <code>end if;</code>, etc. */
	public static String getEndStyle(TokenWalker walker) {
		int count = 0;

		while(true) {
			if(walker.next()) count++;
			else {
				previous(walker, count);
				return BEGIN;
			}
			if(!isIgnorable(walker)) {
				break;
			}
		}
		
		String result;
		if(walker.getTokenStyle() == "Keyword") {
			String text = walker.getTokenText();
			if(IF.equalsIgnoreCase(text)) {
				result = IF;
			}
			else if(LOOP.equalsIgnoreCase(text)) {
				result = LOOP;
			}
			else {
				result = BEGIN;
			}
		}
		else {
			result = BEGIN;
		}
		previous(walker, count);
		return result;
	}
	
	/**
	 * <p>
	 * This method tries to find a possible opening keyword for "end", which might be:
	 * </p>
	 * <ul>
	 * <li>begin
	 * <li>loop
	 * <li>if
	 * </ul>
	 * <p>
	 * It uses the following rules:
	 * </p>
	 * <ul>
	 * <li>a <code>loop</code> or <code>if</code> preceded by <code>end</code> closes a nested
	 * block, whose opener is then searched for and skipped.
	 * <li>an <code>end</code> found on the way closes a nested block, whose opener is searched
	 * for and skipped.
	 * <li>any other opening keyword is the result; if it does not match the expected one,
	 * or an HTML token is reached, no match is found.
	 * </ul>
	 * <p><em>
	 * NOTE: There might be some text like <code>label:</code> as well. Disregard for now.
	 * </em></p>
	 */
	public static String findBeginStyle(TokenWalker walker) {
		return findBeginStyle(walker, null);
	}
	
	/**
	 * Walks backwards from the current token. expectedStyle is null for the outermost search;
	 * nested searches pass the opener they must meet, and a different opener aborts the whole
	 * search with null.
	 */
	private static String findBeginStyle(
		TokenWalker walker,
		String expectedStyle)
	{
		while(walker.previous()) {
			String tokenStyle = walker.getTokenStyle();
			if(SyntaxUtils.isHTMLStyle(tokenStyle)) {
				return null;
			}
			
			if(tokenStyle == "Keyword") {
				String tokenText = walker.getTokenText();
			
				String opener = blockOpener(tokenText);
				if(opener != null) {
					// A loop or if right after "end" is the tail of "end loop" or "end if", which
					// closes a nested block rather than opening one.
					if((opener == LOOP || opener == IF) && isPrecededByEnd(walker)) {
						// Steps back onto the "end" keyword itself so the nested search starts
						// before it.
						do {
							walker.previous();
						}
						while(walker.getTokenStyle() != "Keyword");
						
						if(findBeginStyle(walker, opener) == null) {
							return null;
						}
					}
					else {
						if(expectedStyle != null && !expectedStyle.equalsIgnoreCase(tokenText)) {
							return null;
						}
						return tokenText;
					}
				}
				else if("end".equalsIgnoreCase(tokenText)) {
					// A bare "end" closes a nested block; its matching opener is consumed by the
					// recursive call before scanning continues.
					if(findBeginStyle(walker, getEndStyle(walker)) == null) {
						return null;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * @param text String
	 * @return a potential block opener or null
	 */
	public static String blockOpener(String text) {
		// Returns the shared constants, not the input text, so callers may compare results with
		// ==.
		return LOOP.equalsIgnoreCase(text) ? LOOP //
			: (IF.equalsIgnoreCase(text) ? IF //
				: (BEGIN.equalsIgnoreCase(text) ? BEGIN //
					: null));
	}
	
	/**
	 * Moves back count steps; a count of zero or less does nothing.
	 */
	private static void previous(TokenWalker walker, int count) {
		while(--count >= 0) {
			walker.previous();
		}
	}

	private static void next(TokenWalker walker, int count) {
		while(--count >= 0) {
			walker.next();
		}
	}
}
