/*
 * Checks the choice fields of the Page manager and the pickers opened from them: MIME types
 * created and edited inside their picker, a body chosen by type, the saved page read back from the
 * designer context, the picker reused on the next open, the field label opening the Object manager
 * at the chosen object, a pick made by a real mouse click into the New page form, and a choice
 * list that reloads without marking the page edited. Each test logs on as designer and makes its
 * own type and rows with unique names through the PagesUi helpers, so runs do not clash.
 */
package solvitix.pages;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Shared.MIMETypeSelectionFrame;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;

class ChoicePickersTest {

   @Test
   void pickersWriteTheFieldsMimeTypesAreMadeThereAndTheLabelLinksToTheObject() throws Exception {
      Session s = logOn("designer", "designer");
      // Objects and pages below get codes starting with "t." to sit under this type's code.
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      String body = unique("body"), page = unique("page"), mime = unique("mime");
      OmeaObjectId bodyId = make(s, "objects", "type", type, "name", body, "code", "t." + body);
      OmeaObjectId pageId = make(s, "pages", "type", type, "name", page, "code", "t." + page);
      Container pm = open("PAGE_MANAGER");
      selectNode(pm, type);
      selectRow(pm, page);

      // Opened by the "..." button beside the MIME type field.
      MIMETypeSelectionFrame mf = choose(pm, "MIME type", MIMETypeSelectionFrame.class);
      press(mf, "New...");
      Dialog d = dialog("New MIME type");
      fill(d, "Name", mime);
      later(() -> click(d, "OK"));
      // Saving with a name but no value is refused, and the dialog stays open for the value.
      answer("Fill in both the name and the value", 0);
      fill(d, "Value", "text/x");
      later(() -> click(d, "OK"));
      // Editing must open the MIME type just created, which the name check below confirms.
      press(mf, "Edit...");
      Dialog e = dialog("Edit MIME type");
      assertEquals(mime, text(e, "Name"));
      fill(e, "Value", "text/y");
      later(() -> click(e, "OK"));
      waitFor(() -> find(mf, JList.class, l -> l.getSelectedValue() != null) != null, "new MIME type selected");
      press(mf, "OK");
      CategorizedSelectionFrame cf = choose(pm, "Body", CategorizedSelectionFrame.class);
      selectNode(cf, type);
      selectRow(cf, body);
      press(cf, "OK");
      press(pm, "Save");
      // The page is reread from the context until its body is the chosen object and its MIME type
      // holds the edited value "text/y".
      waitFor(() -> {
         OmeaObject p = ui(() -> s.palio().context().get(pageId));
         return bodyId.equals(p.getReference("body")) && p.getReference("mimeType") != null
               && "text/y".equals(ui(() -> s.palio().context().get(p.getReference("mimeType"))).getAttribute("value"));
      }, "page saved with the picked body and MIME type");
      // A second open must return the very frame used before.
      assertSame(mf, choose(pm, "MIME type", MIMETypeSelectionFrame.class), "the picker is pooled");

      JLabel link = onEdt(() -> find(pm, JLabel.class, l -> l.getText().contains(">Body<")));
      // A synthetic single click on the HTML label of the Body field.
      onEdt(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
      Container om = open("OBJECT_MANAGER");
      waitFor(() -> {
         JTable t = find(om, JTable.class, x -> x.isShowing() && row(x, body) >= 0);
         // The object manager must select the body's row in a showing table.
         return t != null && t.getSelectedRow() == row(t, body);
      }, "object manager at the body");
   }

   @Test
   void pickerOpenedFromACreateFormTakesTheUsersInput() throws Exception {
      Session s = logOn("designer", "designer");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      OmeaObjectId mime = make(s, "mime types", "name", unique("m"), "value", "text/plain");
      Container pm = open("PAGE_MANAGER");
      selectNode(pm, type);
      press(pm, "New page");
      Dialog d = dialog("New page");
      MIMETypeSelectionFrame mf = choose(d, "MIME type", MIMETypeSelectionFrame.class);
      // The selection is set directly; only the OK press below needs a real click.
      onEdt(() -> mf.setSelectedObject(mime));
      AbstractButton ok = onEdt(() -> find(mf, AbstractButton.class, b -> "OK".equals(b.getText())));
      JComboBox<?> field = (JComboBox<?>) field(d, "MIME type");
      Robot robot = new Robot();
      // Up to ten real clicks, stopping once the create form's field holds the chosen MIME type.
      for (int i = 0; i < 10 && !onEdt(() -> mime.equals(field.getSelectedItem())); i++) {
         // a real click, which a dialog blocking the picker would stop
         Point p = onEdt(() -> {
            // Brought to the front so the Robot's click lands on the picker's OK button and not on
            // the form.
            mf.toFront();
            Point q = ok.getLocationOnScreen();
            q.translate(ok.getWidth() / 2, ok.getHeight() / 2);
            return q;
         });
         // Pauses give the window time to come forward and the click time to be handled.
         Thread.sleep(300);
         robot.mouseMove(p.x, p.y);
         robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
         robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
         Thread.sleep(300);
      }
      assertEquals(mime, onEdt(() -> field.getSelectedItem()), "MIME type picked into the create form");
      onEdt(() -> mf.close());
      // Through later, as cancelling the New page dialog may block.
      later(() -> click(d, "Cancel"));
   }

   @Test
   void aChoiceListThatReloadsLeavesTheShownObjectUnedited() throws Exception {
      Session s = logOn("designer", "designer");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      String page = unique("page");
      make(s, "pages", "type", type, "name", page, "code", "t." + page);
      Container pm = open("PAGE_MANAGER");
      selectNode(pm, type);
      selectRow(pm, page);
      JComboBox<?> body = (JComboBox<?>) field(pm, "Body");
      OmeaObjectId object = make(s, "objects", "type", type, "name", unique("o"), "code", "t.o");
      // The body list reloads on its own once the new object exists in the type.
      waitFor(() -> {
         for (int i = 0; i < body.getItemCount(); i++)
            if (object.equals(body.getItemAt(i)))
               return true;
         return false;
      }, "new object in the list");
      // Save stays disabled, so the reload did not count as an edit of the shown page.
      assertFalse(onEdt(() -> find(pm, AbstractButton.class, b -> "Save".equals(b.getText())).isEnabled()));
   }
}
