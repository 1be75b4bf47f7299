package lornevia.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.avocarrot.androidsdk.BaseModel;

/**
 * The ads loaded for a placement and not shown yet.
 */
public class AdPooling {
    private final String placement;
    private final List<BaseModel> ads = new ArrayList<BaseModel>();

    AdPooling(Context context, String placement) {
        this.placement = placement;
    }

    synchronized List<BaseModel> getAds() {
        return new ArrayList<BaseModel>(ads);
    }

    synchronized void addAds(List<BaseModel> models) {
        ads.addAll(models);
    }

    synchronized void removeAd(BaseModel model) {
        ads.remove(model);
    }
}
