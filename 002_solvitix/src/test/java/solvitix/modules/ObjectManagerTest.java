package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.modules.ObjectManagerDriver.*;

import java.util.Collection;


import org.junit.jupiter.api.Test;

import torn.gui.input.InputDialog;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.SimpleSetModel;

class ObjectManagerTest {

   /** Job 11: types and objects are created and deleted in the tree and table; a type shows its subtypes' objects. */
   @Test
   void typeTreeAndObjectTable() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      String code = unique("t");
      OmeaObjectId type = d.createType(unique("Type "), code, null);
      OmeaObjectId subtype = d.createType(unique("Subtype "), "sub", type);
      OmeaObjectId inSubtype = d.createObject("In subtype", "x");
      assertEquals(code + ".sub.x", d.manager.getSession().palio().context().get(inSubtype).getAttribute("code"));
      d.select(d.types, type);
      OmeaObjectId inType = d.createObject("In type", "y");
      SimpleSetModel visible = get(d.manager, "visibleObjects");
      waitFor(() -> visible.getObjects().size() == 2, "objects of the type and its subtype");

      d.select(d.objects, inSubtype);
      assertEquals(subtype, onEdt(() -> d.types.getSelectedItem()), "selecting an object selects its type");
      d.press("Delete object");
      answer("Delete the object In subtype?", 0);
      waitFor(() -> visible.getObjects().size() == 0, "the subtype without objects");
      d.press("Delete type");
      answer("Delete the type", 0);
      d.select(d.types, type);
      waitFor(() -> {
         Collection<?> all = visible.getObjects();
         return all.size() == 1 && all.contains(inType);
      }, "the remaining object");
   }

   /** Job 11 checks: name and code are required, the code may hold 256 characters. */
   @Test
   void typeFormChecksNameAndCode() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.press("New type");
      form(null, "", "code");
      answer("\"Name\" must be filled in", 0);
      InputDialog dialog = window(InputDialog.class, x -> true);
      form(null, "Name", "");
      answer("\"Code\" must be filled in", 0);
      form(null, null, "c".repeat(257));
      answer("\"Code\" may hold at most 256", 0);
      onEdt(() -> click(dialog, "Cancel"));
   }
}
