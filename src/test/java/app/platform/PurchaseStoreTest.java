/*
 * Robolectric test that taps Remove Ads and Restore Purchases in Settings and watches the
 * analytics events the store logs for each answer. Clicks call the preference listeners directly.
 * awaitEvent polls the recorded events and runs launcher frames between polls, so answers the main
 * loop delivers can arrive. Unpaid answers must leave ads enabled. Once the item is marked bought,
 * ads turn off after the store confirms.
 */
package app.platform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.badlogic.gdx.pay.android.StandInPurchaseManager;
import com.brivoria.solitaire.android.SettingsActivity;
import com.brivoria.solitaire.pyramid.AndroidLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdManager;
import app.privacy.PrivacyManager;
import app.pyramid.PyramidGameScreen;
import stubs.GameHost;

/**
 * Job 15 through the start: Settings > Remove Ads and Restore Purchases against the billing
 * stand-in, which answers unpaid unless the test marks the item bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {

    private AndroidLauncher launcher;

    @After
    public void tearDown() {
        System.clearProperty("stubs.consent.zone");
        StandInPurchaseManager.clearBought();
    }

    /**
     * Looks up the preference in the fragment shown in the content view and calls its click
     * listener, as a tap would. An unknown key throws.
     */
    private static void click(Activity settings, String key) {
        Preference preference = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** Waits for the analytics event the store reports its answer with. */
    private void awaitEvent(FirebaseAnalytics firebase, String name, String param) throws InterruptedException {
        // Up to 100 polls, each one frame plus 20 ms, so at least 2 s.
        for (int i = 0; i < 100; i++) {
            // Scans a copy, so events added during the scan don't disturb the loop.
            for (String event : new java.util.ArrayList<>(firebase.events)) {
                if (event.startsWith(name) && event.contains(param)) return;
            }
            GameHost.frames(launcher, 1);
            Thread.sleep(20);
        }
        throw new AssertionError("No event " + name);
    }

    @Test
    public void removeAdsIsBoughtOnlyWhenTheStoreSaysSo() throws InterruptedException {
        // Unregulated: analytics on, so the store's answers are logged.
        System.setProperty("stubs.consent.zone", "NONE");
        // A fresh PrivacyManager reads the NONE zone set above.
        PrivacyManager.instance = new PrivacyManager();
        PurchaseStore.storeReady = null; // a new process has no store yet
        launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(launcher);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        click(settings, "RemoveAds");
        awaitEvent(firebase, "remove_ads", "purchased=false");
        click(settings, "RestorePurchases");
        // Matches any event parameter whose value is false.
        awaitEvent(firebase, "restore_purchases", "=false");
        // Ads stay on after both unpaid answers.
        assertTrue(AdManager.isEnabled());

        // Marks PyramidGameScreen.instance.shareUrl as bought, so the next Remove Ads request is
        // answered as paid.
        StandInPurchaseManager.markBought(PyramidGameScreen.instance.shareUrl);
        click(settings, "RemoveAds");
        awaitEvent(firebase, "remove_ads", "purchased=true");
        // the store confirms after two seconds
        for (int i = 0; i < 100 && AdManager.isEnabled(); i++) {
            // Polls for at least 100 × 50 ms = 5 s, longer than the two-second confirmation.
            GameHost.frames(launcher, 1);
            Thread.sleep(50);
        }
        assertFalse(AdManager.isEnabled());
    }
}
