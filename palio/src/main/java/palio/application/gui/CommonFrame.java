package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import palio.application.util.CommonsLanguage;

import torn.gui.frame.TornFrame;

/**
 * The application's frame. From TornFrame it has the close button calling close(), the show
 * hooks, modality and its disposables; here it gets a tool bar and OK and Close buttons.
 */
public class CommonFrame extends TornFrame{

	public CommonFrame(String title){
		super(title);
	}

	/**
	 * The tool bar goes above the current content.
	 */
	public void setToolBar(Component toolBar){
		// The old content becomes the centre child. A second call nests another tool bar above the
		// first.
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(toolBar, BorderLayout.NORTH);
		pane.add(getContentPane(), BorderLayout.CENTER);
		setContentPane(pane);
	}

	/**
	 * Pressing calls ok(), so subclasses that override ok() change what this button does.
	 */
	protected Component createOkButton(){
		JButton button = new JButton(CommonsLanguage.getText("generics.ok"));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ok();
			}
		});
		return button;
	}

	protected Component createCloseButton(){
		JButton button = new JButton(CommonsLanguage.getText("generics.close"));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				close();
			}
		});
		return button;
	}

	/**
	 * Closes the frame.
	 */
	public void ok(){
		// Overridden, for example by GenericSelectionFrame, to act before or instead of closing.
		close();
	}
}
