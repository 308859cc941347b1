/*
 * Builds the Swing styles, tokenizers and editor kit used for syntax-colored Palio page editing.
 * createStyleContext creates a "Common" root style, a "Script" child of it, and one style for each
 * remaining name in syntaxStyles, placed under Script for the PL/SQL names and under Common
 * otherwise. It then links NormalText to ScriptText, and it can bind the styles to preference
 * nodes, registering listener removal with the given Disposables. importPreferences and
 * exportPreferences move the five attributes in syntaxStyleAttributes between each style and a
 * preference child node of the same name. The tokenizer getters build shared instances lazily and
 * cache them under the class lock; each Palio tokenizer combines the HTML and PL/SQL tokenizers.
 */
package solvitix.editor.features;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.editor.features.syntax.PalioTokenizer;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.syntax.CSSTokenizer;
import torn.editor.syntax.CompoundTokenizer;
import torn.editor.syntax.GenericTokenizer;
import torn.editor.syntax.GenericTokenizerFactory;
import torn.editor.syntax.HTMLTokenizer;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

/**
 * Support for syntax colored Palio page editing.
 */
public class SyntaxHighlightingFeature {
	/**
	 * Styles used by PL/SQL script tokens. createStyleContext gives these the Script style as
	 * parent, so anything Script defines reaches all six unless a style overrides it.
	 * getPLSQLTokenizer renames NormalText and Comment to ScriptText and ScriptComment, which are
	 * both in this list.
	 */
	private static final String[] PLSQL_syntaxStyles = {"Operator", "Keyword", "Keyword2", "Literal", "ScriptText", "ScriptComment"};

	/**
	 * Order must match syntaxStyleDescr index for index. Indexes 0 and 1 (Common, Script) are
	 * created by hand in createStyleContext, whose loop starts at 2. Import and export walk the
	 * styles in this order.
	 */
	private static final String[] syntaxStyles = {"Common", "Script", "ObjectReference", "ObjectReferenceCode", "PalioFunction", "Parameter", "ScriptMarker", "NormalText", "TagMarker", "TagName", "Comment", "PalioComment", "ScriptComment", 	"AttributeName", "AttributeEquals", "Entity", "CharacterReference", "AttributeValue", "Operator", "Keyword", "Keyword2", "Literal", "ScriptText", "Selector", "PropertyName", "PropertyValue"};

	/**
	 * Evaluated once when the class loads, so a later change of language does not affect it. Index
	 * 0 (Common) and index 22 (ScriptText) hold "<special>". Common's entry is never read because
	 * createStyleContext sets its description itself, while ScriptText receives "<special>" as its
	 * description.
	 */
	private static final String[] syntaxStyleDescr = {
		"<special>", 			// Common
		Language.getText("syntax.Script"),
		Language.getText("syntax.ObjectReference"),
		Language.getText("syntax.ObjectReferenceCode"),
		Language.getText("syntax.PalioFunction"),
		Language.getText("syntax.Parameter"),
		Language.getText("syntax.ScriptMarker"),
		Language.getText("syntax.NormalText"),
		Language.getText("syntax.TagMarker"),
		Language.getText("syntax.TagName"),
		Language.getText("syntax.Comment"),
		Language.getText("syntax.PalioComment"),
		Language.getText("syntax.ScriptComment"),
		Language.getText("syntax.AttributeName"),
		Language.getText("syntax.AttributeEquals"),
		Language.getText("syntax.Entity"),
		Language.getText("syntax.CharacterReference"),
		Language.getText("syntax.AttributeValue"),
		Language.getText("syntax.Operator"),
		Language.getText("syntax.Keyword"),
		Language.getText("syntax.Keyword2"),
		Language.getText("syntax.Literal"),
		"<special>",
		Language.getText("syntax.Selector"),
		Language.getText("syntax.PropertyName"),
		Language.getText("syntax.PropertyValue")};

	/**
	 * Only these five attributes are copied from NormalText to ScriptText and stored by import and
	 * export. FontFamily, which is set on Common from the text preferences, is not among them.
	 */
	private static final Object[] syntaxStyleAttributes = {
		StyleConstants.Foreground,
		StyleConstants.Background,
		StyleConstants.Italic,
		StyleConstants.Bold,
		StyleConstants.Underline
	};

	/** Creates Style context for palio script editing. */
	public static StyleContext createStyleContext() {
		// With all three arguments null, no preferences are imported, no listeners are added and
		// nothing is registered for disposal, so the styles carry only their descriptions and
		// parents.
		return createStyleContext(null, null, null);
	}

	/**
	 * Creates style context for palio script editing.
	 * @param syntaxPreferences resource node for syntax editor highlighting styles
	 * @param textPreferences resource node for text pane preferences (is used to
	 *        automatically install and configure Common style)
	 */
	public static StyleContext createStyleContext(Preferences syntaxPreferences, Preferences textPreferences, Disposables disposables) {
		// Each call gets its own context, so the listeners installed below change only this
		// context's styles.
		StyleContext styleContext = new StyleContext();

		// create common style
		Style commonStyle = styleContext.addStyle("Common", null);
		// The localized display name is stored on the style itself under the customizer's
		// description key.
		commonStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Common"));

		// create script style (is used in HTML scripts)
		Style scriptStyle = styleContext.addStyle("Script", commonStyle);
		scriptStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Script"));

		// create rest of styles
		for (int i=2; i < syntaxStyles.length; i++) {
			// For example, "Keyword" is in PLSQL_syntaxStyles and gets Script as parent, while
			// "TagName" is not and gets Common.
			Style parentStyle = CollectionUtils.contains(PLSQL_syntaxStyles, syntaxStyles[i]) ? scriptStyle : commonStyle;
			Style style = styleContext.addStyle(syntaxStyles[i], parentStyle);
			style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, syntaxStyleDescr[i]);
		}

		// Either style may be absent, in which case installStyleAutoCopy does nothing. It comes
		// before the preferences are imported, so ScriptText takes NormalText's stored settings.
		installStyleAutoCopy(styleContext.getStyle("NormalText"), styleContext.getStyle("ScriptText"));

		// The handler imports the stored preferences at once, so the styles already reflect them
		// when this method returns.
		if (syntaxPreferences != null) {
			installSyntaxPreferenceUpdateHandler(syntaxPreferences, styleContext, disposables);
		}

		if (textPreferences != null) {
			installTextPreferencesUpdateHandler(textPreferences, styleContext, disposables);
		}

		return styleContext;
	}

	/**
	 * Keeps Common's Foreground and FontFamily in step with the "foreground" and "font-family"
	 * keys. Every other style descends from Common, so each inherits these values unless it
	 * defines its own.
	 */
	private static void installTextPreferencesUpdateHandler(final Preferences textPreferences, StyleContext styleContext, Disposables disposables) {
		final Style common = styleContext.getStyle("Common");

		PreferenceChangeListener textPreferenceListener = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent preferenceChangeEvent) {
				// A null event means the initial sync, and both keys are applied. Otherwise only
				// the key named in the event is applied, and any other key is ignored.
				if (preferenceChangeEvent == null) {
					setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
					setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
				} else {
					if ("foreground".equals(preferenceChangeEvent.getKey())) {
						setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
					} else if ("font-family".equals(preferenceChangeEvent.getKey())) {
						setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
					}
				}
			}
		
			// A null preference value removes the attribute from Common instead of storing null,
			// so it is no longer defined there.
			void setAttribute(Object attrName, Object attrValue) {
				if (attrValue != null) {
					common.addAttribute(attrName, attrValue);
				} else {
					common.removeAttribute(attrName);
				}
			}
		};

		// Called directly before registering, so Common takes the current values immediately
		// rather than waiting for the first change.
		textPreferenceListener.preferenceChange(null);
		textPreferences.addPreferenceChangeListener(textPreferenceListener);
		// Without a Disposables the listener stays attached to the preference node.
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(textPreferences, textPreferenceListener));
		}
	}

	/**
	 * Only changes made after this call are copied; values fromStyle already holds are not
	 * transferred here. Copying the attributes one by one touches toStyle only where a value
	 * actually differs.
	 */
	private static void installStyleAutoCopy(final Style fromStyle, final Style toStyle) {
		// support for automatical copying of change from one style ('fromStyle') to other style ('toStyle')
		if (fromStyle != null && toStyle != null) {
			fromStyle.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent changeEvent) {
					Object attrKey, fromAttrVal, toAttrVal;

					for (int i = 0; i < syntaxStyleAttributes.length; i++) {
						attrKey = syntaxStyleAttributes[i];
						toAttrVal = toStyle.getAttribute(attrKey);
						fromAttrVal = fromStyle.getAttribute(attrKey);

						if (!eq(toAttrVal, fromAttrVal)) {
							// If NormalText lacks the attribute, it is removed from ScriptText, so
							// ScriptText falls back to what its parent Script defines.
							if (fromAttrVal != null) {
								toStyle.addAttribute(attrKey, fromAttrVal);
							} else {
								toStyle.removeAttribute(attrKey);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Imports once now, then runs the full import of every style on each notification, whichever
	 * style node changed.
	 */
	private static void installSyntaxPreferenceUpdateHandler(
		final Preferences syntaxEditorPreferences,
		final StyleContext styleContext,
		Disposables disposables
	) {
		importPreferences(syntaxEditorPreferences, styleContext);
		LazyHierarchyChangeListener syntaxEditorPreferenceChangeListener
			=  new LazyHierarchyChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent changeEvent) {
						importPreferences(syntaxEditorPreferences, styleContext);
					}
				}
			);

		syntaxEditorPreferences.addHierarchyChangeListener(syntaxEditorPreferenceChangeListener);
		
		if (disposables != null) {
			disposables.add(Disposal.preferenceHierarchyChangeListenerDisposal(syntaxEditorPreferences, syntaxEditorPreferenceChangeListener));
		}
	}

	/**
	 * Both import and export check this, so ScriptText never gets a preference node of its own.
	 */
	private static boolean isSpecialStyle(String styleName) {
		return styleName == "ScriptText";  // This style is auto copied from NormalText style
	}

	/**
	 * Exports styles to given preferences node.
	 * @param syntaxEditorPreferences resource node for syntax editor highlighting styles
	 * @param styleContext style context containing given styles
	 */
	public static void exportPreferences(Preferences syntaxEditorPreferences, StyleContext styleContext) {
		String styleName;
		Object attrKey;
		Style style;

		// Styles missing from the context are skipped, as is ScriptText. Each remaining style
		// writes the five attributes to a child node named after the style, keyed by the
		// attribute's toString().
		for (int i = 0; i < syntaxStyles.length; i++) {
			styleName = syntaxStyles[i];
			if (!isSpecialStyle(styleName) && ((style = styleContext.getStyle(styleName)) != null)) {
				Preferences styleResource = syntaxEditorPreferences.node(styleName);

				for (int j = 0; j < syntaxStyleAttributes.length; j++) {
					attrKey = syntaxStyleAttributes[j];
					// isDefined ignores the parent chain, so an inherited value is written as null
					// rather than stored as the style's own.
					styleResource.put(attrKey.toString(), style.isDefined(attrKey) ? style.getAttribute(attrKey) : null);
				}
			}
		}
	}

	/**
	 * Imports styles defined in given preferences node into an existing style context.
	 * @param syntaxEditorPreferences resource node for syntax editor highlighting styles
	 * @param styleContext style context to import syntax editor highlighting styles into
	 */
	public static void importPreferences(Preferences syntaxEditorPreferences, StyleContext styleContext) {
		// One attribute set and one key list are reused for every style and emptied at the end of
		// each iteration.
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		ArrayList removeAttributeKeys = new ArrayList();
		Object attrKey, attrValue;
		String styleName;
		Style style = null;
		
		for (int i = 0; i < syntaxStyles.length; i++) {
			styleName = syntaxStyles[i];
			if (!isSpecialStyle(styleName) && ((style = styleContext.getStyle(styleName)) != null)) {
				Preferences styleResource = syntaxEditorPreferences.node(styleName);

				for (int j = 0; j < syntaxStyleAttributes.length; j++) {
					attrKey = syntaxStyleAttributes[j];
					attrValue = styleResource.get(attrKey.toString());
					// A key absent from the node removes the attribute from the style, which then
					// inherits again. For example, a Keyword node without "foreground" drops
					// Keyword's own color, so Script's or Common's color shows.
					if (attrValue == null) {
						removeAttributeKeys.add(attrKey);
					} else {
						attributes.addAttribute(attrKey, attrValue);
					}
				}

				// Each attribute lands in exactly one of the two collections, so applying removals
				// before additions cannot undo a value, and each style is changed in at most two
				// batched calls.
				if (!removeAttributeKeys.isEmpty()) {
					style.removeAttributes(Collections.enumeration(removeAttributeKeys));
				}
				if (!attributes.isEmpty()) {
					style.addAttributes(attributes);
				}

				// Removing the set from itself empties it, ready for the next style.
				attributes.removeAttributes(attributes);
				removeAttributeKeys.clear();
			}
		}
	}

	/**
	 * Shared by every caller, including each Palio tokenizer built by createPalioTokenizer.
	 */
	private static Tokenizer htmlTokenizer, htmlTokenizer_cssEnabled;

	/**
	 * The CSS variant is created by HTMLTokenizer.addCSSSupport. Synchronization makes concurrent
	 * first calls receive the same instance.
	 */
	public static synchronized Tokenizer getHTMLTokenizer(boolean styleCodeEnabled) {
		if (styleCodeEnabled) {
			if (htmlTokenizer_cssEnabled == null) {
				htmlTokenizer_cssEnabled = HTMLTokenizer.addCSSSupport(new HTMLTokenizer(), new CSSTokenizer());
			}
			return htmlTokenizer_cssEnabled;
		} else {
			if (htmlTokenizer == null) {
				htmlTokenizer = new HTMLTokenizer();
			}
			return htmlTokenizer;
		}
	}

	private static Tokenizer plsqlTokenizer;

	/** Creates tokenizer that handles PL/SQL script syntax. */
	public static synchronized Tokenizer getPLSQLTokenizer() {
		if (plsqlTokenizer == null) {
			try {
				// The grammar is read from "syntax/pl-sql.xml", resolved relative to this class's
				// package.
				final GenericTokenizer tokenizer = new GenericTokenizerFactory().constructTokenizer(SyntaxHighlightingFeature.class.getResourceAsStream("syntax/pl-sql.xml"));
				plsqlTokenizer =
					new Tokenizer() {
						public TokenSet tokenizeLine(int lineNumber, char[] lineText, int lineOffset, int lineLength) {
							return tokenizer.tokenizeLine(lineNumber, lineText, lineOffset, lineLength);
						}
			
						// PL/SQL plain text and comments are renamed to ScriptText and
						// ScriptComment, which sit under Script. Every other name passes through
						// unchanged; for example, "Keyword" stays "Keyword", which is also
						// parented under Script.
						public String getStyleName(int tagType) {
							String style = tokenizer.getStyleName(tagType);
							if (style == "NormalText") {
								return "ScriptText";
							} else if (style == "Comment") {
								return "ScriptComment";
							} else {
								return style;
							}
						}

						public int getMaxTokenType() {
							return tokenizer.getMaxTokenType();
						}
					};
			} catch (Exception e) {
				// Any failure is rethrown unchecked, and plsqlTokenizer stays null, so a later
				// call tries again.
				throw new RuntimeException("Creating PL/SQL tokenizer failed : " + e);
			}
		}
		return plsqlTokenizer;
	}

	private static Tokenizer palioTokenizer, palioTokenizer_cssEnabled;

	private static Tokenizer jpalioTokenizer, jpalioTokenizer_cssEnabled;

	/** Returns tokenizer that handle Palio HTML template syntax. */
	public static synchronized Tokenizer getPalioTokenizer(boolean javaScriptEnabled, boolean styleCodeEnabled) {
		// The two flags pick one of four cached instances; for example, (true, false) returns
		// jpalioTokenizer and (false, true) returns palioTokenizer_cssEnabled.
		if (!javaScriptEnabled) {
			if (styleCodeEnabled) {
				if (palioTokenizer_cssEnabled == null) {
					palioTokenizer_cssEnabled = createPalioTokenizer(false, styleCodeEnabled);
				}
				return palioTokenizer_cssEnabled;
			} else {
				if (palioTokenizer == null) {
					palioTokenizer = createPalioTokenizer(false, styleCodeEnabled);
				}
				return palioTokenizer;
			}
		} else {
			if (styleCodeEnabled) {
				if (jpalioTokenizer_cssEnabled == null) {
					jpalioTokenizer_cssEnabled = createPalioTokenizer(true, styleCodeEnabled);
				}
				return jpalioTokenizer_cssEnabled;
			} else {
				if (jpalioTokenizer == null) {
					jpalioTokenizer = createPalioTokenizer(true, styleCodeEnabled);
				}
				return jpalioTokenizer;
			}
		}
	}

	private static Tokenizer createPalioTokenizer(boolean javaScriptSupported, boolean styleSupported) {
		Tokenizer palioTokenizer = new PalioTokenizer(javaScriptSupported, !javaScriptSupported, javaScriptSupported);
		// These calls re-enter the class lock that getPalioTokenizer already holds, which Java
		// allows, and return the shared cached instances.
		Tokenizer htmlTokenizer = getHTMLTokenizer(styleSupported);
		Tokenizer plsqlTokenizer = getPLSQLTokenizer();
		return new CompoundTokenizer(
			palioTokenizer,
			Math.max(htmlTokenizer.getMaxTokenType(), plsqlTokenizer.getMaxTokenType()),
			htmlTokenizer)
		{
			protected Tokenizer getSubTokenizerForTokenType(int tokenType) {
				// HTML tokens go to the HTML tokenizer and SCRIPT tokens to the PL/SQL tokenizer;
				// any other type gets no sub-tokenizer.
				switch (tokenType) {
					case PalioTokenizer.HTML: return htmlTokenizer;
					case PalioTokenizer.SCRIPT: return plsqlTokenizer;
					default: return null;
				}
			}
		};
	}

	private static boolean eq(Object a, Object b) {
		// Two nulls compare equal; a single null equals nothing.
		return a == null ? b == null : a.equals(b);
	}

	/** Creates special editor kit that is capable of creating custom views. */
	public static EditorKit createEditorKit() {
		class PalioEditorKit extends SyntaxEditorKit implements ViewFactory {
			/**
			 * Captured with super at construction because getViewFactory below returns this;
			 * calling the overridden method instead would make create call itself endlessly.
			 */
			ViewFactory superViewFactory = super.getViewFactory();

			public View create(Element elem) {
				String kind = elem.getName();
				if (kind != null) {
					// Elements named "section" get a vertical FilterableBoxView; all others,
					// including unnamed ones, go to the inherited factory.
					if (kind.equals("section")) {
						return new FilterableBoxView(elem, View.Y_AXIS);
					}
				}
				return superViewFactory.create(elem);
			}

			public ViewFactory getViewFactory() {
				return this;
			}
		}

		return new PalioEditorKit();
	}
}
