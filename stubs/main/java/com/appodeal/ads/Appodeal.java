// Stand-in for the Appodeal ads SDK (com.appodeal.ads.Appodeal). No ad network here: it records
// the key, consent and settings it is given; cache() loads a local "ad" and show() displays it
// (the banner is a BannerView with the word "Ad", an interstitial a dialog saying "Ad"), driving
// the callbacks on the main thread. Ad types are the caller's bit masks: 3 interstitial, 64 banner.
// Setting: -Dstubs.appodeal.fill=false makes every load fail (no fill).
package com.appodeal.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appodeal.ads.utils.Log;
import com.appodeal.consent.Consent;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
	public static final int INTERSTITIAL = 3;
	public static final int BANNER = 64;

	// What the app handed over, readable by a run.
	public static String appKey;
	public static int adTypes;
	public static Consent consent;
	public static Boolean consentGiven;
	public static boolean testing, smartBanners = true, banners728x90;
	public static Log.LogLevel logLevel = Log.LogLevel.none;
	public static UserSettings.Gender gender;
	public static int age = -1;
	public static int autoCacheTypes = INTERSTITIAL | BANNER;

	static boolean bannerLoaded, interstitialLoaded;
	static BannerView bannerView;
	static BannerCallbacks bannerCallbacks;
	static InterstitialCallbacks interstitialCallbacks;
	static AppodealRequestCallbacks requestCallbacks;

	public static void initialize(Activity activity, String key, int types, Consent c) {
		consent = c;
		updateConsent(c);
		initialize(activity, key, types);
	}

	public static void initialize(Activity activity, String key, int types, boolean hasConsent) {
		consent = null;
		consentGiven = hasConsent;
		initialize(activity, key, types);
	}

	private static void initialize(Activity activity, String key, int types) {
		appKey = key;
		adTypes = types;
		if ((autoCacheTypes & INTERSTITIAL) != 0) {
			cache(activity, INTERSTITIAL);
		}
	}

	/**
	 * This stub ignores the type argument: once initialize has set a key, every ad type counts as
	 * initialized, whereas the Appodeal SDK answers for the given type.
	 */
	public static boolean isInitialized(int type) {
		return appKey != null;
	}

	public static void updateConsent(Consent c) {
		consent = c;
		consentGiven = c != null && (c.getStatus() == Consent.Status.PERSONALIZED || c.getStatus() == Consent.Status.PARTLY_PERSONALIZED);
	}

	public static void updateConsent(boolean hasConsent) {
		consentGiven = hasConsent;
	}

	public static void setTesting(boolean b) {
		testing = b;
	}

	public static void setLogLevel(Log.LogLevel level) {
		logLevel = level;
	}

	public static void setAutoCache(int types, boolean on) {
		autoCacheTypes = on ? (autoCacheTypes | types) : (autoCacheTypes & ~types);
	}

	public static void setSmartBanners(boolean b) {
		smartBanners = b;
	}

	public static void set728x90Banners(boolean b) {
		banners728x90 = b;
	}

	public static void setUserGender(UserSettings.Gender g) {
		gender = g;
	}

	public static void setUserAge(int a) {
		age = a;
	}

	public static void setBannerCallbacks(BannerCallbacks callbacks) {
		bannerCallbacks = callbacks;
	}

	public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
		interstitialCallbacks = callbacks;
	}

	public static void setRequestCallbacks(AppodealRequestCallbacks callbacks) {
		requestCallbacks = callbacks;
	}

	/** No ad networks are linked into the stand-in. */
	public static List<String> getNetworks(Activity activity, int type) {
		return new ArrayList<String>();
	}

	public static BannerView getBannerView(Activity activity) {
		if (bannerView == null || bannerView.getContext() != activity) {
			bannerView = new BannerView(activity);
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bannerCallbacks != null) bannerCallbacks.onBannerClicked();
					if (requestCallbacks != null) requestCallbacks.onClick("banner", "stand-in", "", 0);
				}
			});
		}
		return bannerView;
	}

	public static boolean isLoaded(int type) {
		return (type & BANNER) != 0 ? bannerLoaded : interstitialLoaded;
	}

	/** Loads the type's ad unless the SDK has no key or the run asks for no fill. */
	public static void cache(Activity activity, final int type) {
		final boolean banner = (type & BANNER) != 0;
		final String name = banner ? "banner" : "interstitial";
		final boolean fill = appKey != null && !appKey.equals("") && !"false".equals(System.getProperty("stubs.appodeal.fill"));
		post(new Runnable() {
			@Override
			public void run() {
				if (requestCallbacks != null) {
					requestCallbacks.onWaterfallStart(name);
					requestCallbacks.onRequestStart(name, "stand-in", "", 0);
					requestCallbacks.onRequestFinish(name, "stand-in", "", 0, fill);
					requestCallbacks.onWaterfallFinish(name, 0, fill);
				}
				if (banner) {
					bannerLoaded = fill;
					if (bannerCallbacks == null) return;
					if (fill) bannerCallbacks.onBannerLoaded(banners728x90 ? 90 : 50, false);
					else bannerCallbacks.onBannerFailedToLoad();
				} else {
					interstitialLoaded = fill;
					if (interstitialCallbacks == null) return;
					if (fill) interstitialCallbacks.onInterstitialLoaded(false);
					else interstitialCallbacks.onInterstitialFailedToLoad();
				}
			}
		});
	}

	public static boolean show(Activity activity, int type) {
		return show(activity, type, "default");
	}

	/** Shows a loaded ad; an unloaded banner is loaded first when it is auto-cached. */
	public static boolean show(final Activity activity, int type, final String placement) {
		if ((type & BANNER) != 0) {
			if (!bannerLoaded) {
				if (appKey != null && (autoCacheTypes & BANNER) != 0) cache(activity, BANNER);
				return false;
			}
			post(new Runnable() {
				@Override
				public void run() {
					getBannerView(activity).setVisibility(View.VISIBLE);
					if (requestCallbacks != null) requestCallbacks.onImpression("banner", "stand-in", placement, 0);
					if (bannerCallbacks != null) bannerCallbacks.onBannerShown();
				}
			});
			return true;
		}
		if (!interstitialLoaded) {
			post(new Runnable() {
				@Override
				public void run() {
					if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialShowFailed();
				}
			});
			return false;
		}
		interstitialLoaded = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialClosed();
						if ((autoCacheTypes & INTERSTITIAL) != 0) cache(activity, INTERSTITIAL);
					}
				});
				dialog.show();
				if (requestCallbacks != null) requestCallbacks.onImpression("interstitial", "stand-in", placement, 0);
				if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialShown();
			}
		});
		return true;
	}

	public static void hide(Activity activity, int type) {
		if ((type & BANNER) != 0 && bannerView != null) {
			final BannerView view = bannerView;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			});
		}
	}

	public static void destroy(int type) {
		if ((type & BANNER) != 0) bannerLoaded = false;
		if ((type & INTERSTITIAL) != 0) interstitialLoaded = false;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
