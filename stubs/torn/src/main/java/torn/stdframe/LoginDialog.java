// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A modal dialog asking for a login and a password. show() (or setVisible(true)) returns when
 * the user is done: after OK the dialog is only hidden and isConfirmed() is true, so it can be
 * shown again (e.g. after a failed attempt) and must be disposed by the caller when no longer
 * needed; Cancel and the close button dispose it, with isConfirmed() false.
 */
public class LoginDialog extends JDialog {
    private final JTextField login = new JTextField(20);
    private final JPasswordField password = new JPasswordField(20);
    private boolean confirmed;

    public LoginDialog() {
        this(null);
    }

    public LoginDialog(Frame owner) {
        super(owner, "Login", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        fields.add(new JLabel("Login"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        fields.add(login, c);
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        fields.add(new JLabel("Password"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        fields.add(password, c);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            confirmed = true;
            setVisible(false);
        });
        cancel.addActionListener(e -> cancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel pane = new JPanel(new BorderLayout(0, 8));
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.add(fields, BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        setContentPane(pane);
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                (login.getText().isEmpty() ? login : password).requestFocusInWindow();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    private void cancel() {
        confirmed = false;
        dispose();
    }

    @Deprecated
    public void show() {
        if (!isVisible())
            confirmed = false;
        super.show();
    }

    /** True if the dialog was last closed with OK. */
    public boolean isConfirmed() {
        return confirmed;
    }

    public void setLogin(String login) {
        this.login.setText(login == null ? "" : login);
    }

    public String getLogin() {
        return login.getText();
    }

    public void setPassword(String password) {
        this.password.setText(password == null ? "" : password);
    }

    public String getPassword() {
        return new String(password.getPassword());
    }
}
