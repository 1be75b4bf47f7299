package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Plans the prefetcher's passes: names the fetch types, picks the request groups a pass works on
 * (with how many ads each still needs as its depth) and collects their candidates: the campaigns
 * of the group still missing their creative, and the provider units that can resolve a campaign
 * for it.
 */
public class FetchNames {
    /** By fetch type: 0 flying request, 1 reschedule, 2 preload, 3 predictive, 4 unit resolved, 5 decision timeout. */
    private static final String[] NAMES = {"prefetch", "reschedule", "preload", "predictive prefetch",
            "unit resolved fetch", "decision timeout fetch"};

    private final boolean debug;
    private ServingConfig config;
    private final PrefixedCache store;
    private final AdSelector repository;
    private SdkEnvironment placements;

    public FetchNames(boolean debug, ServingConfig config, PrefixedCache store, AdSelector repository) {
        this.debug = debug;
        this.config = config;
        this.store = store;
        this.repository = repository;
    }

    public String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "fetch";
    }

    public void applyConfig(ServingConfig config) {
        this.config = config;
    }

    public void bindPlacements(SdkEnvironment placements) {
        this.placements = placements;
    }

    /**
     * The request groups to work on: the waiting ones (all of them, or only groupName), plus
     * groupName itself when no request of it waits. A group's depth is the number of ads it waits
     * for (its preload count, at least 1).
     */
    public LinkedHashMap<String, QueueEntry> selectGroups(String groupName, ArrayList<QueueEntry> waiting, int type) {
        LinkedHashMap<String, QueueEntry> groups = new LinkedHashMap<String, QueueEntry>();
        if (waiting != null) {
            for (QueueEntry entry : waiting) {
                if (groupName == null || groupName.equals(entry.getName())) {
                    entry.setDepth(Math.max(1, entry.getWeight()));
                    groups.put(entry.getName(), entry);
                }
            }
        }
        if (groupName != null && !groups.containsKey(groupName)) {
            QueueEntry entry = new QueueEntry();
            entry.setName(groupName);
            entry.setTitle(InternalRequestInfo.retrievePlacementGroupName(groupName));
            entry.setDepth(1);
            groups.put(groupName, entry);
        }
        if (debug) {
            Logger4.debug("    " + getName(type) + " groups " + groups.keySet());
        }
        return groups;
    }

    /** Marks the layer as taken for the group (a campaign of it is downloading). */
    public void markExcluded(HashMap<Integer, HashSet<String>> excludedIds, int layer, String groupName) {
        HashSet<String> names = excludedIds.get(layer);
        if (names == null) {
            names = new HashSet<String>();
            excludedIds.put(layer, names);
        }
        names.add(groupName);
    }

    private static boolean isExcluded(HashMap<Integer, HashSet<String>> excludedIds, int layer, String groupName) {
        HashSet<String> names = excludedIds.get(layer);
        return names != null && names.contains(groupName);
    }

    private static boolean contains(String[] values, String value) {
        if (values != null) {
            for (String v : values) {
                if (v.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The group's campaigns that still need their creative (unowned or owned by this group), and
     * the provider units of the group that are awake and not requested within their guard time.
     */
    public void collectCandidates(int type, QueueEntry group, InternalRequestInfo request,
            HashMap<Integer, HashSet<String>> excludedIds, FetchPolicy selector, List<AssetType2> allowedTypes,
            PriorityQueue<AdHolder> candidates) {
        String title = group.getTitle();
        for (AdData2 ad : new ArrayList<AdData2>(repository.getAds())) {
            AdOwner owner = ad.getOwner();
            if (owner != null && !group.getName().equals(owner.getGroupName())) {
                continue;
            }
            addCampaign(ad, group, excludedIds, selector, allowedTypes, candidates);
        }
        long now = System.currentTimeMillis();
        for (PlacementSettings unit : new ArrayList<PlacementSettings>(repository.getSources())) {
            if (!contains(unit.getTags(), title) || unit.getCacheTime() > now
                    || isExcluded(excludedIds, unit.getRefreshRate(), group.getName())) {
                continue;
            }
            String key = repository.formatTemplate(group.getName(), unit.getWidth());
            if (repository.isOlderThan(key, unit.getLoadTime())) {
                continue;
            }
            AdHolder holder = new AdHolder(unit, 1.0);
            holder.setSlot(group);
            holder.setScore(repository.scoreCandidate(config != null ? config.getWeightBias() : 0, unit,
                    placements != null ? placements.getLatitude() : 1.0));
            candidates.add(holder);
        }
    }

    /**
     * For requests (flying, preload, predictive): also the group's campaigns owned by another
     * group whose hold has run out.
     */
    public void collectMatching(QueueEntry group, InternalRequestInfo request, HashMap<Integer, HashSet<String>> excludedIds,
            AdBreakPolicy policy, FetchPolicy selector, PriorityQueue<AdHolder> candidates) {
        long now = placements != null ? placements.getLastUpdateTime() : 0;
        for (AdData2 ad : new ArrayList<AdData2>(repository.getAds())) {
            AdOwner owner = ad.getOwner();
            if (owner != null && !group.getName().equals(owner.getGroupName()) && owner.getTimeout() < now) {
                addCampaign(ad, group, excludedIds, selector, null, candidates);
            }
        }
    }

    private void addCampaign(AdData2 ad, QueueEntry group, HashMap<Integer, HashSet<String>> excludedIds,
            FetchPolicy selector, List<AssetType2> allowedTypes, PriorityQueue<AdHolder> candidates) {
        if (ad.getState() != CreativeState.NEED_CREATIVE || !contains(ad.getPlacements(), group.getTitle())
                || isExcluded(excludedIds, ad.getLayer(), group.getName())
                || (allowedTypes != null && selector.isFiltered(allowedTypes, ad))
                || !repository.isEligible(group.getTitle(), ad)) {
            return;
        }
        AdHolder holder = new AdHolder(ad);
        holder.setSlot(group);
        holder.setScore(ad.getWeight());
        candidates.add(holder);
    }
}
