/*
 * Sorts syntax-highlighting style names into HTML or PL/SQL, either by a fixed set of HTML style
 * names or, given a StyleContext, by the parent style the named style resolves to.
 */
package solvitix.editor.features.util;

import java.util.HashSet;

import javax.swing.text.StyleContext;

/** Helper methods that help detect the right token. */
public class SyntaxUtils {

	private static HashSet<String> htmlStyles =
		new HashSet<String>(17);

	static {
		htmlStyles.add("AttributeEquals");
		htmlStyles.add("AttributeName");
		htmlStyles.add("AttributeValue");
		htmlStyles.add("CharacterReference");
		htmlStyles.add("Entity");
		htmlStyles.add("TagMarker");
		htmlStyles.add("TagName");
	}

	public static boolean isHTMLStyle(String style) {
		return htmlStyles.contains(style);
	}

	/**
	 * A style also counts as HTML when its resolve parent is the "Common" style, even if its name
	 * is not in the fixed set.
	 */
	public static boolean isHTMLStyle(StyleContext styles, String style) {
		return htmlStyles.contains(style) || styles.getStyle(style).getResolveParent() == styles
			.getStyle("Common");
	}

	/**
	 * A style name in the HTML set is never PL/SQL, whatever its parent.
	 */
	public static boolean isPLSQLStyle(StyleContext styles, String style) {
		return !htmlStyles.contains(style) && styles.getStyle(style).getResolveParent() == styles
			.getStyle("Script");
	}
}
