/*
 * Parses a JSON ad-source document into lookup tables: providers keyed by provider id, and units
 * grouped into lists under the provider id each unit names. The inventories array and app object
 * are kept as given, and updated_time defaults to 0 when absent. A missing required field makes
 * fromJson log the error and the input, then return null. A single provider or unit whose own
 * parsing fails is skipped instead.
 */
package lornevia.theme;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSourceConfig {
    public JSONArray inventories;
    public SparseArray<Provider> providers;
    public SparseArray<List<ProviderUnit>> unitsByProvider;
    public long updatedTime;
    public JSONObject appConfig;

    public static AdSourceConfig fromJson(JSONObject jsonObject) {
        try {
            AdSourceConfig adSource = new AdSourceConfig();

            // providers, units, inventories and app are all required; a missing one throws here
            // and control goes to the catch block.
            JSONArray providers = jsonObject.getJSONArray("providers");
            JSONArray units = jsonObject.getJSONArray("units");
            adSource.inventories = jsonObject.getJSONArray("inventories");
            adSource.appConfig = jsonObject.getJSONObject("app");

            adSource.providers = new SparseArray<>();
            for (int i = 0; i < providers.length(); i++) {
                Provider p = Provider.fromJson(providers.getJSONObject(i));
                if (p != null) {
                    // A later provider with the same id replaces an earlier one.
                    adSource.providers.put(p.providerId, p);
                }
            }

            adSource.unitsByProvider = new SparseArray<>();
            for (int i = 0; i < units.length(); i++) {
                ProviderUnit u = ProviderUnit.fromJson(units.getJSONObject(i));
                if (u != null) {
                    // Lists are created on first use, so a provider id with no valid units has no
                    // entry and get returns null for it. A unit may also name a provider id that
                    // is absent from providers.
                    if (adSource.unitsByProvider.get(u.providerId) == null) {
                        adSource.unitsByProvider.put(u.providerId, new ArrayList<ProviderUnit>());
                    }

                    adSource.unitsByProvider.get(u.providerId).add(u);
                }
            }

            adSource.updatedTime = jsonObject.optLong("updated_time", 0);
            return adSource;
        } catch (Exception e) {
            Logger4.logException(e);
            // Logging the input has its own try, so a failure while logging cannot escape the
            // method; a null input reaches here through the exception from its first read.
            try {
                if (jsonObject != null) {
                    Logger4.log(jsonObject.toString());
                } else {
                    Logger4.log("AdSourceCfg is null !");
                }
            } catch (Exception e2) {
                Logger4.logException(e2);
            }
        }

        return null;
    }
}
