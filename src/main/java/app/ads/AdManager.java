package app.ads;

import app.analytics.CommonRemoteConfig;
import app.core.AdSize;
import app.core.AppFacade;
import app.core.NamedIndexed;
import app.core.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Performs periodic load requests for an interstitial ad as long as one is not loaded already
 */
public class AdManager {

    /**
     * Single shared instance. Every static method below reads and writes its fields, so this state
     * is process-wide.
     */
    public static AdManager instance = new AdManager();
    public AdProvider provider;
    public boolean showAdsEnabled = false;
    public boolean autoLoad = true;
    public boolean interstitialEnabled = true;
    public boolean loadRequested = false;
    public int pendingRetries = 0;
    public boolean debugMode = false;
    /**
     * Set true by stop() and false by start() and by a first successful load. While it is true,
     * the timer task skips loading.
     */
    public boolean stopped = false;
    public boolean providerSetUp = false;
    public boolean gameLoaded = false;

    public Timer timer;

    public long lastInterstitialTime;
    /**
     * Seconds that must pass after the last shown interstitial before a new load; the default is
     * 900 (15 minutes). It is static, so it is shared and gets replaced by the remote config
     * value.
     */
    public static int interstitialDelay = 60 * 15;

    public static AdSource adSource = AdSource.NATURAL;
    public ArrayList<InterstitialStrategy> strategies = new ArrayList<InterstitialStrategy>();

    /**
     * Loads settings from preferences. Should be called early to initialize logic.
     */
    public void loadPreferences() {
        // Ads default to on when no preference exists; disableAds() stores false.
        showAdsEnabled = Prefs.getBoolean("ShowAds", true);
        // With no stored time the default is now, so a fresh install waits the full delay before
        // its first load: with 900 s, about 15 minutes.
        lastInterstitialTime = Prefs.getLong("LastInterstitialTime", Calendar.getInstance().getTimeInMillis());

        // Persist that first timestamp only once, so later launches keep measuring from it instead
        // of starting over.
        if (Prefs.getLong("LastInterstitialTime", -1) == -1) {
            Prefs.putLong("LastInterstitialTime", lastInterstitialTime);
        }
    }

    /**
     * Saves the current time as the last time an interstitial ad was displayed
     */
    public void saveLastShown() {
        // Committed at once so the delay still applies after a restart.
        lastInterstitialTime = Calendar.getInstance().getTimeInMillis();
        Prefs.putLong("LastInterstitialTime", lastInterstitialTime);
        Prefs.commit();
    }

    /**
     * Restarts the timer and starts a new thread that loads the interstitial delay and
     * interstitial strategies from remote config.
     */
    public void startLoadThread() {
        if (!interstitialEnabled) {
            return;
        }

        // setup timer
        restartTimer();

        // load config values
        new Thread() {
            @Override
            public void run() {
                // Polls every 100 ms until remote config is activated, with no timeout. An
                // interrupt is printed and ends the thread, and stays set on it.
                while (!CommonRemoteConfig.isActivated()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return;
                    }
                }

                // get interstitial delay from remote config
                setInterstitialDelay((int) CommonRemoteConfig.getLong(CommonRemoteConfig.RemoteConfigKey.interstitialShowDelay));

                // Debug builds override the remote value with 10 seconds, after the remote value
                // has been applied.
                if (AppFacade.isDebug()) {
                    setInterstitialDelay(10);
                }

                AppFacade.log("Interstitial delay is " + getInterstitialDelay() + " seconds");

                // get strategies
                AdManager.getInstance().loadStrategies();
            }
        }.start();
    }

    /**
     * Overwrites the existing timer and start a new one. Will dispose previous timer instance
     */
    public void restartTimer() {
        // Returns without touching an existing timer when ads are disabled, so a timer that is
        // already running keeps firing.
        if (!AdManager.isEnabled()) {
            return;
        }
        // Cancel the old timer before replacing it so only one check task is scheduled at a time.
        if (timer != null) {
            timer.cancel();
            AppFacade.log("Restarting interstitial timer");
        } else {
            AppFacade.log("Starting interstitial timer");
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (! AdManager.isStopped(AdManager.this)) {
                    tryLoadInterstitial();
                }
            }
        };

        // The first check runs after 1 second. With a 900 s delay, a load is attempted on the
        // first 60-second tick after the delay runs out.
        timer.schedule(task, 1000, 1000 * 60); // check once every 60 seconds
    }

    /**
     * Cancels the existing timer
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        AppFacade.log("Stopping interstitial timer");
    }

    public static boolean isStopped(AdManager instance) {
        return instance.stopped;
    }

    /**
     * Timer function. If an interstitial ad has not been loaded, this function will call to load one.
     * <p>
     * Checks if {@link #interstitialEnabled} first
     */
    public void tryLoadInterstitial() {
        if (!interstitialEnabled) return;
        if (isEnabled()) {
            Date lastTime = new Date(lastInterstitialTime);
            Calendar checkTime = Calendar.getInstance();
            // checkTime is now minus the delay: with a 900 s delay at time 2000 s it is 1100 s, so
            // a show at 1200 s blocks loading until 2100 s.
            checkTime.add(Calendar.SECOND, (-1 * getInterstitialDelay()));

            if (lastTime.before(checkTime.getTime())) {
                // && binds tighter than ||. Load when the provider is neither ready nor loading,
                // or whenever the last load failed.
                if (!AdManager.isInterstitialReady() && !AdManager.isInterstitialLoading() || AdManager.isInterstitialFailed()) {
                    AppFacade.log("Trying to load interstitial...");
                    // showIfAllowed() shows nothing until this is set.
                    loadRequested = true;
                    AdManager.loadInterstitial();
                }
            }
        }
    }

    /**
     * Refreshes the internal format of the interstitial strategies from the remote string values.
     */
    public synchronized void loadStrategies() {
        // Start empty so a reload replaces the old list instead of merging with it.
        strategies.clear();

        AppFacade.log("Loading interstitial strategies...");

        Gson g = new Gson();
        ArrayList<String> names;

        if (AppFacade.isDebug()) {
            AppFacade.log("Using TEST interstitial strategies");
            names = g.fromJson(CommonRemoteConfig.getString(CommonRemoteConfig.RemoteConfigKey.interstitialStrategiesTest), new TypeToken<List<String>>() {
            }.getType());
        } else {
            names = g.fromJson(CommonRemoteConfig.getString(CommonRemoteConfig.RemoteConfigKey.interstitialStrategies), new TypeToken<List<String>>() {
            }.getType());
        }

        // Unknown names are skipped and repeated names are kept once, so the order follows first
        // appearance in the config list.
        for (String name : names) {
            InterstitialStrategy strategy = InterstitialStrategy.findByName(name);
            if (strategy == null) {
                AppFacade.log("Unable to locate InterstitialStrategy with name \"" + name + "\". Ignoring.");
                continue;
            }

            if (!strategies.contains(strategy)) {
                strategies.add(strategy);
                AppFacade.log("Added InterstitialStrategy: " + strategy);
            } else {
                AppFacade.log("Ignoring duplicate strategy: " + strategy);
            }
        }

    }

    /**
     * A struct-like class used to identify different ad placements.
     */
    public static class InterstitialStrategy extends NamedIndexed {

        /**
         * A collection of all registered strategies
         */
        public static ArrayList<InterstitialStrategy> registry = new ArrayList<InterstitialStrategy>();

        /**
         * Must stay declared after registry. Static fields initialize in order, and the
         * constructor adds to registry, which would otherwise still be null.
         */
        public static InterstitialStrategy appStart = new InterstitialStrategy("app_start");

        /**
         * @param name The name that is used to uniquely identify this strategy. Also used in server hosted configuration values.
         */
        public InterstitialStrategy(String name) {
            // Indexes are 1-based in registration order, so appStart gets 1 when it is created
            // first. Every construction registers, even when the name is already in use.
            super(name, registry.size() + 1);
            registry.add(this);
        }

        /**
         * Retrieves a strategy with the specified name from the {@link #registry}
         * @param name The unique name of the strategy to match
         * @return null if no element with {@code name} or the first element that matches
         */
        public static InterstitialStrategy findByName(String name) {
            // When names repeat, the earliest registered match wins.
            for (InterstitialStrategy strategy : registry) {
                if (strategy.getName().equals(name)) {
                    return strategy;
                }
            }

            return null;
        }
    }

    /**
     * Used to designate the interstitial loading and displaying behavior
     */
    public enum AdSource {
        APPODEAL("appodeal"),

        LEGACY("legacy"),

        /**
         * The default behavior.
         */
        NATURAL("natural");

        public String networkName;

        AdSource(String name) {
            this.networkName = name;
        }

        public String getName() {
            return networkName;
        }

        /**
         * Finds an AdSource element with the specified name
         * @param name The name to locate
         * @return The matching element or null
         */
        public static AdSource fromName(String name) {
            // Exact, case-sensitive match on the network name; an unknown name gives null.
            for (AdSource source : values()) {
                if (source.getName().equals(name)) {
                    return source;
                }
            }
            return null;
        }
    }

    /**
     * Can run even if ads are disabled.
     * <p>
     * Configures the {@link AdManager} with the specified settings and loads the preferences.
     */
    public static void init(AdProvider adProvider, boolean autoLoadInterstitial, boolean interstitialEnabled) {
        // Stores the provider without setting it up; setUpProviderIfReady() does that.
        instance.provider = adProvider;
        instance.autoLoad = autoLoadInterstitial;
        instance.interstitialEnabled = interstitialEnabled;
        instance.loadPreferences();
    }

    /**
     * Hides and destroys the current {@link #provider}'s banner.
     */
    public static void destroyProviderBanner() {
        // A provider must be set; after clearProvider() this throws NullPointerException.
        instance.provider.destroyBanner();
    }

    /**
     * Records that a game was loaded
     */
    public static void setGameLoaded(boolean gameLoaded) {
        instance.gameLoaded = gameLoaded;
    }

    public static boolean isGameLoaded() {
        return instance.gameLoaded;
    }

    /**
     * Sets the {@link #debugMode} state
     *
     * @param debug Updated debug mode state
     */
    public static void setDebugMode(boolean debug) {
        instance.debugMode = debug;
    }

    /**
     * Checks if ads are enabled
     *
     * @return The showAds flag state
     */
    public static boolean isEnabled() {
        return instance.showAdsEnabled;
    }

    /**
     * Disables all advertisements and clears the provider
     */
    public static void disableAds() {
        // Persist the opt-out first, so loadPreferences() reads it on the next launch.
        Prefs.putBoolean("ShowAds", false);
        Prefs.commit();

        setShowAdsEnabled(false);
        // The provider's destroyBanner() hides and destroys its banner. A second call finds no
        // provider left.
        if (instance.provider != null) {
            destroyProviderBanner();
        }
        clearProvider();
    }

    /**
     * Enables or disables ads
     *
     * @param enable True to enable ads, false to disable
     */
    public static void setShowAdsEnabled(boolean enable) {
        instance.showAdsEnabled = enable;
    }

    /**
     * Restarts the provider's banner check, tries to load an interstitial and restarts the timer
     */
    public static void start() {
        // stopped is cleared only after the timer is rescheduled. The task checks the flag on each
        // tick, starting 1 second later.
        instance.provider.startBannerCheck();
        instance.tryLoadInterstitial();
        instance.restartTimer();
        instance.stopped = false;
    }

    /**
     * Stops the {@link #timer} and the {@link #provider}'s banner check
     */
    public static void stop() {
        // Sets stopped to true, so the timer task skips loading; the timer is also
        // cancelled.
        instance.provider.stopBannerCheck();
        instance.stopTimer();
        instance.stopped = true;
    }

    /**
     * Requests the provider to load an interstitial
     */
    public static void loadInterstitial() {
        if (isEnabled() && instance.interstitialEnabled) {
            AdManager.getInstance().provider.load();
        }
    }

    /**
     * Shows an interstitial with the given strategy if one was requested, the strategy is enabled
     * and the provider has an interstitial ready that did not fail
     */
    public static void showIfAllowed(InterstitialStrategy strategy) {
        if (isEnabled()) {
            // Only tryLoadInterstitial() sets loadRequested, so nothing shows unless a load was
            // attempted since the last show.
            if (instance.interstitialEnabled && instance.loadRequested && isStrategyEnabled(strategy) && isInterstitialReady() && !isInterstitialFailed()) {
                instance.pendingRetries = 0;
                // Record the show time before showing, so the delay counts from this call whatever
                // the provider does.
                instance.saveLastShown();

                // Cleared so that one load request leads to at most one show.
                instance.loadRequested = false;

                showStrategy(strategy);
            }
        }
    }

    /**
     * Shows an interstitial using the specified strategy
     *
     * @param strategy The strategy that triggered the interstitial load
     */
    public static void showStrategy(InterstitialStrategy strategy) {
        if (AdManager.isEnabled() && instance.interstitialEnabled) {
            instance.provider.show(strategy);
        }
    }

    /**
     * Returns whether the provider has an interstitial ready
     *
     * @return True if the provider has an interstitial ready
     */
    public static boolean isInterstitialReady() {
        // These provider accessors assume a provider is set, and they throw NullPointerException
        // once it has been cleared.
        return instance.provider.isInterstitialReady();
    }

    /**
     * Returns whether the provider's last interstitial load failed.
     *
     * @return True if the interstitial failed to load
     */
    public static boolean isInterstitialFailed() {
        return instance.provider.isInterstitialFailed();
    }

    /**
     * Returns a flag representing an interstitial that is showing
     */
    public static boolean isInterstitialShowing() {
        if (AdManager.isEnabled() && instance.provider != null) {
            return instance.provider.isInterstitialShowing();
        }
        return false;
    }

    /**
     * Returns true while {@link #provider} is loading an interstitial
     */
    public static boolean isInterstitialLoading() {
        return instance.provider.isInterstitialLoading();
    }

    /**
     * Passes the ad consent on to the current {@link #provider}
     *
     * @param consentGiven True when consent to personalized ads is given
     */
    public static void updateConsent(boolean consentGiven) {
        if (instance.provider != null) {
            instance.provider.updateConsent(consentGiven);
        }
    }

    /**
     * Passes the saved consent data on to the current {@link #provider}
     *
     * @param consent The consent SDK's consent object
     */
    public static void updateConsentData(Object consent) {
        if (instance.provider != null) {
            instance.provider.updateConsentData(consent);
        }
    }

    /**
     * Asks the provider to set itself up once it is ready to
     *
     * @return True if {@link #providerSetUp} is set or the provider reports that it set up
     */
    public static boolean setUpProviderIfReady() {
        // Debug builds re-read the chosen source on every call; an unknown stored name sets
        // adSource to null.
        if (AppFacade.isDebug()) {
            adSource = AdSource.fromName(Prefs.getString("DebugAdProvider", AdSource.NATURAL.getName()));
        }

        // Nothing in this class clears providerSetUp. After the first success this returns true
        // without asking the provider, and the side effects below do not repeat.
        if (instance.providerSetUp) {
            return true;
        }

        boolean success = instance.provider.setUpIfReady();
        if (success) {
            // dont load another ad until the current one is finished
            instance.providerSetUp = true;
            instance.stopped = false; // clear the stopped state
            // Also restarts the timer and the config thread, which waits for remote config again.
            instance.tryLoadInterstitial();
            instance.startLoadThread();
        }
        return success;
    }

    public static boolean isStrategyEnabled(InterstitialStrategy strategy) {
        // Under the instance lock that loadStrategies() holds on the config thread.
        synchronized (instance) {
            return instance.strategies.contains(strategy);
        }
    }

    public static boolean isLoadRequested() {
        return instance.loadRequested;
    }

    public static boolean providerHasVideo() {
        return instance.provider.hasVideo();
    }

    public static ArrayList<String> loadKeywords() {
        Gson gson = new Gson();
        try {
            ArrayList<String> result = gson.fromJson(CommonRemoteConfig.getString(CommonRemoteConfig.RemoteConfigKey.adKeywords), new TypeToken<List<String>>() {
            }.getType());
            // A null parse result becomes an error, so the catch reports it and callers always get
            // a list, possibly empty.
            if (result == null) {
                throw new NullPointerException("Ad keywords list is null!");
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            AppFacade.reportError(e);
            return new ArrayList<String>();
        }
    }

    public static int getInterstitialDelay() {
        return interstitialDelay;
    }

    public static void setInterstitialDelay(int delay) {
        AdManager.interstitialDelay = delay;
    }

    public static void applySource(AdManager.AdSource adSource) {
        Prefs.putString("DebugAdProvider", adSource.getName());
        Prefs.commit();
    }

    public static void clearProvider() {
        instance.provider = null;
    }

    public static String getAppKey() {
        if (AdManager.isEnabled() && instance.provider != null) {
            return instance.provider.getAppKey();
        }
        // Empty key when ads are off or no provider is set.
        return "";
    }

    public static float getBannerHeight() {
        return getBannerSize().height;
    }

    public static AdSize getBannerSize() {
        if (instance.provider != null && isEnabled()) {
            return instance.provider.getBannerSize();
        }
        // A new zero size on each call when ads are off or no provider is set; getBannerHeight()
        // then returns 0.
        return new AdSize(0.0F, 0.0F);
    }

    public static AdManager getInstance() {
        return instance;
    }
}
