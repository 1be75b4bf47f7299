/*
 * Holds a plain text asset read from the JSON "text" field, with no update time or name; a missing
 * field makes parse log and return null.
 */
package lornevia.theme;

import org.json.JSONObject;

public class TextAdItem extends Asset {
   private String text = null;

   private TextAdItem(String key, String text, long updatedTime) {
      super(AssetType2.TEXT, key, updatedTime, (String)null);
      this.text = text;
   }

   public static TextAdItem parse(int id, String key, JSONObject json) {
      try {
         String text = json.getString("text");
         TextAdItem item = new TextAdItem(key, text, 0L);
         return item;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   public String getText() {
      return this.text;
   }
}
