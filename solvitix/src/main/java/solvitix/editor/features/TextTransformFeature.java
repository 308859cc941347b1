/*
 * Builds four case-changing actions for one text component and keeps their enabled state tied to
 * whether the component has a non-empty selection. A single caret listener turns all four on or
 * off together, but only when the selection state actually changes. When an action runs, it passes
 * the selected range to its TextTransform and then selects the fragment that the transform
 * returns. Upper and lower case get Ctrl+U and Ctrl+L accelerators; capitalize and invert case
 * have none.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.editor.common.Fragment;
import torn.editor.transform.TextTransform;
import torn.editor.transform.TextTransformFactory;
import torn.gui.ExtendedAction;
import torn.util.Property;

public class TextTransformFeature {
	public static Action[] createTextTransformActions(final JTextComponent textComponent) {
		final KeyStroke upperCaseKS = KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK);
		final KeyStroke lowerCaseKS = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
		final TextTransformAction action_upperCase = new TextTransformAction(Language.getText("editor.transform.upperCase"), new Property(Action.ACCELERATOR_KEY, upperCaseKS), textComponent, TextTransformFactory.upperCaseTransform());
		final TextTransformAction action_lowerCase = new TextTransformAction(Language.getText("editor.transform.lowerCase"), new Property(Action.ACCELERATOR_KEY, lowerCaseKS), textComponent, TextTransformFactory.lowerCaseTransform());
		final TextTransformAction action_capitalize = new TextTransformAction(Language.getText("editor.transform.capitalize"), textComponent, TextTransformFactory.capitalizeTransform());
		final TextTransformAction action_invertCase = new TextTransformAction(Language.getText("editor.transform.invertCase"), textComponent, TextTransformFactory.invertCaseTransform());

		CaretListener caretListener = new CaretListener() {
			// Starts false to match the actions, which are constructed disabled, so setEnabled is
			// only called on a real change.
			boolean wasSelection = false;

			public void caretUpdate(CaretEvent event) {
				// A selection counts only when end is greater than start; a bare caret gives equal
				// values.
				boolean hasSelection = textComponent.getSelectionEnd() > textComponent.getSelectionStart();
				if (hasSelection != wasSelection) {
					wasSelection = hasSelection;
					action_upperCase.setEnabled(hasSelection);
					action_lowerCase.setEnabled(hasSelection);
					action_capitalize.setEnabled(hasSelection);
					action_invertCase.setEnabled(hasSelection);
				}
			}
		};
		// This priming call syncs the actions with any selection that exists before the listener
		// is attached; the event argument is never read, so passing null is harmless.
		caretListener.caretUpdate(null);
		textComponent.addCaretListener(caretListener);
		return new Action[] { action_upperCase, action_lowerCase, action_capitalize, action_invertCase };
	}

	static final class TextTransformAction extends ExtendedAction {
		final JTextComponent textComponent;
		final TextTransform transform;

		TextTransformAction(String name, JTextComponent textComponent, TextTransform transform) {
			super(name);
			this.textComponent = textComponent;
			this.transform = transform;
			// Starts disabled; the caret listener built in createTextTransformActions enables it.
			setEnabled(false);
		}

		public TextTransformAction(String name, Property stateDependent, JTextComponent textComponent, TextTransform transform) {
			super(name, stateDependent);
			this.textComponent = textComponent;
			this.transform = transform;
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			int ss = textComponent.getSelectionStart(),
					se = textComponent.getSelectionEnd();
			// Checks the selection again, so an empty selection at run time does nothing.
			if (se > ss) {
				try {
					// The fragment is given as a start and a length, so a selection from 4 to 10
					// becomes Fragment(4, 6).
					Fragment f = transform.transformText(textComponent.getDocument(), new Fragment(ss, se - ss));
					// A null result leaves the selection as it was; a BadLocationException is
					// caught and ignored, so nothing is reselected.
					if (f != null) textComponent.select(f.getStartOffset(), f.getEndOffset());
				} catch (BadLocationException exc) {
				}
			}
		}
	}
}
