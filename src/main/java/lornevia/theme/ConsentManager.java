/*
 * Works out whether ad consent is granted from IAB consent keys in SharedPreferences, and gates a
 * PII store on that decision. loadAll and onConsentKeyChanged read keys into consentValues and
 * fields. applyServingConfig supplies the GDPR default, vendor id and required purposes that
 * updateConsentState uses through hasVendorAndPurposeConsent. Only a change in the granted state
 * acts: granting fills the store with the advertising ID, Android ID and geo IP addresses, and
 * revoking clears it and notifies the host, so setHost must run before any state change.
 * getConsent and hasConsent check cached keys first and expose PII only while consent is granted.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ConsentManager {

	/**
	 * Keys are stored upper-cased so PrefsListener can match changed keys case-insensitively.
	 */
	static final HashSet<String> consentKeys = new HashSet<>();
	static {
		consentKeys.add("IABConsent_CMPPresent".toUpperCase());
		consentKeys.add("IABConsent_SubjectToGDPR".toUpperCase());
		consentKeys.add("IABConsent_ConsentString".toUpperCase());
		consentKeys.add("IABConsent_ParsedPurposeConsents".toUpperCase());
		consentKeys.add("IABConsent_ParsedVendorConsents".toUpperCase());
	}
	
	private static final int KEY_CMP_PRESENT = 0;
	private static final int KEY_CONSENT_STRING = 1;
	private static final int KEY_PURPOSE_CONSENTS = 2;
	private static final int KEY_GDPR_FLAG = 3;
	private static final int KEY_VENDOR_CONSENTS = 4;

	ConsentHost host = null;
	
	/**
	 * Used when the preferences hold no SubjectToGDPR value; it stays true until a serving config
	 * says otherwise.
	 */
	private boolean gdprDefault = true;
	private boolean consentGranted = false;
	
	private Context context;
	private GeoInfo geoInfo = null;
	private SharedPreferences prefs;

	private String purposeConsents = null;
	private String gdprFlag = null;
	private String vendorConsents = null;
	private int vendorId = -1;
	/**
	 * One character per position, where '1' marks a position that purposeConsents must also have
	 * as '1'. A serving config replaces it.
	 */
	private String purposes = "10100";

	private HashMap<String, String> consentValues = null;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;
	private boolean complyGdpr;
	
	EventDispatcher eventHandler;
	PiiData dataStore;
	
	public ConsentManager(Context context, EventDispatcher eventHandler, SharedPreferences prefs) {
		this.context = context;
		this.eventHandler = eventHandler;
		this.complyGdpr = this.gdprDefault;
		
		dataStore = new PiiData();
		
		consentValues = new HashMap<>();
		
		this.prefs = prefs;
		
		// With null prefs, no listener is registered, and readPref and loadCmpPresent do nothing.
		if (this.prefs == null) {
			return;
		}
		
		this.prefListener = new PrefsListener(this);
		
		this.prefs.registerOnSharedPreferenceChangeListener(this.prefListener);
	}

	public void onConsentKeyChanged(String key) {
		if (AppSettings.debugMode) {
			Logger.log("handle consent key [" + key + "]");
		}
		int type = -1;
		
		// This match is case-sensitive, so a key cased differently from these falls to the default
		// case and is ignored.
		switch (key) {
		case "IABConsent_CMPPresent":
			type = KEY_CMP_PRESENT;
			break;
		case "IABConsent_ConsentString":
			type = KEY_CONSENT_STRING;
			break;
		case "IABConsent_ParsedPurposeConsents":
			type = KEY_PURPOSE_CONSENTS;
			break;
		case "IABConsent_SubjectToGDPR":
			type = KEY_GDPR_FLAG;
			break;
		case "IABConsent_ParsedVendorConsents":
			type = KEY_VENDOR_CONSENTS;
			break;			
		default:
			break;
		}
		
		switch (type) {
		case KEY_CMP_PRESENT: {
			loadCmpPresent();
		}
		break;
		case KEY_CONSENT_STRING: {
			// only cached, no state change
			this.readPref("IABConsent_ConsentString");
		}
		break;

		case KEY_GDPR_FLAG:
			gdprFlag = this.readPref("IABConsent_SubjectToGDPR");
			updateConsentState();
			break;
		case KEY_PURPOSE_CONSENTS:
			this.purposeConsents = this.readPref("IABConsent_ParsedPurposeConsents");
			updateConsentState();
			break;
		case KEY_VENDOR_CONSENTS:
			this.vendorConsents = this.readPref("IABConsent_ParsedVendorConsents");
			updateConsentState();
			break;
		
		}
	}
	
	private void putConsent(String name, String value) {
		consentValues.put(name.toUpperCase(), value);
	}

	// read from sharedpref
	private String readPref(String key) {
		String ret = null;
		if (prefs != null) {
			try {
				ret = prefs.getString(key, null);
			} catch (Exception e) {
				Logger.logError(e);
			}
			// A null read removes the cached key, so getConsent then falls back to the PII store.
			if (ret != null)
				putConsent(key, ret);
			else
				removeConsent(key);
		}
		return ret;
	}
	
	private void removeConsent(String key) {
		consentValues.remove(key.toUpperCase());
	}
	
	private void loadCmpPresent() {
		if (prefs != null)
		{
			// Stored as "1" or "0" text, so the cached consent values here are all strings.
			putConsent("IABConsent_CMPPresent", prefs.getBoolean("IABConsent_CMPPresent", false) ? "1" : "0");
		}
	}

	void refresh() {
		updateConsentState();
	}

	private void updateConsentState() {
		boolean gdpr;
		boolean consentState = false;

		if (gdprFlag != null) {
			// Only the exact string "1" means GDPR applies; any other value that is present means
			// it does not.
			gdpr = gdprFlag.equals("1");
		} else {
			gdpr = gdprDefault;
		}
		
		if (AppSettings.debugMode && gdpr != complyGdpr) {
			Logger.log("comply GDPR is changed to [" + gdpr + "]");
		}
		
		this.complyGdpr = gdpr;

		// if gdpr is on, vendorConsents and purposeConsents should be also
		// checked
		if (!complyGdpr || hasVendorAndPurposeConsent()) {
			consentState = true;
		}
		
		// Acting only on transitions keeps the PII store from being refilled, and the host from
		// being re-notified, on every preference change.
		if (consentState == this.consentGranted)
			return;

		// handle
		if (AppSettings.debugMode) {
			Logger.log("consent is changed to[" + consentState + "]");
		}
		
		consentGranted = consentState;
		
		if (consentGranted) {
			
			// With no advertising ID stored under host key 17, an event asks for one to be
			// fetched; otherwise the ID goes straight into the PII store.
			String idfa = host.getValue(17, null);

			if (StringUtils2.isEmpty(idfa)) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", EventType.ALLOW_TO_USE_IDFA.ordinal());

				eventHandler.dispatch(bundle);
			} else {
				dataStore.setIdfa(idfa);
			}
			
			dataStore.setAndroidId(DeviceInfo4.getAndroidId(context));
			
			this.syncGeoData();
		} else {
			dataStore.clear();
			
			// Revocation also erases the host's stored ID before notifying the host.
			host.putValue(17, null);
			host.notifyConsentRevoked();
		}
		
		if (AppSettings.debugMode) {
			Logger.log(this.toString());
		}
	}

	/**
	 * Example: vendorId 3 needs vendorConsents[2] == '1'. Purposes "10100" trims to the prefix
	 * "101", so purposeConsents must be at least 3 characters long with '1' at positions 0 and 2.
	 */
	boolean hasVendorAndPurposeConsent() {
		boolean ret = false;
		// A vendor id that is missing or unparsable (-1), or that is 0, means no consent.
		if (vendorId <= 0) {
			if (AppSettings.debugMode)
				Logger.log("there is no vendor id for torrobex");
			return ret;
		}
		if (StringUtils2.isEmpty(vendorConsents)
				|| StringUtils2.isEmpty(purposeConsents)) {
			if (AppSettings.debugMode)
				Logger.log("there is no vendor consent or purpose consent");
			return ret;
		}
		int inx = vendorId - 1;
		// check vendor consent
		// vendorConsents must be at least vendorId long
		if (vendorConsents.length() >= vendorId && vendorConsents.charAt(inx) == '1') {
			// need to compare purposeConsents with purposes allowed

			int maxPurpose = purposes.lastIndexOf("1");

			if (maxPurpose == -1) {
				if (AppSettings.debugMode) {
					Logger.log("there is no purpose [" + purposes + "]");
				}
				return ret;
			}

			String prefix = purposes.substring(0, maxPurpose + 1);

			if (purposeConsents.length() >= prefix.length()) {
				for (int i = 0; i < prefix.length(); ++i) {
					char op = prefix.charAt(i);

					// Only positions marked '1' in purposes are checked; a '0' there accepts any
					// value.
					if (op == '1' && op != purposeConsents.charAt(i)) {
						if (AppSettings.debugMode) {
							Logger.log("there is no consent for purpose id["
									+ purposes + "]["
									+ purposeConsents + "]");
						}
						return ret;
					}
				}

				return true;
			}

			if (AppSettings.debugMode) {
				Logger.log("there is no consent for purpose id["
						+ purposes + "][" + purposeConsents + "]");
			}
		} else {
			if (AppSettings.debugMode) {
				Logger.log("there is no consent for vendor id[" + vendorId + "]["
						+ vendorConsents + "]");
			}
		}
		return ret;
	}

	/**
	 * Reads every key but does not recompute the state; refresh() is needed to apply them.
	 */
	void loadAll() {
		loadCmpPresent();
		readPref("IABConsent_ConsentString");
		this.gdprFlag = readPref("IABConsent_SubjectToGDPR");
		this.purposeConsents = readPref("IABConsent_ParsedPurposeConsents");
		this.vendorConsents = readPref("IABConsent_ParsedVendorConsents");
	}

	void applyServingConfig(ServingConfig servingConfig) {
		if (servingConfig != null) {
			this.gdprDefault = servingConfig.isGdprDefault();
			this.purposes = servingConfig.getPurposes();
			String vId = servingConfig.getVendorId();
			if (vId != null) {
				try {
					this.vendorId = Integer.parseInt(vId);
				} catch (Exception e) {
					// A non-numeric vendor id becomes -1, which hasVendorAndPurposeConsent treats
					// as no consent.
					this.vendorId = -1;
				}
			} else {
				this.vendorId = -1;
			}
		} else {
			// Without a config, GDPR is assumed; purposes and vendorId keep their previous values.
			this.gdprDefault = true;
		}
	}

	void setGeoInfo(GeoInfo info) {
		this.geoInfo = info;
	}

	public boolean isAllowed() {
		return isConsentGranted();
	}

	final boolean isConsentGranted() {
		return consentGranted;
	}
	
	private void syncGeoData() {
		
		// copy the ip addresses from the geo info
		if (geoInfo != null && geoInfo.getIp() != null) {
			dataStore.setIp(geoInfo.getIp());
		}
		if (geoInfo != null && geoInfo.getIpv6() != null) {
			dataStore.setIpv6(geoInfo.getIpv6());
		}
	}
	
	void refreshGeoData() {
		
		// Geo data are copied only while consent is granted, so the clear done on revocation is
		// not undone.
		if (!isConsentGranted())
			return;
		
		this.syncGeoData();
	}
	
	public void updateLocation() {
		
		if (!isConsentGranted())
			return;
		
		double[] location = DeviceInfo4.getLocation(context);
			
		if (location != null) {
			// Index 0 is latitude and index 1 is longitude.
			dataStore.setLatitude(String.valueOf(location[0]));
			dataStore.setLongitude(String.valueOf(location[1]));
		}		
	}
	
	public String getConsent(String key) {
		final String k = key.toUpperCase();
		
		// Cached preference values win. Otherwise PII values are visible only with consent, and a
		// denied lookup returns "".
		return consentValues.containsKey(k) ? consentValues.get(k) : isConsentGranted() ? dataStore.getValue(k) : "";
	}
	
	public boolean hasConsent(String key) {
		key = key.toUpperCase();
		
		return consentValues.containsKey(key) ? true : isConsentGranted() ? dataStore.containsKey(key) : false; 
	}	
	
	public void requestIdfa(Handler handler, AdvertisingIdFetcher fetcher, EventDispatcher eventHandler) {
		AdIdCallback adCb = new IdfaCallback(this, handler);

		// The fetcher is told the current consent state; its result comes back through
		// IdfaCallback on the given handler.
		fetcher.fetchAsync(this.context, isConsentGranted(), adCb, eventHandler);
	}
	
	@SuppressWarnings("ConstantConditions")
	List<String> getAudienceTags(PrefixedCache configStore, boolean forceFetch) {
		final List<String> ret = new ArrayList<>();
		
		// Without consent, or when forced, an empty list is returned and stored tags are left
		// alone.
		if (!isConsentGranted() || forceFetch) {
			return ret;
		}

		List<String> tags = configStore
				.readList(".audience_user_tags");

		// An empty or absent list clears the old tags. Otherwise duplicates are dropped and
		// first-seen order is kept.
		if (forceFetch || tags == null || tags.size() <= 0) {
			saveUserTags(tags);
			return ret;
		}

		for (String tag : tags) {
			if (!ret.contains(tag)) {
				ret.add(tag);
			}
		}

		saveUserTags(tags);
		return ret;
	}

	private void saveUserTags(List<String> tags) {
		// clear old tags
		String s;
		// Removes USER_TAGS:1, USER_TAGS:2 and so on up to the first missing or empty key. It then
		// writes the new tags under 1-based keys, so ["a","b"] becomes USER_TAGS:1 and
		// USER_TAGS:2.
		for (int i = 1; i < Integer.MAX_VALUE; ++i) {
			String key = String.format("USER_TAGS:%s", i);

			s = dataStore.getValue(key);
			if (s != null && !s.equals("")) {
				dataStore.remove(key);
			} else {
				break;
			}
		}

		if (tags == null) {
			return;
		}

		// save user tags
		for (int i = 0; i < tags.size(); ++i) {
			String key = String.format("USER_TAGS:%s", i + 1);
			dataStore.put(key, tags.get(i));
		}
	}
		
	void setHost(ConsentHost host) {
		this.host = host;
	}

	public boolean isGdprEnabled() {
		return this.complyGdpr;
	}
	
	public void clearData() {
		dataStore.clear();
	}
	
	@Override
	public String toString() {
		
		String pv = "";
		
		for (String k : this.consentValues.keySet()) {
			pv += "[" + k + "]=[" + this.consentValues.get(k) + "],";
		}
		
		// Shows gdprDefault, not the derived complyGdpr.
		return "isAllowed[" + this.isAllowed() + "], vendorId[" + this.vendorId + "], enableGDPR[" + this.gdprDefault +  "]" + pv + dataStore;
	}
}
