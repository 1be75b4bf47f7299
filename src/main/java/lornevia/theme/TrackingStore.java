/*
 * Process-wide, per-ad bookkeeping owned statically by FunnelAdController: a request-id to ad-id
 * map plus separate click and load counters.
 */
package lornevia.theme;

import java.util.HashMap;

public class TrackingStore {
    private HashMap<String, String> values = new HashMap<String, String>();
    private IdCounter clickCounter = new IdCounter();
    private IdCounter loadCounter = new IdCounter();

    public void setValue(String requestId, String adId){
        this.values.put(requestId, adId);
    }

    /**
     * A request id with no mapping is returned unchanged, so it stands in for the ad id.
     */
    public String getValue(String requestId){
        if(this.values.containsKey(requestId))
            return this.values.get(requestId);
        else
            return requestId;
    }

    public IdCounter getClickCounter() {
        return this.clickCounter;
    }

    public IdCounter getLoadCounter(){
        return this.loadCounter;
    }

    /**
     * The ad's click opened outside the app, so its clicks start over.
     */
    public void onExternalRedirect(String adId) {
        this.clickCounter.remove(adId);
    }
}
