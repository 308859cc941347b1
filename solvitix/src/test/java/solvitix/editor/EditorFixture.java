/*
 * Gives editor tests a logged-on session with a freshly created object whose content holds a given
 * text, shown in the Object manager's content editor. open logs on and then calls create and show.
 * create writes a new type and an object of that type and sets its content in one transaction.
 * show opens the module, selects the object and waits until the pane displays it. An instance then
 * reads the text, runs actions from the pane's action map, saves and checks modification, while
 * static helpers type characters and reach preference nodes.
 */
package solvitix.editor;

import static solvitix.RunningDesigner.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import solvitix.main.ModuleManager;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;

import torn.editor.context.EditContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.prefs.Preferences;

/** An object of a new type, stored on the stand-in with the given text and shown in the Object manager. */
final class EditorFixture {
   final Session session;
   final ObjectManager manager;
   final OmeaObjectId id;
   /**
    * The text pane showing the object's content, picked out by having a browse-symbol-at-cursor
    * action.
    */
   final JEditorPane pane;

   private EditorFixture(Session session, ObjectManager manager, OmeaObjectId id, JEditorPane pane) {
      this.session = session;
      this.manager = manager;
      this.id = id;
      this.pane = pane;
   }

   static EditorFixture open(String text) throws Exception {
      Session session = logOn("designer", "designer");
      return show(session, create(session, text));
   }

   /** Shows the object in the Object manager of the session. */
   static EditorFixture show(Session session, OmeaObjectId id) throws Exception {
      // The cast assumes that the OBJECT_MANAGER module is an ObjectManager; any other module
      // fails here with a ClassCastException.
      ObjectManager manager = onEdt(() -> (ObjectManager) ModuleManager.openModule("OBJECT_MANAGER"));
      onEdt(() -> manager.showItem(id));
      // Only the editor pane whose action map holds browse-symbol-at-cursor is taken as the
      // content text pane.
      JEditorPane pane = find(manager.getContentEditor(), JEditorPane.class, p -> p.getActionMap().get("browse-symbol-at-cursor") != null);
      // Selects the content editor's tab so that the pane is showing and laid out; the wait below
      // needs a height above zero.
      onEdt(() -> ((JTabbedPane) manager.getContentEditor().getParent()).setSelectedComponent(manager.getContentEditor()));
      waitFor(() -> id.equals(pane.getClientProperty("content")) && pane.isShowing() && pane.getHeight() > 0, "object in the editor");
      return new EditorFixture(session, manager, id, pane);
   }

   static OmeaObjectId create(Session session, String text) throws Exception {
      // A nanoTime-based code keeps each created type and object distinct across tests in one run;
      // the object's code is this code plus ".o".
      String code = "t" + System.nanoTime();
      TransactionContext tx = new TransactionContext(session.palio().context());
      OmeaObject type = tx.newTransitoryObject(Queries.all(session.palio().pool("types")));
      type.makePermanent();
      type.setAttribute("name", code);
      type.setAttribute("code", code);
      OmeaObject object = tx.newTransitoryObject(Queries.all(session.palio().pool("objects")));
      object.makePermanent();
      object.setReference("type", type.getId());
      object.setAttribute("name", "Object " + code);
      object.setAttribute("code", code + ".o");
      // The safepoint comes before the tag is looked up in the object tags pool by the new
      // object's key; the content text is then set through getEditable, and the commit writes
      // everything together.
      tx.safepoint();
      Object key = ((SimplePool.Id) object.getId()).getKey();
      tx.getEditable(((SimplePool) session.palio().pool("object tags")).getObjectId(key)).setAttribute("content", text);
      tx.commit();
      return object.getId();
   }

   String text() throws Exception {
      return onEdt(() -> pane.getText());
   }

   /** Runs the action of the pane's action map named name; on the event thread. */
   void act(String name) {
      pane.getActionMap().get(name).actionPerformed(new ActionEvent(pane, 0, name));
   }

   /**
    * run is the blocking form of act for callers off the event thread; tests use later with act
    * instead when the action opens a modal dialog.
    */
   void run(String name) throws Exception {
      onEdt(() -> act(name));
   }

   void save() throws Exception {
      onEdt(() -> manager.save());
      // Saving may finish after manager.save returns, so modified is polled until the edit context
      // reports the item as unmodified.
      waitFor(() -> !modified(), "saved");
   }

   boolean modified() {
      try {
         // The edit context is a private ObjectManager field read by reflection; if the field is
         // renamed, this surfaces as an IllegalStateException.
         Field f = ObjectManager.class.getDeclaredField("editContext");
         f.setAccessible(true);
         return ((EditContext) f.get(manager)).isItemModified(id);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   static Preferences prefs(String node) {
      return Preferences.getGlobalInstance().node(node);
   }

   /** Types text at the caret as the keyboard does: the key listeners hear it, then it replaces the selection. */
   static void type(JTextComponent c, String text) {
      for (char ch : text.toCharArray()) {
         // Each character becomes a KEY_TYPED event passed straight to the listeners' keyTyped; no
         // key press or release is sent, and a listener that consumes the event stops the default
         // insertion.
         KeyEvent e = new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch);
         for (KeyListener l : c.getKeyListeners())
            l.keyTyped(e);
         if (!e.isConsumed())
            c.replaceSelection(String.valueOf(ch));
      }
   }
}
