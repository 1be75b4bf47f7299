/*
 * An ad-load callback whose three hooks do nothing, for TcppPuller wall pulls whose results need
 * no handling.
 */
package lornevia.theme;

import com.duapps.ad.entity.AdModel;

class EmptyAdListener implements AdLoadCallback<AdModel> {

    final TcppPuller owner;

    EmptyAdListener(TcppPuller owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int adType, AdModel data) {

    }

    @Override
    public void onFail(int status, String message) {

    }
}
