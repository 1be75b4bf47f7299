/*
 * Parses effect timing and engagement settings from JSON into a sparse array indexed by
 * EffectSettingKey ordinal, holding a Double, Boolean or EngageArea depending on the key. Readers
 * query by key and get 0.0 or null for missing entries.
 */
package lornevia.theme;

import android.util.SparseArray;

import java.util.Iterator;

import org.json.JSONObject;

public class EffectSettings extends SparseArray<Object> {
   public static EffectSettings parse(JSONObject json) {
      try {
         EffectSettings config = new EffectSettings();
         Iterator keys = json.keys();

         while(keys.hasNext()) {
            String name = (String)keys.next();
            EffectSettingKey keyConfig = EffectSettingKey.fromName(name);
            // Only ENGAGE_AREA and SHUFFLE have their own types; every other key, including
            // INVALID for unknown names, must be numeric, or getDouble throws and the whole parse
            // returns null.
            if (keyConfig == EffectSettingKey.ENGAGE_AREA)
            {
               EngageArea engage = EngageArea.parse(json.getJSONObject(name));
               config.setValue(keyConfig, engage);
            }
            else if (keyConfig == EffectSettingKey.SHUFFLE)
            {
               config.setValue(keyConfig, json.getBoolean(name));
            }
            else
            {
               config.setValue(keyConfig, json.getDouble(name));
            }
         }

         return config;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   private void setValue(EffectSettingKey key, Object value) {
      this.put(key.ordinal(), value);
   }

   public boolean hasValue(EffectSettingKey key) {
      boolean present;
      if(this.get(key.ordinal()) != null) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   public double getNumber(EffectSettingKey key) {
      Object value = this.get(key.ordinal());
      // Non-Double values read as 0.0, so asking for SHUFFLE gives 0.0 because parse stores it as
      // a Boolean.
      return value != null && value instanceof Double?((Double) value).doubleValue():0.0D;
   }

   public EngageArea getEngageArea() {
      Object value = this.get(EffectSettingKey.ENGAGE_AREA.ordinal());
      EngageArea area;
      if(value != null) {
         area = (EngageArea)value;
      } else {
         area = null;
      }

      return area;
   }
}
