/*
 * Wraps one loaded AdMob native ad, either an app-install or a content ad, and exposes its fields
 * through NativeAdData, returning null or 0 while no ad is set. The same object is passed to the
 * AdLoader as its AdListener, so load, open, close and failure events arrive here and are
 * forwarded to the AdmobLoadCallback given by setCallback. Open events also go to the listener
 * given by setEventListener. Freshness counts from setAd, not from construction.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public class AdmobCacheItem extends AdListener implements NativeAdData {

	private AdmobNativeAd ad;
	private long loadTime;
	private Context context;
	private AdmobLoadCallback callback;
	private int id;
	private AdEventListener2 openListener;
	/** The network the item was loaded for ("admob1", or "admob"). */
	String network = "admob1";
	
	public AdmobCacheItem(Context ctx, int adId){
		// Keeps the application context, so a cached item does not hold on to the caller's
		// Activity.
		context = ctx.getApplicationContext();
		id = adId;
	}
	
	
	public void setAd(AdmobNativeAd admobad){
		ad = admobad;
		
		// Before setAd, loadTime is 0, so isFresh sees a huge age and reports stale.
		loadTime = System.currentTimeMillis();
	}
	
	/**
	 * Ranks install ads (1) above content ads (0) and items without an ad (-2). A wrapper that
	 * holds neither kind gets -10.
	 */
	@Override
	public int getPriority(){
		if(!hasAd()){
			return -2;//invalid ad(no ad data)
		}
		
		if(ad.isInstallAd()){
			return 1;//install ad is higher
		}
		
		if(ad.isContentAd()){
			return 0;
		}
		
		return -10;
	}
	
	private boolean hasAd(){
		return ad != null;
	}

	public boolean hasAppInstallAd() {
		return hasAd() && ad.isInstallAd();
	}

	public boolean hasContentAd() {
		return hasAd() && ad.isContentAd();
	}

	public AdmobNativeAd getAdmobAd() {
		return ad;
	}
	
	/**
	 * An ad is fresh for under one hour. An ad loaded at time t is still fresh at t+3,599,999 ms
	 * and stale at t+3,600,000. A negative age, from the clock moving back, also counts as stale.
	 */
	public boolean isFresh(){
		long d = System.currentTimeMillis() - loadTime;
		return d >= 0 && d < 3600000;
	}


	@Override
	public String getCoverImageUrl() {
		return !hasAd() ? null : ad.getImageUrl();
	}


	@Override
	public String getIconUrl() {
		return !hasAd() ? null : ad.getIconUrl();
	}


	@Override
	public String getCallToAction() {
		return !hasAd() ? null : ad.getCallToAction();
	}


	@Override
	public String getBody() {
		return !hasAd() ? null : ad.getBody();
	}


	@Override
	public String getTitle() {
		return !hasAd() ? null : ad.getHeadline();
	}


	@Override
	public String getPlatformName() {
		return network;
	}


	@Override
	public float getStarRating() {
		return !hasAd() ? 0 : ad.getStarRating();
	}


	@Override
	public View getAdChoicesView() {
		return null;
	}


	@Override
	public String getAdChoicesLink() {
		return null;
	}


	@Override
	public int getAdType() {
		// Returns 4 only when network is exactly "admob". The default "admob1" gives 8.
		return "admob".equals(network) ? 4 : 8;
	}


	/**
	 * Only reports the registration; the view itself is not used.
	 */
	@Override
	public void registerView(final View view) {
		trackClick(view);
	}
	
	


	/**
	 * The child views are ignored, and registration is reported as for a single view.
	 */
	@Override
	public void registerViewWithChildren(View v, List<View> children) {
		trackClick(v);
	}


	/**
	 * Always reports the register event with this item's id. Title and cover image are reported
	 * only while ad-info reporting is enabled in AdSdkConfig.
	 */
	private void trackClick(View view){
		AdEventReporter.reportRegisterView(context, id);
		
		if(AdSdkConfig.getInstance(context).isAdInfoReportEnabled()){
			BehaviorReporter.reportAm1Info(context, getTitle(), getCoverImageUrl(), id);
		}
	}


	@Override
	public void unregisterView() {
		//do nothing
	}


	@Override
	public Object getRawAd() {
		return ad;
	}


	@Override
	public void setEventListener(AdEventListener2 listener) {
		openListener = listener;
	}
	
	/**
	 * Does nothing when no ad was attached.
	 */
	@Override
	public void destroy() {
		if(hasAd()){
			ad.destroy();
		}
	}
	
	@Override
	public int getPosition() {
		return id;
	}


	@Override
	public String getNetworkName() {
		return network;
	}
	
	public void setCallback(AdmobLoadCallback cb){
		callback = cb;
	}


	@Override
	public void onAdClosed() {
		if(callback != null){
			callback.onAdClosed();
		}
	}


	@Override
	public void onAdFailedToLoad(int errorCode) {
		if(callback != null){
			callback.onAdFailed(errorCode);
		}
	}


	@Override
	public void onAdLeftApplication() {
		if(callback != null){
			callback.onAdLeftApp();
		}
	}


	@Override
	public void onAdOpened() {
		// The event listener is told before the load callback.
		if(openListener != null){
			openListener.onAdOpened();
		}
		
		if(callback != null){
			callback.onAdOpened();
		}
	}


	@Override
	public void onAdLoaded() {
		if(callback != null){
			callback.onAdLoaded();
		}
	}
}
