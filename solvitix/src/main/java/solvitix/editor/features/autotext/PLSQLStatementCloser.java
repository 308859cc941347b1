package solvitix.editor.features.autotext;

import javax.swing.text.Document;

import solvitix.editor.features.util.PLSQLUtils;

import torn.editor.autotext.AutoTextGenerator;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/**
 * Generator writing the statement that closes opened block in simple manner.
 */
public class PLSQLStatementCloser implements AutoTextGenerator {
	/**
	 * Returns the text to be inserted at the given position, or null if there
	 * is nothing to insert.
	 */
	public String getAutoText(Document doc, int pos) {
		String result = null;
		// Without a tokenizer the document has no token stream to walk, so nothing is inserted.
		if (doc instanceof SyntaxDocument
				&& ((SyntaxDocument) doc).getTokenizer() != null) {
			result = getAutoText(((SyntaxDocument) doc)
					.getTokenWalkerForPosition(pos - 1), pos);
		}
		return result;
	}

	/**
	 * @param tw
	 *            Walker through token stream walker must be positioned at end
	 *            of token so that getTokenStartOffset() + getTokenLength() will
	 *            be position of token end.
	 * @param pos
	 *            Position at which the text would be inserted.
	 * @return " loop" or " if" when an "end" closing such a block precedes
	 *         the position, otherwise null.
	 */
	private static String getAutoText(TokenWalker tw, int pos) {
		// The token must end before the given position.
		if (tw.getTokenStartOffset() + tw.getTokenLength() > pos)
			return null;
		if (!PLSQLUtils.isKeyword(tw, "end")) {
			return null;
		}

		// Reference comparison relies on getEndStyle returning the interned literal "begin" for a
		// bare end; only a bare end is completed.
		if (PLSQLUtils.getEndStyle(tw) != "begin")
			return null;
		// Only a block that findBeginStyle reports as "loop" or "if" gets its keyword appended;
		// any other block, or no result, yields null.
		String closing = PLSQLUtils.findBeginStyle(tw);
		if (!"loop".equalsIgnoreCase(closing)
				&& !"if".equalsIgnoreCase(closing))
			return null;
		// The leading space separates the keyword from "end", so "end" becomes "end loop" or "end
		// if".
		return ' ' + closing;
	}

}
