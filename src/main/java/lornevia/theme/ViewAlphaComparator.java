/*
 * Orders Android views by alpha, highest first, for use with raw-typed sorts.
 */
package lornevia.theme;

import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.Comparator;

public class ViewAlphaComparator implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      // Arguments are cast to View, so sorting anything else throws ClassCastException.
      return this.compareAlpha((View)first, (View)second);
   }

   // Sorts views in descending order of their value
   public int compareAlpha(View first, View second) {
      float firstAlpha = ViewCompat.getAlpha(first);
      float secondAlpha = ViewCompat.getAlpha(second);
      byte result;
      // Returns -1 when the first view is more opaque, so 1.0 sorts before 0.5; equal alphas give
      // 0 and keep their order under a stable sort.
      if(firstAlpha > secondAlpha) {
         result = -1;
      } else if(firstAlpha < secondAlpha) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }
}
