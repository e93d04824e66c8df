/*
 * Contract AdManager uses to drive one ad network: banner checks, interstitial loading, readiness
 * and showing, consent forwarding and setup.
 */
package app.ads;

import app.core.AdSize;

/**
 * An object that represents an ad provider
 */
public interface AdProvider {

    void startBannerCheck();

    boolean hasVideo();

    boolean isInterstitialShowing();

    /**
     * Returning true makes AdManager stop asking and start its interstitial timer.
     */
    boolean setUpIfReady();

    boolean isInterstitialFailed();

    boolean isInterstitialReady();

    boolean isInterstitialLoading();

    void updateConsentData(Object consent);

    void updateConsent(boolean consentGiven);

    String getAppKey();

    void load();

    void show(AdManager.InterstitialStrategy strategy);

    void stopBannerCheck();

    void destroyBanner();

    AdSize getBannerSize();

}
