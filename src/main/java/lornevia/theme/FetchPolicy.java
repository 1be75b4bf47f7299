package lornevia.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the network allows the SDK to fetch: the asset types that may be downloaded now, whether a
 * campaign needs a type that may not, and whether background fetching has to wait.
 */
public class FetchPolicy {

    /** Every asset type while connected, none while offline. */
    public List<AssetType2> filterTypes(AdBreakPolicy policy, int networkType) {
        if (!NetworkType2.isConnected(networkType)) {
            return new ArrayList<AssetType2>();
        }
        return new ArrayList<AssetType2>(Arrays.asList(AssetType2.values()));
    }

    /** True when the campaign has a remote asset of a type that may not be downloaded now. */
    public boolean isFiltered(List<AssetType2> allowed, AdData2 ad) {
        if (allowed == null) {
            return false;
        }
        for (Object value : ad.getAssets().values()) {
            Asset asset = (Asset) value;
            if (asset.isRemote() && !allowed.contains(asset.getType())) {
                return true;
            }
        }
        return false;
    }

    /** True when background fetching has to wait: offline, or fetching disabled by the policy. */
    public boolean matches(int orientation, int networkType, Context context, AdBreakPolicy policy) {
        return !NetworkType2.isConnected(networkType) || policy == null || policy.isFetchDisabled();
    }
}
