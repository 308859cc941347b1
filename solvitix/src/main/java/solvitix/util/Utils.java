package solvitix.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import palio.application.gui.ComponentBuilder;
import palio.application.util.MenuCapable;

import torn.dynamic.Factory;
import torn.gui.frame.TornFrame;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;

/**
 * Small helpers of the designer: resources, layout, actions, documents and media MIME types.
 */
public class Utils {

    /** The properties of the resource; empty when it cannot be read. */
    public static Properties getFileContentAsProperties(URL url) {
        // Properties.load(InputStream) reads ISO 8859-1 with escapes, not UTF-8 as
        // getFileContentAsString does. url must not be null here.
        Properties properties = new Properties();
        try (InputStream in = url.openStream()) {
            properties.load(in);
        } catch (IOException e) {
        }
        return properties;
    }

    /** The whole text of the resource read as UTF-8; "" when url is null or unreadable. */
    public static String getFileContentAsString(URL url) {
        if (url == null)
            return "";
        StringBuilder text = new StringBuilder();
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            // read returns -1 at the end and never 0 with a non-empty buffer, so the loop stops
            // only at the end.
            for (int read; (read = in.read(buffer)) > 0;)
                text.append(buffer, 0, read);
        } catch (IOException e) {
            // Text read before the failure is dropped, so the result is all or nothing.
            return "";
        }
        return text.toString();
    }

    /** A strut of fixed height and no width, in every direction. */
    public static Component createRigidVerticalStrut(int height) {
        return Box.createRigidArea(new Dimension(0, height));
    }

    /** A strut of fixed width and no height, in every direction. */
    public static Component createRigidHorizontalStrut(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }

    /** Escape closes the frame (close() of a TornFrame, else hides it). */
    public static void closeOnEscapeStroke(final JFrame frame) {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever the focus is inside the frame. The key
        // "close-on-escape" ties this binding to the action below.
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-on-escape");
        frame.getRootPane().getActionMap().put("close-on-escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (frame instanceof TornFrame)
                    ((TornFrame) frame).close();
                else
                    frame.setVisible(false);
            }
        });
    }

    /** Top above bottom; the divider starts at ratio of the height. */
    public static JSplitPane createVerticalSplit(Component top, Component bottom, float ratio) {
        return createSplit(JSplitPane.VERTICAL_SPLIT, top, bottom, ratio);
    }

    /** Left beside right; the divider starts at ratio of the width. */
    public static JSplitPane createHorizontalSplit(Component left, Component right, float ratio) {
        return createSplit(JSplitPane.HORIZONTAL_SPLIT, left, right, ratio);
    }

    private static JSplitPane createSplit(int orientation, Component first, Component second, final float ratio) {
        final JSplitPane pane = new JSplitPane(orientation, true, first, second);
        // ratio must lie in 0 to 1, because setResizeWeight and the proportional
        // setDividerLocation throw otherwise. The weight keeps giving the first component the same
        // share of later extra space.
        pane.setResizeWeight(ratio);
        // a proportional location needs the size, so it is set once the pane is first laid out
        pane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Removed first, so later resizes leave alone a divider the user has moved.
                pane.removeComponentListener(this);
                // The double overload takes a proportion of the size, while the int one takes a
                // pixel position.
                pane.setDividerLocation((double) ratio);
            }
        });
        return pane;
    }

    /** On a popup trigger the menu made by the factory (a JPopupMenu) is shown at the mouse. */
    public static void installPopupMenu(final JComponent component, final Factory popupFactory) {
        component.addMouseListener(new MouseAdapter() {
            // Press and release are both checked because platforms differ in which one is the
            // popup trigger.
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger())
                    ((JPopupMenu) popupFactory.createObject()).show(component, e.getX(), e.getY());
            }
        });
    }

    /**
     * Turns names into menu or tool bar items of the component: "-" stays a separator, a name
     * becomes the action of the component's action map or, failing that, the menu element of the
     * MenuCapable (or the Action) stored as its client property; unknown names are dropped and
     * other items are kept as they are. Separators are not left at the ends or doubled.
     */
    public static Object[] lookupActions(JComponent component, Object[] names) {
        ArrayList items = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            Object item = names[i];
            if ("-".equals(item)) {
                // A separator is kept only after a real item, so none lead and none repeat.
                if (!items.isEmpty() && !"-".equals(items.get(items.size() - 1)))
                    items.add(item);
                continue;
            }
            if (item instanceof String) {
                String name = (String) item;
                // The action map wins over a client property of the same name.
                item = component.getActionMap().get(name);
                if (item == null)
                    item = component.getClientProperty(name);
                if (item instanceof MenuCapable)
                    item = ((MenuCapable) item).createMenuElement();
                else if (!(item instanceof Action))
                    item = null;
            }
            if (item != null)
                items.add(item);
        }
        // A separator left last, e.g. when the names after it were unknown, is dropped. {"-",
        // "cut", "-", "-", "paste", "-"} gives {cut, "-", paste}.
        if (!items.isEmpty() && "-".equals(items.get(items.size() - 1)))
            items.remove(items.size() - 1);
        return items.toArray();
    }

    public static JPanel centerSouthPane(Component center, Component south) {
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(center, BorderLayout.CENTER);
        pane.add(south, BorderLayout.SOUTH);
        return pane;
    }

    public static JPanel northCenterPane(Component north, Component center) {
        return ComponentBuilder.layoutTopCenter(north, center);
    }

    /** Blends the colour towards white: factor 1 keeps it, 0 gives white. */
    public static Color brighter(Color color, double factor) {
        // factor must lie in 0 to 1, or a channel leaves 0 to 255 and Color throws. For example,
        // (100, 0, 200) at 0.5 gives (178, 128, 228), since the cast truncates 77.5 to 77.
        return new Color(255 - (int) ((255 - color.getRed()) * factor),
                         255 - (int) ((255 - color.getGreen()) * factor),
                         255 - (int) ((255 - color.getBlue()) * factor));
    }

    public static String getText(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * Replaces the whole text of the document; null empties it. The same text is left in place,
     * so a reload adds no undo step and keeps the sticky notes where they are.
     */
    public static void setText(Document document, String text) {
        if (getText(document).equals(text == null ? "" : text))
            return;
        try {
            document.remove(0, document.getLength());
            if (text != null)
                document.insertString(0, text, null);
        } catch (BadLocationException e) {
        }
    }

    /** The active frame, else any visible frame of the application; null if there is none. */
    public static Frame getArbitraryParentFrame() {
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // An active dialog is passed over, so the result is a JFrame or null.
        if (active instanceof JFrame)
            return (Frame) active;
        // getFrames also lists hidden frames, hence the isVisible check.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof JFrame && frames[i].isVisible())
                return frames[i];
        }
        return null;
    }

    /** Takes the place of a gutter part that is switched off. */
    public static Component createFiller() {
        return createRigidHorizontalStrut(2);
    }

    /** Null-safe equality. */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Keeps the component enabled only while the model has elements. */
    public static void enableWhenNotEmpty(final ListModel model, final Component component) {
        // Set once now, because the listener only sees later changes.
        component.setEnabled(model.getSize() > 0);
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                component.setEnabled(model.getSize() > 0);
            }

            public void intervalRemoved(ListDataEvent e) {
                component.setEnabled(model.getSize() > 0);
            }

            public void contentsChanged(ListDataEvent e) {
                component.setEnabled(model.getSize() > 0);
            }
        });
    }

    /** A double click with the left button performs the action, when it is enabled. */
    public static void onDoubleClick(final JComponent component, final Action action) {
        component.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Exactly two clicks are needed, so a triple click does not perform the action
                // again.
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && action.isEnabled())
                    action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null));
            }
        });
    }

    /**
     * Points the media's "mimeType" reference at the MIME type object whose value is the given
     * one, creating that object (with the name and value) when there is none.
     */
    public static void setMIMEType(EditableContext context, OmeaObject media, String name, String value)
            throws OmeaException {
        // The media pool must have a "mimeType" reference to a pool with name and value
        // attributes.
        OmeaPool pool = media.getPool().getReferencedPool("mimeType");
        OmeaObjectId id = null;
        QueryResult types = context.select(Queries.all(pool));
        // value must not be null. The scan stops at the first match, so with duplicate values the
        // first one found is used.
        while (id == null && types.hasNext()) {
            OmeaObject type = types.next();
            if (value.equals(type.getAttribute("value")))
                id = type.getId();
        }
        if (id == null) {
            // Made as in MIMETypeSelectionFrame.createNewItem: transitory, then permanent, then
            // filled in.
            OmeaObject type = context.newTransitoryObject(Queries.all(pool));
            type.makePermanent();
            type.setAttribute("name", name);
            type.setAttribute("value", value);
            id = type.getId();
        }
        media.setReference("mimeType", id);
    }

    /** The value of the media's MIME type, or null when it has none. */
    public static String getMIMEType(OmeaContext context, OmeaObject media) throws OmeaException {
        OmeaObjectId type = media.getReference("mimeType");
        return type == null ? null : (String) context.get(type).getAttribute("value");
    }

    /** e.g. "532 B", "12.4 KB", "3.1 MB". */
    public static String formatBytes(double bytes) {
        // Below 1024 the value is truncated, not rounded, so 532.9 gives "532 B". Negative input
        // lands here too.
        if (bytes < 1024)
            return (long) bytes + " B";
        String[] units = { "KB", "MB", "GB", "TB" };
        int unit = 0;
        // The first division is done in the initialiser, so the loop only climbs from KB. Past TB
        // it stays there, e.g. 2048 TB prints "2048.0 TB".
        for (bytes /= 1024; bytes >= 1024 && unit < units.length - 1; bytes /= 1024)
            unit++;
        // %.1f follows the default locale, so the separator may be a comma, as in "12,4 KB".
        return String.format("%.1f %s", bytes, units[unit]);
    }
}
