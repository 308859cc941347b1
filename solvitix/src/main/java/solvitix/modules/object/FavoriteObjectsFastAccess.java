/*
 * Toolbar pane that keeps an in-memory list of favorite objects. A pull-down button opens a popup
 * of the favorites, and add and remove buttons put the selector's current item into that list or
 * take it out. The DefaultListModel field is the shared state: the button handlers change it, and
 * each change fires listeners that recompute the add and remove buttons' enabled state. The static
 * install method adds the pane to a toolbar or removes it whenever the
 * "favorite-objects-fast-access-enabled" preference changes; the pane is created once and then
 * reused.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class FavoriteObjectsFastAccess extends JPanel {
    /**
     * Favorites are held only in this model, one per pane, and nothing in this class saves them.
     */
    private final DefaultListModel favorites = new DefaultListModel();

    public FavoriteObjectsFastAccess(final Selector selector, final BrowseRequestHandler browseRequestHandler) {
        super(new GridBagLayout());

        // One constraints object is shared by all five children. Its gridx stays at the default
        // RELATIVE, so each child lands right of the last, giving pull-down, gap, add, gap, remove
        // in a single row stretched to the row's height.
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.fill = GridBagConstraints.VERTICAL;
        buttonConstraints.gridheight = 1;
        buttonConstraints.gridwidth = 1;

        add(createSelectionButton(browseRequestHandler), buttonConstraints);
        // Two-pixel struts separate the buttons.
        add(Box.createHorizontalStrut(2), buttonConstraints);
        add(createAddButton(selector), buttonConstraints);
        add(Box.createHorizontalStrut(2), buttonConstraints);
        add(createRemoveButton(selector), buttonConstraints);
    }

    private Component createAddButton(final Selector selector) {
        JButton button = new JButton(ResourceManager.getIcon("small/favorite-add.gif"));
        button.setToolTipText(Language.getText("objects.add-to-favorite"));
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setRequestFocusEnabled(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object selectedObject = selector.getSelectedItem();
                // The contains check keeps each object in the list at most once, even if the
                // button's enabled state lags behind the selection.
                if (selectedObject != null && !GUIUtils.contains(favorites, selectedObject)) {
                    favorites.addElement(selectedObject);
                }
            }
        });

        // true: the add button is enabled only while the selected item is not yet a favorite.
        setupButtonEnabledState(button, selector, true);

        return button;
    }

    /**
     * One updater listens to both the selector and the favorites model, so the button follows
     * changes to the selection and to the list. enableForAddItem chooses whether the button is
     * enabled when the selection is absent from the list or when it is present in it.
     */
    private void setupButtonEnabledState(final JButton button, final Selector selector, final boolean enableForAddItem) {
        class ButtonUpdater implements SelectedObjectListener, ListDataListener {
            public void selectedObjectChanged(Object previousItem, Object currentItem) {
                update();
            }

            public void intervalAdded(ListDataEvent e) {
                update();
            }

            public void intervalRemoved(ListDataEvent e) {
                update();
            }

            public void contentsChanged(ListDataEvent e) {
                update();
            }

            void update() {
                Object selectedObject = selector.getSelectedItem();
                // Example: with enableForAddItem true and the selected object not yet a favorite,
                // contains gives false, false != true gives true, and the button is enabled. After
                // adding, contains gives true and the button turns off. With the flag false the
                // opposite holds. A null selection always disables the button.
                button.setEnabled(selectedObject != null && GUIUtils.contains(favorites, selectedObject) != enableForAddItem);
            }
        }

        ButtonUpdater buttonUpdater = new ButtonUpdater();
        // This first call sets the correct state before any event arrives.
        buttonUpdater.update();
        selector.addObjectSelectionListener(buttonUpdater);
        favorites.addListDataListener(buttonUpdater);
    }

    private Component createRemoveButton(final Selector selector) {
        JButton button = new JButton(ResourceManager.getIcon("small/favorite-remove.gif"));
        button.setToolTipText(Language.getText("objects.remove-from-favorites"));
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object selectedObject = selector.getSelectedItem();
                // An object that is not in the list is left alone, so a stale click does nothing.
                if (selectedObject != null && GUIUtils.contains(favorites, selectedObject)) {
                    favorites.removeElement(selectedObject);
                }
            }
        });

        // false: the remove button is enabled only while the selected item is already a favorite.
        setupButtonEnabledState(button, selector, false);

        return button;
    }

    private Component createSelectionButton(final BrowseRequestHandler browseRequestHandler) {
        final JButton button = new JButton(Language.getText("objects.favorites"), ResourceManager.getIcon("widgets/pull-down.gif"));
        Utils.enableWhenNotEmpty(favorites, button);

        // The popup list is built once over the same favorites model, so additions and removals
        // reach it without rebuilding.
        final AvailableObjectList list = new AvailableObjectList(favorites);

        button.addActionListener(new ActionListener() {
            PopupList popup;

            public void actionPerformed(ActionEvent e) {
                // The popup and its mouse listener are created on the first click only, so the
                // list never gets a second listener.
                if (popup == null) {
                    popup = new PopupList(button, list);
                    list.addMouseListener(new MouseAdapter() {
                        // A press browses the selected value, if any, as an "object", and closes
                        // the popup in either case.
                        public void mousePressed(MouseEvent e) {
                            Object selectedObject = list.getSelectedValue();
                            if (selectedObject != null) {
                                browseRequestHandler.browse("object", selectedObject);
                            }
                            popup.hide();
                        }
                    });
                }
                // The popup opens just below the button in screen coordinates: a button at screen
                // (400, 30) with height 24 puts it at (400, 54).
                Point location = button.getLocationOnScreen();
                popup.show(location.x, location.y + button.getHeight());
            }
        });
        return button;
    }

    /**
     * Minimum and maximum both equal the preferred size, so the toolbar layout neither stretches
     * nor squeezes the pane.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public static void install(final JToolBar toolbar, final Selector selector, final BrowseRequestHandler browseRequestHandler, final Preferences preferencesNode, Disposables disposables) {
        PreferenceChangeListener listener = new PreferenceChangeListener() {
            FavoriteObjectsFastAccess pane;
            JToolBar.Separator separator;

            public void preferenceChange(PreferenceChangeEvent evt) {
                if (preferencesNode.getBoolean("favorite-objects-fast-access-enabled", true)) {
                    // Favorites enabled
                    if (pane == null) {
                        pane = new FavoriteObjectsFastAccess(selector, browseRequestHandler);
                        separator = new JToolBar.Separator();
                    }
                    // Re-adding a component already on the toolbar moves it to the end rather than
                    // adding a copy.
                    toolbar.add(separator);
                    toolbar.add(pane);
                    toolbar.revalidate();
                    toolbar.repaint();
                } else {
                    // Favorites disabled
                    if (pane != null) {
                        // Disabling only detaches the pane and separator; they are kept for a
                        // later enable.
                        toolbar.remove(pane);
                        toolbar.remove(separator);
                        toolbar.revalidate();
                        toolbar.repaint();
                    }
                }
            }
        };

        // The null event is ignored by the listener; this call applies the current preference
        // before registration.
        listener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("favorite-objects-fast-access-enabled", listener);
        if (disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "favorite-objects-fast-access-enabled", listener));
        }
    }
}
