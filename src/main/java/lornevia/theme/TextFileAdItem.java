/*
 * Holds a text asset together with a file name derived from the ad id, a hash of the text and an
 * extension.
 */
package lornevia.theme;

import org.json.JSONObject;

public class TextFileAdItem extends Asset {
   private String text = null;
   private String fileName = null;
   private String extension = null;
   private long size = -1L;

   public static TextFileAdItem parse(int id, String key, JSONObject json) {
      try {
         String text = json.getString("text");
         // Extension defaults to txt, so the name always has a dot: id 42 without extension gives
         // "42_h.txt", h being the text hash prefix.
         String extension = json.optString("extension",  "txt");
         String hash = StringUtils2.hash(text).substring(0, 8);
         String idText = String.valueOf(id);
         // Because the hash comes from the text, the same text under the same id always yields the
         // same file name.
         String fileName = String.format("%s_%s.%s", idText.substring(Math.max(0, idText.length() - 5)), hash, extension);
         TextFileAdItem item = new TextFileAdItem(key, text, extension, fileName, 0L);
         return item;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   public TextFileAdItem(String key, String text, String extension, String fileName, long updatedTime) {
      super(AssetType2.TEXT_FILE, key, updatedTime, (String)null);
      this.text = text;
      this.extension = extension;
      this.fileName = fileName;
   }

   public String getText() {
      return this.text;
   }

   public String getFileName() {
      return this.fileName;
   }

   public long getSize() {
      return this.size;
   }

   @Override
   public boolean isPreloadable() {
      return true;
   }
}
