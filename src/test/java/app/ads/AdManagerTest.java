/*
 * Robolectric tests of the ad flow: loading interstitial strategies, the delay between
 * interstitial loads, retrying after a failed load, disabling ads, and how consent decides whether
 * ads start. setUp installs test preferences with ShowAds on, a remote config read from the
 * mutable map below, a fresh AdManager, and a provider attached to a RelativeLayout container.
 * System properties set the consent zone and whether the stubbed SDK fills ads, and tearDown
 * clears them so they don't leak into later tests. Tests replace the PrivacyManager and
 * GdprManager singletons to make a second GameHost.start behave like a new process.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.brivoria.solitaire.pyramid.AndroidLauncher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ads.appodeal.AppodealAdManager;
import app.analytics.CommonRemoteConfig;
import app.analytics.CommonRemoteConfig.RemoteConfigKey;
import app.analytics.RemoteConfigSource;
import app.consent.ConsentController;
import app.core.AppFacade;
import app.core.Prefs;
import app.platform.PreferencesWrapper;
import app.privacy.GdprManager;
import app.privacy.PrivacyManager;
import app.pyramid.PyramidGameScreen;
import app.solitaire.GameEvent;
import stubs.GameHost;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * A copy of the defaults, so that a test's put calls change only this test's config.
     */
    private final Map<String, Object> remote = new HashMap<>(CommonRemoteConfig.getDefaults());
    private RelativeLayout container;
    private AppodealAdManager provider;

    @Before
    public void setUp() {
        AppFacade.init(null, null, false, false, false, true, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Prefs must be initialised before the putBoolean and commit below, and before any manager
        // reads preferences.
        Prefs.init(new PreferencesWrapper(new AndroidPreferences(activity.getSharedPreferences("test", 0))));
        Prefs.putBoolean("ShowAds", true);
        Prefs.commit();
        // Each getter reads the map when it is called, so a later remote.put (strategies, fail
        // delay) is seen by the next load.
        CommonRemoteConfig.initialize(new RemoteConfigSource() {
            @Override
            public long getLong(RemoteConfigKey key) {
                // Going through Number lets a test put an Integer, such as the 0 for
                // interstitial_fail_delay, where a long is read. A missing key throws here.
                return ((Number) remote.get(key.getName())).longValue();
            }

            @Override
            public boolean getBoolean(RemoteConfigKey key) {
                return (Boolean) remote.get(key.getName());
            }

            @Override
            public String getString(RemoteConfigKey key) {
                return (String) remote.get(key.getName());
            }
        });
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        AdManager.instance.stopTimer(); // no earlier ad timer loads during this test
        AdManager.instance = new AdManager();
        // The container is already the content view, so the provider's banner has a parent to
        // attach to (checked in showsInterstitialOnlyForConfiguredStrategies).
        AppodealAdManager.initialize(activity, container, true, true, "key", "key");
        ConsentController.register();
        // Read only after initialize, so that it refers to the provider set up for this test.
        provider = AppodealAdManager.instance;
    }

    @After
    public void tearDown() {
        // Clears the fill and zone switches so the next test starts with the stub defaults.
        System.clearProperty("stubs.appodeal.fill");
        System.clearProperty("stubs.consent.zone");
    }

    @Test
    public void bannerShowsOnTheNextStartOnceTheStoredConsentStartsTheAds() throws Exception {
        // In the GDPR zone the first start asks for ad consent and then for analytics consent. The
        // loop below accepts both.
        System.setProperty("stubs.consent.zone", "GDPR");
        PrivacyManager.instance = new PrivacyManager();
        // Tutorial done: no first-run offer thread outlives this test
        GameHost.markTutorialDone();
        AndroidLauncher launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);
        for (int i = 0; i < 2; i++) { // the ad consent form, then the analytics dialog
            // Frames between clicks let the launcher act on each answer before the next dialog
            // opens.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GameHost.frames(launcher, 5);
        }
        PyramidGameScreen.instance.saveGame(); // as every move does

        // The saved game is laid out before the stored consent starts the ads.
        PrivacyManager.instance = new PrivacyManager();
        // Fresh managers make the second start use the consent stored above instead of asking
        // again.
        GdprManager.instance = new GdprManager();
        launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);
        ViewGroup content = launcher.findViewById(android.R.id.content);
        // The banner's parent must be the first child of the content view, which is the laid-out
        // game view.
        assertSame(content.getChildAt(0), AppodealAdManager.instance.adView.getParent());
        assertTrue(Appodeal.consentGiven);
        // Interstitials follow the strategies the launcher's defaults serve.
        for (int i = 0; i < 50 && AdManager.getInstance().strategies.isEmpty(); i++) {
            // Strategies load on another thread, so this polls for up to 50 × 100 ms = 5 s.
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(GameEvent.NEW_GAME, GameEvent.SHARE_CHALLENGE_GAME, GameEvent.SHARE_STATS), AdManager.getInstance().strategies);
    }

    @Test
    public void laterStartOutsideTheEeaKeepsPersonalisedAdsAndLoadsOnlyByTheTimer() throws Exception {
        // Outside a regulated zone no consent dialog appears, so nothing needs clicking.
        System.setProperty("stubs.consent.zone", "NONE");
        PrivacyManager.instance = new PrivacyManager();
        GameHost.markTutorialDone();
        AndroidLauncher launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);
        PyramidGameScreen.instance.saveGame(); // as every move does

        // The saved game is laid out before the ads start (the delay is the default, as in a new
        // process, until remote config sets it)
        PrivacyManager.instance = new PrivacyManager();
        // 60 × 15 = 900 seconds.
        AdManager.setInterstitialDelay(60 * 15);
        GameHost.start(null);
        // Without any dialog, ads are personalised and the SDK's consent flag is set.
        assertTrue(PrivacyManager.isPersonalizedAds());
        assertTrue(Appodeal.consentGiven);
        // No interstitial was loaded outside the timer, so its tick requests one, which the next
        // new game needs to show it
        AdManager.getInstance().lastInterstitialTime = 0;
        // With lastInterstitialTime zeroed, far more than 900 seconds have passed, so this call
        // must request a load.
        AdManager.getInstance().tryLoadInterstitial();
        assertTrue(AdManager.isLoadRequested());
    }

    @Test
    public void showsInterstitialOnlyForConfiguredStrategies() {
        GameEvent.init();
        // Holds a duplicate and an unknown name. loadStrategies drops both and keeps first-seen
        // order, giving SHARE_STATS then NEW_GAME.
        remote.put("interstitial_strategies", "[\"share_stats\",\"no_such\",\"share_stats\",\"new_game\"]");
        AdManager.getInstance().loadStrategies();
        assertEquals(Arrays.asList(GameEvent.SHARE_STATS, GameEvent.NEW_GAME), AdManager.getInstance().strategies);

        provider.setUpAppodeal();
        // Runs the work posted to the main thread, so the banner is attached before the check.
        ShadowLooper.idleMainLooper();
        assertSame(container, provider.adView.getParent());

        AdManager.getInstance().lastInterstitialTime = 0;
        AdManager.getInstance().tryLoadInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.isInterstitialReady());

        // SHARE_CHALLENGE_GAME is not configured, so no dialog may appear. NEW_GAME is configured,
        // so the ready interstitial shows as a dialog.
        AdManager.showIfAllowed(GameEvent.SHARE_CHALLENGE_GAME);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        AdManager.showIfAllowed(GameEvent.NEW_GAME);
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadsOnlyAfterTheDelaySinceTheLastShow() {
        // With a 900 s delay, a show 800 s ago is too recent and one 1000 s ago is old enough.
        AdManager.setInterstitialDelay(900);
        AdManager.getInstance().lastInterstitialTime = System.currentTimeMillis() - 800 * 1000L;
        AdManager.getInstance().tryLoadInterstitial();
        assertFalse(AdManager.isLoadRequested());

        AdManager.getInstance().lastInterstitialTime = System.currentTimeMillis() - 1000 * 1000L;
        AdManager.getInstance().tryLoadInterstitial();
        assertTrue(AdManager.isLoadRequested());
    }

    @Test
    public void disablingAdsAgainKeepsThemOff() {
        // As a remove-ads purchase and then its restore do
        AdManager.disableAds();
        // A second call, as a restore does, must leave ads off and the stored ShowAds false.
        AdManager.disableAds();
        assertFalse(AdManager.isEnabled());
        assertFalse(Prefs.getBoolean("ShowAds", true));
    }

    @Test
    public void failedLoadIsRetried() throws InterruptedException {
        // Makes the stubbed SDK fail every interstitial load.
        System.setProperty("stubs.appodeal.fill", "false");
        // A zero fail delay lets the retry below start at once.
        remote.put("interstitial_fail_delay", 0);
        AdManager.setInterstitialDelay(0);
        provider.setUpAppodeal();
        AdManager.getInstance().tryLoadInterstitial();
        ShadowLooper.idleMainLooper();
        // The failure callback arrives asynchronously. This polls for up to 20 × 100 ms = 2 s.
        for (int i = 0; i < 20 && !provider.interstitialFailed; i++) {
            Thread.sleep(100);
        }
        assertTrue(provider.interstitialFailed);

        // After a failure, a new try starts loading again instead of treating the failed load as
        // still pending.
        AdManager.getInstance().tryLoadInterstitial();
        assertTrue(provider.interstitialLoading);
    }
}
