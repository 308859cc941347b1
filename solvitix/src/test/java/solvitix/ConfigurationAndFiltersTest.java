/*
 * Tests date filtering and the configuration store against the designer that RunningDesigner
 * starts once. The first test builds a filter pane over a date filter on the media pool, fills and
 * enables both date bounds, and clicks Apply. It then checks that the one query fired matches only
 * the 2024 days, that a new filter with the same prefix gives the same query, and that the saved
 * session file keeps the end bound. The second test covers dotted keys, typed reads with defaults,
 * UTF-8 saving, window bounds, and a file that cannot be read.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import palio.application.Home;
import palio.application.config.Configuration;
import palio.application.filters.DateFilter;
import palio.application.filters.FilterPane;
import palio.services.designer.PalioMetaData;

import torn.gui.DateField;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.SimplePool;
import torn.util.FormatHandlers;

/** The library surface of the palio module, in the home directory the designer sets. */
class ConfigurationAndFiltersTest {

   /**
    * Cast to SimplePool because matches needs getObjectId(long) to build rows of this pool.
    */
   private static final SimplePool MEDIA = (SimplePool) PalioMetaData.getInstance().getPool("media");
   private static final String[] DAYS = { "2023-12-31", "2024-01-01", "2024-06-30", "2024-12-31", "2025-01-01" };
   /**
    * One flag per entry of DAYS: only the middle three fall between 2024-01-01 and 2024-12-31, so
    * both bounds must be inclusive for the check to pass.
    */
   private static final List<Boolean> IN_2024 = List.of(false, true, true, true, false);

   /** As the README example: a FilterPane over a DateFilter whose state the session configuration keeps. */
   @Test
   void applyFiresTheDateRangeThatTheSessionConfigurationKeeps() throws Exception {
      RunningDesigner.start();
      // The nanoTime suffix keeps these keys apart from filter state that earlier runs saved in
      // the same home directory.
      String prefix = "filters.t" + System.nanoTime();
      List<Query> fired = new ArrayList<>();
      onEdt(() -> {
         DateFilter filter = new DateFilter(MEDIA, "lastUpdated", prefix, "Updated");
         FilterPane pane = new FilterPane(filter);
         pane.addChangeListener(e -> fired.add(pane.getQuery()));
         // The first check box and date field are taken as the start bound and the second as the
         // end bound; the later check of the end-enabled and end-date keys depends on that order.
         List<JCheckBox> boxes = findAll((java.awt.Container) filter.getPane(), JCheckBox.class);
         List<DateField> dates = findAll((java.awt.Container) filter.getPane(), DateField.class);
         boxes.get(0).doClick();
         dates.get(0).setText(DAYS[1]);
         boxes.get(1).doClick();
         dates.get(1).setText(DAYS[3]);
         click(pane.getLeftPane(), "Apply");
      });
      // Exactly one event is expected, so editing the fields and check boxes alone must not fire
      // the listener; only Apply does.
      assertEquals(1, fired.size());
      assertEquals(IN_2024, matches(fired.get(0)));

      // A fresh filter with the same prefix but another title gives the same query, so the
      // filter's state is found through the prefix.
      assertEquals(IN_2024, matches(onEdt(() -> new DateFilter(MEDIA, "lastUpdated", prefix, "Again").getQuery())));
      Home.getSessionConfiguration().save();
      // The file is read again from disk, so these checks see only what save wrote.
      Configuration saved = new Configuration("session.xml");
      assertTrue(saved.getBoolean(prefix + ".end-enabled", false));
      assertEquals(day(DAYS[3]), saved.getDate(prefix + ".end-date", null));
   }

   @Test
   void settingsNestByDotPathsSurviveSavingAndFallBackToDefaults() throws Exception {
      RunningDesigner.start();
      String name = "t" + System.nanoTime() + ".xml";
      Configuration c = new Configuration(name);
      c.setBoolean("a.b.flag", true);
      c.setDate("a.when", day(DAYS[2]));
      c.setString("a.count", "many");
      c.setString("a.text", "zażółć");
      // "many" does not parse as an integer, so the default 7 is returned.
      assertEquals(7, c.getObject("a.count", FormatHandlers.integerFormatHandler(), 7));
      assertNull(c.getString("a.count", null));
      // Each dot in the key opens one more nested element: a, then b, then flag, holding the text
      // "true".
      assertEquals("true", c.getRoot().element("a").element("b").element("flag").getText());
      c.save();
      // written as the UTF-8 that the file declares, whatever the default charset
      assertTrue(Files.readString(new File(Home.getHomeDirectory(), name).toPath()).contains("<text>zażółć</text>"));
      Configuration read = new Configuration(name);
      assertTrue(read.getBoolean("a.b.flag", false));
      assertEquals(day(DAYS[2]), read.getDate("a.when", null));

      // a window: stored bounds are clamped to the screen, and moving it stores them
      c.setString("w.left", "99999");
      c.setString("w.top", "10");
      c.setString("w.width", "200");
      c.setString("w.height", "100");
      JDialog dialog = onEdt(() -> new JDialog());
      onEdt(() -> c.connect(dialog, "w"));
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // A left edge of 99999 is pulled back until the right edge sits 4 pixels inside the screen;
      // on a 1920-pixel-wide screen that gives 1920 - 204 = 1716. Top, width and height are kept.
      assertEquals(new Rectangle(screen.width - 204, 10, 200, 100), onEdt(() -> dialog.getBounds()));
      onEdt(() -> dialog.setLocation(30, 40));
      // The location is stored some time after the move, so the test polls instead of reading it
      // at once.
      waitFor(() -> c.getString("w.left", "").equals("30") && c.getString("w.top", "").equals("40"), "stored location");
      onEdt(dialog::dispose);

      // a file that can't be read offers the default settings
      Files.writeString(new File(Home.getHomeDirectory(), name).toPath(), "<configuration><a>");
      // The constructor is run on another thread because it waits on a dialog; answer then picks
      // the default settings in that dialog.
      CompletableFuture<Configuration> broken = CompletableFuture.supplyAsync(() -> new Configuration(name));
      answer("cannot be read", "Use default settings");
      assertEquals("none", broken.get().getString("a.count", "none"));
   }

   /**
    * Evaluates the query once per day, on a row whose lastUpdated is that day; the resolver hands
    * back the same row for any id. Results follow the order of DAYS, so they compare directly with
    * IN_2024.
    */
   private static List<Boolean> matches(Query q) throws Exception {
      List<Boolean> result = new ArrayList<>();
      for (int i = 0; i < DAYS.length; i++) {
         OmeaRow row = new OmeaRow(MEDIA.getObjectId((long) i), Map.of("lastUpdated", day(DAYS[i])));
         result.add(q.matches(row, id -> row));
      }
      return result;
   }

   private static Date day(String text) throws Exception {
      // Parses to local midnight; the rows and the expected dates both go through this method, so
      // they compare equal.
      return new SimpleDateFormat("yyyy-MM-dd").parse(text);
   }
}
