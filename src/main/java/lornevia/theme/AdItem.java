/*
 * Wraps an AdData record as a list item, copying most of its values into fields when built and
 * adding local state such as position, selection and a listener. The hidden flag and rank are read
 * and written straight through to the wrapped record instead. toJson and fromJson convert an item
 * to and from a JSON object that holds the record under the key data, and fromJson picks the
 * parsing helper from the record's channel value.
 */
package lornevia.theme;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.inmobi.IMData;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends AdBase {
    public AdData adData;
    private long timestamp;
    private int type;
    private String title;
    private int status;
    private String url;
    private int priority;
    private int category;
    private ParseResult listener;
    private String description;
    private int position;
    private int sortOrder;
    private boolean selected;

    /**
     * Values copied here are fixed at construction, so later changes to the wrapped record do not
     * show in the matching getters; isHidden, getRank and hasTimestamp read the record live
     * instead. The record must be non-null, since the super call reads its fields first.
     */
    public AdItem(AdData paramAdData)
    {
        super(paramAdData.x, paramAdData.y, paramAdData.z);
        this.adData = paramAdData;
        this.timestamp = paramAdData.a;
        this.type = paramAdData.l;
        this.title = paramAdData.c;
        this.status = paramAdData.m;
        this.url = paramAdData.h;
        this.priority = paramAdData.A;
        this.category = paramAdData.J;
        this.description = paramAdData.v;
        this.sortOrder = paramAdData.I;
    }

    public int getPosition()
    {
        return this.position;
    }

    public void setPosition(int paramInt)
    {
        this.position = paramInt;
    }

    public String getTitle()
    {
        return this.title;
    }

    public int getType()
    {
        return this.type;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public int getStatus()
    {
        return this.status;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public int getCategory()
    {
        return this.category;
    }

    public void setListener(ParseResult paramParseResult)
    {
        this.listener = paramParseResult;
    }

    public ParseResult getListener()
    {
        return this.listener;
    }

    public AdData getAdData()
    {
        return this.adData;
    }

    /**
     * Status 0 means pending and 1 means completed; any other value makes both this and
     * isCompleted return false.
     */
    public boolean isPending()
    {
        return this.status == 0;
    }

    public boolean isCompleted()
    {
        return this.status == 1;
    }

    public String getUrl()
    {
        return this.url;
    }

    public int getSlot()
    {
        return this.slot;
    }

    public String getLabel()
    {
        return this.label;
    }

    public String getDescription()
    {
        return this.description;
    }

    public boolean isHidden()
    {
        return this.adData.U;
    }

    public void setHidden(boolean paramBoolean)
    {
        this.adData.U = paramBoolean;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSelected(boolean paramBoolean)
    {
        this.selected = paramBoolean;
    }

    public int getRank()
    {
        return this.adData.V;
    }

    public void setRank(int paramInt)
    {
        this.adData.V = paramInt;
    }

    /**
     * Reads the record live, so it can disagree with getTimestamp if the record changed after this
     * item was built.
     */
    public boolean hasTimestamp()
    {
        return this.adData.a > 0L;
    }

    /**
     * Only the wrapped record is written, so position, selection and listener are lost on a round
     * trip through fromJson. A null record yields an empty object.
     */
    public static JSONObject toJson(AdItem paramAdItem)
            throws JSONException
    {
        JSONObject localJSONObject = new JSONObject();
        if (paramAdItem.adData != null)
        {
            if ((paramAdItem.adData instanceof IMData)) {
                localJSONObject.put("data", IMData.a((IMData)paramAdItem.adData));
            } else {
                localJSONObject.put("data", AdData.b(paramAdItem.adData));
            }
        }
        return localJSONObject;
    }

    public static AdItem fromJson(JSONObject paramJSONObject)
            throws JSONException
    {
        // Stays null for a null argument or for a channel that matches none of the branches below,
        // so callers get null rather than an exception in those cases; a missing data key still
        // throws JSONException.
        Object localObject = null;
        AdData localAdData;
        if (paramJSONObject != null)
        {
            JSONObject localJSONObject = paramJSONObject.getJSONObject("data");
            // the ad channel decides which data class parses the entry
            if (("download".equals(localJSONObject.optString("channel"))) || ("facebook".equals(localJSONObject.opt("channel"))) || ("facebook1".equals(localJSONObject.opt("channel")))) {
                localAdData = AdData.a(localJSONObject);
                localObject = new AdItem(localAdData);
            } else if ("inmobi".equals(localJSONObject.optString("channel"))) {
                localAdData = IMData.b(localJSONObject);
                localObject = new AdItem(localAdData);
            } else if ("mopub".equals(localJSONObject.optString("channel"))) {
                localAdData = AdData.a(localJSONObject);
                localObject = new AdItem(localAdData);
            }
        }
        return (AdItem)localObject;
    }
}
