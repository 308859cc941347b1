package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import palio.application.util.CommonsLanguage;
import palio.application.util.ErrorTranslator;
import palio.application.util.Messages;

import torn.gui.form.Form;
import torn.util.ValidationException;

/**
 * A dialog-like frame around one form. OK validates the form and runs performAction, which closes
 * the frame by returning true; Cancel and Escape close it.
 */
public abstract class StandardFormFrame extends CommonFrame{

	/**
	 * Options are bit flags combined with |, e.g. OK_BUTTON | CANCEL_BUTTON | VALIDATE is 11.
	 */
	public static final int CANCEL_BUTTON = 1;
	public static final int OK_BUTTON = 2;
	public static final int VALIDATE = 8;
	/**
	 * Each show starts from the form's contents as they were after createForm.
	 */
	public static final int RESET_ON_SHOW = 64;

	private final int options;
	private Form form;

	public StandardFormFrame(String title, int options){
		super(title);
		this.options = options;
	}

	protected abstract Form createForm();

	/**
	 * @return true to close the frame
	 */
	protected abstract boolean performAction();

	public Form getForm(){
		return form;
	}

	/**
	 * Creates the form and lays out the frame; subclasses call it once from their constructor.
	 */
	protected void setupFrame(){
		form = createForm();
		// These contents become what RESET_ON_SHOW brings back.
		form.acceptContents();

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if((options & OK_BUTTON) != 0){
			JButton ok = new JButton(CommonsLanguage.getText("generics.ok"));
			ok.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					ok();
				}
			});
			buttons.add(ok);
			// Enter presses OK, so it goes through validation too.
			getRootPane().setDefaultButton(ok);
		}
		if((options & CANCEL_BUTTON) != 0){
			JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
			cancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					close();
				}
			});
			buttons.add(cancel);
		}
		// Escape closes the frame even without a Cancel button, whichever component in the window
		// has focus.
		getRootPane().registerKeyboardAction(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				close();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		Component formPane = form.getPane();
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(Borders.empty6Pixels);
		pane.add(formPane, BorderLayout.CENTER);
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
	}

	public void ok(){
		// Without VALIDATE, performAction receives the contents unchecked.
		if((options & VALIDATE) != 0){
			try{
				form.validateContents();
			}catch(ValidationException e){
				Messages.showErrorMessage(ErrorTranslator.getErrorMessage(e));
				// The frame stays open for the user to correct the input, and performAction is not
				// called.
				return;
			}
		}
		if(performAction()) close();
	}

	protected boolean canShowFrame(){
		if(!super.canShowFrame()) return false;
		// form is null until setupFrame has run, so an earlier show skips the reset.
		if((options & RESET_ON_SHOW) != 0 && form != null) form.resetContents();
		return true;
	}
}
