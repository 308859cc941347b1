package solvitix;

import java.net.URL;
import java.util.Properties;

import solvitix.util.Utils;

public class Version
{
   private static String appVersion;
   private static String appReleaseDate;
   private static String appBuildNumber;
   private static String appCopyright;


   /**
    * If version.properties is missing, all four fields stay null and callers must allow for that.
    */
   static
   {
      URL resource = Version.class.getResource("/solvitix/version.properties");
      if (resource != null)
      {
         Properties config = Utils.getFileContentAsProperties(resource);
         appVersion = (String) config.get("version");
         appReleaseDate = (String) config.get("date");
         appCopyright = (String) config.get("copyright");
         appBuildNumber = (String) config.get("build");
      }
   }


   /**
    * Null when the version resource is absent or has no "version" key.
    */
   public static String getAppVersion()
   {
      return appVersion;
   }


   public static String getAppReleaseDate()
   {
      return appReleaseDate;
   }


   public static String getAppCopyright()
   {
      return appCopyright;
   }


   public static String getBuildNumber()
   {
      return appBuildNumber;
   }
}
