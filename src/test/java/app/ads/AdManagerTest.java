package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidPreferences;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.appodeal.AppodealAdManager;
import app.analytics.CommonRemoteConfig;
import app.analytics.CommonRemoteConfig.RemoteConfigKey;
import app.analytics.RemoteConfigSource;
import app.core.AppFacade;
import app.core.Prefs;
import app.platform.PreferencesWrapper;
import app.solitaire.GameEvent;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final HashMap<String, String> remote = new HashMap<>();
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
                return Long.parseLong(remote.get(key.getName()));
            }

            @Override
            public boolean getBoolean(RemoteConfigKey key) {
                return Boolean.parseBoolean(remote.get(key.getName()));
            }

            @Override
            public String getString(RemoteConfigKey key) {
                return remote.get(key.getName());
            }
        });
        AdManager.instance = new AdManager();
        AppodealAdManager.initialize(activity, new RelativeLayout(activity), true, true, "key", "key");
        provider = AppodealAdManager.instance;
    }

    @Test
    public void showsOnlyConfiguredStrategiesOncePerLoadRequest() {
        GameEvent.init();
        remote.put("interstitial_strategies", "[\"share_stats\",\"no_such\",\"share_stats\",\"new_game\"]");
        AdManager.getInstance().loadStrategies();
        assertEquals(Arrays.asList(GameEvent.SHARE_STATS, GameEvent.NEW_GAME), AdManager.getInstance().strategies);

        provider.interstitialReady = true;
        AdManager.getInstance().loadRequested = true;
        AdManager.showIfAllowed(GameEvent.SHARE_CHALLENGE_GAME);
        assertTrue(AdManager.isLoadRequested());
        AdManager.showIfAllowed(GameEvent.NEW_GAME);
        assertFalse(AdManager.isLoadRequested());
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
    public void failedLoadIsRetried() {
        AdManager.setInterstitialDelay(0);
        AdManager.getInstance().lastInterstitialTime = 0;
        // what the failed-load callback leaves behind
        provider.interstitialFailed = true;
        AdManager.getInstance().tryLoadInterstitial();
        assertTrue(AdManager.isLoadRequested());
    }
}
