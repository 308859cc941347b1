package solvitix.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.BindException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;

import standin.server.Seed;
import standin.server.StandInServer;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.RemoteContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.net.Call;
import torn.omea.net.DefaultClient;
import torn.omea.net.DefaultTimeouts;
import torn.omea.net.GenericClient;

/**
 * The console always connects on port 5465: these tests start a stand-in of their own there, in
 * this JVM, and are skipped when the port is taken (never touching another server's data).
 */
class ExportConsoleTest {

   /**
    * Null when the port was taken; needsPort5465 then skips every test and stopServer does
    * nothing.
    */
   private static StandInServer server;

   @BeforeAll
   static void startServerOn5465() throws Exception {
      StandInServer s = new StandInServer(5465, Seed.defaultSeed());
      try {
         s.start();
         // Assigned only after start succeeds, so a failed bind leaves it null.
         server = s;
      } catch (BindException e) {
         // taken: the tests below are skipped
      }
   }

   @BeforeEach
   void needsPort5465() {
      assumeTrue(server != null, "port 5465 is taken");
   }

   @AfterAll
   static void stopServer() {
      if (server != null)
         server.stop();
   }

   @Test
   void dumpTruncateAndUploadTheInstanceData() throws Exception {
      RemoteContext designer = new RemoteContext(PalioMetaData.getInstance(), "palio.designer.sql");
      GenericClient client = client("designer", "designer");
      designer.connect(client);
      // the stand-in dumps INSTANCE.dump into its working folder
      File dump = new File("demo.dump").getAbsoluteFile();
      try {
         addType(designer, "kept");
         // The dump holds only "kept", which lets the later checks tell dumped data from data
         // added after it.
         ExportConsole.main(args("dump"));
         addType(designer, "added-later");
         assertEquals(Set.of("kept", "added-later"), typeCodes(designer));

         // truncate-upload empties the data before loading the dump, so "added-later" is gone
         // rather than kept alongside.
         ExportConsole.main(args("truncate-upload", dump.getPath()));
         assertEquals(Set.of("kept"), typeCodes(designer));
         ExportConsole.main(args("truncate"));
         assertEquals(Set.of(), typeCodes(designer));
         ExportConsole.main(args("upload", dump.getPath()));
         assertEquals(Set.of("kept"), typeCodes(designer));
      } finally {
         // Runs even when an assertion fails, so no dump is left in the working folder and the
         // client's connection is closed.
         dump.delete();
         client.shutdown();
      }
   }

   @Test
   void refusalsEndWithTheServersErrorAndWrongArgumentsWithTheUsage() throws Exception {
      // A wrong admin password ends main with the server's exception, its message unchanged.
      OmeaException e = assertThrows(OmeaException.class,
         () -> ExportConsole.main(new String[] { "dump", "localhost", "demo", "admin", "wrong" }));
      assertEquals("Wrong login or password", e.getMessage());
      // A valid designer login is still refused for truncate, whose message says only admin users
      // may run it.
      e = assertThrows(OmeaException.class,
         () -> ExportConsole.main(new String[] { "truncate", "localhost", "demo", "designer", "designer" }));
      assertTrue(e.getMessage().contains("admin users only"), e.getMessage());

      // A missing password, an upload without a file and an unknown operation each return normally
      // from main and print the usage instead of throwing.
      for (String[] wrong : new String[][] { { "dump", "localhost", "demo", "admin" }, args("upload"),
            args("export") }) {
         PrintStream out = System.out;
         ByteArrayOutputStream printed = new ByteArrayOutputStream();
         // System.out is swapped to capture the usage and restored in finally, so a failure does
         // not leave later output redirected.
         System.setOut(new PrintStream(printed, true));
         try {
            ExportConsole.main(wrong);
         } finally {
            System.setOut(out);
         }
         assertTrue(printed.toString().contains("Usage:"), String.join(" ", wrong));
      }
   }

   /**
    * Builds operation, host, "demo", admin login and password, and appends only the first file
    * when files are given: args("upload", "x") gives six values ending with "x", and any further
    * files are ignored.
    */
   private static String[] args(String operation, String... file) {
      String[] a = { operation, "localhost", "demo", "admin", "admin" };
      return file.length == 0 ? a : new String[] { a[0], a[1], a[2], a[3], a[4], file[0] };
   }

   private static GenericClient client(String login, String password) {
      return new DefaultClient("localhost", 5465, 1, new GenericClient.Delegate() {
         public void subscriptionStarted() {
         }

         public void subscriptionFailed(OmeaException e) {
         }

         public void authorization(Call auth) throws OmeaException {
            // Answers the authorization call with the same "demo" value the console arguments use,
            // followed by the login and password given.
            auth.say(new Object[] { "demo", login, password });
         }
      }, new DefaultTimeouts());
   }

   /**
    * Stores a new type whose name and code are both code, committed in its own transaction.
    */
   private static void addType(RemoteContext designer, String code) throws OmeaException {
      TransactionContext t = new TransactionContext(designer);
      OmeaObject type = t.newTransitoryObject(Queries.all(designer.getMetaData().getPool("types")));
      type.setAttribute("name", code);
      type.setAttribute("code", code);
      type.makePermanent();
      t.commit();
   }

   /**
    * Collects the codes of all stored types; Set equality makes the comparisons with Set.of
    * independent of order.
    */
   private static Set<String> typeCodes(RemoteContext designer) throws OmeaException {
      Set<String> codes = new TreeSet<>();
      OmeaPool types = designer.getMetaData().getPool("types");
      for (QueryResult r = designer.select(Queries.all(types)); r.hasNext();)
         codes.add((String) r.next().getAttribute("code"));
      return codes;
   }
}
