/*
 * Turns the trending JSON text into a TrendingData that holds one TrendItem per usable candidate.
 * When the info object has a non-empty title and icon, they are copied onto every item as its link
 * and source. Returns null for null input or when data.candidates is absent.
 */
package lornevia.theme;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingResponseParser {

    public static final String TAG = TrendingResponseParser.class.getSimpleName();

    public static TrendingData parseTrendingJson(String jsonData) throws
            JSONException {
        if (jsonData != null) {
            String llinkUrl = "";
            String source = "";
            ArrayList<TrendItem> trendItems = new ArrayList<>();
            JSONObject jObjMain = new JSONObject(jsonData);

            if (jObjMain.has("info")) {
                JSONObject info = jObjMain.getJSONObject("info");
                if (info.has("title")) {
                    llinkUrl = info.getString("title");
                }
                if (info.has("icon")) {
                    source = info.getString("icon");
                }
            }

            // getJSONObject throws a JSONException when data exists but is not an object, and that
            // exception propagates to the caller.
            if (jObjMain.has("data")
                    && jObjMain.getJSONObject("data").has("candidates")) {
                JSONArray candidates = jObjMain.getJSONObject("data")
                        .getJSONArray("candidates");
                String term = "";
                String category = "";
                String tag = "";
                for (int i = 0; i < candidates.length(); i++) {
                    // This line sits outside the try, so a candidate that is not an object aborts
                    // the whole parse with a JSONException.
                    JSONObject candidate = candidates.getJSONObject(i);
                    // These fields are reset for each candidate so that a missing field does not
                    // carry over the previous candidate's value.
                    category = "";
                    tag = "";
                    try {
                        // A candidate without searchTerm throws here and is skipped by the catch
                        // below, so the list can be shorter than the candidates array.
                        term = candidate.getString("searchTerm");
                        if (candidate.has("score")) {
                            candidate.getString("score");
                        }
                        if (candidate.has("categories")) {
                            JSONArray categoriesJarray = candidate.getJSONArray("categories");
                            if (categoriesJarray != null && categoriesJarray.length() > 0) {
                                // Only the first category is kept; for example, ["news","sports"]
                                // gives news.
                                category = categoriesJarray.getString(0);
                            }
                        }

                        if (candidate.has("searchLink")) {
                            tag = candidate.getString("searchLink");
                        }
                        if (BuildConfig.DEBUG) {
                            Log.v("Trending Data", " sTerm: " + term + " category: "
                                    + category);
                        }
                        TrendItem trendItem = new TrendItem(term, category);
                        trendItem.setTag(tag);

                        // An empty string means the info field was missing, so the setter is not
                        // called at all.
                        if (!llinkUrl.isEmpty()) {
                            trendItem.setLink(llinkUrl);
                        }

                        if (!source.isEmpty()) {
                            trendItem.setSource(source);
                        }
                        trendItems.add(trendItem);
                    } catch (JSONException e) {
                        Log.e("Trending Data", "Exception parsing JSON ");
                    }
                }
                return new TrendingData(null, trendItems);
            }
        }
        return null;
    }

}
