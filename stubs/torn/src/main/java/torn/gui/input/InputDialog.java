// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.input;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** A modal dialog around an InputElement with OK and Cancel. */
public class InputDialog extends JDialog {
    private final InputElement element;
    private final InputValidator validator;
    private Object result;

    private InputDialog(Window owner, String title, InputElement element, InputValidator validator) {
        // blocks only the window it belongs to, so the picker frames its fields open stay usable
        super(owner, title, owner == null ? ModalityType.APPLICATION_MODAL : ModalityType.DOCUMENT_MODAL);
        this.element = element;
        this.validator = validator;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel pane = new JPanel(new BorderLayout(0, 8));
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.add(element.getComponent(), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> ok());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttons.add(ok);
        buttons.add(cancel);
        pane.add(buttons, BorderLayout.SOUTH);
        setContentPane(pane);
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                element.focus();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    private void ok() {
        if (validator != null && !validator.validate(element))
            return;
        result = element.getValue();
        dispose();
    }

    /** Asks the user; the element's value on OK, null on Cancel. */
    public static Object getUserInput(Component parent, String title, InputElement element) {
        return getUserInput(parent, title, element, null);
    }

    public static Object getUserInput(Component parent, String title, InputElement element, InputValidator validator) {
        Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        InputDialog d = new InputDialog(owner, title, element, validator);
        d.setVisible(true);
        return d.result;
    }
}
