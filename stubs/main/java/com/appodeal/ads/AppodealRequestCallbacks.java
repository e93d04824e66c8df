// Stand-in for the Appodeal SDK's ad request callbacks; Appodeal (stand-in) reports its loads
// and impressions through them.
package com.appodeal.ads;

public interface AppodealRequestCallbacks {
	void onRequestStart(String adType, String network, String unit, double ecpm);
	void onRequestFinish(String adType, String network, String unit, double ecpm, boolean loaded);
	void onImpression(String adType, String network, String unit, double ecpm);
	void onClick(String adType, String network, String unit, double ecpm);
	void onWaterfallStart(String adType);
	void onWaterfallFinish(String adType, double ecpm, boolean loaded);
}
