/*
 * Wraps a candidate ad that comes from either an AdData2 or a PlacementSettings, depending on
 * which constructor is used, plus a caller-assigned score, ready flag, label and queue slot. The
 * id, size, capacity and keyword getters read from the AdData2 when present, otherwise from the
 * placement, otherwise return zero or an empty set.
 */
package lornevia.theme;

import java.util.HashSet;
import java.util.Set;

public class AdHolder
{
    private PlacementSettings nativeAd = null;
    private AdData2 adData = null;
    private double defaultScale = 1.0;
    private String label = null;
    private QueueEntry slot = null;
    private boolean ready = false;
    private double score = 0.0;

    public AdHolder(final PlacementSettings nativeAd, final double defaultScale)
    {
        super();
        this.nativeAd = nativeAd;
        this.defaultScale = defaultScale;
    }

    public AdHolder(final AdData2 adData)
    {
        super();
        this.adData = adData;
    }

    public void setScore(final double score)
    {
        this.score = score;
    }

    public double getScore()
    {
        return this.score;
    }

    public boolean isReady()
    {
        return this.ready;
    }

    public void setReady(final boolean ready)
    {
        this.ready = ready;
    }

    public void setLabel(final String label)
    {
        this.label = label;
    }

    public void setSlot(final QueueEntry slot)
    {
        this.slot = slot;
    }

    public int getZero()
    {
        return 0;
    }

    public AdData2 getAdData()
    {
        return this.adData;
    }

    public PlacementSettings getNativeAd()
    {
        return this.nativeAd;
    }

    /**
     * Without ad data the id falls back to the placement's getRefreshRate() value; with neither
     * source it is 0.
     */
    public int getAdId()
    {
        int n;
        if (this.adData != null)
        {
            n = this.adData.getAdId();
        }
        else if (this.nativeAd != null)
        {
            n = this.nativeAd.getRefreshRate();
        }
        else
        {
            n = 0;
        }
        return n;
    }

    public float getSize()
    {
        float n;
        if (this.adData != null)
        {
            n = this.adData.getSize();
        }
        else if (this.nativeAd != null)
        {
            // The placement scale is cast to int before widening back to float, so a scale of 1.7
            // gives 1.0.
            n = (int)this.nativeAd.getScale();
        }
        else
        {
            n = 0.0f;
        }
        return n;
    }

    public int getCapacity()
    {
        int n;
        if (this.adData != null)
        {
            n = this.adData.getCapacity();
        }
        else if (this.nativeAd != null)
        {
            n = this.nativeAd.getWidth();
        }
        else
        {
            n = 0;
        }
        return n;
    }

    /**
     * Only ad data supplies a duration; a holder built from a placement reports 0.
     */
    public long getDuration()
    {
        long n;
        if (this.adData != null)
        {
            n = this.adData.getDuration();
        }
        else
        {
            n = 0L;
        }
        return n;
    }

    /**
     * With neither source, each call returns a fresh empty HashSet, so callers get a non-null set
     * in that case.
     */
    public Set<String> getKeywords()
    {
        Set<String> set;
        if (this.adData != null && this.adData.getAdModel() != null)
        {
            set = this.adData.getAdModel().getKeywords();
        }
        else if (this.nativeAd != null && this.nativeAd.getAdModel() != null)
        {
            set = this.nativeAd.getAdModel().getLabels();
        }
        else
        {
            set = new HashSet<String>();
        }
        return set;
    }

    @Override
    public String toString()
    {
        int n;
        if (this.adData != null)
        {
            // -1 marks an unset override; any other value, e.g. 3, is printed instead of the
            // regular capacity.
            if (this.adData.getCapacityOverride() != -1)
            {
                n = this.adData.getCapacityOverride();
            }
            else
            {
                n = this.adData.getCapacity();
            }
        }
        else if (this.nativeAd != null)
        {
            n = this.nativeAd.getWidth();
        }
        else
        {
            n = 0;
        }
        String s;
        if (this.slot != null)
        {
            s = this.slot.getName();
        }
        else
        {
            s = "";
        }

        // Produces "[slotName][capacity]", e.g. "[top][5]", or "[][5]" when no slot has been
        // assigned.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(s);
        sb.append("][");
        sb.append(n);
        sb.append("]");
        return sb.toString();
    }
}
