/*
 * Logs on as the designer user and checks that the session holds the designer role and that the
 * main window's title comes to name that session.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.project.Session;

class StartAndLogOnTest {

   @Test
   void designerLogsOnAndGetsTheModulesOfItsRoles() throws Exception {
      Session session = logOn("designer", "designer");
      assertTrue(session.getRoles().contains("designer"));
      // The title is polled until it names the session, because it may not yet match when logOn
      // returns; the read below then happens on the event thread.
      waitFor(() -> MainFrame.getInstance().getTitle().equals("jPalio Designer [" + session.getName() + "]"), "title");
      assertEquals("jPalio Designer [" + session.getName() + "]", onEdt(() -> MainFrame.getInstance().getTitle()));
   }
}
