/*
 * Holds served ads in memory in three pools split by billing type and picks one to serve for a
 * placement. initAds builds the pools: per-placement CPD entries, a flat CPH list, and all other
 * ads grouped by placement name. It also stores the placement configuration and time source that
 * findAd, isAvailable and getAds read. findAd tries CPD ads, then CPH ads for stream groups, then
 * ranks the placement's own ads by priority and freshness. lastLoadTimes links recordLoadTime and
 * findAd: once a CPD or CPH key has a time, isLoadable rejects every ad checked under that key.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the ads of each placement in memory and picks the one to serve.
 */
public class AdCacheManager2
{
    /**
     * Each CPH ad is added once per placement name it lists, so an ad with two placements appears
     * twice; findAd scans this list without regard to placement.
     */
    private List<AdData2> cphAds = null;
    /**
     * One entry per CPD ad and placement pair, matched by placement name in findAd and
     * isAvailable.
     */
    private List<AdEntry> cpdAds = null;

    /**
     * Ads of any other billing type, keyed by placement name and kept in input order; direct mode
     * serves only the first ad of a list.
     */
    private Map<String, List<AdData2>> adsByPlacement = null;

    /**
     * Stays null until initAds receives non-null ads and configs; while null, findAd returns null
     * and isAvailable returns false.
     */
    private PlacementGroupSet placementConfigs = null;

    private boolean directMode = false; // direct mode skips most of the selection checks

    // highest configured priority per placement tag
    private HashMap<String, Integer> maxPriorities = null;

	// last load time per placement key, suffixed with _CPD or _CPH
	private Map<String, Long> lastLoadTimes = null;
    
    /**
     * Set by initAds; findAd reads getNow as the age limit passed to isBetterAd, and
     * passesCacheCheck reads the time stored for a placement key.
     */
    private TimeSource timeSource = null;

    private ContextInfo contextInfo = null;

    /**
     * Built in the constructor; filterTypes turns a break policy and slot or view type into the
     * asset types that isFiltered checks against ads not yet READY.
     */
    private FetchPolicy adFilter = null;

    AdCacheManager2(boolean bDirectMode)
	{
		// Created once here; initAds does not reset it, so keys recorded before a reload keep
		// blocking their ads.
		lastLoadTimes = new HashMap<String, Long>();

        directMode = bDirectMode;
        adFilter = new FetchPolicy();
	}

	synchronized void onStart()
	{
	}

	synchronized void onStop()
	{

	}

	synchronized void initAds(List<AdData2> ads, PlacementGroupSet configs, TimeSource timeSource, ContextInfo contextInfo)
	{
		// Each call rebuilds all three pools, dropping ads from any earlier call, and does so
		// before the null check so null input leaves empty pools.
		cphAds = new LinkedList<AdData2>();

		cpdAds = new LinkedList<AdEntry>();

		adsByPlacement = new HashMap<String, List<AdData2>>();

        this.contextInfo = contextInfo;

		// On null ads or configs, placementConfigs and timeSource keep whatever earlier calls set.
		if (ads == null || configs == null)
		{
			return;
		}

		placementConfigs = configs;
        
        this.timeSource = timeSource;

		for (AdData2 ad : ads)
		{

            String[] placements = ad.getPlacements();

            if (placements == null)
            {
                continue;
            }

            for (String placementName : placements)
            {
                // CPD is tested before CPH; each ad lands in exactly one pool per placement name.
                if (isCpdAd(ad))
                {
                    cpdAds.add(new AdEntry(ad, placementName));
                }
                else if (isCphAd(ad))
                {
                    cphAds.add(ad);
                }
                else
                {
                    if (!adsByPlacement.containsKey(placementName))
                    {
                        adsByPlacement.put(placementName, new LinkedList<AdData2>());
                    }

                    adsByPlacement.get(placementName).add(ad);
                }
            }
		}
	}

    /**
     * Keeps, per tag, the largest getRefreshRate among settings carrying that tag. Example: A with
     * tags [x] and rate 2, and B with tags [x, y] and rate 5, give x=5 and y=5. A null list leaves
     * earlier values in place; a non-null list replaces them.
     */
    synchronized void setPriorities(List<PlacementSettings> placements)
    {
        if (placements != null)
        {
            if (maxPriorities == null)
            {
                maxPriorities = new HashMap<String, Integer>();
            }
            else
            {
                maxPriorities.clear();
            }

            for (PlacementSettings setting : placements)
            {
                String[] tags = setting.getTags();
                if (tags != null)
                {
                    for (String tag : tags)
                    {
                        if (maxPriorities.containsKey(tag))
                        {
                            maxPriorities.put(tag, Math.max(maxPriorities.get(tag), setting.getRefreshRate()));
                        }
                        else
                        {
                            maxPriorities.put(tag, setting.getRefreshRate());
                        }
                    }
                }
            }
        }
    }

	/**
	 * Records under the placement name plus a suffix, for example "home" with a CPD ad gives
	 * "home_CPD"; ads of other billing types are not recorded.
	 */
	synchronized void recordLoadTime(long timeMS, AdData2 ad, String placementName)
	{
		if (ad.getBillingType() == BillingType.CPD)
		{
			lastLoadTimes.put(placementName + "_CPD", timeMS);
		}
		else if (ad.getBillingType() == BillingType.CPH)
		{
			lastLoadTimes.put(placementName + "_CPH", timeMS);
		}
	}

	synchronized boolean isAvailable(String placementName)
	{
		if (adsByPlacement == null || placementConfigs == null)
		{
			return false;
		}

		PlacementGroup placement = placementConfigs.findGroup(placementName);
		
        if (placement == null || placement.getName() == null)
		{
			return false;
		}

		for (AdEntry ad : cpdAds)
		{
			if (ad.placementName.equals(placementName))
			{
				if (isReady(ad.ad))
				{
					return false;
				}
			}
		}

		for (AdData2 ad : cphAds)
		{
			if (isReady(ad))
			{
				return false;
			}
		}

		List<AdData2> ads = adsByPlacement.get(placementName);

        if (ads != null)
        {
            for (AdData2 ad : ads)
            {
                if (isReady(ad))
                {
                    return false;
                }
            }
        }

		return true;
	}

	/**
	 * Returns the first usable CPD ad, else the first usable CPH ad, else the best of the
	 * placement's own ads, or null. placementName is resolved to its group through the
	 * configuration, and the group's name is the placement id used for matching, while
	 * placementGroupName only builds the load-time keys.
	 */
	synchronized AdData2 findAd(long now, String placementGroupName, String placementName, int adType, int adView, int slotType, 
		boolean ignoringCacheCheck, AdBreakPolicy policy, AdFilter adFilter, List<String> tagList, boolean excludeLowestPriority)
	{
		AdData2 match = null;

		if (placementConfigs == null)
		{
			return null;
		}

		PlacementGroup targetPlacement = placementConfigs.getGroupByPlacement(placementName);

		if (targetPlacement == null || targetPlacement.getName() == null)
		{
			return null;
		}

		GroupType placementGroupType = targetPlacement.getGroupType();
        String placementId = targetPlacement.getName();

        Set<String> tagMap = new HashSet<String>();
        if (tagList != null)
            tagMap.addAll(tagList);

        // Asset types allowed for this policy and slot type, used to filter ads that are not
        // READY.
        List<AssetType2> assets = this.adFilter.filterTypes(policy, slotType);

		// CPD ads are considered only when adType is 1.
		if (adType == 1)
		{
			String key = placementGroupName + "_CPD";

			for (AdEntry ad : cpdAds)
			{
				if (ad.placementName.equals(placementId))
				{
                    if (!isLoadable(ad.ad, key, now))
                    {
                        continue;
                    }

                    // In direct mode the first loadable CPD entry for the placement is taken
                    // without the exclusion, filter, layout and tag checks.
                    if (!directMode)
                    {
                        if (ad.ad.isExcluded())
                        {
                            continue;
                        }

                        // This is the caller's filter; this.adFilter is the FetchPolicy built in the
                        // constructor.
                        if (adFilter != null && !adFilter.accepts(ad.ad))
                        {
                            continue;
                        }

                        // Asset-type and blocked checks apply only to ads not yet READY; a READY
                        // ad skips them.
                        if (!isReady(ad.ad))
                        {
                            if (this.adFilter.isFiltered(assets, ad.ad))
                            {
                                continue;
                            }

                            if (ad.ad.isBlocked())
                            {
                                continue;
                            }
                        }

                        if (!AdValidator.matchesLayout(ad.ad, adView))
                        {
                            continue;
                        }

                        if (!AdValidator.matchesTags(ad.ad.getTags(), tagMap))
                        {
                            continue;
                        }
                    }

					match = ad.ad;
					break;
				}
			}

			if (match != null)
			{
				// Recording the key here makes isLoadable reject every CPD ad for this group key
				// on later calls; a match that is not READY or not in a stream group is returned
				// without recording.
				if (isReady(match) && placementGroupType == GroupType.STREAM)
				{
					lastLoadTimes.put(key, now);
				}

				return match;
			}
		}

		// CPH ads are tried for stream groups when adType is at most 3, and are not matched
		// against the placement.
		if (placementGroupType == GroupType.STREAM && adType <= 3)
		{
			String key = placementGroupName + "_CPH";

			for (AdData2 ad : cphAds)
			{
                if (!isLoadable(ad, key, now))
                {
                    continue;
                }

                if (!directMode)
                {
                    if (ad.isExcluded())
                    {
                        continue;
                    }

                    if (adFilter != null && !adFilter.accepts(ad))
                    {
                        continue;
                    }

                    if (!isReady(ad))
                    {
                        if (this.adFilter.isFiltered(assets, ad))
                        {
                            continue;
                        }

                        if (ad.isBlocked())
                        {
                            continue;
                        }
                    }

                    if (!AdValidator.matchesLayout(ad, adView))
                    {
                        continue;
                    }

                    if (!AdValidator.matchesTags(ad.getTags(), tagMap))
                    {
                        continue;
                    }
                }

				match = ad;
				break;
			}

			if (match != null)
			{
				// Same key rule as for CPD: a READY match records the time and blocks the key for
				// later calls.
				if (isReady(match))
				{
					lastLoadTimes.put(key, now);
				}

				return match;
			}
		}

        int highestPriority = Integer.MIN_VALUE;

		List<AdData2> placementAds = adsByPlacement.get(placementId);

		// take the freshest creative at the highest priority

        long nowTime = timeSource.getNow();

        if (placementAds != null)
        {
            // if direct mode, only return top ad or null

            if (directMode)
            {
                if (placementAds.size() > 0)
                {
                    AdData2 cand = placementAds.get(0);
                    // The first ad is returned only when READY; a non-ready first ad yields null
                    // even if later ads are READY.
                    if (isReady(cand))
                    {
                        return cand;
                    }
                }

                return null;
            }

            for (AdData2 ad : placementAds)
            {
                if (!isEligible(ad, placementId, now, adView, slotType, adFilter, assets, tagMap))
                {
                    continue;
                }

                int thisPriority = ad.getPriority();

                // The highest priority counts every eligible ad, ready or not, so a not-ready
                // higher-priority ad can make the match fail the check below.
                highestPriority = Math.max(highestPriority, thisPriority);

                // With ignoringCacheCheck false every eligible ad counts as ready; only when it is
                // true must the ad be READY to be chosen.
                boolean bIsReady = (!ignoringCacheCheck || isReady(ad)) ? true : false;

                if (match != null)
                {
                    int matchPriority = match.getPriority();

                    if (thisPriority > matchPriority)
                    {
                        if (bIsReady)
                        {
                            match = ad;
                        }
                    }
                    else if (thisPriority == matchPriority)
                    {
                        // Equal priorities fall to isBetterAd, which prefers the fresher load time
                        // and then the order field.
                        if (bIsReady && isBetterAd(match, ad, nowTime, now))
                        {
                            match = ad;
                        }
                    }
                }
                else
                {
                    if (bIsReady)
                    {
                        match = ad;
                    }
                }
            }
        }

        // if match == null or has a lesser priority than our max

        if (match != null && maxPriorities != null && maxPriorities.containsKey(placementId))
        {
            highestPriority = Math.max(highestPriority, maxPriorities.get(placementId));
        }

        // Example: eligible ads at priority 5 (not READY) and 3 (READY) with ignoringCacheCheck
        // true give a priority-3 match against 5, so excludeLowestPriority returns null; without
        // it the match is returned.
        if (match == null || match.getPriority() != highestPriority)
        {
            if (excludeLowestPriority)
            {
                return null;
            }
        }

		return match;
	}

    private boolean isCpdAd(AdData2 ad)
    {
        return (ad.getBillingType() == BillingType.CPD);
    }

    private boolean isCphAd(AdData2 ad)
    {
        return (ad.getBillingType() == BillingType.CPH);
    }

	private boolean isReady(AdData2 ad)
	{
		return (ad.getState() == CreativeState.READY);
	}

    /**
     * Rejects deleted and out-of-TTL ads, and any ad checked under a key that already has a
     * recorded load time, whatever that time is.
     */
    private boolean isLoadable(AdData2 ad, String key, long now)
    {
        if (ad.getState() == CreativeState.MARK_DELETED)
        {
            return false;
        }

        if (!AdValidator.isWithinTtl(ad, now))
        {
            return false;
        }

        if (lastLoadTimes.containsKey(key))
        {
            return false;
        }

        return true;
    }

    // true when the ad must be held back; never in direct mode
    private boolean passesCacheCheck(AdData2 ad, long now, String key, int adType, int adView)
    {
        return !directMode && AdValidator.isHeldBack(ad, now, timeSource.getTimeFor(key), adType, contextInfo, adView);
    }

    /**
     * Runs the checks in order: not deleted, within TTL, accepted by the caller's filter, not
     * blocked and not asset-filtered when not READY, matching tags, and not held back by
     * passesCacheCheck, which receives placementName as its time key.
     */
    boolean isEligible(AdData2 ad, String placementName, long now, int adType, int adView, AdFilter adFilter, 
        List<AssetType2> assets, Set<String> tagMap)
    {
        if (ad.getState() == CreativeState.MARK_DELETED)
        {
            return false;
        }

        if (!AdValidator.isWithinTtl(ad, now))
        {
            return false;
        }

        if (adFilter != null && !adFilter.accepts(ad))
        {
            return false;
        }

        if (!isReady(ad))
        {
            if (ad.isBlocked())
            {
                return false;
            }

            if (this.adFilter.isFiltered(assets, ad))
            {
                return false;
            }
        }

        if (!AdValidator.matchesTags(ad.getTags(), tagMap))
        {
            return false;
        }

        if (passesCacheCheck(ad, now, placementName, adType, adView))
        {
            return false;
        }

        return true;
    }

	/**
	 * Collects, in list order, every READY ad of the requested placement group that passes
	 * isEligible; a group with no ads gives an empty response.
	 */
	synchronized AdResponse3 getAds(InternalRequestInfo requestInfo, long now, int adType, int adView, AdBreakPolicy policy, AdFilter adFilter)
	{
        String placementId = requestInfo.getPlacementGroupName();

        List<String> tagList = requestInfo.getTagList();

		List<AdData2> placementAds = adsByPlacement.get(placementId);

        AdResponse3 selectedAds = new AdResponse3(placementId);

		if (placementAds != null)
		{
            List<AssetType2> assets = this.adFilter.filterTypes(policy, adView);

            Set<String> tagMap = new HashSet<String>();
            tagMap.addAll(tagList);

            for (AdData2 ad : placementAds)
            {
                // Non-READY ads are dropped before isEligible, so its blocked and asset checks
                // never apply here.
                if (!isReady(ad))
                {
                    continue;
                }

                if (isEligible(ad, placementId, now, adType, adView, adFilter, assets, tagMap))
                {
                    selectedAds.addAd(ad);
                }
            }
		}

		return selectedAds;
	}

	/**
	 * Returns true when the candidate's adjusted load time is greater, or on equal times when
	 * the existing ad's order is lower.
	 */
	private boolean isBetterAd(AdData2 existing, AdData2 candidate, long nowTime, long nowMillis)
	{
		long existingTime = existing.getLoadTime();
		long candidateTime = candidate.getLoadTime();

        // Example: nowMillis 10000 and nowTime 5000; an existing load time of 3000 differs by 7000
        // and becomes 0, while a candidate time of 8000 differs by 2000 and stays, so the
        // candidate wins.
        if (Math.abs(nowMillis - existingTime) > nowTime)
        {
            existingTime = 0;
        }

        if (Math.abs(nowMillis - candidateTime) > nowTime)
        {
            candidateTime = 0;
        }
            
		if (existingTime == candidateTime)
		{	
			// force the order in the event of a tie
			return existing.getOrder() < candidate.getOrder();
		}

		return (candidateTime > existingTime);
	}
}
