/*
 * Wraps a JTextField, JCheckBox or DateField as a Control. Each factory builds an anonymous
 * AdapterBase that supplies getValue and apply, then connects the component's own change
 * notification to fireChanged. AdapterBase holds the listener list and an applying flag that
 * setValue raises around apply, so component events fired while the value is being set are not
 * passed on. Editability defaults to the component's enabled state; only the text field adapter
 * uses the field's editable flag instead.
 */
package palio.application.gui.controls;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import torn.gui.DateField;

/**
 * Adapters of standard inputs to Control. Changes made through setValue are not reported.
 */
public final class StandardControls{

	private StandardControls(){
	}

	/**
	 * Value is the text, null when empty; the pane is the field itself.
	 */
	public static Control asControl(final JTextField field){
		final AdapterBase control = new AdapterBase(field){
			public Object getValue(){
				String text = field.getText();
				// Empty text is reported as null, and apply turns null back into "", so the values
				// "" and null cannot be told apart.
				return text.length() == 0 ? null : text;
			}
			void apply(Object value){
				field.setText(value == null ? "" : value.toString());
			}
			public boolean isEditable(){
				return field.isEditable();
			}
			public void setEditable(boolean editable){
				field.setEditable(editable);
			}
		};
		// Only insert and remove notifications carry text changes; changedUpdate reports attribute
		// changes and is ignored. setText fires a remove and then an insert, and setValue
		// suppresses both through the applying flag.
		field.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e){
				control.fireChanged();
			}
			public void removeUpdate(DocumentEvent e){
				control.fireChanged();
			}
			public void changedUpdate(DocumentEvent e){
			}
		});
		return control;
	}

	/**
	 * Value is a Boolean; null unticks the box.
	 */
	public static Control asControl(final JCheckBox checkBox){
		final AdapterBase control = new AdapterBase(checkBox){
			public Object getValue(){
				return Boolean.valueOf(checkBox.isSelected());
			}
			void apply(Object value){
				// Anything other than Boolean.TRUE unticks the box, including null and the string
				// "true".
				checkBox.setSelected(Boolean.TRUE.equals(value));
			}
		};
		checkBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				control.fireChanged();
			}
		});
		return control;
	}

	public static Control asControl(final DateField field){
		final AdapterBase control = new AdapterBase(field){
			public Object getValue(){
				return field.getValue();
			}
			void apply(Object value){
				// A value that is neither a Date nor null throws ClassCastException; the finally
				// block in setValue still clears the flag.
				field.setValue((Date) value);
			}
		};
		field.addChangeListener(control.forwarder());
		return control;
	}

	private static abstract class AdapterBase implements Control{

		private final JComponent component;
		private final EventListenerList listeners = new EventListenerList();
		/**
		 * True only while setValue is running apply, so only events the component fires
		 * synchronously from within apply are dropped.
		 */
		private boolean applying = false;

		AdapterBase(JComponent component){
			this.component = component;
		}

		abstract void apply(Object value);

		public void setValue(Object value){
			applying = true;
			// The finally block is needed because a throwing apply would otherwise leave the flag
			// set and silence every later user change.
			try{
				apply(value);
			}finally{
				applying = false;
			}
		}

		public void addChangeListener(ChangeListener listener){
			listeners.add(ChangeListener.class, listener);
		}

		public void removeChangeListener(ChangeListener listener){
			listeners.remove(ChangeListener.class, listener);
		}

		/**
		 * Uses the enabled state, which greys the component out, rather than a read-only mode.
		 */
		public boolean isEditable(){
			return component.isEnabled();
		}

		public void setEditable(boolean editable){
			component.setEnabled(editable);
		}

		public Component getPane(){
			return component;
		}

		void fireChanged(){
			if(applying) return;
			ChangeEvent event = new ChangeEvent(this);
			// getListeners returns a fresh array, so a listener may remove itself during delivery
			// without disturbing the loop.
			for(ChangeListener listener : listeners.getListeners(ChangeListener.class)) listener.stateChanged(event);
		}

		/**
		 * Lets components that already fire ChangeEvents, like DateField, feed the same
		 * suppression check.
		 */
		ChangeListener forwarder(){
			return new ChangeListener(){
				public void stateChanged(ChangeEvent e){
					fireChanged();
				}
			};
		}
	}
}
