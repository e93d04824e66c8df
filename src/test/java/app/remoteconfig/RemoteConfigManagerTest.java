/*
 * Starts the app once under the unknown consent zone with a remote-config file that overrides one
 * key, then checks fetched, default and launcher-supplied values. After start it also checks that
 * neither an analytics event nor an error report is recorded, since the unknown region leaves both
 * off.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivoria.solitaire.pyramid.AndroidLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.analytics.CommonRemoteConfig;
import app.analytics.CommonRemoteConfig.RemoteConfigKey;
import app.privacy.PrivacyManager;
import app.solitaire.GameEvents;
import stubs.GameHost;

/**
 * Job 16 through the start: the launchers' defaults are merged, fetched values are activated, and
 * nothing is reported while consent does not allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @After
    public void tearDown() {
        System.clearProperty("stubs.remoteconfig.file");
        System.clearProperty("stubs.consent.zone");
    }

    @Test
    public void startMergesDefaultsAndActivatesFetchedValues() throws Exception {
        File file = File.createTempFile("remote", ".json");
        // Only interstitial_show_delay is served; the other keys read below must come from the
        // defaults.
        Files.write(file.toPath(), "{\"interstitial_show_delay\":120}".getBytes());
        System.setProperty("stubs.remoteconfig.file", file.getPath());
        // Unknown region: the strictest settings, analytics and crash reports off
        System.setProperty("stubs.consent.zone", "UNKNOWN");
        // A fresh PrivacyManager keeps the consent state of an earlier test from deciding what
        // this start allows.
        PrivacyManager.instance = new PrivacyManager();
        // Tutorial done: no first-run offer thread outlives this test
        GameHost.markTutorialDone();
        AndroidLauncher launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);

        // The fetched 120 replaced the default once activated.
        assertEquals(120, CommonRemoteConfig.getLong(RemoteConfigKey.interstitialShowDelay));
        assertTrue(CommonRemoteConfig.getString(RemoteConfigKey.adKeywords).contains("Puzzle"));
        assertEquals("[\"new_game\",\"share_challenge_game\",\"share_stats\"]", CommonRemoteConfig.getString(RemoteConfigKey.interstitialStrategies));
        assertEquals(1, CommonRemoteConfig.getLong(RemoteConfigKey.ccpaPromptIndex));

        // Crash reports are counted before the error is reported, so an unchanged count means
        // reportError recorded nothing.
        int crashes = FirebaseCrashlytics.getInstance().recorded.size();
        GameEvents.trackChangeSoundMode(false);
        launcher.reportError(new IllegalStateException("test"));
        assertTrue(FirebaseAnalytics.getInstance(launcher).events.isEmpty());
        assertEquals(crashes, FirebaseCrashlytics.getInstance().recorded.size());
    }
}
