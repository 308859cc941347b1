/*
 * Toolbar pane with one pull-down button that lists the objects the edit context reports as
 * modified; picking one asks the browse handler to open it. A StaticOmeaSetModel mirrors
 * context.getModifiedItemList() and is refilled on every modification-state change. The popup list
 * is a default list selector built on that model. The static install method shows or hides the
 * pane whenever the "modified-objects-fast-access-enabled" preference changes, creating the pane
 * on the first enable and reusing it after that.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.GenericComponents;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.editor.context.EditContext;
import torn.gui.PopupList;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.models.StaticOmeaSetModel;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * Toolbar pane giving quick access to the list of modified objects.
 */
public class ModifiedObjectsFastAccess extends JPanel {
    public ModifiedObjectsFastAccess(final Session session, EditContext context, final BrowseRequestHandler browseRequestHandler) {
        // BoxLayout needs the panel itself as its target, which does not exist until super
        // returns, so the layout is set on the next line.
        super(null);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(createSelectionButton(session, context, browseRequestHandler));
    }

    private Component createSelectionButton(final Session session, final EditContext context, final BrowseRequestHandler browseRequestHandler) {
        final JButton button = new JButton(Language.getText("objects.modified"), ResourceManager.getIcon("widgets/pull-down.gif"));

        final StaticOmeaSetModel items = new StaticOmeaSetModel(session.palio().context(), "objects");
        // The model is filled once here, so the list is correct before the first change event.
        OmeaModels.setContent(items, context.getModifiedItemList());
        context.addModificationStateListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Each modification-state change replaces the model's whole content with the
                // context's current list, rather than applying a delta.
                OmeaModels.setContent(items, context.getModifiedItemList());
            }
        });

        // The cast requires the default selector's control to be a JList; that list is what the
        // popup shows.
        final JList list = (JList) GenericComponents.createDefaultListSelector(session.palio(), items, false).getControl();
        Utils.enableWhenNotEmpty(list.getModel(), button);

        button.addActionListener(new ActionListener() {
            PopupList popup;

            public void actionPerformed(ActionEvent e) {
                // The popup and its mouse listener are created on the first click only, so the
                // list gets exactly one listener.
                if (popup == null) {
                    popup = new PopupList(button, list);
                    list.addMouseListener(new MouseAdapter() {
                        // A press browses the selected value, if any, as an "object" and always
                        // hides the popup.
                        public void mousePressed(MouseEvent e) {
                            Object selectedObject = list.getSelectedValue();
                            if (selectedObject != null) {
                                browseRequestHandler.browse("object", selectedObject);
                            }
                            popup.hide();
                        }
                    });
                }
                Point location = button.getLocationOnScreen();
                // The popup opens just under the button: a button at screen (10, 40) with height
                // 22 places it at (10, 62).
                popup.show(location.x, location.y + button.getHeight());
            }
        });
        return button;
    }

    /**
     * Minimum and maximum are pinned to the preferred size so the toolbar layout keeps the pane at
     * its natural size.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public static void install(final Session session, final JToolBar toolbar, final EditContext context, final BrowseRequestHandler browseRequestHandler, final Preferences preferencesNode, Disposables disposables) {
        PreferenceChangeListener listener = new PreferenceChangeListener() {
            ModifiedObjectsFastAccess pane;
            JToolBar.Separator separator;

            public void preferenceChange(PreferenceChangeEvent evt) {
                if (preferencesNode.getBoolean("modified-objects-fast-access-enabled", true)) {
                    // Modified objects access enabled
                    if (pane == null) {
                        // Created once and reused, so later enables do not build a second model or
                        // attach another context listener.
                        pane = new ModifiedObjectsFastAccess(session, context, browseRequestHandler);
                        separator = new JToolBar.Separator();
                    }
                    // Swing's add detaches a component already in the toolbar first, so a repeated
                    // enable moves the pair to the end instead of duplicating it.
                    toolbar.add(separator);
                    toolbar.add(pane);
                    toolbar.revalidate();
                    toolbar.repaint();
                } else {
                    // Modified objects access disabled
                    if (pane != null) {
                        // Disabling detaches the pane but keeps it, and its model keeps following
                        // the context while hidden.
                        toolbar.remove(pane);
                        toolbar.remove(separator);
                        toolbar.revalidate();
                        toolbar.repaint();
                    }
                }
            }
        };

        // The null event is unused by the listener; this call applies the current preference
        // before the listener is registered.
        listener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("modified-objects-fast-access-enabled", listener);
        if (disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "modified-objects-fast-access-enabled", listener));
        }
    }
}
