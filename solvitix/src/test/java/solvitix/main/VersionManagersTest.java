/*
 * End-to-end tests that drive the version manager and the version source manager as a user would.
 * Each test logs on, opens a module, presses its buttons, fills dialogs, answers message boxes,
 * then waits for the asynchronous effects: table rows, log lines and attributes read back from the
 * server. The private helpers create a version, pick an entry from the Add menu, choose a version
 * in the selection frame and rename an object in a transaction. They keep the order the UI needs:
 * a version is selected before files are added, and a file row is selected before it is deleted or
 * executed.
 */
package solvitix.main;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.main.ManagerUi.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;
import solvitix.types.VersionFiles;

import palio.application.gui.GenericSelectionFrame;
import palio.services.designer.PalioAdminMetaData;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.selectors.Selector;

class VersionManagersTest {

   @Test
   void versionsGetFullAndUpdateFilesThatAreDeletedAndExecuted() throws Exception {
      Session session = logOn("designer", "designer");
      String name = unique("obj");
      // The object is created before any version file, so the full file of the first version
      // records it under its original name.
      OmeaObjectId object = TasksManagerTest.newObject(session, name);
      Module m = open("VERSION_MANAGER");
      Container pane = pane(m);
      Selector versions = selector(m, "versionSelector");
      JTable files = find(pane, JTable.class, x -> true);
      // Add stays disabled until a version is selected, because a file belongs to a version.
      assertFalse(onEdt(() -> button(pane, "Add").isEnabled()), "no file without a version");

      String v1 = unique("v"), v2 = v1 + "b";
      OmeaObjectId first = newVersion(pane, versions, v1);
      // The creation date is filled in asynchronously, so the wait also requires it to be
      // non-empty.
      waitFor(() -> v1.equals(get(pane, "Name")) && !"".equals(get(pane, "Creation date")), "the properties of the version");
      addFile(pane, "Full version");
      waitFor(() -> logged("Creation of the full version file " + v1 + " started.")
            && logged("The version file was created."), "the full version file announced");
      // The file list is not refreshed by itself after the log announcement, so the Refresh button
      // beside the table is pressed.
      pressNear(files, "Refresh");
      // Column 1 holds the file's description, for example "Full version v17" for version v17.
      waitFor(() -> files.getRowCount() == 1 && ("Full version " + v1).equals(files.getValueAt(0, 1)), "the file listed");

      OmeaObjectId second = newVersion(pane, versions, v2);
      addFile(pane, "Update from version");
      // Choosing the new version as its own source is refused, and the Add step is repeated with
      // the first version.
      pick(second);
      answer("cannot be updated from itself", JOptionPane.OK_OPTION);
      addFile(pane, "Update from version");
      pick(first);
      // The table now lists only the second version's files, so one row means the update file
      // alone.
      waitFor(() -> files.getRowCount() == 1 && ("Update from " + v1 + " to " + v2).equals(files.getValueAt(0, 1)), "the update file");
      onEdt(() -> files.setRowSelectionInterval(0, 0));
      press(pane, "Delete version file");
      answer("Delete the version file", JOptionPane.YES_OPTION);
      waitFor(() -> files.getRowCount() == 0, "the file deleted");

      // The name is changed after the full file was made, so running that file must restore the
      // original name, as the check after OK confirms.
      rename(session, object, name + "x");
      onEdt(() -> {
         versions.setSelectedItem(first);
         return null;
      });
      waitFor(() -> files.getRowCount() == 1, "the files of the first version");
      onEdt(() -> files.setRowSelectionInterval(0, 0));
      press(pane, "Execute");
      Window f = window(VersionFiles.VersionFileExecutionFrame.class, x -> true);
      set(f, "Delete all", true);
      assertEquals(false, value(f, "Ignore deleted"));
      assertFalse(onEdt(() -> field(f, "Ignore deleted").isEnabled()));
      set(f, "Ignore privileges", true);
      assertEquals(true, value(f, "Ignore roles"));
      assertFalse(onEdt(() -> field(f, "Ignore roles").isEnabled()));
      set(f, "Delete all", false);
      assertTrue(onEdt(() -> field(f, "Ignore deleted").isEnabled()));
      ok(f, "OK");
      waitFor(() -> name.equals(attribute(session.palio().context(), object, "name")), "the file executed");

      Module source = open("VERSION_SOURCE_MANAGER");
      Container sourcePane = pane(source);
      // The source manager has no New version or Add button; the lookup fails with an
      // AssertionError when a button is absent.
      assertThrows(AssertionError.class, () -> button(sourcePane, "New version"));
      assertThrows(AssertionError.class, () -> button(sourcePane, "Add"));
      onEdt(() -> {
         selector(source, "versionSelector").setSelectedItem(first);
         return null;
      });
      JTable sourceFiles = find(sourcePane, JTable.class, x -> true);
      waitFor(() -> sourceFiles.getRowCount() == 1, "the source version's file");
      // A second rename gives the source manager's run a visible change to undo.
      rename(session, object, name + "y");
      onEdt(() -> sourceFiles.setRowSelectionInterval(0, 0));
      press(sourcePane, "Execute");
      // The first frame is excluded so that the frame just opened is found.
      Window g = window(VersionFiles.VersionFileExecutionFrame.class, x -> x != f);
      // Ignore privileges starts cleared in a new frame, even though it was set in the earlier
      // one.
      assertEquals(false, value(g, "Ignore privileges"));
      ok(g, "OK");
      waitFor(() -> name.equals(attribute(session.palio().context(), object, "name")), "the source file executed");
   }

   @Test
   void aVersionNeedsAName() throws Exception {
      logOn("designer", "designer");
      Container pane = pane(open("VERSION_MANAGER"));
      press(pane, "New version");
      Dialog d = dialog("New version");
      ok(d, "OK");
      // The message must name the empty field, and the dialog stays open for a correction.
      assertTrue(answer("must be filled in", JOptionPane.OK_OPTION).contains("Name"));
      assertTrue(d.isShowing());
      ok(d, "Cancel");
   }

   /** The source versions, and a user with versioner-readonly only, read the versions; the server refuses their writes. */
   @Test
   void sourceVersionsAndTheReadonlyRoleCannotWrite() throws Exception {
      logOn("designer", "designer");
      Module m = open("VERSION_MANAGER");
      String name = unique("v");
      OmeaObjectId version = newVersion(pane(m), selector(m, "versionSelector"), name);
      Module source = open("VERSION_SOURCE_MANAGER");
      Container sourcePane = pane(source);
      onEdt(() -> {
         selector(source, "versionSelector").setSelectedItem(version);
         return null;
      });
      waitFor(() -> name.equals(get(sourcePane, "Name")), "the source version");
      set(sourcePane, "Name", name + "x");
      press(sourcePane, "Save");
      // Saving through the source manager is refused by the server with a read-only message.
      answer("palio.versioner.source.sql is read-only", JOptionPane.OK_OPTION);

      Session admin = logOn("admin", "admin");
      String login = unique("reader");
      // The administrator creates a designer user and, in a transaction committed before it is
      // disposed, gives that user the versioner-readonly role.
      Long user = admin.createDesignerUser(login, "r", "R", "R", null);
      TransactionContext t = new TransactionContext(admin.admin().context());
      OmeaObject role = t.newTransitoryObject(Queries.all(admin.admin().pool("designer-roles")));
      role.setAttribute("systemId", "versioner-readonly");
      role.setReference("user", PalioAdminMetaData.users().getObjectId(user));
      role.makePermanent();
      t.commit();
      t.dispose();

      Session reader = logOn(login, "r");
      // The reader can still read the version's name straight from the server.
      assertEquals(name, attribute(reader.versioner().context(), version, "name"));
      Module readonly = open("VERSION_MANAGER");
      Selector versions = selector(readonly, "versionSelector");
      press(pane(readonly), "New version");
      Dialog d = dialog("New version");
      set(d, "Name", name + "y");
      ok(d, "OK");
      // Creating a version is refused, and the message names the reader's login.
      answer("palio.versioner.sql is read-only for " + login, JOptionPane.OK_OPTION);
      onEdt(() -> {
         versions.setSelectedItem(version);
         return null;
      });
      addFile(pane(readonly), "Full version");
      // A file request from the reader is also refused, which shows up only in the log.
      waitFor(() -> logged("Creation of the full version file " + name + " was rejected."), "the file refused");
   }

   /**
    * Returns the id of the version that the manager selects after OK. The previous selection is
    * remembered so the wait ends only when the selection has moved to a different item.
    */
   private static OmeaObjectId newVersion(Container pane, Selector versions, String name) throws Exception {
      Object before = onEdt(versions::getSelectedItem);
      press(pane, "New version");
      Dialog d = dialog("New version");
      set(d, "Name", name);
      ok(d, "OK");
      waitFor(() -> versions.getSelectedItem() != null && versions.getSelectedItem() != before, "the version " + name);
      return (OmeaObjectId) onEdt(versions::getSelectedItem);
   }

   /**
    * Add opens a menu whose items may sit in any window, so every window is searched until a
    * showing item with the given text turns up. The click is posted for later because the item may
    * open a modal dialog.
    */
   private static void addFile(Container pane, String kind) throws Exception {
      press(pane, "Add");
      AtomicReference<JMenuItem> item = new AtomicReference<>();
      waitFor(() -> {
         for (Window w : Window.getWindows())
            if (item.get() == null)
               item.set(find(w, JMenuItem.class, x -> kind.equals(x.getText()) && x.isShowing()));
         return item.get() != null;
      }, kind);
      later(() -> item.get().doClick(0));
   }

   /**
    * The version is set directly on the frame titled "Select version", and OK is posted for later
    * so a following message box can be answered.
    */
   private static void pick(OmeaObjectId version) throws Exception {
      GenericSelectionFrame s = window(GenericSelectionFrame.class, x -> "Select version".equals(x.getTitle()));
      onEdt(() -> s.setSelectedObject(version));
      later(s::ok);
   }

   /**
    * Writes the new name on the server in a transaction, committed and then disposed, outside the
    * UI.
    */
   private static void rename(Session session, OmeaObjectId id, String name) throws Exception {
      TransactionContext t = new TransactionContext(session.palio().context());
      OmeaObject o = t.getEditable(id);
      o.setAttribute("name", name);
      t.commit();
      t.dispose();
   }
}
