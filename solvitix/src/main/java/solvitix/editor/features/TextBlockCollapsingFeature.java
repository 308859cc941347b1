/*
 * Adds collapsible text blocks, with a marker column in the gutter, to an editor, all driven by
 * preferences. install creates an Installer that reads the enabled flag, the color and the block
 * rules, and then listens for changes to them. Enabling creates the TextBlockCollapser on first
 * use and places its gutter component at gutter index 1 in place of a filler; disabling reverses
 * this. PalioBlockBuilder decides where a block starting on a line ends: at the line holding the
 * ")$$" that closes a "$$(" script marker, or at the complementary tag of a listed tag name.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.util.SyntaxUtils;
import solvitix.util.Disposal;
import solvitix.util.Utils;

import torn.editor.common.SegmentUtilities;
import torn.editor.gutter.Gutter;
import torn.editor.syntax.Keywords;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;
import torn.editor.textblock.DefaultTextBlockModel;
import torn.editor.textblock.TextBlockCollapser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.TextUtils;

public class TextBlockCollapsingFeature {
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode, final Gutter gutter, boolean ignored, Disposables disposables) {
		final class Installer implements PreferenceChangeListener {
			TextBlockCollapser textBlockCollapser;
			Component filler;
			boolean enabled = false;

			// Interface implementation for PreferenceChangeListener

			public void preferenceChange(PreferenceChangeEvent preferenceChangeEvent) {
				String key;
				// A null event is the initial call and runs only updateEnabled. key is assigned
				// only when the event is non-null, so the later branches never read it unset.
				if (preferenceChangeEvent == null || "text-block-collapsing-enabled".equals(key = preferenceChangeEvent.getKey())) {
					updateEnabled();
				} else if ("text-block-collapsing-color".equals(key)) {
					updateColor();
				} else if ("text-block-collapsing-script".equals(key) ||
					"text-block-collapsing-tags".equals(key) ||
					"text-block-collapsing-tag-list".equals(key))
				{
					updateBlockBuilder();
				}
			}

			// Action methods

			void updateEnabled() {
				boolean newEnabled = preferencesNode.getBoolean("text-block-collapsing-enabled", true);
				// enabled starts false, so with the default of true the first call installs the
				// collapser. If the first call finds collapsing off, this block is skipped and the
				// check at the end adds the filler.
				if (newEnabled != this.enabled) {
					this.enabled = newEnabled;
					if (enabled) {
						if (textBlockCollapser == null) {
							createTextBlockCollapser();
						}
						textBlockCollapser.install(textComponent);
						// The filler is taken out so the collapser component can take gutter index
						// 1.
						if (filler != null) {
							gutter.remove(filler);
						}
						gutter.add(textBlockCollapser.getGutterComponent(), 1);
					} else {
						// Reaching this branch means enabled was true earlier, which only happens
						// after the collapser exists, so it is non-null here.
						textBlockCollapser.uninstall(textComponent);
						gutter.remove(textBlockCollapser.getGutterComponent());
						if (filler == null) {
							filler = Utils.createFiller();
						}
						gutter.add(filler, 1);
					}
					// Revalidating the parent lays out the change in gutter width at once; without
					// a parent the gutter is only invalidated.
					Component parent = gutter.getParent();
					if (parent != null) {
						parent.invalidate();
						parent.validate();
						parent.repaint();
					} else {
						gutter.invalidate();
					}
				}

				// Covers a first call with collapsing off, where the block above does not run;
				// here the filler is added at index 0.
				if (!enabled && filler == null) {
					filler = Utils.createFiller();
					gutter.add(filler, 0);
				}
			}

			void createTextBlockCollapser() {
				textBlockCollapser =
					new TextBlockCollapser(
						new DefaultTextBlockModel(createBlockBuilder()));

				updateColor();
			}

			DefaultTextBlockModel.BlockBuilder createBlockBuilder() {
				boolean script = preferencesNode.getBoolean("text-block-collapsing-script", true);
				// The tag list is split on '|', so "table|div" gives {"table", "div"}. With tag
				// collapsing off the list is null, and the builder skips tag matching entirely.
				String[] tagList =
					preferencesNode.getBoolean("text-block-collapsing-tags", true) ?
						TextUtils.split(
							(String)preferencesNode.get("text-block-collapsing-tag-list", ""),
							'|')
						: null;

				return new PalioBlockBuilder(script, tagList);
			}

			void updateColor() {
				if (textBlockCollapser != null) {
					// The stored value is applied as is, including null when no color is set.
					Color color = (Color)preferencesNode.get("text-block-collapsing-color");
					Component gutterComponent = textBlockCollapser.getGutterComponent();
					gutterComponent.setForeground(color);
					gutterComponent.repaint();
				}
			}
			
			/**
			 * Changing a rule replaces the whole model. Before the first enable there is nothing
			 * to update, because createBlockBuilder reads the current preferences when the
			 * collapser is created.
			 */
			void updateBlockBuilder() {
				// Reupdate only if text block collapser is initialized
				if (textBlockCollapser != null) {
					textBlockCollapser.setTextBlockModel(new DefaultTextBlockModel(createBlockBuilder()));
				}
			}
		}

		Installer installer = new Installer();
		installer.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(installer);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, installer));
		}
	}

	static final class PalioBlockBuilder extends DefaultTextBlockModel.BasicBlockBuilder {
		/**
		 * A single Segment is reused for every token text read, including in findScriptCloser.
		 */
		final Segment text = new Segment();
		final boolean script;
		final Keywords keywords_tagList;
		/**
		 * A token walker kept between findBlockEndLine calls within one model update.
		 */
		TokenWalker token;

		PalioBlockBuilder(boolean trackPalioScripts, String[] tagList) {
			script = trackPalioScripts;
			if (tagList != null) {
				keywords_tagList = new Keywords(false);
				for (int i=0; i < tagList.length; i++) {
					keywords_tagList.put(tagList[i]);
				}
			} else {
				keywords_tagList = null;
			}
		}

		public void updateModel(DefaultTextBlockModel model, DefaultTextBlockModel.ModelChanges changes, int startLine, int endLine) {
			super.updateModel(model, changes, startLine, endLine);
			// Clearing the walker after each update means the next update creates a fresh one at
			// its first line.
			token = null;
		}

		protected int findBlockEndLine(Element rootElem, int startLine) {
			SyntaxDocument doc = (SyntaxDocument)rootElem.getDocument();
			// Returns -1, meaning no block, when the document has no tokenizer.
			if (doc.getTokenizer() == null) return -1;

			Element line = rootElem.getElement(startLine);
			int lineStartOffset = line.getStartOffset();
			int lineEndOffset = line.getEndOffset();
			int documentLength = doc.getLength();

			// Retrieve current token if not known yet
			if (token == null) {
				// The walker is created only on the first call of an update; later calls continue
				// from where the previous line's scan stopped, which is the first token at or past
				// that line's end.
				token = doc.getTokenWalkerForPosition(lineStartOffset);
			}

			TagWalker tag;
			String tokenStyle;
			int skip_tagContLines = 0;
			int endLine;

			for(;;) {
				tokenStyle = token.getTokenStyle();
				if (tokenStyle == "ScriptMarker") {
					if (script && SegmentUtilities.equals(token.getTokenText(text), "$$(")) {
						int scriptEndOffset = findScriptCloser(doc, token.getTokenStartOffset() + token.getTokenLength(), documentLength);
						if (scriptEndOffset != -1) {
							endLine = rootElem.getElementIndex(scriptEndOffset);
							if (endLine > startLine) {
								return endLine;
							}
						}
					}
				} else if (tokenStyle == "TagMarker") {
					// Tag names are inspected only after a "<" marker and skipped after a "/>" marker
					if (keywords_tagList != null) {
						token.getTokenText(text);
						if (isOpenTagStartMarker(text)) {
							skip_tagContLines = 0;
						} else if (isCloseTagStartMarker(text)) {
							skip_tagContLines = 1;
						}
					}
				} else if (tokenStyle == "TagName") {
					// Only a listed tag name read after "<" is considered. Its tag must pass the
					// type check and have a complementary tag found by TagParser, and that tag
					// must start on a later line.
					if (keywords_tagList != null && skip_tagContLines == 0 && isTagNameListed(token.getTokenText(text))) {
						tag = TagParser.getTagWalkerForPosition(doc, token.getTokenStartOffset());
						TagInfo info = tag.current();
						TagInfo endTagInfo;
						if (info != null && info.getTagType() == 1 && (endTagInfo = TagParser.findComplementaryTag(tag)) != null) {
							endLine = rootElem.getElementIndex(endTagInfo.getTagStartOffset());
							if (endLine > startLine) {
								return endLine;
							}
						}
					}

				}

				// Move to next token
				if (token.next() && token.getTokenStartOffset() < lineEndOffset) continue;

				return -1;
			}
		}

		/**
		 * Returns the offset of the first ")$$" token, or -1 when an HTML-styled token comes first
		 * or terminatorOffset is passed. The document length serves as terminatorOffset, so the
		 * search may cross many lines.
		 */
		private int findScriptCloser(SyntaxDocument doc, int startOffset, int terminatorOffset) {
			TokenWalker token = doc.getTokenWalkerForPosition(startOffset);
			do {
				String tokenStyle = token.getTokenStyle();
				if (tokenStyle == "ScriptMarker") {
					int scriptMarkerOffset = token.getTokenStartOffset();
					if (SegmentUtilities.equals(token.getTokenText(text), ")$$")) {
						return scriptMarkerOffset;     // We found script closer!
					}
				}
				if (SyntaxUtils.isHTMLStyle(tokenStyle)) {
					return -1;   // We haven't found the script closer and inspection is already in HTML block since HTML tokens follow!
				}
			} while (token.next() && token.getTokenStartOffset() < terminatorOffset);

			return -1;  // We haven't found the script closer!
		}

		private boolean isTagNameListed(Segment segment) {
			return keywords_tagList.isKeyword(segment.array, segment.offset, segment.count);
		}

		private static boolean isOpenTagStartMarker(Segment segment) {
			// Matches only a lone "<"; longer markers do not reset the flag.
			return segment.count == 1 && segment.array[segment.offset] == '<';
		}

		private static boolean isCloseTagStartMarker(Segment segment) {
			// Matches exactly the two characters "/>".
			return segment.count == 2 && segment.array[segment.offset] == '/' && segment.array[segment.offset + 1] == '>';
		}
	}
}
