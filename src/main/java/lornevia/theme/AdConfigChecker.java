/*
 * Decides when each cached piece of ad configuration needs refetching, and reads those pieces back
 * from a shared PrefixedCache. The serving, geo and audience checks compare the gap between the
 * caller's clock and a timestamp the store keeps per key against an interval. The hierarchy and
 * tag checks instead compare a local object's update time with the time the serving config
 * advertises. The loaders read JSON under the same keys the timestamps use, and they turn a parse
 * failure into a logged error and a null result.
 */
package lornevia.theme;

import org.json.JSONObject;

public class AdConfigChecker {

	private PrefixedCache configStore = null;

	public AdConfigChecker(PrefixedCache store) {
		this.configStore = store;
	}

	public boolean needsServingRefresh(long curTime, ServingConfig servingConfig, boolean force) {

		boolean ret = false;

		// With no config, or when forced, a refresh is due. Otherwise Math.abs makes a clock that
		// moved backwards count as elapsed time too. Example: stored timestamp 1000, curTime
		// 3602000 and an interval of 3600000 give 3601000 > 3600000, so the result is true.
		if (servingConfig == null || force) {
			ret = true;
		} else {
			long timeStamp = this.configStore.getTimestamp(".serving_cfg");

			ret = Math.abs(curTime - timeStamp) > servingConfig.getRefreshInterval();

		}

		return ret;
	}

	public boolean needsHierarchyRefresh(ServingConfig servingConfig, PlacementGroupSet hierarchy, boolean force) {
		boolean shouldRefresh = false;

		// This check runs before force, so force cannot override a config that is not serving or
		// names no hierarchy.
		if (servingConfig == null || !servingConfig.isServing() || (servingConfig.getPlacementHierarchy() == null)) {
			return false;
		}

		if (force)
			return true;

		// A missing local hierarchy counts as update time 0, so any positive update time in the
		// config triggers a refresh.
		long updateTime = 0;

		if (hierarchy != null) {
			updateTime = hierarchy.getUpdatedTime();
		}

		// compare update time
		// 1. update required
		shouldRefresh = updateTime < servingConfig.getHierarchyUpdateTime();

		return shouldRefresh;
	}

	public boolean needsGeoRefresh(long curTime, ServingConfig servingConfig, boolean force, boolean allowNull, String country) {
		boolean ret = false;

		if (force)
			return false;

		// When the caller allows it, a null country asks for fresh geo data without looking at the
		// timestamp.
		if ( allowNull && country == null ) {
			return true;
		}

		long timeStamp = this.configStore.getTimestamp(".geographic_info");

		// One hour in milliseconds, used only when no serving config supplies its own interval.
		long period = 3600000L;

		if (servingConfig != null) {
			period = servingConfig.getGeoUpdateInterval();
		}

		ret = Math.abs(curTime - timeStamp) > period;

		return ret;
	}

	public boolean needsTagRefresh(ServingConfig servingConfig, TagSet tagSetting, boolean force, boolean needTagSetting) {
		boolean shouldRefresh = false;

		if (force || servingConfig == null || !servingConfig.isServing() || (servingConfig.getTagSetting() == null)) {
			return false;
		}

		// Once the config qualifies, needTagSetting forces a refresh before any time comparison.
		if (needTagSetting) {
			return true;
		}

		long updateTime = 0;

		if (tagSetting != null) {
			updateTime = tagSetting.getUpdatedTime();
		}

		// compare update time
		// 1. update required
		shouldRefresh = updateTime < servingConfig.getTagSettingUpdateTime();
		return shouldRefresh;
	}

	public boolean needsAudienceRefresh(long curTime, ServingConfig servingConfig, boolean force,
                                        boolean appTagEmpty, boolean allowAudience) {
		boolean ret = false;

		if (force || servingConfig == null || !servingConfig.isServing()
				|| StringUtils2.isEmpty(servingConfig.getAudienceTagConfig())) {
			return false;
		}

		if (!allowAudience) {
			return false;
		}

		// An empty app tag list triggers an immediate refresh, but only after the serving and
		// allowAudience checks above pass.
		if (appTagEmpty) {
			return true;
		}

		long timeStamp = this.configStore.getTimestamp(".audience_user_tags");

		ret = Math.abs(curTime - timeStamp) > servingConfig.getAudienceTagInterval();

		return ret;
	}

	@SuppressWarnings("ConstantConditions")
	public PlacementGroupSet loadPlacementConfig() {
		JSONObject json = this.configStore.readJson(".ph_cfg");
		PlacementGroupSet pgSet = null;

		if (json != null) {
			try {
				pgSet = PlacementGroupSet.fromJson(json);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		return pgSet;
	}

	@SuppressWarnings("ConstantConditions")
	public GeoInfo loadGeoInfo() {
		JSONObject obj = this.configStore.readJson(".geographic_info");

		GeoInfo geoInfo = null;

		if (obj != null) {
			try {
				geoInfo = GeoInfo.fromJson(obj);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		return geoInfo;
	}

	@SuppressWarnings("ConstantConditions")
	public TagSet loadTagSetting() {
		JSONObject json = this.configStore.readJson(".tag_setting");
		TagSet settings = null;

		if (json != null) {
			try {
				settings = TagSet.fromJson(json);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		return settings;
	}

	/**
	 * @return the serving config, return null if not parsed successfully.
	 */
	@SuppressWarnings("ConstantConditions")
	public ServingConfig loadServingConfig() {
		JSONObject json = this.configStore.readJson(".serving_cfg");
		ServingConfig config = null;

		if (json != null) {
			try {

				// In debug mode the raw config is dumped, indented by two spaces, before it is
				// parsed.
				if (AppSettings.debugMode) {
					Logger.logf("%s", "======ServingCfg======");
					Logger.logf("%s", json.toString(2));
					Logger.logf("%s", "================");
				}
				config = ServingConfig.fromJson(json);
			} catch (Exception e) {
				Logger.logError(e);
			}

		}
		return config;
	}

	public String loadOmScript()
	{
		return this.configStore.readString(".om_script");
	}
}
