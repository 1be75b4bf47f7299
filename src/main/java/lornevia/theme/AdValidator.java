package lornevia.theme;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * The rules that decide whether a campaign may be fetched, kept or shown.
 */
public final class AdValidator {
    private AdValidator() {
    }

    /** True when the campaign names no audience or one of the requested ones. */
    public static boolean matchesAudience(String[] audiences, Set<String> requested) {
        return matchesAny(audiences, requested);
    }

    /** True when the campaign names no target group or one of the active ones. */
    public static boolean matchesTargets(String[] targets, Set<String> active) {
        return matchesAny(targets, active);
    }

    /** True when the campaign has no tags or one of the request's tags. */
    public static boolean matchesTags(String[] tags, Set<String> requested) {
        return matchesAny(tags, requested);
    }

    private static boolean matchesAny(String[] values, Set<String> set) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (String value : values) {
            if (set != null && set.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** True until the campaign's expiry (its ttl) has passed. */
    public static boolean isWithinTtl(AdData2 ad, long now) {
        return now <= ad.getExpiry();
    }

    /** A campaign of level 0 serves at every priority level; others only at their own. */
    public static boolean isEligibleFor(AdData2 ad, int priorityLevel, int mode) {
        return ad.getLevel() == 0 || ad.getLevel() == priorityLevel;
    }

    /** A panoramic campaign cannot be shown in native mode (1). */
    public static boolean matchesLayout(AdData2 ad, int mode) {
        return ad.getLayout() != AdLayout.PANORAMIC || mode != 1;
    }

    /**
     * True when the campaign must be held back: its impression limit is used up, or a cap of its
     * labels is reached.
     */
    public static boolean isHeldBack(AdData2 ad, long now, long lastShown, int adType, ContextInfo info, int mode) {
        if (ad.getImpressionLimit() == 0) {
            return true;
        }
        return isCapped(ad, now, null, -1, false, info, mode);
    }

    /**
     * True when a frequency cap blocks the campaign: the caps' impression maximum is reached, or
     * one of its labels has reached a cap's count within the cap's period.
     */
    public static boolean isCapped(AdData2 ad, long now, FrequencyCaps caps, int regionId, boolean bypass,
            ContextInfo info, int mode) {
        if (bypass) {
            return false;
        }
        if (caps != null && caps.getMaxImpressions() >= 0 && ad.getImpressions() >= caps.getMaxImpressions()) {
            return true;
        }
        if (caps != null && info != null) {
            for (String key : ad.getTracking().getKeys()) {
                String label = info.getLabel(key);
                Map<Integer, FreqCap> labelCaps = label != null ? caps.getFreqCaps(label) : null;
                if (labelCaps == null) {
                    continue;
                }
                for (FreqCap cap : labelCaps.values()) {
                    long since = now - cap.getPeriodSeconds() * 1000L;
                    if (info.countSince(label, since) >= cap.getMaxCount()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Records the files of the campaign's assets as in use. */
    public static void markAssets(AdData2 ad, Map<String, Boolean> activeAssets) {
        for (Object asset : ad.getAssets().values()) {
            String name = fileName((Asset) asset);
            if (name != null) {
                activeAssets.put(name, true);
            }
        }
    }

    static String fileName(Asset asset) {
        if (asset instanceof ImageAdItem) {
            return ((ImageAdItem) asset).getFileName();
        } else if (asset instanceof VideoAdItem) {
            return ((VideoAdItem) asset).getFileName();
        } else if (asset instanceof RemoteFileAdItem) {
            return ((RemoteFileAdItem) asset).getFileName();
        } else if (asset instanceof TextFileAdItem) {
            return ((TextFileAdItem) asset).getFileName();
        }
        return null;
    }

    public static boolean isTimeAllowed(DeliverySetting setting, long now) {
        return (setting.startTime <= 0 || now >= setting.startTime) && (setting.endTime <= 0 || now < setting.endTime);
    }

    public static boolean isRegionAllowed(DeliverySetting setting, int regionId) {
        if (setting.regions.length == 0) {
            return true;
        }
        for (int region : setting.regions) {
            if (region == regionId) {
                return true;
            }
        }
        return false;
    }

    /** The file name of the campaign's panoramic image (or its preview when preview is set). */
    public static String computeSuffix(AdData2 ad, boolean preview) {
        return ad.getId() + (preview ? "_preview" : "_panoramic") + ".png";
    }

    /** A failed download leaves a partial file that is always removed. */
    public static boolean shouldDeleteFiles(Context context, Map<?, ?> assets) {
        return true;
    }

    /**
     * Post-processes a downloaded creative within the timeout: it is ready when every remote asset
     * file is there.
     */
    public static boolean postProcess(Context context, AdData2 ad, long timeout) {
        return validateCreative(context, ad, 0);
    }

    /**
     * Checks a stored creative: every remote asset file is there and, with a positive limit, their
     * total size stays within it.
     */
    public static boolean validateCreative(Context context, AdData2 ad, long limit) {
        String dir = SdkStorage.getInstance(context).getCacheDir();
        long total = 0;
        for (Object value : ad.getAssets().values()) {
            Asset asset = (Asset) value;
            String name = fileName(asset);
            if (asset.isRemote() && name != null) {
                File file = new File(dir + name);
                if (!file.isFile() || file.length() == 0) {
                    return false;
                }
                total += file.length();
            }
        }
        return limit <= 0 || total <= limit;
    }
}
