/*
 * Adds back and forward history buttons to an object editor toolbar and shows or hides them
 * according to the "object-editor-history-enabled" preference, which defaults to true. One
 * preference listener owns the history, the two buttons and a separator. It builds them on the
 * first enabled event and reuses them on later toggles. install runs the listener once at once,
 * registers it for that key, and passes its removal to the disposables when they are given.
 */
package solvitix.modules.object;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.History;
import solvitix.project.Session;
import solvitix.util.Disposal;

import palio.application.gui.Borders;

import torn.gui.GUIUtils;
import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * EditorHistoryFeature extends object editor with browsing history
 */
public class EditorHistoryFeature {
    public static void install(final Session project,
                               final JToolBar toolbar,
                               final Selector selector,
                               final BrowseRequestHandler browseRequestHandler,
                               final Preferences preferencesNode,
                               Disposables disposables) {
        // These fields outlive each toggle, so a history built once keeps its entries when the
        // feature is turned off and on again.
        PreferenceChangeListener listener = new PreferenceChangeListener() {
            History history;
            JToolBar.Separator separator;
            JButton backButton;
            JButton forwardButton;

            public void preferenceChange(PreferenceChangeEvent evt) {
                if (preferencesNode.getBoolean("object-editor-history-enabled", true)) {
                    //  History enabled for Object Editor
                    if (history == null) {
                        history = History.createHistory(project, selector, browseRequestHandler);
                        // The item limit, default 20, is read only when the history is created.
                        // The listener is registered for the enabled key alone, so a later change
                        // to the limit has no effect here.
                        history.setMaxItems(preferencesNode.getInt("object-editor-history-max-items", 20));
                        // The first action backs the back button and the second the forward
                        // button.
                        Action[] a = history.createActions();
                        backButton = GUIUtils.createToolBarButton(a[0]);
                        forwardButton = GUIUtils.createToolBarButton(a[1]);
                        separator = new JToolBar.Separator();
                    }
                    // Swing's add first detaches a component from its current parent, so a
                    // repeated enabled event moves these to the end of the toolbar instead of
                    // duplicating them.
                    toolbar.add(separator);
                    toolbar.add(backButton);
                    toolbar.add(forwardButton);
                    backButton.setBorder(Borders.empty2Pixels);
                    forwardButton.setBorder(Borders.empty2Pixels);
                    // The toolbar may already be showing, so layout and painting must be redone
                    // for the change to appear.
                    toolbar.revalidate();
                    toolbar.repaint();
                } else {
                    // History disabled
                    if (history != null) {
                        // The history and its buttons are kept for reuse. A disabled event that
                        // comes before any enabled one does nothing, because history is still
                        // null.
                        toolbar.remove(forwardButton);
                        toolbar.remove(backButton);
                        toolbar.remove(separator);
                        toolbar.revalidate();
                        toolbar.repaint();
                    }
                }
            }
        };

        // The null event is harmless because the listener reads the preference directly. This call
        // sets the initial toolbar state before any change can arrive.
        listener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("object-editor-history-enabled", listener);
        if (disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "object-editor-history-enabled", listener));
        }
    }
}
