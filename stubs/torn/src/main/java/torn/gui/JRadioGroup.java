// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** A titled column of radio buttons, the first selected. */
public class JRadioGroup extends JPanel {
    private final JRadioButton[] buttons;

    public JRadioGroup(String title, Object[] choices) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(title));
        ButtonGroup group = new ButtonGroup();
        buttons = new JRadioButton[choices.length];
        for (int i = 0; i < choices.length; i++) {
            buttons[i] = new JRadioButton(String.valueOf(choices[i]), i == 0);
            group.add(buttons[i]);
            add(buttons[i]);
        }
    }

    public int getSelectedIndex() {
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected())
                return i;
        return -1;
    }
}
