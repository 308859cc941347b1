// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

/**
 * Swing helpers. Item arrays of menus, tool bars and button bars: an Action becomes a menu item
 * or button, a Component is added as it is, "-" is a separator (in a menu bar: the gap that
 * pushes the next menus to the right), a nested Object[] is a submenu whose first element is its
 * title, null is skipped. A "&" before a letter of a name marks the mnemonic. Actions may carry
 * "MenuItemIcon" (the icon of menu items) and "SmallIconDisabled".
 */
public class GUIUtils {
    private GUIUtils() {
    }

    /** An empty combo box model that stays empty. */
    public static final ComboBoxModel emptyComboBoxModel = new EmptyComboBoxModel();

    private static class EmptyComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
        public int getSize() {
            return 0;
        }

        public Object getElementAt(int index) {
            throw new IndexOutOfBoundsException();
        }

        public void setSelectedItem(Object item) {
        }

        public Object getSelectedItem() {
            return null;
        }
    }

    // ---- panels

    public static JPanel createHorizontalPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        return p;
    }

    public static JPanel createVerticalPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        return p;
    }

    /** A box of the components along the axis (BoxLayout.X_AXIS or Y_AXIS) with gap pixels between them. */
    public static Box createBox(int axis, int gap, Component[] components) {
        Box box = new Box(axis);
        for (int i = 0; i < components.length; i++) {
            if (i > 0)
                box.add(axis == BoxLayout.X_AXIS ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
            box.add(components[i]);
        }
        return box;
    }

    public static Component center(Component c) {
        Box v = Box.createVerticalBox();
        v.add(Box.createVerticalGlue());
        v.add(centerHorizontally(c));
        v.add(Box.createVerticalGlue());
        return v;
    }

    public static Component centerHorizontally(Component c) {
        Box h = Box.createHorizontalBox();
        h.add(Box.createHorizontalGlue());
        h.add(c);
        h.add(Box.createHorizontalGlue());
        return h;
    }

    // ---- windows

    private static Rectangle screen() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    public static void centerOn(Window w, Component c) {
        w.setLocationRelativeTo(c);
        adjustOnScreen(w);
    }

    public static void centerOnScreen(Window w) {
        Rectangle s = screen();
        w.setLocation(s.x + (s.width - w.getWidth()) / 2, s.y + (s.height - w.getHeight()) / 2);
    }

    /** Moves the window to a corner of the screen: SwingConstants.NORTH_EAST, NORTH_WEST, SOUTH_EAST or SOUTH_WEST. */
    public static void toScreenCorner(Window w, int corner) {
        Rectangle s = screen();
        boolean east = corner == SwingConstants.NORTH_EAST || corner == SwingConstants.SOUTH_EAST;
        boolean south = corner == SwingConstants.SOUTH_EAST || corner == SwingConstants.SOUTH_WEST;
        w.setLocation(east ? s.x + s.width - w.getWidth() : s.x, south ? s.y + s.height - w.getHeight() : s.y);
    }

    /** Shrinks and moves the window so that it lies on the screen. */
    public static void adjustOnScreen(Window w) {
        Rectangle s = screen();
        Rectangle b = w.getBounds();
        b.width = Math.min(b.width, s.width);
        b.height = Math.min(b.height, s.height);
        b.x = Math.max(s.x, Math.min(b.x, s.x + s.width - b.width));
        b.y = Math.max(s.y, Math.min(b.y, s.y + s.height - b.height));
        w.setBounds(b);
    }

    public static void maximize(Frame f) {
        f.setBounds(screen());
        f.setExtendedState(f.getExtendedState() | Frame.MAXIMIZED_BOTH);
    }

    public static void maximizeHorizontally(Frame f) {
        Rectangle s = screen();
        f.setBounds(s.x, f.getY(), s.width, f.getHeight());
    }

    // ---- buttons and menus

    /** Strips the "&" mnemonic marker from the text of b and sets the mnemonic. */
    private static void applyMnemonic(AbstractButton b) {
        String text = b.getText();
        if (text == null)
            return;
        int i = text.indexOf('&');
        if (i >= 0 && i + 1 < text.length() && Character.isLetterOrDigit(text.charAt(i + 1))) {
            b.setText(text.substring(0, i) + text.substring(i + 1));
            b.setMnemonic(text.charAt(i + 1));
            b.setDisplayedMnemonicIndex(i);
        }
    }

    private static void bindAccelerator(JButton b, Action a) {
        KeyStroke ks = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
        if (ks != null) {
            b.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, a);
            b.getActionMap().put(a, a);
        }
    }

    public static JButton createButton(Action a) {
        JButton b = new JButton(a);
        applyMnemonic(b);
        bindAccelerator(b, a);
        return b;
    }

    public static JButton createToolBarButton(Action a) {
        JButton b = createToolBarButton(a, true);
        if (a.getValue(Action.SMALL_ICON) != null)
            b.setHideActionText(true);
        return b;
    }

    /** A flat (toolbarMode) button showing the action's icon and name; the single-argument form shows the icon only. */
    public static JButton createToolBarButton(Action a, boolean toolbarMode) {
        JButton b = new JButton(a);
        applyMnemonic(b);
        Icon disabled = (Icon) a.getValue("SmallIconDisabled");
        if (disabled != null)
            b.setDisabledIcon(disabled);
        Object tip = a.getValue(Action.SHORT_DESCRIPTION);
        if (tip == null && a.getValue(Action.NAME) != null)
            tip = a.getValue(Action.NAME).toString().replace("&", "");
        b.setToolTipText(tip == null ? null : tip.toString());
        b.setFocusable(false);
        b.setMargin(new Insets(2, 2, 2, 2));
        if (toolbarMode) {
            b.setBorderPainted(false);
            b.setRolloverEnabled(true);
        }
        bindAccelerator(b, a);
        return b;
    }

    public static JMenuItem createMenuItem(Action a) {
        JMenuItem item = new JMenuItem(a);
        item.setIcon((Icon) a.getValue("MenuItemIcon"));
        applyMnemonic(item);
        return item;
    }

    public static JMenu createMenu(String title, Object[] items) {
        JMenu menu = new JMenu(title);
        applyMnemonic(menu);
        addMenuItems(menu, items);
        return menu;
    }

    public static JPopupMenu createPopupMenu(Object[] items) {
        JPopupMenu menu = new JPopupMenu();
        addMenuItems(menu, items);
        return menu;
    }

    /** Adds the items, skipping nulls, "-" as a separator; a JMenu puts both into its popup menu. */
    private static void addMenuItems(Container menu, Object[] items) {
        for (Object o : items)
            if (o != null)
                menu.add("-".equals(o) ? new JPopupMenu.Separator() : menuComponent(o));
    }

    private static Component menuComponent(Object o) {
        if (o instanceof Action)
            return createMenuItem((Action) o);
        if (o instanceof Object[])
            return submenu((Object[]) o);
        return (Component) o;
    }

    private static JMenu submenu(Object[] a) {
        Object[] rest = new Object[a.length - 1];
        System.arraycopy(a, 1, rest, 0, rest.length);
        return createMenu(String.valueOf(a[0]), rest);
    }

    public static JMenuBar createMenuBar(Object[] items) {
        JMenuBar bar = new JMenuBar();
        for (Object o : items) {
            if (o == null)
                continue;
            if ("-".equals(o))
                bar.add(Box.createHorizontalGlue());
            else if (o instanceof Object[])
                bar.add(submenu((Object[]) o));
            else if (o instanceof Action)
                bar.add(createMenuItem((Action) o));
            else
                bar.add((Component) o);
        }
        return bar;
    }

    public static JToolBar createToolBar(Object[] items) {
        return createToolBar(true, items);
    }

    public static JToolBar createToolBar(boolean floatable, Object[] items) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(floatable);
        for (Object o : items) {
            if (o == null)
                continue;
            if ("-".equals(o))
                bar.addSeparator();
            else if (o instanceof Action)
                bar.add(createToolBarButton((Action) o));
            else
                bar.add((Component) o);
        }
        return bar;
    }

    /** A centred row of text buttons. */
    public static ButtonPane createButtonBar(boolean textButtons, Object[] items) {
        return createButtonBar(SwingConstants.CENTER, SwingConstants.CENTER, textButtons, null, items);
    }

    /**
     * A row of buttons, centred vertically (the row is one line high); horizontalAlignment is
     * SwingConstants.LEFT, CENTER or RIGHT; textButtons gives buttons with text, else tool-bar
     * buttons; margin (may be null) is the margin of each button.
     */
    public static ButtonPane createButtonBar(int verticalAlignment, int horizontalAlignment, boolean textButtons,
            Insets margin, Object[] items) {
        int align = horizontalAlignment == SwingConstants.LEFT ? FlowLayout.LEFT
                : horizontalAlignment == SwingConstants.RIGHT ? FlowLayout.RIGHT : FlowLayout.CENTER;
        ButtonPane pane = new ButtonPane(align);
        for (Object o : items) {
            if (o == null)
                continue;
            Component c;
            if ("-".equals(o))
                c = Box.createHorizontalStrut(8);
            else if (o instanceof Action)
                c = textButtons ? createButton((Action) o) : createToolBarButton((Action) o, false);
            else
                c = (Component) o;
            if (margin != null && c instanceof AbstractButton)
                ((AbstractButton) c).setMargin(margin);
            pane.add(c);
        }
        return pane;
    }

    public static boolean contains(ListModel model, Object o) {
        for (int i = 0; i < model.getSize(); i++)
            if (o == null ? model.getElementAt(i) == null : o.equals(model.getElementAt(i)))
                return true;
        return false;
    }
}
