/*
 * Describes a video asset parsed from JSON: dimensions, duration, byte size, URL, optional name
 * and md5, and a derived cache file name. Width and height are mutable and feed
 * AdFormat2.isRenderable, which rejects landscape videos.
 */
package lornevia.theme;

import org.json.JSONObject;

public class VideoAdItem extends Asset {
   private int width = 0;
   private int height = 0;
   private int duration = 0;
   private long size = 0L;
   private String url = null;
   private String hash = null;
   private String md5 = null;
   private String fileName = null;

   private VideoAdItem(String key, long updatedTime, String name, String url, String hash, String md5, long size, int width, int height, int duration, String fileName) {
      super(AssetType2.VIDEO, key, updatedTime, name);
      this.url = url;
      this.hash = hash;
      this.md5 = md5;
      this.size = size;
      this.width = width;
      this.height = height;
      this.duration = duration;
      this.fileName = fileName;
   }

   public static VideoAdItem parse(int id, String key, JSONObject json) {
      try {
         // size, updated_time, width, height, duration and url are all required; any missing one
         // makes parse log and return null.
         long size = json.getLong("size");
         // The timestamp is multiplied by 1000, e.g. 1500 becomes 1500000.
         long updatedTime = 1000L * json.getLong("updated_time");
         int width = json.getInt("width");
         int height = json.getInt("height");
         int duration = json.getInt("duration");
         String name = json.optString("name",  null);
         String md5 = json.optString("md5",  null);
         String url = json.getString("url");
         String hash = StringUtils2.hash(url).substring(0, 8);
         String idText = String.valueOf(id);
         idText.substring(Math.max(0, idText.length() - 5));
         String extension = StringUtils2.getExtension(url);
         Object[] formatArgs = new Object[3];
         // The file name uses the id text in full: id 1234567 with extension mp4 gives
         // "1234567_h.mp4", h being the first eight characters of the URL hash.
         formatArgs[0] = idText;
         formatArgs[1] = hash;
         String extensionSuffix;
         if(extension.equals("")) {
            extensionSuffix = "";
         } else {
            extensionSuffix = "." + extension;
         }

         formatArgs[2] = extensionSuffix;
         VideoAdItem item = new VideoAdItem(key, updatedTime, name, url, hash, md5, size, width, height, duration, String.format("%s_%s%s", formatArgs));
         return item;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   public String getUrl() {
      return this.url;
   }

   public String getMd5() {
      return this.md5;
   }

   public String getFileName() {
      return this.fileName;
   }

   public int getWidth() {
      return this.width;
   }

   /**
    * Changing width or height after parsing changes whether isRenderable treats the video as
    * landscape.
    */
   public void setWidth(int width) {
      this.width = width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public int getDuration2() {
      return this.duration;
   }

   public long getSize() {
      return this.size;
   }

   @Override
   public boolean isRemote() {
      return this.url != null && !this.url.startsWith("file://");
   }

   @Override
   public boolean isPreloadable() {
      return true;
   }
}
