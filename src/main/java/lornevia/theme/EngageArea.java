/*
 * Holds a rectangle as integer x, y, width and height, read from the ENGAGE_AREA effect setting.
 */
package lornevia.theme;

import org.json.JSONObject;

public class EngageArea {
   private int x = 0;
   private int y = 0;
   private int width = 0;
   private int height = 0;

   /**
    * Missing or non-numeric fields fall back to 0, so an empty object yields a zero-sized area at
    * the origin.
    */
   static EngageArea parse(JSONObject engageAreaJson) {
      EngageArea area = new EngageArea();
      area.x = engageAreaJson.optInt("x", 0);
      area.y = engageAreaJson.optInt("y", 0);
      area.width = engageAreaJson.optInt("width", 0);
      area.height = engageAreaJson.optInt("height", 0);
      return area;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }
}
