/*
 * Puts a selector's pane in a frame with OK and Close buttons. OK, a double left click or Enter in
 * the selector's control all call ok, which passes the selected item to select. select hands the
 * item to the delegate and closes the frame.
 */
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/**
 * A picker around any selector: OK, a double click or Enter selects its item (null too, which some
 * lists offer as an entry) and closes the window.
 */
public class GenericSelectionFrame extends SelectionFrame{

	private final Selector selector;

	public GenericSelectionFrame(Selector selector, String title){
		super(title);
		this.selector = selector;
		// A pick closes the window, because select closes it whenever close-on-OK is set.
		setCloseOnOk(true);

		JComponent control = selector.getControl();
		control.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) ok();
			}
		});
		control.registerKeyboardAction(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ok();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

		JPanel buttons = new JPanel();
		buttons.add(createOkButton());
		buttons.add(createCloseButton());
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(Borders.empty4Pixels);
		pane.add(selector.getPane(), BorderLayout.CENTER);
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
		pack();
		// The packed size is raised to at least 300 by 400; for example, a packed 250 by 500
		// becomes 300 by 500.
		setSize(Math.max(getWidth(), 300), Math.max(getHeight(), 400));
		setLocationRelativeTo(null);
	}

	public void ok(){
		select(selector.getSelectedItem());
	}

	public void setSelectedObject(Object object){
		try{
			selector.setSelectedItem(object);
		}catch(VetoException e){
			// the selection stays as it is
		}
	}
}
