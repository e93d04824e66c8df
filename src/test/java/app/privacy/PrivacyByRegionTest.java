/*
 * Tests that the zone reported by the stubbed consent SDK, chosen through the "stubs.consent.zone"
 * system property, selects the privacy regulation, its prompt and the resulting ad and analytics
 * permissions. setUp replaces every privacy and ad singleton, points Prefs at a fresh
 * SharedPreferences file and serves remote config from a per-test map seeded with the defaults, so
 * a test can change one key before calling start. Some tests run the privacy flow directly on a
 * plain Activity, others start the whole launcher through GameHost. Tests answer prompts through
 * the popup window, shown dialogs, or the option actions that TestBridge captures.
 */
package app.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.brivoria.solitaire.android.SettingsActivity;
import com.brivoria.solitaire.pyramid.AndroidLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.ads.AdManager;
import app.analytics.CommonRemoteConfig;
import app.analytics.CommonRemoteConfig.RemoteConfigKey;
import app.analytics.RemoteConfigSource;
import app.consent.ConsentController;
import app.consent.ViewIds;
import app.core.AdRegistry;
import app.core.AppBridge;
import app.core.AppFacade;
import app.core.EmptyResult;
import app.core.KeyValueBase;
import app.core.Platform;
import app.core.Prefs;
import app.platform.PreferencesWrapper;
import app.solitaire.GameEvents;
import consent.ConsentConfig;
import consent.CustomConsentManager;
import stubs.GameHost;

/**
 * Job 13: the zone the consent SDK reports picks the regulation and its prompt; the custom
 * consent manager works from the remote-config sample.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyByRegionTest {

    private Activity activity;
    private RelativeLayout root;
    /**
     * Copied from the defaults for each test instance, so a put in one test (such as ccpaSellMode)
     * does not reach the next. The RemoteConfigSource below reads it at call time, so a key absent
     * from the map yields null and the cast or unboxing throws.
     */
    private final Map<String, Object> remote = new HashMap<>(CommonRemoteConfig.getDefaults());
    /**
     * Set by TestBridge.showOptionsWithExtra to the actions of the latest option list. It stays
     * null until the flow shows one, which is the condition the waitFor loops poll; index 0 and
     * index 1 are the first and second listed choices.
     */
    private ArrayList<KeyValueBase> choiceActions;

    @Before
    public void setUp() {
        // A bare Activity is built and resumed; root becomes its content view and is the container
        // handed to beginHandlePrivacy.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        activity.setContentView(root);
        // Prefs is static and outlives a test, so it is nulled and initialised again over the
        // SharedPreferences file "test".
        Prefs.store = null;
        Prefs.init(new PreferencesWrapper(new AndroidPreferences(activity.getSharedPreferences("test", 0))));
        // Every remote-config read looks up the key's name in the remote map, so values put into
        // it after setUp are seen by later reads.
        CommonRemoteConfig.initialize(new RemoteConfigSource() {
            public long getLong(RemoteConfigKey key) { return ((Number) remote.get(key.getName())).longValue(); }
            public boolean getBoolean(RemoteConfigKey key) { return (Boolean) remote.get(key.getName()); }
            public String getString(RemoteConfigKey key) { return (String) remote.get(key.getName()); }
        });
        AppFacade.init(new TestBridge(), null, false, false, false, true, true);
        // New manager instances drop any regulation, consent answer or started flag left by an
        // earlier test.
        PrivacyManager.instance = new PrivacyManager();
        GdprManager.instance = new GdprManager();
        CcpaManager.instance = new CcpaManager();
        CustomConsentManager.instance = new CustomConsentManager();
        UnknownLocationManager.instance = new UnknownLocationManager();
        UnregulatedLocationManager.instance = new UnregulatedLocationManager();
        // Ads on (the GDPR ad form needs them), no provider to load interstitials.
        AdManager.instance = new AdManager();
        AdManager.instance.showAdsEnabled = true;
        AdManager.instance.interstitialEnabled = false;
        ConsentController.register();
    }

    @After
    public void tearDown() {
        // These properties are read by the stubs and the privacy code on the next start, so
        // leaving one set would change the zone, locate URL or remote-config file of the following
        // test. The debug override flag is static and is reset for the same reason.
        System.clearProperty("stubs.consent.zone");
        System.clearProperty("privacy.locate.url");
        System.clearProperty("stubs.remoteconfig.file");
        PrivacyManager.DEBUG_LOCATION_OVERRIDDEN = false;
    }

    /**
     * Sets the zone the consent stub reports, starts privacy handling on the test activity, then
     * runs the main-looper tasks it posted so the first prompt is on screen before any assertion.
     */
    private void start(String zone) {
        System.setProperty("stubs.consent.zone", zone);
        PrivacyManager.beginHandlePrivacy(PrivacyManager.instance, activity, root);
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper; TestBridge posts both its background and
        // main-thread work there, so nothing queued by the flow runs until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Popup buttons report on worker threads: idle until the condition holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds, then the condition is
        // checked once more so a timeout fails the test rather than passing silently.
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private PopupWindow popup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** Picks an entry of the shown list dialog with this title. */
    private static void answer(AndroidLauncher launcher, String title, int item) throws Exception {
        // Polls up to 200 times, one frame and 10 ms apart, because the dialog may appear only
        // after the launcher has run more frames. The title is matched as a prefix, so a longer
        // title still counts.
        for (int i = 0; i < 200; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith(title)) {
                    ListView list = ((AlertDialog) dialog).getListView();
                    // Clicks by position: both the position and the id passed are the item index,
                    // and five frames then let the launcher act on the choice.
                    list.performItemClick(null, item, item);
                    GameHost.frames(launcher, 5);
                    return;
                }
            }
            GameHost.frames(launcher, 1);
            Thread.sleep(10);
        }
        throw new AssertionError("No dialog " + title);
    }

    @Test
    public void gdprStartAsksForAdConsentThenAnalytics() throws Exception {
        // With the GDPR zone the launcher's own privacy flow picks EEA, which the assertion after
        // five frames checks.
        System.setProperty("stubs.consent.zone", "GDPR");
        // Tutorial done: no first-run offer thread outlives this test
        GameHost.markTutorialDone();
        AndroidLauncher launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);
        assertEquals(PrivacyManager.LocationRegulation.EEA, PrivacyManager.instance.location);

        // The consent SDK's form, then the native analytics dialog; no event is sent before its yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five frames after the positive button of the ad form, personalised ads are on and the
        // analytics prompt is the latest alert dialog.
        GameHost.frames(launcher, 5);
        assertTrue(PrivacyManager.isPersonalizedAds());
        // The FirebaseAnalytics instance keeps an events list; an empty list after
        // trackChangeSoundMode shows the event was withheld while analytics were not yet accepted.
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(launcher);
        GameEvents.trackChangeSoundMode(false);
        assertTrue(firebase.events.isEmpty());
        AlertDialog analytics = ShadowAlertDialog.getLatestAlertDialog();
        // The firstLinkText view tells the analytics dialog apart from the ad form that came
        // before it.
        assertNotNull(analytics.findViewById(ViewIds.firstLinkText));
        analytics.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.frames(launcher, 5);
        assertTrue(PrivacyManager.isAnalyticsAllowed());
        GameEvents.trackChangeSoundMode(false);
        assertFalse(firebase.events.isEmpty());

        // Settings > Privacy Options > Revoke Consent > Revoke Ads Consent drops the cached consent.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen's PreferenceFragment sits under android.R.id.content; its
        // PrivacyOptions entry is clicked through its listener, as a tap would.
        Preference options = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("PrivacyOptions");
        options.getOnPreferenceClickListener().onPreferenceClick(options);
        answer(launcher, "Privacy Options", 2);
        answer(launcher, "Which consent would you like to revoke?", 0);
        // After the revoke, the stored consent data is null, the GDPR manager no longer shows
        // personalised ads, and a dialog titled "Your privacy" is the latest one shown.
        assertNull(PrivacyManager.getConsentData());
        assertFalse(GdprManager.instance.showPersonalizedAds);
        assertEquals("Your privacy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void customManagerFromRemoteConfigIsReusedOnTheNextStart() throws Exception {
        // A custom consent manager served by remote config: both categories ask yes/no.
        String category = "{'consent_type':'affirmative','scope_with_consent':'full','scope_without_consent':'disabled','consent_index':1,"
                + "'prompt_message':'','privacy_policy_updated_message':'','non_negative_button':'','privacy_options':{}}";
        // Both the ads and analytics entries reuse the same category, consent_type affirmative, so
        // each asks a yes/no question; the message and button texts are left empty.
        String config = "{'regulation_name':'MSPR','regulation_region':'MS','combined_prompt_message':'','combined_non_negative_button':'',"
                + "'combined_privacy_policy_updated_message':'','privacy_policy_updated_message':'','privacy_options':{},'ads':" + category + ",'analytics':" + category + "}";
        File file = File.createTempFile("remote", ".json");
        // The consent manager config goes in as a string value of custom_consent_manager, not as a
        // nested JSON object, beside the flag that turns the custom manager on.
        Files.write(file.toPath(), new JSONObject().put("use_custom_consent_manager", true).put("custom_consent_manager", config).toString().getBytes());
        System.setProperty("stubs.remoteconfig.file", file.getPath());
        // The zone NONE on its own gives UNREGULATED; the CUSTOM location asserted below therefore
        // comes from the remote-config custom manager.
        System.setProperty("stubs.consent.zone", "NONE");
        // Tutorial done: no first-run offer thread outlives this test
        GameHost.markTutorialDone();
        AndroidLauncher launcher = GameHost.start(null);
        // Item 0 is taken for both prompts, and personalised ads being on afterwards shows that
        // item 0 is the accepting choice.
        answer(launcher, "May we use your data", 0);
        answer(launcher, "May we collect analytics", 0);
        assertEquals(PrivacyManager.LocationRegulation.CUSTOM, PrivacyManager.instance.location);
        assertTrue(PrivacyManager.isPersonalizedAds());

        // The next start applies both stored answers without asking, so the game goes on.
        PrivacyManager.instance = new PrivacyManager();
        CustomConsentManager.instance = new CustomConsentManager();
        launcher = GameHost.start(null);
        GameHost.frames(launcher, 5);
        assertTrue(PrivacyManager.isAdsStarted() && PrivacyManager.isAnalyticsStarted());
        assertTrue(PrivacyManager.isAnalyticsAllowed());
    }

    @Test
    public void staleAdConsentIndexTakesTheStatusTheConsentSdkHolds() {
        // An EEA user chose non-personalised ads under an older ad consent index.
        activity.getSharedPreferences("stub_appodeal_consent", 0).edit().putString("status", "NON_PERSONALIZED").commit();
        // The stored location is already known as EEA and the ad consent was prompted under index
        // 0.
        Prefs.putLong("Privacy-RecalculateLocationIndex", 1);
        Prefs.putBoolean("Privacy-LocationKnown", true);
        Prefs.putString("Privacy-Location", "EEA");
        Prefs.putBoolean("Privacy-EEADiscovered", true);
        Prefs.putBoolean("Privacy-IsEEA", true);
        Prefs.putBoolean("GDPR-AdConsentPrompted", true);
        Prefs.putLong("GDPR-AdConsentIndex", 0);
        Prefs.commit();
        // Worked case: the stored ad index is 0 while the current one is 1, so the saved choice is
        // stale; the stub's NON_PERSONALIZED status is taken instead of showing the form, giving
        // index 1 and personalised ads off.
        start("GDPR");

        // That status is saved under the current index with no consent form; analytics come next.
        assertEquals(1, Prefs.getLong("GDPR-AdConsentIndex", -1));
        assertFalse(PrivacyManager.isPersonalizedAds());
        // The next dialog is the analytics prompt, identified by its firstLinkText view.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.firstLinkText));
    }

    @Test
    public void aPreferenceOfAnotherTypeLeavesThePreferencesUnlocked() throws Exception {
        // A string is stored under a key that the privacy code reads as a long, so the read below
        // may throw ClassCastException.
        Prefs.putString("GDPR-AdConsentIndex", "1");
        Prefs.commit();
        try {
            Prefs.getLong("GDPR-AdConsentIndex", -1);
        } catch (ClassCastException expected) {
        }
        // A read on another thread must finish within two seconds; if the failed read had left
        // Prefs locked, this thread would block and still be alive at the assertion.
        Thread other = new Thread() {
            public void run() { Prefs.getBoolean("GDPR-AdConsentPrompted", false); }
        };
        // A daemon thread cannot keep the JVM running if it stays blocked.
        other.setDaemon(true);
        other.start();
        other.join(2000);
        assertFalse(other.isAlive());
    }

    @Test
    public void ccpaInSellModeOffersDoNotSell() throws Exception {
        // Sell mode is set in the remote map before start, so the CCPA flow reads it while
        // building its popup.
        remote.put(RemoteConfigKey.ccpaSellMode.getName(), true);
        start("CCPA");
        assertEquals(PrivacyManager.LocationRegulation.CA, PrivacyManager.instance.location);

        // The button's handling finishes off the main thread, so the test polls until analytics
        // have started before checking the choice it stored.
        popup().getContentView().findViewById(ViewIds.doNotSellButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return PrivacyManager.isAnalyticsStarted(); }
        });
        assertTrue(CcpaManager.instance.dontSellMyInfo);
        assertFalse(PrivacyManager.isPersonalizedAds());
    }

    @Test
    public void unknownZoneShowsNoticeWithStrictDefaults() {
        start("UNKNOWN");
        assertEquals(PrivacyManager.LocationRegulation.UNKNOWN, PrivacyManager.instance.location);
        TextView message = popup().getContentView().findViewById(ViewIds.messageText);
        // The prefix of the message text identifies the notice shown for an unknown location.
        assertTrue(message.getText().toString().startsWith("Please review our Privacy Policy"));
        // Both permissions stay off under the unknown regulation, which is the strict default the
        // test name refers to.
        assertFalse(PrivacyManager.isPersonalizedAds());
        assertFalse(PrivacyManager.isAnalyticsAllowed());
    }

    @Test
    public void unregulatedZoneAllowsEverythingWithoutNotice() {
        start("NONE");
        assertEquals(PrivacyManager.LocationRegulation.UNREGULATED, PrivacyManager.instance.location);
        // getLatestPopupWindow returns null here, meaning the unregulated flow never opened a
        // popup.
        assertNull(popup());
        assertTrue(PrivacyManager.isPersonalizedAds());
        assertTrue(PrivacyManager.isAnalyticsAllowed());
    }

    @Test
    public void customManagerFollowsTheSampleConfig() throws Exception {
        // Debug builds serve the sample custom consent manager for the "Custom" debug location.
        AppFacade.debugMode = true;
        PrivacyManager.DEBUG_LOCATION_OVERRIDDEN = true;
        // With the override on, the debug location CUSTOM is used in place of the zone NONE passed
        // to start.
        PrivacyManager.DEBUG_LOCATION = PrivacyManager.DebugLocation.CUSTOM;
        AdRegistry.setAvailability(new PrivacyStateReader());
        start("NONE");
        assertEquals(PrivacyManager.LocationRegulation.CUSTOM, PrivacyManager.instance.location);

        // Ads are non-negative: the notice carries the opt-out button.
        Button optOut = popup().getContentView().findViewById(ViewIds.actionButton);
        // The button text shows that the ads category of this config is the non-negative kind,
        // with an opt-out offered.
        assertEquals("Don't Personalize My Ads", optOut.getText().toString());
        optOut.performClick();
        // Analytics are affirmative: a yes/no choice, and nothing is collected before the yes.
        waitFor(new Callable<Boolean>() {
            // The analytics choice comes as an option list through TestBridge, so its appearance
            // is detected by choiceActions being set.
            public Boolean call() { return choiceActions != null; }
        });
        assertFalse(PrivacyManager.isPersonalizedAds());
        assertFalse(PrivacyManager.isAnalyticsAllowed());
        // Accepting action 0 turns analytics on synchronously; no idle is needed before the
        // assertion.
        choiceActions.get(0).onPromptAccepted();
        assertTrue(PrivacyManager.isAnalyticsAllowed());
    }

    @Test
    public void stateManagerFollowsTheLocatedState() throws Exception {
        // The locate server answers with the state; debug builds serve the sample state managers.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Port 0 lets the OS pick a free port; the handler answers every request on /locate with a
        // JSON body whose state is MS.
        server.createContext("/locate", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"state\":\"MS\"}".getBytes();
                // The content length is the exact byte count of the body, which is written and the
                // exchange closed.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The locate URL is built from the port the server actually bound.
        System.setProperty("privacy.locate.url", "http://localhost:" + server.getAddress().getPort() + "/locate");
        AppFacade.debugMode = true;
        PrivacyManager.DEBUG_LOCATION_OVERRIDDEN = true;
        PrivacyManager.DEBUG_LOCATION = PrivacyManager.DebugLocation.CUSTOM_STATE;
        AdRegistry.setAvailability(new PrivacyStateReader());
        start("NONE");

        // MS ads are affirmative: a yes/no choice. A no leads on to the non-negative analytics notice.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return choiceActions != null; }
        });
        // The server is stopped with no grace delay once the ads prompt appears, by which time the
        // state has been fetched.
        server.stop(0);
        assertEquals("MS", PrivacyManager.instance.state);
        // Action 1 is the second listed choice, the no; idle then runs the posted work that shows
        // the analytics notice.
        choiceActions.get(1).onPromptAccepted();
        idle();
        assertFalse(PrivacyManager.isPersonalizedAds());
        Button optOut = popup().getContentView().findViewById(ViewIds.actionButton);
        // The opt-out text identifies the non-negative analytics notice that follows the refused
        // ads prompt.
        assertEquals("Only Collect Crash Data", optOut.getText().toString());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void customConfigWithoutAnalyticsIsRejected() {
        AppFacade.debugMode = true;
        PrivacyManager.DEBUG_LOCATION = PrivacyManager.DebugLocation.CUSTOM;
        AdRegistry.setAvailability(new PrivacyStateReader());
        // The config is parsed with Gson from the customConsentManager remote-config string.
        ConsentConfig config = new Gson().fromJson(CommonRemoteConfig.getString(RemoteConfigKey.customConsentManager), ConsentConfig.class);
        // validate is called on the config as served, then again with analytics set to null; the
        // test expects UnsupportedOperationException from these calls.
        config.validate();
        config.analytics = null;
        config.validate();
    }

    /** The launcher's part: UI work on the main looper, option lists recorded for the test. */
    private class TestBridge implements AppBridge {
        public boolean isTallScreen() { return false; }
        public EmptyResult getSettings() { return null; }
        public void hideSplashImage() { }
        public void setUpRatingDialog() { }
        /**
         * Only the actions are kept; the title, names and extra are ignored, and each call
         * replaces the list a test would read.
         */
        public void showOptionsWithExtra(String title, ArrayList<String> names, ArrayList<KeyValueBase> actions, Object extra) {
            choiceActions = actions;
        }
        public void showOptions(String title, ArrayList<String> names, ArrayList<KeyValueBase> actions) { }
        public void showMessage(String message, String title, boolean isDebug, Object context) { }
        /**
         * The activity serves as both root view and context for the code that builds dialogs and
         * popups.
         */
        public Object getRootView() { return activity; }
        public Object getContext() { return activity; }
        /**
         * Both runInBackground and runOnMainThread post to the main looper, so such tasks run only
         * when a test idles the looper.
         */
        public void runInBackground(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
        public void reportError(Throwable error) { }
        public void runOnMainThread(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
        public void showContactDialog(Object activity) { }
        public int getAppVersion() { return 1; }
        /**
         * True only on the thread owning the main looper, the test thread under Robolectric.
         */
        public boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }
        public void startSession() { }
    }
}
