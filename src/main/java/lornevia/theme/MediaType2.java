/*
 * Media kinds; isValidName checks a name case-insensitively and returns false instead of throwing
 * for unknown or null names.
 */
package lornevia.theme;

public enum MediaType2 {
   VIDEO,
   IMAGE,
   WEBVIEW,
   MOTION_PICTURE;

   public static boolean isValidName(String name) {
      boolean valid;
      try {
         valid = valueOf(name.toUpperCase()) != null;
      } catch (Exception e) {
         valid = false;
      }

      return valid;
   }
}
