/*
 * Keeps a SyntaxDocument's "TabSize" root attribute equal to the "tab-size" preference times the
 * width of a space in the given style's font. One listener object recomputes this when the
 * component's document is replaced, when the style changes, or when "tab-size" changes; documents
 * of any other type are left alone.
 */
package solvitix.editor.features;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

import solvitix.util.Disposal;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class TabulatorFeature {
	public static void install(final JTextComponent textComponent, final Style style, final Preferences preferencesNode, Disposables disposables) {
		final class TabulatorUpdater implements ChangeListener, PreferenceChangeListener, PropertyChangeListener {
			final SimpleAttributeSet attr = new SimpleAttributeSet();

			public void propertyChange(PropertyChangeEvent evt) {
				updateTabSize();
			}

			public void stateChanged(ChangeEvent e) {
				updateTabSize();
			}

			public void preferenceChange(PreferenceChangeEvent evt) {
				updateTabSize();
			}

			/**
			 * Uses the component's Graphics when it is a Graphics2D and disposes of it afterwards.
			 * Otherwise, for example before the component is displayable, when getGraphics returns
			 * null, it falls back to an identity-transform context without antialiasing or
			 * fractional metrics.
			 */
			FontRenderContext getFontRenderContext() {
				Graphics g = textComponent.getGraphics();
				if (g instanceof Graphics2D) {
					try {
						return ((Graphics2D) g).getFontRenderContext();
					} finally {
						g.dispose();
					}
				} else {
					return new FontRenderContext(null, false, false);
				}
			}

			void updateTabSize() {
				Document document = textComponent.getDocument();
				if (document instanceof SyntaxDocument) {
					SyntaxDocument doc = (SyntaxDocument)document;
					Integer oldTabSize = (Integer)doc.getDefaultRootElement().getAttributes().getAttribute("TabSize");
					// Example: tab-size 4 and a space 7.2 pixels wide gives ceil(7.2) = 8, so
					// TabSize is 32. The tab size defaults to 4 when the preference is missing.
					Integer newTabSize = preferencesNode.getInt("tab-size", 4)
						* (int)Math.ceil(doc.getStyleContext().getFont(style).getStringBounds(" ", getFontRenderContext()).getWidth());
					// Writes only when the value differs; attr holds only TabSize.
					if (oldTabSize == null || !oldTabSize.equals(newTabSize)) {
						// Set tab width to new value
						attr.addAttribute("TabSize", newTabSize);
						doc.setRootAttributes(attr, false);
					}
				}
			}
		}

		TabulatorUpdater changeListener = new TabulatorUpdater();
		// Runs once before the listeners are added, so the current document gets its tab size
		// immediately.
		changeListener.updateTabSize();
		textComponent.addPropertyChangeListener("document", changeListener);
		style.addChangeListener(changeListener);
		preferencesNode.addPreferenceChangeListener("tab-size", changeListener);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "tab-size", changeListener));
			disposables.add(Disposal.propertyChangeListenerDisposal(textComponent, "document", changeListener));
			disposables.add(Disposal.changeListenerDisposal(style, changeListener));
		}
	}
}
