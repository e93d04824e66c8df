/*
 * Runs one Appodeal-backed ad provider for an activity. initialize builds the shared static
 * instance, picks the app key and registers it with AdManager, and setUpIfReady later configures
 * the SDK on the main thread once the game, privacy and remote-config checks all pass.
 * setUpAppodeal applies test, logging, caching, targeting and consent settings, initializes the
 * SDK, registers callbacks, then attaches the banner view to the container on the UI thread and
 * starts a periodic banner check. The SDK callbacks update the public status flags that the
 * AdProvider getters report back to AdManager.
 */
package ads.appodeal;

import app.analytics.CommonRemoteConfig;

import app.ads.AdManager;
import app.ads.AdManager.InterstitialStrategy;
import app.ads.AdProvider;

import app.core.AdSize;
import app.core.AppFacade;

import app.device.DeviceInfo;

import app.privacy.PrivacyManager;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealRequestCallbacks;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.UserSettings;
import com.appodeal.ads.utils.Log;
import com.appodeal.consent.Consent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppodealAdManager implements AdProvider {
	/**
	 * Set only by initialize, and only when a banner or interstitial is wanted; the static helpers
	 * at the end dereference it, so initialize must have created it first.
	 */
	public static AppodealAdManager instance;
	
	public BannerView adView;
	/**
	 * The interstitial flags are reset together by load and show and then changed by SDK
	 * callbacks; the getters below return them directly.
	 */
	public boolean bannerShowing = false, interstitialReady = false, interstitialFailed = false, interstitialShowing = false, interstitialLoading = false;
	public ArrayList<String> keywords;
	
	/**
	 * Strategy waiting to be shown; showPendingInterstitial consumes it and clears it.
	 */
	public InterstitialStrategy pendingStrategy = null;
	
	public final Activity activity;
	public final ViewGroup container;
	
	public final String firstHexId = "89529A7BEDF56B9A6431389BEAF83B89";
	public final String secondHexId = "BE1BA1081268C70E990C019175081EA1";
	public final String thirdHexId = "4BD5168F4E2F18E35BD7944A26D136A0";
	public final String fourthHexId = "BF64F04CDD883B538039EC32CCEF3ACA";
	public final String fifthHexId = "CEE823C6B1F2FD25DA98E390A7BB7937";
	public final String sixthHexId = "0F29112FA1950E86B6DF98B497C3E417";
	
	/**
	 * appKey is the key passed to Appodeal.initialize and returned by getAppKey.
	 */
	public static String primaryAppKey, fallbackAppKey, appKey;
	
	public Timer refreshTimer = null;
	
	/**
	 * Epoch millis of the latest banner load, 0 until one arrives; the banner check treats a load
	 * older than two minutes as stale, so a loaded banner with this still at 0 is always retried.
	 */
	public long lastBannerLoadTime = 0;
	
	public AppodealAdManager(Activity activity, ViewGroup container){
		this.activity = activity;
		this.container = container;
	}
	
	@Override
	public void destroyBanner() {
		// Hides before destroying, using the same type 64 that the other banner calls in this
		// class pass.
		Appodeal.hide(activity, 64);
		Appodeal.destroy(64);
	}
	
	public static void initialize(Activity activity, ViewGroup container, boolean hasBanner, boolean hasInterstitial, String primaryKey, String alternateKey){
		// When neither kind is wanted nothing is created, so instance keeps its old value (null on
		// first use).
		if(hasBanner || hasInterstitial){
			instance = new AppodealAdManager(activity, container);
			
			primaryAppKey = primaryKey;
			fallbackAppKey = alternateKey;
			
			// Uses the primary key when logging is enabled, otherwise the alternate one.
			if(AppFacade.isLoggingEnabled()){
				appKey = primaryAppKey;
			}else{
				appKey = fallbackAppKey;
			}
			
			AdManager.init(instance, hasBanner, hasInterstitial);
		}
	}
	
	//Instance methods
	public float getBannerHeightPx(){
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Converts the dp height to pixels: 50 dp at density 2.0 gives 100 px, and 90 dp on a
		// tablet at density 1.5 gives 135 px.
		return getBannerHeightDp() * metrics.density;
	}
	
	public float getBannerHeightDp(){
		if (isTablet()){
			return 90;
		}else{
			return 50;
		}
	}
	
	public boolean isTablet(){
		 // A screen at least 728 dp wide counts as a tablet; 727 dp does not.
		 return (DeviceInfo.getScreenWidthDp(activity) >= 728);
	}
	
	public final void stopRefreshTimer(){
		// Does nothing when no timer was ever scheduled; the cancelled timer stays referenced
		// until scheduleBannerCheck replaces it.
		if(refreshTimer != null){
			refreshTimer.cancel();
		}
	}
	
	public final void loadKeywords(){
		keywords = AdManager.loadKeywords();
		
		//Log keywords for debug builds
		if (AppFacade.isDebug()){
			AppFacade.log("Loaded ad keywords:");
			
			for (String s : keywords){
				AppFacade.log(s);
			}
		}
	}
	
	public final void printNetworks(){
		AppFacade.log("Printing Appodeal banner networks...");
		
		List<String> networks = Appodeal.getNetworks(activity, 64);
		for(String s : networks){
			AppFacade.log(s);
		}
		
		AppFacade.log("Printing Appodeal interstitial networks...");
		
		networks = Appodeal.getNetworks(activity, Appodeal.INTERSTITIAL);
		for(String s : networks){
			AppFacade.log(s);
		}
	}
	
	public void showPendingInterstitial() {
		// Clearing this first means the next banner load or banner check calls show() for the
		// banner again.
		bannerShowing = false;
		
		if(pendingStrategy != null){
			AppFacade.log("Trying to show interstitial with strategy " + pendingStrategy);
			// The strategy is cleared after this call, so each pending strategy is tried once;
			// with none pending nothing happens.
			AdManager.showIfAllowed(pendingStrategy);
			pendingStrategy = null;
		}
	}
	
	public void setUpAppodeal(){
		// Test mode follows the debug flag; the SDK log level and the network listing are set only
		// in debug builds.
		Appodeal.setTesting(AppFacade.isDebug());
		
		if (AppFacade.isDebug()){
			if(AppFacade.isVerbose()){
				Appodeal.setLogLevel(Log.LogLevel.debug);
			}else{
				Appodeal.setLogLevel(Log.LogLevel.none);
			}
			
			printNetworks();
		}
		
		Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false); //We manually cache interstitials
		Appodeal.setAutoCache(92, true);
		
		if(!AppFacade.isDebug()){
			Appodeal.setSmartBanners(false);
		}
		
		Appodeal.set728x90Banners(DeviceInfo.allows728x90Banners(activity)); //Enable 728x90px banners
		
		//Set gender and age guesses
		try{
			// -1 sends no gender, and 0, 1 and 2 map to male, female and other; any other value,
			// for example 5, falls back to male.
			int gender = (int)CommonRemoteConfig.getLong(CommonRemoteConfig.RemoteConfigKey.adGenderGuess);
			
			switch(gender){
				case -1:
					AppFacade.log("Not providing a gender guess");
					break;
				case 0:
					Appodeal.setUserGender(UserSettings.Gender.MALE);
					AppFacade.log("Setting gender to male");
					break;
				case 1:
					Appodeal.setUserGender(UserSettings.Gender.FEMALE);
					AppFacade.log("Setting gender to female");
					break;
				case 2:
					Appodeal.setUserGender(UserSettings.Gender.OTHER);
					AppFacade.log("Setting gender to other");
					break;
				default:
					Appodeal.setUserGender(UserSettings.Gender.MALE);
					AppFacade.log("Defaulting gender to male");
					break;
			}
			
			int age = (int)CommonRemoteConfig.getLong(CommonRemoteConfig.RemoteConfigKey.adAgeGuess);
			// Only -1 skips the age; any other value, including 0 or a negative number, goes to
			// the SDK.
			if(age != -1){
				AppFacade.log("Setting age to " + age);
				Appodeal.setUserAge(age);
			}else{
				AppFacade.log("Not providing an age guess");
			}
		}catch(Exception e){
			AppFacade.reportError(e);
		}
		
		Object savedConsent = PrivacyManager.getConsentData();
		
		// Consent data is passed when present; otherwise no consent in the EEA, and the
		// personalised-ads setting outside it.
		if(savedConsent != null){
			// Saved consent takes priority and is cast, so it must be a Consent object.
			Appodeal.initialize(activity, appKey, 7, (Consent)savedConsent);
		}else{
			Appodeal.initialize(activity, appKey, 7, !PrivacyManager.isEea() && PrivacyManager.isPersonalizedAds());
		}
		
		// Fetched after initialize; the Runnable below moves this same view into the container.
		adView = Appodeal.getBannerView(activity);
		adView.setVisibility(View.VISIBLE);

		Appodeal.setBannerCallbacks(new BannerCallbacks() {
			@Override
			public void onBannerLoaded(int height, boolean isPrecache) {
				AppFacade.logWithToast("Appodeal banner loaded");
				
				// Recorded on every load, so the banner check measures staleness from the most
				// recent one.
				lastBannerLoadTime = Calendar.getInstance().getTimeInMillis();
				
				// A load while the banner is not marked showing triggers show(), and its return
				// value becomes the new flag.
				if(!bannerShowing){
					AppFacade.logWithToast("Forcing Appodeal banner to show");
					bannerShowing = Appodeal.show(activity, 64);
				}
			}
			
			@Override
			public void onBannerFailedToLoad() {
				AppFacade.logWithToast("Appodeal banner failed to load!");
			}
			
			@Override
			public void onBannerShown() {
				AppFacade.logWithToast("Appodeal banner shown");
				bannerShowing = true;
			}
			
			@Override
			public void onBannerShowFailed() {
				AppFacade.logWithToast("Appodeal banner failed to show!");
				bannerShowing = false;
			}
			
			@Override
			public void onBannerClicked() {
				AppFacade.logWithToast("Appodeal banner clicked");
			}
			
			@Override
			public void onBannerExpired() {
				AppFacade.logWithToast("Appodeal banner expired!");
			}
		});
		
		Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
			@Override
			public void onInterstitialLoaded(boolean isPrecache) {
				AppFacade.logWithToast("Appodeal interstitial loaded");
				interstitialReady = true;
				interstitialLoading = false;
			}
			@Override
			public void onInterstitialFailedToLoad() {
				AppFacade.logWithToast("Appodeal interstitial failed to load");
				// Waits interstitialFailDelay seconds on a separate thread before marking the
				// failure, so isInterstitialFailed stays false during the wait; a delay of 30
				// sleeps 30000 ms. An interrupt only prints the stack trace, and the flags are
				// still set.
				new Thread(){
					public void run(){
						try { Thread.sleep((long)CommonRemoteConfig.getLong(CommonRemoteConfig.RemoteConfigKey.interstitialFailDelay) * 1000); } catch (InterruptedException e) { e.printStackTrace(); }
						interstitialReady = false;
						interstitialLoading = false;
						interstitialFailed = true;
					}
				}.start();
				// Runs at once on the callback thread, before the delayed flag update above.
				AdManager.setDebugMode(false);
			}
			@Override
			public void onInterstitialShown() {
				AppFacade.logWithToast("Appodeal interstitial shown");
				interstitialShowing = true;
			}
			@Override
			public void onInterstitialShowFailed() {
				AppFacade.logWithToast("Appodeal interstitial failed to show");
				AdManager.setDebugMode(false);
			}
			@Override
			public void onInterstitialClicked() {
				AppFacade.logWithToast("Appodeal interstitial clicked");
			}
			@Override
			public void onInterstitialClosed() {
				AppFacade.logWithToast("Appodeal interstitial closed");
				interstitialShowing = false;
			}
			@Override
			public void onInterstitialExpired() {
				AppFacade.logWithToast("Appodeal interstitial expired");
				// Ready and loading are cleared but failed is not, so after expiry the getters
				// report neither ready, loading nor failed.
				interstitialReady = false;
				interstitialLoading = false;
				AdManager.setDebugMode(false);
			}
		});
		
		// Registered with empty bodies, so request events are ignored.
		Appodeal.setRequestCallbacks(new AppodealRequestCallbacks() {
			@Override
			public void onRequestStart(String s, String s1, String s2, double v) {}
			@Override
			public void onRequestFinish(String s, String s1, String s2, double v, boolean b) {}
			@Override
			public void onImpression(String s, String s1, String s2, double v) {}
			@Override
			public void onClick(String s, String s1, String s2, double v) {}
			@Override
			public void onWaterfallStart(String s) {}
			@Override
			public void onWaterfallFinish(String s, double v, boolean b) {}
		});
		
		// Changes the view tree, so it is posted to the UI thread; removing the view first lets a
		// repeat setup re-add it without adding a view that already has this parent.
		Runnable add = new Runnable(){
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				container.removeView(adView);
				container.addView(adView, params);
				adView.bringToFront();
				
				bannerShowing = Appodeal.show(activity, 64);

				// The periodic check starts only after the banner has been placed and shown once.
				scheduleBannerCheck();
			}
		};
		
		activity.runOnUiThread(add);
	}
	
	public final void scheduleBannerCheck(){
		// Cancelling any earlier timer keeps a single check running, since startBannerCheck also
		// lands here.
		if(refreshTimer != null){
			refreshTimer.cancel();
		}
		
		refreshTimer = new Timer();
		
		//Checks every 15 seconds to see if a banner ad is showing
		//If a banner is loaded but not marked as showing, or the last load was more than two minutes ago,
		//call show() again and log whether it worked
		TimerTask checkDisplay = new TimerTask(){
			@Override
			public void run() {
				// Runs on the timer's own thread, and does nothing until the SDK reports a banner
				// loaded.
				if(Appodeal.isLoaded(64)){
					Date lastLoad = new Date(lastBannerLoadTime);
					
					Calendar twoMinutesAgoCalendar = Calendar.getInstance();
					twoMinutesAgoCalendar.add(Calendar.SECOND, -120);
					Date twoMinutesAgo = twoMinutesAgoCalendar.getTime();
					
					// With now at 600 s the cutoff is 480 s, so a load at 470 s counts as stale
					// and show() is retried even when bannerShowing is true.
					if(!bannerShowing || lastLoad.before(twoMinutesAgo)){
						AppFacade.logWithToast("Trying to fix Appodeal banner by calling show()...");
						bannerShowing = Appodeal.show(activity, 64);
						
						if(bannerShowing){
							AppFacade.logWithToast("Fixed Appodeal banner! It is showing now!");
						}else{
							AppFacade.logWithToast("Failed to fix Appodeal banner. It still won't show.");
						}
					}
				}
			}
		};
		
		refreshTimer.schedule(checkDisplay, 60 * 1000, 15 * 1000); //Run every 15 seconds, first run in 1 minute
	}
	
	//// AdProvider methods ////
	@Override
	public void updateConsentData(Object consent) {
		// The cast accepts only Consent objects; any other type throws ClassCastException.
		Appodeal.updateConsent((Consent)consent);
	}

	@Override
	public AdSize getBannerSize() {
		// The width comes from DeviceInfo and the height from getBannerHeightPx, both in pixels.
		return new AdSize(DeviceInfo.getBannerWidthPx(activity), getBannerHeightPx());
	}

	@Override
	public boolean isInterstitialShowing() {
		return interstitialShowing;
	}

	@Override
	public boolean isInterstitialLoading() {
		return interstitialLoading;
	}

	@Override
	public void load() {
		// Caching before the SDK reports interstitials initialized only logs a message and leaves
		// every flag untouched.
		if(Appodeal.isInitialized(Appodeal.INTERSTITIAL)){
			// Until a callback fires, isInterstitialLoading is the only flag reporting true.
			interstitialReady = false;
			interstitialFailed = false;
			interstitialShowing = false;
			interstitialLoading = true;
			
			Appodeal.cache(activity, Appodeal.INTERSTITIAL);
		}else{
			AppFacade.logWithToast("Trying to cache an interstitial before Appodeal is initialized!");
		}
	}

	@Override
	public void show(final InterstitialStrategy strategy) {
		// When AdManager is disabled nothing happens. Otherwise all four flags are cleared before
		// the SDK call, so a new load is needed before ready is reported again; the strategy name
		// is passed as the placement name.
		if(AdManager.isEnabled()) {
			AdManager.setDebugMode(true);
			
			interstitialReady = false;
			interstitialLoading = false;
			interstitialFailed = false;
			interstitialShowing = false;
			
			Appodeal.show(activity, Appodeal.INTERSTITIAL, strategy.getName());
		}
	}

	@Override
	public boolean isInterstitialFailed() {
		return interstitialFailed;
	}

	@Override
	public boolean isInterstitialReady() {
		return interstitialReady;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public void startBannerCheck() {
		scheduleBannerCheck();
	}
	
	@Override
	public void stopBannerCheck() {
		stopRefreshTimer();
	}

	@Override
	public boolean hasVideo() {
		return true;
	}

	@Override
	public void updateConsent(boolean consentGiven) {
		Appodeal.updateConsent(consentGiven);
	}
	
	@Override
	public boolean setUpIfReady() {
		// All three checks must pass. Keywords load on the calling thread while SDK setup is
		// posted to the main thread, and a false return means nothing was done.
		if(AdManager.isGameLoaded() && PrivacyManager.isAdsStarted() && CommonRemoteConfig.isActivated()){
			loadKeywords();

			AppFacade.runOnMainThread(new Runnable(){
				@Override
				public void run(){
					setUpAppodeal();
				}
			});
			
			return true;
		}else{
			return false;
		}
	}

	public static void showInterstitial() {
		// Requires initialize to have created instance.
		instance.showPendingInterstitial();
	}

	public static void setPendingStrategy(InterstitialStrategy strategy) {
		// Overwrites any strategy still pending; also requires instance to exist.
		instance.pendingStrategy = strategy;
	}

}
