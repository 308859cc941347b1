/*
 * Registers the program's parameters from a table of names, types and defaults, read first through
 * a system loader and then, when the system classpath has a designer.properties file, through a
 * loader for that file.
 */
package solvitix;

import torn.util.prms.ParameterLoaders;
import torn.util.prms.Parameters;

public class Globals extends Parameters
{
   /**
    * Each row holds a name, a value type and a default; a null default leaves the parameter
    * without a value unless a loader supplies one.
    */
   private static final Object[][] basicParameters =
   {
         {
            "help.online_help_url",
            String.class,
            "http://help.example/help/index.html"
         },
         { "application.mode",          String.class,  "multiple-sites" },
         {
            "application.enable_auto_login",
            Boolean.class,
            Boolean.TRUE
         },
         { "application.projects",      String.class,   null },
         { "application.projects.base_path",      String.class,   null },
         {
            "debug.check_libraries",
            Boolean.class,
            Boolean.FALSE
         },
         {
            "debug.trace_queries",
            Boolean.class,
            Boolean.FALSE
         },
         {
            "debug.enabled",
            Boolean.class,
            Boolean.FALSE
         }
   };


   static void initParameters()
   {
      // Set as a system property before any loader is registered.
      System.setProperty("database.query_timeout", "10");

      registerParameterLoader(ParameterLoaders.systemParameterLoader(basicParameters));

      /*
      make a simple introspection of the "classpath"
      */

      ClassLoader loader = ClassLoader.getSystemClassLoader();

      // The properties-file loader is added second and only when the resource exists; the same
      // table drives how its values are parsed.
      if (loader.getResource("designer.properties") != null)
         registerParameterLoader(
               ParameterLoaders.propertiesFileParameterLoader(basicParameters, loader, "designer.properties", true)
         );

      System.setProperty("program.icon", "icon/designer16x16.gif");
   }
}
