/*
 * Lays out an editor status bar from left to right: a caret position label, an insertion-mode
 * label, and a toolbar built from the given edit additions, with struts of 4 and 8 pixels between
 * them. Both labels get fixed widths of 60 and 40 pixels, a height of 24 and a sunken InsetBorder.
 */
package solvitix.editor;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import solvitix.util.Utils;

import torn.editor.features.CaretPositionPane;
import torn.editor.features.TextInsertionModeSwitch;
import torn.gui.GUIUtils;

class EditorStatusLine extends JPanel {

    EditorStatusLine (JTextComponent target, TextInsertionModeSwitch insertionSwitch, Object[] editAdditions)
    {
        super(null);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JLabel caretPositionPane = new CaretPositionPane(target);
        caretPositionPane.setForeground(Color.black);
        caretPositionPane.setMinimumSize(new Dimension(60, 24));
        caretPositionPane.setPreferredSize(new Dimension(60, 24));
        // Minimum, preferred and maximum widths all equal 60, so BoxLayout never stretches or
        // shrinks the label horizontally; the 40-pixel label below is handled the same way.
        caretPositionPane.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
        caretPositionPane.setBorder(new InsetBorder());
        JLabel insertModeSwitch = insertionSwitch.createLabelComponent();
        insertModeSwitch.setForeground(Color.black);
        insertModeSwitch.setMinimumSize(new Dimension(40, 24));
        insertModeSwitch.setPreferredSize(new Dimension(40, 24));
        insertModeSwitch.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
        insertModeSwitch.setBorder(new InsetBorder());
        add(caretPositionPane);
        add(Utils.createRigidHorizontalStrut(4));
        add(insertModeSwitch);
        add(Utils.createRigidHorizontalStrut(8));
        add(GUIUtils.createToolBar(editAdditions));
    }

    /**
     * Caps the height at the preferred height, so a vertical BoxLayout parent stretches the bar
     * only in width.
     */
    public Dimension getMaximumSize ()
    {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

}
