/*
 * Builds a horizontal menu strip of module buttons whose contents follow the active workspace
 * session. Modules in ModuleManager.modules_always sit in the right panel next to the sessions
 * button and stay visible. The other modules go in the left panel and appear only when the
 * connected session's roles or admin flag select them. An inner Updater listens to the workspace
 * and to the active session; on each relevant event it hides the previous module set and shows the
 * newly selected one. Each module's button is created once and kept in buttonCache, so hiding and
 * reshowing reuses it.
 */
package solvitix.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import solvitix.modules.start.SessionsPane;
import solvitix.project.Session;

import palio.application.gui.Borders;
import palio.application.session.CommonsSession;
import palio.application.session.SessionListener;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.gui.GUIUtils;

/** Menu bar panel holding the module buttons. */

class ApplicationMenu extends JPanel {

  private final JComponent leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
  private final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

  /**
   * createButton forces this height on every button; the width stays at the button's own preferred
   * width.
   */
  private int preferredButtonHeight = 24;

  public ApplicationMenu() {
    super(new BorderLayout());

    initialize();
  }

  /** Creates a button for action and sets up its appearance (height in particular). */
  private JButton createButton(Action action, boolean toolbarMode) {
    JButton button = GUIUtils.createToolBarButton(action, toolbarMode);
    // Clicking a menu button does not pull keyboard focus away from the component the user is
    // working in.
    button.setRequestFocusEnabled(false);
    Dimension size = button.getPreferredSize();
    size.height = preferredButtonHeight;
    button.setPreferredSize(size);
    return button;
  }

  /** Shows or hides the button for module. */
  public void setModuleAccessEnabled(String module, boolean enabled) {
    // Always-available modules ignore disable requests, so when switchMode clears the previous set
    // they are never removed.
    if (!enabled && ModuleManager.modules_always.contains(module)) {
      return;
    }

    JButton button = (JButton) buttonCache.get(module);

    // A module that was never shown has no cached button: disabling it does nothing, and enabling
    // it creates and caches one.
    if (button == null) {
      if (!enabled) {
        return;
      }

      button = createButton(ModuleManager.openModuleAction(module, true), true);
      buttonCache.put(module, button);
    }

    JComponent container = ModuleManager.modules_always.contains(module) ? rightPanel : leftPanel;

    if (!enabled) {
      container.remove(button);
    } else if (container == leftPanel) {
      container.add(button);
    } else {
      // Index 1 keeps the sessions button, which initialize adds first, at the left end of the
      // right panel.
      container.add(button, 1);
    }
  }

  /**
   * Maps module name to its JButton. Entries are never removed, so a hidden button is reused when
   * its module is enabled again.
   */
  private final HashMap buttonCache = new HashMap();

  /** Lays out the panels and installs the session handler. */
  private void initialize() {
    add(leftPanel, BorderLayout.WEST);
    add(rightPanel, BorderLayout.EAST);

    setBorder(Borders.empty2Pixels);

    rightPanel.add(createButton(SessionsPane.getSessionsAction(), true));

    installActiveContextHandler();
  }

  /** Installs handler of options and modules. */
  private void installActiveContextHandler() {
    class Updater implements WorkspaceListener, SessionListener {
      private Set<String> currentModules = Collections.EMPTY_SET;

      /** Returns set of <i>modules</i> (names) selected by roles passed. */
      private Set<String> selectedModules(Set<String> roles, boolean isAdmin) {
        TreeSet<String> modules = new TreeSet<>();

        for (String role : roles) {
          List list = ModuleManager.modules_roles.get(role);
          if (list != null) {
            modules.addAll(list);
          }
        }

        if (isAdmin) {
          modules.addAll(ModuleManager.modules_admin);
        }

        return modules;
      }

      /** Switches menu functionality into mode specified. */
      private void switchMode(Set<String> roles, boolean isAdmin) {
        // The old set is hidden before the new one is shown. Left-panel buttons are appended, so
        // after each switch they appear in the TreeSet's sorted name order.
        for (String module : currentModules) {
          setModuleAccessEnabled(module, false);
        }

        currentModules = selectedModules(roles, isAdmin);

        for (String module : currentModules) {
          setModuleAccessEnabled(module, true);
        }

        // Adding and removing children does not relayout the strip, so it is revalidated and
        // repainted once after the whole switch.
        ApplicationMenu.this.revalidate();
        ApplicationMenu.this.repaint();
      }

      public void sessionAdded(CommonsSession session) {
      }

      public void sessionRemoved(CommonsSession session) {
      }

      /**
       * Moves this listener from the old active session to the new one, so sessionStarted and
       * sessionFinished arrive only from the active session.
       */
      public void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession) {
        if (oldSession != null) {
          oldSession.removeSessionListener(this);
        }

        if (newSession != null) {
          newSession.addSessionListener(this);
        }

        switchSession();
      }

      public void sessionStarted(CommonsSession connection) {
        switchSession();
      }

      public void sessionFinished(CommonsSession connection) {
        switchSession();
      }

      public void connectionEstablished(CommonsSession connection) {
      }

      public void connectionLost(CommonsSession connection, Exception exception) {
      }

      private void switchSession() {
        Session session = (Session) WorkspaceManager.getActiveSession();

        // A session that exists but is not connected counts as no session, which leaves only the
        // always-available modules.
        if (session != null && session.isConnected()) {
          switchMode(session.getRoles(), session.isAdminUser());
        } else {
          switchMode(Collections.EMPTY_SET, false);
        }
      }
    }; // end Updater

    Updater updater = new Updater();

    for (String module : ModuleManager.modules_always) {
      setModuleAccessEnabled(module, true);
    }

    // This direct call registers with the current session and computes the initial set before the
    // updater starts listening for later workspace changes.
    updater.activeSessionChanged(null, WorkspaceManager.getActiveSession());
    WorkspaceManager.addWorkspaceListener(updater);
  }

  public Dimension getMaximumSize() {
    // Unbounded width with preferred height lets a layout stretch the strip horizontally but never
    // make it taller.
    return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
  }
}
