package lornevia.theme;

import org.json.JSONObject;

public class ImageAdItem extends Asset {
   private int width = 0;
   private int height = 0;
   private long size = 0L;
   private String url = null;
   private String hash = null;
   private String md5 = null;
   private String fileName = null;

   private ImageAdItem(String key, long updatedTime, String name, String url, String hash, String md5, long size, int width, int height, String fileName) {
      super(AssetType2.IMAGE, key, updatedTime, name);
      this.url = url;
      this.hash = hash;
      this.width = width;
      this.height = height;
      this.size = size;
      this.fileName = fileName;
      this.md5 = md5;
   }

   public static ImageAdItem parse(int id, String key, JSONObject json) {
      try {
         // The JSON timestamp is multiplied by 1000, so 1500 becomes 1500000.
         long updatedTime = 1000L * json.getLong("updated_time");
         long size = json.getLong("size");
         int width = json.getInt("width");
         int height = json.getInt("height");
         String md5 = json.optString("md5",  null);
         String url = json.getString("url");
         boolean isLocal = url.startsWith("file://");
         String name = json.optString("name",  null);
         String hash;
         if(isLocal) {
            hash = url;
         } else {
            // Only the first eight characters of the hash are kept; a hash shorter than that
            // throws and parse returns null.
            hash = StringUtils2.hash(url).substring(0, 8);
         }

         // Cache file name: last five digits of the id, hash prefix and extension
         String idText = String.valueOf(id);
         // For id 1234567 this is "34567"; Math.max keeps short ids whole, so 42 stays "42".
         String idSuffix = idText.substring(Math.max(0, idText.length() - 5));
         String extension = StringUtils2.getExtension(url);
         String fileName;
         if(isLocal) {
            fileName = url.substring(1 + url.lastIndexOf("/"));
         } else {
            int hasExtension = extension.equals("")?0:1;
            String extensionSuffix = "";
            if(hasExtension != 0) {
               extensionSuffix = "." + extension;
            }

            // With png from getExtension this gives "34567_h.png", h being the hash prefix; an
            // empty extension leaves out the dot too.
            fileName = String.format("%s_%s%s", new Object[]{idSuffix, hash, extensionSuffix});
         }

         ImageAdItem item = new ImageAdItem(key, updatedTime, name, url, hash, md5, size, width, height, fileName);
         return item;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   public String getUrl() {
      return this.url;
   }

   public String getFileName() {
      return this.fileName;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public long getSize() {
      return this.size;
   }

   public String getMd5() {
      return this.md5;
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
