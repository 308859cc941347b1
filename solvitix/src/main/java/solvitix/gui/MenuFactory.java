package solvitix.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import palio.application.gui.Borders;

import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;

/**
 * Pomocne statické metody pro vytváření komponent s menu.
 */

public class MenuFactory {
    /**
     * Vytvoří toolbar a nastaví mu flotable PROPERTY na false.
     */
    public static Component notFloatableToolBar(Object[] actions) {
        // Turning off floating keeps the buttons fixed in the menu row; a floatable bar could be
        // dragged out of the selector panel by the user.
        final JToolBar toolBar = GUIUtils.createToolBar(actions);
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Wraps the selector's pane with the given component above it and returns a selector whose
     * pane is the new panel, so callers must use the returned selector's pane.
     */
    private static Selector appendTopComponent(final Selector selector, final Component component) {
        final JPanel topPane = new JPanel(new BorderLayout());
        topPane.add(component, BorderLayout.NORTH);
        topPane.add(selector.getPane(), BorderLayout.CENTER);
        return ComponentFactory.replaceSelectorPane(selector, topPane);
    }

    /**
     * Přidá buttony nad selector a vytvoří novou komponentu.<br>
     * Lze použít pro listy, tabulky i stromy.
     *
     * @param selector     selector pro přidávání menu
     * @param title        titulní nápis
     * @param leftActions  buttony pro levou část
     * @param rightActions buttony pro pravou část
     *                     <p/>
     *                     vrací komponentu s přidaným menu ve tvaru <code>[<-][title][->]</code>
     */
    public static Selector appendSmallTopMenu(final Selector selector, final String title, final Object[] leftActions, final Object[] rightActions) {
        final JPanel topPane = new JPanel(new BorderLayout());
        // Either side may be null, in which case that side is simply left empty and the title
        // takes the remaining width.
        if (leftActions != null) {
            topPane.add(MenuFactory.notFloatableToolBar(leftActions), BorderLayout.WEST);
        }
        final JLabel titleLabel = new JLabel(title);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        topPane.add(titleLabel, BorderLayout.CENTER);
        if (rightActions != null) {
            topPane.add(MenuFactory.notFloatableToolBar(rightActions), BorderLayout.EAST);
        }
        // Fixed 26 by 26 preferred size; BorderLayout in the parent only honours the height in the
        // north slot, so the row stays 26 pixels tall while the width follows the selector.
        topPane.setPreferredSize(new Dimension(26, 26));
        return appendTopComponent(selector, topPane);
    }

    /**
     * Přidá buttony nad a pod selector a vytvoří novou komponentu.<br>
     * Lze použít pro listy, tabulky i stromy.
     *
     * @param selector       selector pro přidávání menu
     * @param topLeftItems   buttony pro levou část
     * @param topRightItems  buttony pro pravou část
     * @param bottomRowItems buttony pro spodní lištu
     * @return komponentu s přidaným menu ve tvaru
     * <p/>
     * <code>
     * [<-][->]
     * [          ]
     * [v][^][ok ]
     * </code>
     */
    public static Selector appendSmallTopMenuAndBigBottomMenu(final Selector selector, final Object[] topLeftItems, final Object[] topRightItems, final Object[] bottomRowItems) {
        // Both top bars use zero insets so the small buttons pack tightly into the narrow header
        // row.
        final ButtonPane topLeftMenu = GUIUtils.createButtonBar(SwingConstants.CENTER, 2, false, new Insets(0, 0, 0, 0), topLeftItems);
        final ButtonPane topRightMenu = GUIUtils.createButtonBar(SwingConstants.CENTER, 2, false, new Insets(0, 0, 0, 0), topRightItems);

        final JPanel topPane = new JPanel(new BorderLayout());
        topPane.setBorder(Borders.empty2Pixels);
        topPane.add(topLeftMenu, BorderLayout.WEST);
        // Glue in the centre pushes the two button groups to opposite edges.
        topPane.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        topPane.add(topRightMenu, BorderLayout.EAST);

        // The bottom row centres its buttons and gives them equal size with a minimum width of 60,
        // so short labels such as "ok" still get a usable button.
        final ButtonPane buttonsPane = GUIUtils.createButtonBar(SwingConstants.CENTER, SwingConstants.CENTER, true, new Insets(2, 8, 2, 8), bottomRowItems);
        buttonsPane.setBorder(Borders.empty6Pixels);
        buttonsPane.setAllButtonsHaveEqualSize(true);
        buttonsPane.setMinimumButtonWidth(60);
        final JPanel mainComponent = new JPanel(new BorderLayout());
        mainComponent.add(selector.getPane(), BorderLayout.CENTER);
        mainComponent.add(topPane, BorderLayout.NORTH);
        // The bottom buttons are wrapped in a SlidePane instead of being added directly.
        mainComponent.add(new SlidePane(buttonsPane), BorderLayout.SOUTH);
        return ComponentFactory.replaceSelectorPane(selector, mainComponent);
    }

    /**
     * Přidá tlačítka pod selector a vytvoří novou komponentu.<br>
     * Lze použít pro listy, tabulky i stromy.
     *
     * @param selector    selector pro přidávání menu
     * @param rowOfItems  buttony pro spodní lištu
     * @return komponentu s přidaným menu ve tvaru
     * <p/>
     * <code>
     * [          ]
     * [          ]
     * [v][^][ok ]
     * </code>
     */
    public static Selector appendBigBottomMenu(final Selector selector, final Object[] rowOfItems) {
        // Same bottom bar setup as appendSmallTopMenuAndBigBottomMenu, without the top row.
        final ButtonPane buttonsPane = GUIUtils.createButtonBar(SwingConstants.CENTER, SwingConstants.CENTER, true, new Insets(2, 8, 2, 8), rowOfItems);
        buttonsPane.setBorder(Borders.empty6Pixels);
        buttonsPane.setAllButtonsHaveEqualSize(true);
        buttonsPane.setMinimumButtonWidth(60);

        final JPanel mainComponent = new JPanel(new BorderLayout());
        mainComponent.add(selector.getPane(), BorderLayout.CENTER);
        mainComponent.add(new SlidePane(buttonsPane), BorderLayout.SOUTH);
        return ComponentFactory.replaceSelectorPane(selector, mainComponent);
    }

    /**
     * Handler pro vyvolávání nabídky pro tabulky a listy.<br>
     * Implementace pro stromy je MenuFactory.TreeMenuHandler.
     */
    public static abstract class ListMenuHandler extends MouseAdapter {
        private final ListSelector selector;

        protected ListMenuHandler(final ListSelector selector) {
            this.selector = selector;
        }

        /**
         * Popup trigger arrives on press on some platforms and on release on others, so both
         * events go through the same check.
         */
        public void mousePressed(MouseEvent event) {
            mouseReleased(event);
        }

        public void mouseReleased(final MouseEvent evt) {
            if (!evt.isPopupTrigger()) return;
            // The listener must only be attached to a JList; any other source fails this cast.
            final JList list = (JList) evt.getSource();
            final int index = list.locationToIndex(evt.getPoint());
            // -1 means the list is empty or the point maps to no cell.
            if (index == -1) return;
            final Object selectedItem = list.getModel().getElementAt(index);

            // The item under the cursor becomes the selection first so the menu acts on what was
            // clicked, and the menu is built from what the selector reports back, which may differ
            // from the raw list element.
            selector.setSelectedItem(selectedItem);
            final Object objectId = selector.getSelectedItem();

            if (objectId == null) return;

            final JPopupMenu menu = createMenuForObject(objectId);
            if (menu == null) return;
            // Showing is deferred so the window is raised and focus is moved before the popup
            // appears.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SwingUtilities.windowForComponent(list).toFront();
                    list.requestFocus();
                    menu.show(list, evt.getX(), evt.getY());
                }
            });
        }

        /**
         * Podle objektu vytvoří menu.
         */
        protected abstract JPopupMenu createMenuForObject(Object selectedObject);
    }

    /**
     * Handler pro vyvolávání nabídky pro stromy.<br>
     * Implementace pro tabulky a listy je MenuFactory.ListMenuHandler.
     */
    public static abstract class TreeMenuHandler extends MouseAdapter {
        private final TreeSelector selector;

        protected TreeMenuHandler(final TreeSelector selector) {
            this.selector = selector;
        }

        public void mousePressed(MouseEvent event) {
            mouseReleased(event);
        }

        public void mouseReleased(MouseEvent evt) {
            if (!evt.isPopupTrigger()) return;
            final JTree tree = (JTree) evt.getSource();
            // Null when the click is outside any node, in which case no menu is shown.
            final TreePath selPath = tree.getPathForLocation(evt.getX(), evt.getY());
            if (selPath == null) return;

            final Object selObj = selPath.getLastPathComponent();
            if (selObj == null) return;

            selector.setSelectedItem(selObj);
            final Object objectId = selector.getSelectedItem();

            if (objectId == null) return;

            final JPopupMenu menu = createMenuForObject(objectId);
            if (menu == null) return;
            // Unlike the list handler, the tree menu is shown at once without raising the window
            // or requesting focus.
            menu.show(tree, evt.getX(), evt.getY());

        }

        /**
         * Podle objektu vytvoří menu.
         */
        protected abstract JPopupMenu createMenuForObject(Object selectedObject);
    }
}
