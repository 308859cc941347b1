/*
 * Starts the program. It sets the title, home directory and image resources, turns name=value
 * arguments into system properties, starts the locale and logging, runs Application.init and
 * start, then opens a logon if a target property names one. Bad arguments are collected before the
 * logger exists and are logged once it has been initialized.
 */
package solvitix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import solvitix.util.DesignerLogger;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.LocaleSelection;

import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 * The main solviTix class.
 */

public class Main 
{

public static void main(String[] args)
   {
      Home.setApplicationTitle("jPalio Designer");
      Home.setHomeDirectory(new File(System.getProperty("user.home"), ".torn/solvitix"));

      ResourceManager.addResourcePool(new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images"));

      // Arguments become system properties before anything reads them, so
      // disable-security-manager=yes or target=... given on the command line take effect below.
      extractProperties(args);
      
      if ("yes".equals(System.getProperty("disable-security-manager")))
         System.setSecurityManager(null);

      LocaleSelection.selectLocaleAtStartup();

      DesignerLogger.initialize();
      for (String arg : invalidArguments)
         DesignerLogger.getLogger("solvitix.Main").log(Level.WARNING, "invalid-argument", arg);

      Application.init();

      Application.start();
      
      startDefaultSession();
   }


   private static void startDefaultSession()
   {
      String target = System.getProperty("target");
      if (JavaUtils.isEmpty(target))
         return;
      /********************************************
       * FMT:   user@host:port/servlet 
       ********************************************/

      String tab[] = target.split("@|:|/", -1);
      // The split keeps empty pieces because the limit is -1: "ann@host:/svc" gives ann, host, an
      // empty port and svc, and the default port is then used.
      if (tab.length < 4)
      {
         DesignerLogger.getLogger("solvitix.Main").log(Level.WARNING, "invalid-argument", "target=" + target);
         return;
      }

      // A non-empty port piece is parsed as a decimal int; otherwise the default port stays.
      int port = DefaultSessionSource.DEFAULT_PORT;
      if (tab[2] != null && tab[2].length() != 0)
         port = Integer.parseInt(tab[2]);

      Application.startLogon(new DefaultSessionSource(tab[0], null, tab[1], port, tab[3]));
   }


   /** Logged once the logger is initialized, which reads properties given here. */
   private static final List<String> invalidArguments = new ArrayList<String>();

   private static void extractProperties(String[] args)
   {
      for (int i = 0; i < args.length; i ++)
      {
         String arg = args[i];
         int idx = arg.indexOf('=');

         // An index of 0 (leading '=') or -1 (no '=') marks the argument invalid; the value is
         // everything after the first '=', so a=b=c sets a to "b=c".
         if (idx <= 0)
            invalidArguments.add(arg);
         else  /* name, value */
            System.setProperty(arg.substring(0, idx), arg.substring(idx + 1, arg.length()));
      }
   }

} // end of class Main
