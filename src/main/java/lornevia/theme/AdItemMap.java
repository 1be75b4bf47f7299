/*
 * Holds an ad's assets keyed by uppercase field name, and keeps a list of the keys holding remote
 * files plus the set of asset types present. Every insert, including plain put, goes through
 * addItem so both records stay updated; they only grow, since removal is not tracked.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AdItemMap extends HashMap<String, Asset> {
   private List<String> remoteFileKeys = new ArrayList();
   private Set<AssetType2> contentTypes = new HashSet<AssetType2>();

   @Override
   public Asset put(String key, Asset value) {
      return this.addItem(key, value);
   }

   /**
    * Keys are uppercased so hasField and getItem, which look up AdField names, find them; assets
    * that Asset.create returns as null are skipped, and any parse failure returns null for the
    * whole map.
    */
   public static AdItemMap parse(int id, JSONObject json) {
      try {
         AdItemMap map = new AdItemMap();
         Iterator keys = json.keys();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            Asset asset = Asset.create(id, key, json.getJSONObject(key));
            if(asset != null) {
               map.addItem(key.toUpperCase(), asset);
            }
         }

         return map;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   public Asset addItem(String key, Asset asset) {
      if(asset.getType() == AssetType2.REMOTE_FILE) {
         this.remoteFileKeys.add(key);
      }

      this.contentTypes.add(asset.getType());
      return (Asset)super.put(key, asset);
   }

   public boolean hasType(AssetType2 type) {
      return this.contentTypes.contains(type);
   }

   public boolean hasField(AdField field) {
      return this.containsKey(field.toString());
   }

   public Asset getItem(AdField field) {
      return (Asset)this.get(field.toString());
   }

   public List<String> getRemoteFileKeys() {
      return this.remoteFileKeys;
   }
}
