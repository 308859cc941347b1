/*
 * Drives a fresh Object manager module for the object tests, reaching its fields by reflection and
 * its controls by text, tool tip or action name. The constructor logs on, opens the module and
 * caches its selectors, edit context, panes and text fields. press and form work together: press
 * posts a click that opens a modal dialog, and form fills and confirms that dialog. createType and
 * createObject first wait until the tree and table are loaded, then return whatever item the
 * manager selects after the dialog.
 */
package solvitix.modules;

import static solvitix.RunningDesigner.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

import solvitix.editor.ObjectContentEditor;
import solvitix.main.ModuleManager;
import solvitix.modules.object.ObjectEditContext;

import torn.editor.sticky.StickyNotes;
import torn.editor.sticky.StickyNotesManager;
import torn.gui.input.InputDialog;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.Selector;

/** Drives the Object manager of a new session through its own buttons, menus and dialogs. */
final class ObjectManagerDriver {

   /**
    * The seed comes from the clock so that names differ between runs; with seed 12345, unique("t")
    * gives "t12346", then "t12347".
    */
   private static final AtomicLong counter = new AtomicLong(System.currentTimeMillis() % 100000);

   final ObjectManager manager;
   final Selector types;
   final CascadeSelector objects;
   final ObjectEditContext context;
   /** The root editor's text, and the name field of the Properties tab. */
   final JTextComponent text, name;
   final Container content, menu;
   final SimpleSetModel visible;

   ObjectManagerDriver() throws Exception {
      logOn("designer", "designer");
      manager = (ObjectManager) onEdt(() -> ModuleManager.openModule("OBJECT_MANAGER"));
      types = get(manager, "objectTypeSelector");
      objects = get(manager, "objectSelector");
      context = get(manager, "editContext");
      content = get(manager, "contentPane");
      menu = get(manager, "menuBar");
      visible = get(manager, "visibleObjects");
      // The root editor's wrapper is reached by reflection and holds the text component that tests
      // type into.
      text = ((ObjectContentEditor.TextEditor) get(manager.getContentEditor(), "rootEditorWrapper")).getTextComponent();
      // An editable combo box places its editor text field inside itself, so those fields are
      // skipped and the first plain text field is taken as the name.
      name = find((Container) get(manager, "propertiesEditor"), JTextComponent.class, t -> !(t.getParent() instanceof JComboBox));
   }

   static String unique(String prefix) {
      return prefix + counter.incrementAndGet();
   }

   @SuppressWarnings("unchecked")
   static <T> T get(Object o, String name) throws Exception {
      for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      throw new NoSuchFieldException(name);
   }

   void select(Selector s, Object item) throws Exception {
      onEdt(() -> {
         try {
            s.setSelectedItem(item);
         } catch (Exception e) {
            // Checked exceptions from the selector are rethrown as AssertionError, which the EDT
            // lambda is allowed to throw.
            throw new AssertionError(e);
         }
      });
   }

   /** The button or menu item of the module whose text, action name or tip is name. */
   AbstractButton control(String name) {
      AbstractButton b = control(content, name);
      // The content pane is searched first and the menu bar second; null means neither has the
      // control.
      return b != null ? b : control(menu, name);
   }

   static AbstractButton control(Container root, String name) {
      for (AbstractButton b : findAll(root, AbstractButton.class)) {
         Action a = b.getAction();
         if (name.equals(b.getText()) || name.equals(b.getToolTipText()) || a != null && name.equals(a.getValue(Action.NAME)))
            return b;
         // A menu's items live in its popup rather than among its children, so they are searched
         // through getMenuComponents.
         if (b instanceof JMenu) {
            for (Component c : ((JMenu) b).getMenuComponents())
               if (c instanceof Container && control((Container) c, name) != null)
                  return control((Container) c, name);
         }
      }
      return null;
   }

   /** Presses the control later, for those that open modal dialogs. */
   void press(String name) throws Exception {
      AbstractButton b = control(name);
      if (b == null)
         throw new AssertionError("no control " + name);
      // doClick(0) presses without delay; posting it for later keeps the test thread free to
      // handle the dialog it opens.
      later(() -> b.doClick(0));
   }

   /** Fills the text fields of the next form dialog in order (null leaves one), picks choice, presses OK. */
   static void form(Object choice, String... texts) throws Exception {
      InputDialog d = window(InputDialog.class, x -> true);
      onEdt(() -> {
         int i = 0;
         for (JTextComponent t : findAll(d, JTextComponent.class))
            if (i < texts.length && !(t.getParent() instanceof JComboBox) && texts[i++] != null)
               t.setText(texts[i - 1]);
         if (choice != null)
            find(d, JComboBox.class, x -> true).setSelectedItem(choice);
      });
      // OK is posted for later because a check may answer with a modal message.
      later(() -> click(d, "OK"));
   }

   /** Waits, as a user does, until the type tree and the object table have loaded. */
   void ready() throws Exception {
      ObjectTreeModel tree = manager.getSession().palio().typeTree();
      waitFor(() -> tree.getObjectTransferState() == ObjectTransferState.READY && visible.getObjectTransferState() == ObjectTransferState.READY, "the tree and the table");
   }

   OmeaObjectId createType(String name, String code, OmeaObjectId parent) throws Exception {
      ready();
      Object before = onEdt(() -> types.getSelectedItem());
      press("New type");
      form(parent, name, code);
      // Relies on the manager selecting the created type; the wait ends when the selection differs
      // from the earlier one.
      waitFor(() -> types.getSelectedItem() != null && !types.getSelectedItem().equals(before), "new type");
      return onEdt(() -> (OmeaObjectId) types.getSelectedItem());
   }

   OmeaObjectId createObject(String name, String codeSuffix) throws Exception {
      ready();
      Object before = onEdt(() -> objects.getSelectedItem());
      press("New object");
      InputDialog d = window(InputDialog.class, x -> true);
      // The dialog pre-fills the code field, the second text field, with the type's code path, and
      // the suffix is appended; type "t5" with subtype "sub" and suffix "x" gives "t5.sub.x".
      String code = onEdt(() -> findAll(d, JTextComponent.class).get(1).getText()) + codeSuffix;
      form(null, name, code);
      waitFor(() -> objects.getSelectedItem() != null && !objects.getSelectedItem().equals(before), "new object");
      return onEdt(() -> (OmeaObjectId) objects.getSelectedItem());
   }


   static StickyNotes notes(JTextComponent text) {
      // The notes are stored under the "sticky-notes" client property of the text component.
      return ((StickyNotesManager) text.getClientProperty("sticky-notes")).getStickyNotes();
   }

   boolean modified(Object id) {
      return context.isItemModified(id);
   }

   /** Picks file in the next file chooser. */
   static void choose(File file) throws Exception {
      // The file chooser may sit in any window, so the window holding one is located first.
      Window w = window(Window.class, x -> find(x, JFileChooser.class, c -> true) != null);
      JFileChooser chooser = find(w, JFileChooser.class, c -> true);
      onEdt(() -> {
         chooser.setSelectedFile(file);
         chooser.approveSelection();
      });
   }
}
