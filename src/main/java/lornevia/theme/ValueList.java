/*
 * Reads a named list of AssetType2 constants from the "value" array, keeping order and duplicates;
 * each element is turned to a string and upper-cased before valueOf, so "abc" is looked up as ABC.
 */
package lornevia.theme;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValueList
{

    private String name;
    private List<AssetType2> items;

    private ValueList()
    {
        name = null;
        items = new LinkedList<AssetType2>();
    }

    public static ValueList fromJson(JSONObject json)
    {
        ValueList namedList = null;

        try {
            if (json != null)
            {
                ValueList parsed = new ValueList();
                parsed.name = json.getString("name");
                JSONArray items = json.getJSONArray("value");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        // An element naming no AssetType2 constant makes valueOf throw, and the
                        // catch below then returns null for the whole list, not just that item.
                        AssetType2 item = AssetType2.valueOf((String)items.get(i).toString().toUpperCase());
                        parsed.items.add(item);
                    }
                }
                namedList = parsed;
            }
        }
        catch (Exception e) {
        }
        return namedList;
    }

    public String getName()
    {
        return name;
    }

    public List<AssetType2> getItems()
    {
        return items;
    }
}
