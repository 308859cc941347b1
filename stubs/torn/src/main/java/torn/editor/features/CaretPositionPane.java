// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.features;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** Shows the caret position of a text component as "line:column" (both from 1). */
public class CaretPositionPane extends JLabel implements CaretListener {
    private final JTextComponent target;

    public CaretPositionPane(JTextComponent target) {
        this.target = target;
        setHorizontalAlignment(SwingConstants.CENTER);
        target.addCaretListener(this);
        target.addPropertyChangeListener("document", e -> update());
        update();
    }

    public void caretUpdate(CaretEvent e) {
        update();
    }

    private void update() {
        int pos = target.getCaretPosition();
        Element root = target.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(pos);
        setText((line + 1) + ":" + (pos - root.getElement(line).getStartOffset() + 1));
    }
}
