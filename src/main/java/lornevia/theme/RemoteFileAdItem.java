/*
 * Describes a downloadable file asset parsed from JSON, with size, URL, optional md5 and a cache
 * file name built from the ad id and a hash of the URL. It carries no name or update time, and
 * always reports itself as remote.
 */
package lornevia.theme;

import org.json.JSONObject;

public class RemoteFileAdItem extends Asset {
   private long size = 0L;
   private String url = null;
   private String md5 = null;
   private String fileName = null;

   /**
    * size and url are required; a missing one makes parse log the error and return null.
    */
   public static RemoteFileAdItem parse(int id, String key, JSONObject json) {
      try {
         long size = json.getLong("size");
         String md5 = json.optString("md5",  null);
         String url = json.getString("url");
         String hash = StringUtils2.hash(url).substring(0, 8);
         String idText = String.valueOf(id);
         // Last five characters of the id, so 9876543 with extension zip gives "76543_h.zip", h
         // being the eight-character URL hash prefix.
         String idSuffix = idText.substring(Math.max(0, idText.length() - 5));
         String extension = StringUtils2.getExtension(url);
         Object[] formatArgs = new Object[3];
         formatArgs[0] = idSuffix;
         formatArgs[1] = hash;
         String extensionSuffix;
         if(extension.equals("")) {
            extensionSuffix = "";
         } else {
            extensionSuffix = "." + extension;
         }

         formatArgs[2] = extensionSuffix;
         RemoteFileAdItem item = new RemoteFileAdItem(key, url, md5, String.format("%s_%s%s", formatArgs), 0L, size);
         return item;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   private RemoteFileAdItem(String key, String url, String md5, String fileName, long updatedTime, long size) {
      super(AssetType2.REMOTE_FILE, key, updatedTime, (String)null);
      this.size = size;
      this.url = url;
      this.md5 = md5;
      this.fileName = fileName;
   }

   public long getSize() {
      return this.size;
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

   @Override
   public boolean isRemote() {
      return true;
   }

   @Override
   public boolean isPreloadable() {
      return true;
   }
}
