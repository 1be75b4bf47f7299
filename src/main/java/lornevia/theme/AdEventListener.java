/*
 * No-op base for ad lifecycle callbacks; subclasses override only the events they need.
 */
package lornevia.theme;

public class AdEventListener {
    AdEventListener() {
    }

    void onDisplay(){
    }

    void onImpression(){

    }

    void onError(AdErrorType errorType){

    }

    void onClick(){

    }

    void onRedirected(){
    }

}
