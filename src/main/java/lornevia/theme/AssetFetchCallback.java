/*
 * Callback that is told either that all of a campaign's assets are ready or that one of them
 * failed to load.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

interface AssetFetchCallback {

    void onAssetsReady(String name, AdData2 campaign, InternalRequestInfo request);

    void onAssetFailed(AdData2 campaign, int assetType);
}
