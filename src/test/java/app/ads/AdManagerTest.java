package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import app.solitaire.GameEvent;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Map<String, Object> remote = new HashMap<>(CommonRemoteConfig.getDefaults());
    private RelativeLayout container;
    private AppodealAdManager provider;

    @Before
    public void setUp() {
        AppFacade.init(null, null, false, false, false, true, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Prefs.init(new PreferencesWrapper(new AndroidPreferences(activity.getSharedPreferences("test", 0))));
        Prefs.putBoolean("ShowAds", true);
        Prefs.commit();
        CommonRemoteConfig.initialize(new RemoteConfigSource() {
            @Override
            public long getLong(RemoteConfigKey key) {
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
        AdManager.instance = new AdManager();
        AppodealAdManager.initialize(activity, container, true, true, "key", "key");
        ConsentController.register();
        provider = AppodealAdManager.instance;
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.appodeal.fill");
    }

    @Test
    public void showsInterstitialOnlyForConfiguredStrategies() {
        GameEvent.init();
        remote.put("interstitial_strategies", "[\"share_stats\",\"no_such\",\"share_stats\",\"new_game\"]");
        AdManager.getInstance().loadStrategies();
        assertEquals(Arrays.asList(GameEvent.SHARE_STATS, GameEvent.NEW_GAME), AdManager.getInstance().strategies);

        provider.setUpAppodeal();
        ShadowLooper.idleMainLooper();
        assertSame(container, provider.adView.getParent());

        AdManager.getInstance().lastInterstitialTime = 0;
        AdManager.getInstance().tryLoadInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.isProviderAvailable());

        AdManager.showIfAllowed(GameEvent.SHARE_CHALLENGE_GAME);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        AdManager.showIfAllowed(GameEvent.NEW_GAME);
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadsOnlyAfterTheDelaySinceTheLastShow() {
        AdManager.setInterstitialDelay(900);
        AdManager.getInstance().lastInterstitialTime = System.currentTimeMillis() - 800 * 1000L;
        AdManager.getInstance().tryLoadInterstitial();
        assertFalse(AdManager.isLoadRequested());

        AdManager.getInstance().lastInterstitialTime = System.currentTimeMillis() - 1000 * 1000L;
        AdManager.getInstance().tryLoadInterstitial();
        assertTrue(AdManager.isLoadRequested());
    }

    @Test
    public void failedLoadIsRetried() throws InterruptedException {
        System.setProperty("stubs.appodeal.fill", "false");
        remote.put("interstitial_fail_delay", 0);
        AdManager.setInterstitialDelay(0);
        provider.setUpAppodeal();
        AdManager.getInstance().tryLoadInterstitial();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 20 && !provider.interstitialFailed; i++) {
            Thread.sleep(100);
        }
        assertTrue(provider.interstitialFailed);

        AdManager.getInstance().tryLoadInterstitial();
        assertTrue(provider.interstitialLoading);
    }
}
