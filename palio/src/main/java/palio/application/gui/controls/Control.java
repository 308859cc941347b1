package palio.application.gui.controls;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * A value-oriented wrapper of one input; a change event is fired when the user changes the value.
 */
public interface Control{

	public Object getValue();

	public void setValue(Object value);

	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

	public boolean isEditable();

	public void setEditable(boolean editable);

	/**
	 * The component to add to a layout; for the standard adapters it is the wrapped input itself.
	 */
	public Component getPane();
}
