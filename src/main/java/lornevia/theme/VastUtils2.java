/*
 * Null-tolerant helpers that merge parsed VAST values into VastAd's collections, plus a duration
 * parser.
 */
package lornevia.theme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VastUtils2 {

    /**
     * Add the values of the second map parameter , to the first map paramater.
     */
    public static <K,V> void mergeMap(Map<K, List<V>> map1, Map<K, List<V>> map2) {

        // For map1 {start:[a]} and map2 {start:[b], complete:[c]} the result is {start:[a,b],
        // complete:[c]}. Keys found only in map1 keep their lists, and each merged key gets a new
        // list.
        if( map1 == null || map2 == null){
            return ;
        }

        for (K key : map2.keySet()) {
            List<V> vals = new ArrayList<V>();
            if (map1.containsKey(key)) {
                vals.addAll(map1.get(key));
            }
            if (map2.containsKey(key)) {
                vals.addAll(map2.get(key));
            }
            map1.put(key, vals);
        }
    }

    public static void addIfNotEmpty(List<String> collection, String str){
        if( collection==null|| TextUtils.isEmpty(str)){
            return;
        }
        collection.add(str);
    }

    public static <T> void addAll(List<T> collection, List<T> items){
        if( collection == null || items == null){
            return;
        }
        collection.addAll(items);
    }


    /**
     * Accepts HH:MM:SS with an optional fourth part, which is added as a count of milliseconds;
     * fewer than three parts gives -1. "00:01:05.250" gives 65250.
     */
    public static long parseDuration(String dur) {
        long result;
        String[] chunks = dur.split("[:.]");
        if (chunks.length < 3) {
            result = -1;
        } else {
            int hour = Integer.parseInt(chunks[0]);
            int minute = Integer.parseInt(chunks[1]);
            int second = Integer.parseInt(chunks[2]);
            int millisecond = 0;

            if (chunks.length == 4) {
                millisecond = Integer.parseInt(chunks[3]);
            }

            result = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + millisecond;
        }

        return result;
    }
}
