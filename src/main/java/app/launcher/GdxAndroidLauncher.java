/*
 * Acts as the Android activity that hosts the libGDX game and answers the game's platform
 * requests. startApp() must run first: it sets up the shared facades, has the subclass create app,
 * builds the layout, and starts ads, consent and the device-name lookup. Work for the game is
 * posted to the GDX thread through Gdx.app.postRunnable. Toasts, the rating dialog and short-link
 * work are posted to the UI thread. VIEW intents are copied to the cache and imported by a
 * FileImportThread after waitForApp(), and dynamic links are resolved both by hand and through
 * Firebase.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.ReviewListener;

import app.analytics.Analytics;
import app.analytics.CommonRemoteConfig;
import app.analytics.DynamicLinkHandler;
import app.consent.ConsentController;
import app.core.AdRegistry;
import app.core.AppBridge;
import app.core.AppFacade;
import app.core.EmptyResult;
import app.core.KeyValueBase;
import app.core.Prefs;
import app.core.Initializer;
import app.device.DeviceInfo;
import app.platform.AppHost;
import app.platform.BaseGameApp;
import app.platform.Dialogs;
import app.platform.GameFiles;
import app.platform.PlatformServices;
import app.platform.PreferencesWrapper;
import app.platform.PurchaseStore;
import app.privacy.PrivacyManager;
import app.privacy.PrivacyStateReader;
import app.remoteconfig.RemoteConfigManager;

import ads.appodeal.AppodealAdManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.android.amazon.PurchaseManagerAndroidAmazon;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.jaredrummler.android.device.DeviceName;
import com.brivoria.starter.gdx.android.ShareReceiver;
import com.brivoria.solitaire.android.HouseAdActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Hosts the libGDX view inside a RelativeLayout together with the hidden text box, the splash
 * overlay and the ads. Subclasses must override afterSharing, importMyFile, initApp,
 * isMyFileExtension and isShareRequest, because the base versions throw
 * UnsupportedOperationException.
 */
public class GdxAndroidLauncher extends AndroidApplication implements AppBridge, AppHost {
    /**
     * Created by the subclass in initApp(), which startApp() calls. waitForApp() spins while it is
     * still null, and the lifecycle callbacks that read it assume it is already set.
     */
    protected BaseGameApp app;

    /**
     * Together with AppFacade.isDebug(), decides whether startApp() shows the text box above the
     * game or hides it out of view.
     */
    boolean showEditText = false;
    /**
     * Set by startApp() from the orientation at launch.
     */
    boolean portrait = true;
    /**
     * Roughly 1/2.54. toCentimeters() uses it to turn dots per inch into pixels per centimeter.
     */
    final float dpiFactor = 0.39f;
    /**
     * Written from the DeviceName callback and read by the rating dialog, which falls back to
     * Build.MODEL if it is null.
     */
    private String deviceName = "Device Unknown";
    /**
     * Stays at Integer.MAX_VALUE until startApp() stores the caller's delay. setUpRatingDialog() passes this
     * value to showAfter().
     */
    protected int reviewDelay = Integer.MAX_VALUE;
    /**
     * When true, isTallScreen() reports a tall screen without measuring.
     */
    private final boolean enableDebug = false;
    /**
     * Placed at the start of the rating dialog's diagnostic e-mail body.
     */
    String appName = "App";
    protected RelativeLayout splashLayout;
    protected ImageView splashImage;
    /**
     * Root of the content view. It holds the game view, the text box and the splash overlay, is
     * handed to the ad manager, and is returned by getRootView().
     */
    protected RelativeLayout rootLayout;
    /**
     * View returned by initializeForView(), which startApp() places in rootLayout.
     */
    private View gameView;
    /**
     * Filled on API 28+ by the first insets that arrive, from either the insets listener or
     * onAttachedToWindow(). Later values never replace it or windowInsets.
     */
    private DisplayCutout displayCutout;
    private WindowInsets windowInsets;

    /**
     * Public and static so it can be set outside this instance. This class only clears it before
     * each share and reads it in onActivityResult().
     */
    public static ComponentName lastShareTarget;

    @Override
    public void reportError(Throwable e) {
        // Nothing is recorded unless the privacy settings allow crash reporting. Any Throwable
        // from the Crashlytics call is caught and printed, so it does not propagate to the caller.
        if (PrivacyManager.isCrashReportingAllowed()) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
                System.out.println("Failed to log exception!");
            }
        }
    }

    @Override
    public void showOptions(String name, ArrayList<String> optionNames, ArrayList<KeyValueBase> optionActions) {
        // Uses this activity as the dialog owner. Because inGameThread is true, the chosen action
        // later runs on the GDX thread.
        showOptionsWithExtra(name, optionNames, optionActions, this);
    }

    @Override
    public void showOptionsWithExtra(String name, ArrayList<String> optionNames, ArrayList<KeyValueBase> optionActions, Object extra) {
        showOptionDialog(name, optionNames, optionActions, extra, true);
    }

    public Vector2 scaleToScreen(float x, float y){
        // Scales a point from game pixels to display pixels, separately on each axis. With a
        // 1080x2340 display and a 1080x2200 game view, (100, 100) becomes (100, about 106.4).
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Vector2 screenSize = new Vector2(metrics.widthPixels, metrics.heightPixels);
        Vector2 gameSize = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        float ratioWidth = screenSize.x / gameSize.x;
        float ratioHeight = screenSize.y / gameSize.y;

        return new Vector2(x * ratioWidth, y * ratioHeight);
    }

    /**
     * Called by onActivityResult() with the share request code and a readable target name.
     * workingRightly is false when the clipboard target was chosen.
     */
    protected void afterSharing(final int code, String targetName, boolean workingRightly) {
        throw new UnsupportedOperationException("You must override afterSharing() in your app-specific launcher class!");
    }

    protected void handleDynamicLinkIntent(Intent intent) {
        // Tries the link locally first and then always asks Firebase. handledIntentManually
        // records whether DynamicLinkHandler accepted the link. shouldHandleIntent records that
        // the data was an https URI on the handler's domain; only then does an unresolved link
        // show an error.
        boolean handledIntentManually = false;
        boolean shouldHandleIntent = false;
        Uri data = intent.getData();
        // Only https URIs whose host equals the configured domain are handled here. The null
        // checks keep equals() from running on a missing scheme or host.
        if (data != null && data.getScheme() != null && data.getHost() != null && data.getScheme().equals("https") && data.getHost().equals(DynamicLinkHandler.handler.getDomain())) {
            shouldHandleIntent = true;
            if (AppFacade.isDebug()) {
                System.out.println("Got dynamic link from intent: " + data);
            }
            handledIntentManually = DynamicLinkHandler.processLink(data);
            if (!handledIntentManually) {
                // If the URI itself is not understood, its link query parameter may hold a full
                // URL on the same domain. That URL is parsed and tried once more.
                String param = data.getQueryParameter("link");
                if (param != null && param.startsWith("https://" + DynamicLinkHandler.handler.getDomain())) {
                    if (AppFacade.isDebug()) {
                        System.out.println("Found a link param. Trying to interpret it as a raw dynamic link...");
                    }
                    Uri link = Uri.parse(param);
                    handledIntentManually = DynamicLinkHandler.processLink(link);
                }
            }
        }
        // Copied into final locals so the anonymous listeners below can capture them.
        final boolean handledManually = handledIntentManually;
        final boolean manualIntent = shouldHandleIntent;
        // Firebase is consulted even after a manual success; in that case the success listener
        // skips processing, so the same link is not handled twice. Both listeners are
        // activity-scoped, so Play services removes them when the activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (!handledManually) {
                                if (AppFacade.isDebug()) {
                                    System.out.println("Got dynamic link from server: " + deepLink);
                                }
                                DynamicLinkHandler.processLink(deepLink);
                            }
                            else {
                                if (AppFacade.isDebug()) {
                                    System.out.println("We already handled the link manually, ignoring the pending intent.");
                                }
                            }
                        }
                        else if (!handledManually && manualIntent) {
                            if (AppFacade.isDebug()) {
                                System.out.println("Nothing was able to handle the dynamic link! Showing error dialog.");
                            }

                            Dialogs.showButtonDialog(Dialogs.createMessageDialog("Invalid Link", "The link you opened is not valid. Most likely a copy/paste error or it could have been modified."));
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (AppFacade.isDebug()) {
                            System.out.println("No dynamic link found in this intent");
                        }
                    }
                });
    }

    /**
     * Runs on the GDX thread through ImportRunnable, only after isMyFileExtension() has accepted
     * the file. It receives the local copy in the cache folder.
     */
    protected void importMyFile(FileHandle file) {
        throw new UnsupportedOperationException("You must override importMyFile() in your app-specific launcher class!");
    }

    protected void initApp() {
        throw new UnsupportedOperationException("You must override initApp() in your app-specific launcher class! Use it to instantiate the app variable with a subclass of CommonGDXApplication (your main app class)");
    }

    /**
     * Receives the extension with a leading dot, such as ".abc" for save.abc.
     */
    protected boolean isMyFileExtension(String ext) {
        throw new UnsupportedOperationException("You must override isMyFileExtension() in your app-specific launcher class!");
    }

    /**
     * Only ACTION_VIEW intents with a content or file scheme are imported. The file is copied into
     * the cache folder and then handed to a FileImportThread. Every other intent, and any failed
     * lookup or copy, returns without importing.
     */
    protected void handleFileIntent(Intent intent) {
        //This is some magic to enable receiving data from other apps
        AppFacade.log("Checking for intent...");
        if (intent != null && intent.getAction() != null){
            AppFacade.log("Intent found: " + intent.toString());
            AppFacade.log("MIME: " + intent.getType());
            AppFacade.log("Scheme: " + intent.getScheme());
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                FileHandle file = null;
                ContentResolver resolver = getContentResolver();

                final String scheme = intent.getScheme();
                // A VIEW intent without a scheme cannot be resolved to a file, so nothing is
                // imported.
                if (scheme == null) {
                    return;
                }

                Uri data;

                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    data = intent.getData();

                    // Queries only the display name; the content itself is read through a separate
                    // stream below.
                    Cursor cursor = resolver.query(data, new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null);
                    if (cursor == null) {
                        return;
                    }

                    // The name is read from the first row of the result.
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);

                    if (column >= 0) {
                        String name = cursor.getString(column);
                        cursor.close();
                        // Keep only the last path segment so the copy stays inside the cache folder
                        if (name != null) {
                            name = new File(name).getName();
                        }

                        // The cache folder is emptied before every copy, so the file from an
                        // earlier import is deleted once a new one arrives.
                        FileHandle cacheDir = new FileHandle(getCacheDir());
                        if (cacheDir.exists() && cacheDir.isDirectory()) {
                            AppFacade.log("Cache files:\n" + cacheDir.list().toString());

                            cacheDir.emptyDirectory();
                            AppFacade.log("External cache cleared!");
                        }

                        InputStream in;
                        try {
                            in = resolver.openInputStream(data);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }

                        // A failed copy ends the import. If name is null, string concatenation
                        // yields a file literally named null.
                        if (!GameFiles.copyStreamToFile(in, getCacheDir() + "/" + name)) {
                            return;
                        }
                        // The handle refers to the local copy, so later reads no longer go through
                        // the sender's URI.
                        file = new FileHandle(getCacheDir() + "/" + name);

                        AppFacade.log("Found file name: " + file.nameWithoutExtension());
                        AppFacade.log("File extension: " + file.extension());
                    }
                    else {
                        AppFacade.log("Failed to find file name for content file...");
                        cursor.close();
                        return;
                    }
                }
                else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    // file URIs carry the name in their path, so no query is needed. The content
                    // resolver still opens them as a stream.
                    data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    String name = data.getLastPathSegment();
                    // Keep only the last path segment so the copy stays inside the cache folder
                    if (name != null) {
                        name = new File(name).getName();
                    }
                    FileHandle cacheDir = new FileHandle(getCacheDir());
                    if (cacheDir.exists() && cacheDir.isDirectory()) {
                        AppFacade.log("Cache files:\n" + cacheDir.list().toString());

                        cacheDir.emptyDirectory();
                        AppFacade.log("External cache cleared!");
                    }

                    InputStream in;
                    try {
                        in = resolver.openInputStream(data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                    if (!GameFiles.copyStreamToFile(in, getCacheDir() + "/" + name)) {
                        return;
                    }
                    file = new FileHandle(getCacheDir() + "/" + name);

                    AppFacade.log("Found file name: " + file.nameWithoutExtension());
                    AppFacade.log("File extension: " + file.extension());
                }
                else {
                    // Any other scheme, such as http, is ignored.
                    return;
                }

                // The import waits on its own thread because waitForApp() blocks until the app has
                // started and is not paused, which must not happen on the UI thread.
                FileImportThread importThread = new FileImportThread(this, file);
                importThread.start();
            }
        }
    }

    /**
     * Always returns false; the isDebug() result is discarded. As a result, setUpRatingDialog() always takes
     * the showAfter(reviewDelay) branch.
     */
    public boolean isReviewEnabled() {
        AppFacade.isDebug();
        return false;
    }

    /**
     * The returned sender is given to the chooser, which fires the ShareReceiver broadcast once a
     * target is picked. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
     */
    public IntentSender createShareIntentSender() {
        // Create a PendingIntent that holds a broadcast Intent which will be triggered when a share target is
        // selected.
        Intent actualIntent = new Intent(this, ShareReceiver.class);
        PendingIntent broadcast;
        // FLAG_MUTABLE (API 31) lets the chooser add the chosen component to the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            broadcast = PendingIntent.getBroadcast(this, 0, actualIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        }
        else {
            broadcast = PendingIntent.getBroadcast(this, 0, actualIntent,
                    PendingIntent.FLAG_ONE_SHOT);
        }
        return broadcast.getIntentSender();
    }

    /**
     * The order matters here. AppFacade.init and GameFiles.setPlatform run before the hook and the
     * remote config. initApp() sets app before initializeForView(). Gdx.app and Gdx.graphics are
     * only used after initializeForView() has created them.
     */
    public void startApp(boolean admob, boolean appodeal, final boolean debug, boolean verbose, boolean toast, boolean doClick, DynamicLinkHandler deepLinkHandler,
                         String name, String myNetworkId, int splashId, Initializer hook, int reviewDelay) {
        // Set up first, because every later step may call AppFacade.log() or isDebug().
        AppFacade.init(this, new PlatformServices(), debug, verbose, toast, true, doClick);
        GameFiles.setPlatform(this);
        // The caller's hook runs here, once the facade and the file platform exist.
        hook.initAll();
        // Subclasses can override getRemoteDefaults() to change the defaults passed here.
        RemoteConfigManager.create(getRemoteDefaults(), deepLinkHandler, PrivacyManager.getAnalyticsPolicy(), this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Invoked by reflection because the method is not in the public SDK. It stops API
                // 24+ from throwing FileUriExposedException when a file URI is passed to another
                // app. If the call fails, the error is reported and startup continues.
                Method disableDeathOnFileUriExposure = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                disableDeathOnFileUriExposure.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            }
        }

        // Records the launch orientation; later changes arrive in onConfigurationChanged().
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
        else {
            portrait = false;
        }

        this.reviewDelay = reviewDelay;

        initApp();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        gameView = initializeForView(app, config);

        // Preferences are stored under app.getTitle(), so a different title reads and writes a
        // different store.
        Prefs.init(new PreferencesWrapper(Gdx.app.getPreferences(app.getTitle())));
        AdRegistry.setAvailability(new PrivacyStateReader());
        Dialogs.install();

        AppFacade.log("Android launcher onCreate()");

        if (AppFacade.isLoggingEnabled()) {
            // With logging enabled, the Google billing manager is used; otherwise the Amazon one
            // is.
            PurchaseStore.setPurchaseManager(new PurchaseManagerGoogleBilling(this));
        }
        else {
            PurchaseStore.setPurchaseManager(new PurchaseManagerAndroidAmazon(this, 1337));
        }

        rootLayout = new RelativeLayout(this);
        // This full-width layout is only kept for the visible debug text box; the else branch
        // below replaces it.
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // The hidden text box is made here; libGDX's Android backend has none of its own.
        EditText editText = new EditText(this);

        final int sdkLevel = android.os.Build.VERSION.SDK_INT;
        // Null transitions mean the window enters and exits without a transition animation.
        // hideSystemUi() clears them again.
        getWindow().setEnterTransition(null);
        getWindow().setExitTransition(null);
        if (AppFacade.isDebug() && showEditText) {
            editText.setTextColor(Color.BLACK);
            editText.setBackgroundColor(Color.WHITE);
            System.out.println("Showing textbox");
        }
        else {
            editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            editParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // The margins push the box out of view and its text is transparent, so it stays in the
            // layout without being seen.
            editParams.setMargins(1000, -1000, 0, 0);
            editText.setTextColor(Color.TRANSPARENT);
            if (AppFacade.isDebug()) {
                System.out.println("Hiding textbox");
            }
        }

        // Child order sets drawing order. In debug mode the text box is added after the game view,
        // so it draws on top. Otherwise the game view is added last and brought to the front to
        // cover the text box.
        if (AppFacade.isDebug() && showEditText) {
            rootLayout.addView(gameView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(editText, editParams);
        }
        else {
            rootLayout.addView(editText, editParams);
            rootLayout.addView(gameView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            gameView.bringToFront();
        }

        // Subclass hook, called once the game view and text box are in place and before ads and
        // the splash are added.
        onLayoutReady(rootLayout);

        AppodealAdManager.initialize(this, rootLayout, admob, appodeal, name, myNetworkId);

        ConsentController.register();

        if (AppFacade.isDebug() && showEditText) {
            editText.bringToFront();
        }

        // Added after the game view and text box, so the splash covers both until flush()
        // removes it.
        showSplashImage(splashId);

        // On API 28+, the first insets and cutout seen are cached, and the window flags are
        // reapplied every time insets are dispatched.
        if (sdkLevel >= Build.VERSION_CODES.P) {
            rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    AppFacade.log("onApplyWindowInsets()");
                    if (insets != null) {
                        AppFacade.log("Got window insets: " + insets);
                        AppFacade.log("Got cutout: "+insets.getDisplayCutout());

                        if (windowInsets == null) {
                            windowInsets = insets;
                        }
                        if (displayCutout == null) {
                            displayCutout = insets.getDisplayCutout();
                        }
                    }
                    hideSystemUi();
                    return insets;
                }
            });
        }

        // requestWindowFeature() has to come before setContentView(); Android throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootLayout);

        // The device-name lookup runs off the UI thread. When it finishes, setUpRatingDialog() rebuilds the
        // rating dialog with the resolved name. Any error, including a null deviceInfo, leaves
        // "Device Unknown".
        new Thread() {
            public void run() {
                DeviceName.with(GdxAndroidLauncher.this).request(new DeviceName.Callback() {
                    @Override
                    public void onFinished(DeviceName.DeviceInfo deviceInfo, Exception error) {
                        try {
                            deviceName = deviceInfo.getName();
                        } catch (Exception e) {
                            deviceName = "Device Unknown";
                            e.printStackTrace();
                        }
                        setUpRatingDialog();
                    }
                });
            }
        }.start();

        // Applied once now, and again by the listener below whenever the system bars' visibility
        // changes.
        hideSystemUi();

        final Window window = getWindow();
        final View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUi();
            }
        });
    }

    /**
     * Lets onActivityResult() tell share chooser results apart from other request codes.
     */
    protected boolean isShareRequest(int requestCode) {
        throw new UnsupportedOperationException("You must override isShareRequest() in your app-specific launcher class!");
    }

    /**
     * Subclasses can override this to extend or replace the remote config defaults that startApp()
     * uses.
     */
    protected Map<String, Object> getRemoteDefaults() {
        return CommonRemoteConfig.getDefaults();
    }

    /**
     * Keeps the window out of fullscreen mode: FORCE_NOT_FULLSCREEN is set, FULLSCREEN is cleared
     * and only LAYOUT_STABLE is requested, so the system bars stay shown. Lifecycle and inset
     * callbacks call it repeatedly, and repeated calls set the same state.
     */
    protected void hideSystemUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setEnterTransition(null);
        getWindow().setExitTransition(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Covers rootLayout with a white layer holding the image. FIT_XY stretches the image to the
     * full layer, ignoring its aspect ratio. The two heights are only logged, and the overlay
     * stays until hideSplashImage() removes splashLayout.
     */
    protected void showSplashImage(int resource) {
        splashLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        splashLayout.setBackgroundColor(Color.WHITE);

        splashImage = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        splashImage.setImageResource(resource);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);

        rootLayout.addView(splashLayout, splashParams);
        splashLayout.addView(splashImage, imageParams);

        float screenHeight = DeviceInfo.getScreenHeight(this);
        float splashHeight = splashImage.getDrawable().getIntrinsicHeight();

        AppFacade.log("Screen height is " + screenHeight);
        AppFacade.log("Splash image height is " + splashHeight);
    }

    /**
     * Empty by default; subclasses can add their own views to the layout here.
     */
    protected void onLayoutReady(RelativeLayout layout) {

    }

    /**
     * Shares the long link built from the builder's parameters.
     */
    private void sendDynamicLink(DynamicLink link, int code) {
        sendLinkText(link.getUri().toString(), code);
    }

    private void sendShortLink(ShortDynamicLink link, int code) {
        sendLinkText(link.getShortLink().toString(), code);
    }

    private void sendLinkText(String linkText, int code) {
        if (!linkText.startsWith("https://")) {
            linkText = "https://" + linkText;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        lastShareTarget = null;
        shareIntent.putExtra(Intent.EXTRA_TEXT, linkText);

        AppFacade.log("Sharing dynamic link: " + linkText);

        startShareChooser(shareIntent, code);
    }

    /**
     * Run through runInBackground(), which posts to the UI thread, so the progress dialog is
     * created there. The user can cancel the dialog, but the Firebase request keeps going and its
     * listeners still act on the result.
     */
    public static class ShortLinkTask implements Runnable {
        private final GdxAndroidLauncher launcher;
        private final DynamicLink.Builder builder;
        private final int suffix;
        private final int requestCode;

        ShortLinkTask(GdxAndroidLauncher launcher, DynamicLink.Builder builder, int suffix, int requestCode) {
            this.launcher = launcher;
            this.builder = builder;
            this.suffix = suffix;
            this.requestCode = requestCode;
        }

        @Override
        public void run() {
            ProgressDialog waitDialog = new ProgressDialog(launcher);
            waitDialog.setTitle("Generating Link");
            waitDialog.setMessage("Requesting short link from server");
            waitDialog.setCancelable(true);
            waitDialog.setCanceledOnTouchOutside(true);
            waitDialog.show();

            // Firebase builds the short link asynchronously. The success listener shares it, and
            // the failure listener falls back to the long link.
            builder.buildShortDynamicLink(suffix)
                    .addOnSuccessListener(new ShortLinkSuccessListener(ShortLinkTask.this, waitDialog))
                    .addOnFailureListener(new ShortLinkFailureListener(ShortLinkTask.this, waitDialog));
        }
    }

    /**
     * Closes the wait dialog and opens the share chooser with the short link under the original
     * request code.
     */
    private static class ShortLinkSuccessListener implements OnSuccessListener<ShortDynamicLink> {
        private final ProgressDialog dialog;
        private final ShortLinkTask task;

        public ShortLinkSuccessListener(ShortLinkTask task, ProgressDialog dialog) {
            this.task = task;
            this.dialog = dialog;
        }

        @Override
        public void onSuccess(ShortDynamicLink shortDynamicLink) {
            AppFacade.log("Short link generated: " + shortDynamicLink.getShortLink());
            dialog.dismiss();

            task.launcher.sendShortLink(shortDynamicLink, task.requestCode);
        }
    }

    /**
     * Closes the wait dialog, then tells the user and shares the long link instead.
     */
    private static class ShortLinkFailureListener implements OnFailureListener {
        private final ProgressDialog dialog;
        private final ShortLinkTask task;

        public ShortLinkFailureListener(ShortLinkTask task, ProgressDialog dialog) {
            this.task = task;
            this.dialog = dialog;
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            AppFacade.log("Failed to generate short link!");
            e.printStackTrace();
            dialog.dismiss();
            // The toast and the chooser are posted to the UI thread through runInBackground().
            task.launcher.runInBackground(new ShortLinkFailureToast(this));
        }
    }

    /**
     * Builds the long link from the same builder, so it carries the same parameters as the short
     * link that failed.
     */
    private static class ShortLinkFailureToast implements Runnable {
        private final ShortLinkFailureListener listener;

        public ShortLinkFailureToast(ShortLinkFailureListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Toast.makeText(listener.task.launcher, "Failed to generate short link. Sharing long link instead...", Toast.LENGTH_LONG).show();
            listener.task.launcher.sendDynamicLink(listener.task.builder.buildDynamicLink(), listener.task.requestCode);
        }
    }

    /**
     * Builds a Firebase dynamic link to link on the handler's domain, with Android, iOS and social
     * preview settings taken from DynamicLinkHandler.handler. A null description uses the
     * handler's default. With genShortLink, the short form is requested first; otherwise the long
     * link is shared at once. requestCode goes to the chooser and comes back in
     * onActivityResult().
     */
    public void createShortLink(String link, String title, String description, String imageUrl, int requestCode, boolean genShortLink, int suffix) {
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://" + DynamicLinkHandler.handler.getDomain()) // Our assigned domain prefix here
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(DynamicLinkHandler.handler.getAndroidMinVersion())
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder(DynamicLinkHandler.handler.getIosBundleId())
                                .setMinimumVersion(DynamicLinkHandler.handler.getIosMinVersion())
                                .setAppStoreId(DynamicLinkHandler.handler.getAppStoreId())
                                .setCustomScheme(DynamicLinkHandler.handler.getIosBundleId())
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(title)
                                .setDescription((description == null) ? DynamicLinkHandler.handler.getDefaultDescription() : description)
                                .setImageUrl(Uri.parse(imageUrl))
                                .build());

        if (genShortLink) {
            AppFacade.log("Generating short link...");
            runInBackground(new ShortLinkTask(this, builder, suffix, requestCode));
        }
        else {
            AppFacade.log("Not generating short link for this deck link");
            sendDynamicLink(builder.buildDynamicLink(), requestCode);
        }
    }

    /**
     * The chooser only reports the picked target through an IntentSender from API 22. Below that,
     * lastShareTarget stays null, so onActivityResult() never calls afterSharing().
     */
    private void startShareChooser(Intent actualIntent, int code) {
        // Cleared before the chooser opens, so onActivityResult() only sees a target picked for
        // this share.
        lastShareTarget = null;

        // Start share intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // "title" is a string set by the developer and shown with the Intent chooser
            startActivityForResult(
                    Intent.createChooser(actualIntent, "Choose how to share", createShareIntentSender()), code);
        }
        else {
            startActivityForResult(
                    Intent.createChooser(actualIntent, "Choose how to share"), code);
        }
    }

    /**
     * Plain text goes through the same chooser path as links, so request codes and target
     * reporting work the same way.
     */
    public void shareText(String shareText, int code) {
        // Create shareIntent
        Intent actualIntent = new Intent(Intent.ACTION_SEND);
        actualIntent.setType("text/plain");
        actualIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startShareChooser(actualIntent, code);
    }

    @Override
    public boolean isTallScreen() {
        if (enableDebug) {
            return true;
        }

        boolean isDebug = false;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Tall means height divided by width is above 2 on the default display. 2400x1080
            // gives about 2.22 and counts; 1920x1080 gives about 1.78 and does not. In landscape
            // the ratio is below 1, so the result is false.
            double aspectRatio = metrics.heightPixels * 1.0 / metrics.widthPixels;
            if (aspectRatio > 2) { //Debug resolution
                isDebug = true;
            }

            return isDebug;
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
            return false;
        }
    }

    @Override
    public Object getRootView() {
        // Returns the root RelativeLayout view.
        return rootLayout;
    }

    /**
     * activity must be an Activity. optionNames and optionActions are parallel lists: tapping item
     * i runs optionActions.get(i), so optionActions needs at least as many entries. A null title
     * removes the title bar.
     */
    public void showOptionDialog(String title, final ArrayList<String> optionNames, final ArrayList<KeyValueBase> optionActions,
                                 Object activity, final boolean inGameThread) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);
        builder.setItems(optionNames.toArray(new String[optionNames.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, final int i) {
                final ArrayList<KeyValueBase> callbacks = optionActions;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callbacks.get(i).onPromptAccepted();
                    }
                };
                // With inGameThread, the callback is posted to the GDX thread; otherwise it runs
                // on the UI thread through runInBackground().
                if (inGameThread) {
                    Gdx.app.postRunnable(runnable);
                }
                else {
                    runInBackground(runnable);
                }
            }
        });

        AlertDialog alert = builder.create();

        if (title == null) {
            // The title area is dropped before show(), which is when the window feature has to be
            // requested.
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else {
            alert.setTitle(title);
        }

        alert.show();
    }

    /**
     * Blocks the calling thread, so it must not run on the UI or GDX thread. It spins until app is
     * set and app.isStarted() is true. It then polls every 500 ms while app.isPaused() is true.
     * An interrupt is logged, and the wait continues.
     */
    public void waitForApp() {
        while (app == null) {
            Thread.yield();
        }
        while (!app.isStarted()) {
            Thread.yield();
        }
        while (app.isPaused()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the game view's height in pixels from Gdx.graphics, and callers receive that value
     * as the zoom.
     */
    @Override
    public float getZoom() {
        return Gdx.graphics.getHeight();
    }

    /**
     * Removing splashLayout also removes the image inside it. A second call does nothing, because
     * removeView() ignores a view that is no longer a child.
     */
    @Override
    public void hideSplashImage() {
        if (AppFacade.isDebug()) {
            System.out.println("Dismissing native splash screen...");
        }
        rootLayout.removeView(splashLayout);
    }

    /**
     * Converts a game-pixel size to centimeters. With a screen the same size as the game and 400
     * dpi, one centimeter is 400 * 0.39 = 156 pixels, so 312 x 468 becomes 2 x 3 cm.
     */
    @Override
    public Vector2 toCentimeters(Vector2 size) {
        Vector2 screenSize = scaleToScreen(size.x, size.y);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels per centimeter on each axis
        float pixelsPerCmX = metrics.xdpi * dpiFactor;
        float pixelsPerCmY = metrics.ydpi * dpiFactor;
        float widthCm = screenSize.x / pixelsPerCmX;
        float heightCm = screenSize.y / pixelsPerCmY;
        return new Vector2(widthCm, heightCm);
    }

    /**
     * Two fixed items open a mail app: index 0 for support and index 1 for feedback. If no
     * activity handles the mailto intent, the exception is caught and a short toast says no e-mail
     * client was found.
     */
    @Override
    public void showContactDialog(Object activity) {
        final Activity activity2 = (Activity) activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
        builder.setTitle("Choose an option");

        CharSequence[] items = {"Get App Support", "Send Feedback"};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, final int i) {
                switch (i) {
                    case 0:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@app.example"));
                            activity2.startActivity(intent);
                        }
                        catch (Exception e) {
                            if (AppFacade.isDebug()) {
                                e.printStackTrace();
                            }
                            Toast.makeText(activity2, "Cannot find email client!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@app.example"));
                            activity2.startActivity(intent);
                        }
                        catch (Exception e) {
                            if (AppFacade.isDebug()) {
                                e.printStackTrace();
                            }
                            Toast.makeText(activity2, "Cannot find email client!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public void startSession() {

    }

    @Override
    public EmptyResult getSettings() {
        return null;
    }

    /**
     * Safe to call from any thread, because the toast is posted to the UI thread. Only msg is
     * displayed; title is not used.
     */
    @Override
    public void showMessage(final String title, final String msg, final boolean longDuration, final Object activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText((Activity)activity, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public BaseGameApp getApp() {
        return app;
    }

    /**
     * Returns the manifest versionCode, or 0 if the package lookup fails.
     */
    @Override
    public int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void showHouseAd() {
        startActivity(new Intent(this, HouseAdActivity.class));
    }

    /**
     * Sets up the rating dialog, whose feedback e-mail carries diagnostic information.
     */
    @Override
    public void setUpRatingDialog() {
        // Dialog creation needs the UI thread, and this method is also called from the DeviceName
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new dialog object is built on every call, so the latest deviceName and
                    // version go into the e-mail.
                    final FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(GdxAndroidLauncher.this, "feedback@app.example");
                    fiveStarsDialog.setReviewListener(new ReviewListener() {
                        @Override
                        public void onReview(int stars) {
                            Analytics.logRating(stars);
                        }
                    });

                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The version shows as "?" when package info cannot be read.
                    String version = "?";
                    if (pInfo != null) {
                        version = pInfo.versionName;
                    }

                    if (deviceName == null) {
                        deviceName = android.os.Build.MODEL;
                    }

                    // Both branches build the same e-mail body. Only the value passed to
                    // showAfter() differs: -1 here, and reviewDelay in the else branch.
                    if (isReviewEnabled()) {
                        fiveStarsDialog.enable();
                        fiveStarsDialog.setStarColor(Color.YELLOW).setAppName(getString(ResourceIds.appNameRes)).setEmailBody("Diagnostic information:\n" + appName + " version " +
                                version + "\nAndroid version " + android.os.Build.VERSION.RELEASE + " (" +
                                Build.VERSION.SDK_INT + ")\nDevice: " + deviceName + "\n\n\n" +
                                "Please write your feedback here: ").showAfter(-1);
                    }
                    else {
                        fiveStarsDialog.setStarColor(Color.YELLOW).setAppName(getString(ResourceIds.appNameRes)).setEmailBody("Diagnostic information:\n" + appName + " version " +
                                version + "\nAndroid version " + android.os.Build.VERSION.RELEASE + " (" +
                                Build.VERSION.SDK_INT + ")\nDevice: " + deviceName + "\n\n\n" +
                                "Please write your feedback here: ").showAfter(reviewDelay);
                    }
                }
                catch (Exception e) {
                    // Any failure while building the dialog is printed and reported instead of
                    // crashing the UI thread.
                    e.printStackTrace();
                    reportError(e);
                }
            }
        });
    }

    /**
     * Posts to the Android UI thread, exactly like runOnMainThread(). ShortLinkTask relies on this
     * to create its progress dialog.
     */
    @Override
    public void runInBackground(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Compares the caller's looper with the main looper. A thread without a looper gets null and
     * so reports false.
     */
    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Each new intent is passed to both handlers. The file handler ignores anything but VIEW
     * intents with content or file data, while the link handler always asks Firebase.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppFacade.log("Android onNewIntent()");

        handleFileIntent(intent);
        handleDynamicLinkIntent(intent);
    }

    /**
     * Reacts only when a share target was recorded and the subclass claims the request code. The
     * target's package is turned into its app label for afterSharing(); if the lookup fails, the
     * package name itself is passed. The clipboard activity matched by class name is reported as
     * "Copy to Clipboard" with workingRightly false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (lastShareTarget != null && isShareRequest(requestCode)) {
            String methodName = lastShareTarget.getPackageName();
            PackageManager packageManager = getPackageManager();
            boolean workingRightly = true;

            if (lastShareTarget.getClassName().equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                methodName = "Copy to Clipboard";
                workingRightly = false;
            }
            else {
                try {
                    ApplicationInfo app = packageManager.getApplicationInfo(methodName, PackageManager.GET_META_DATA);
                    methodName = (String) packageManager.getApplicationLabel(app);
                    AppFacade.log("Converted share method from " + lastShareTarget + " to " + methodName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            afterSharing(requestCode, methodName, workingRightly);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps app's orientation in step with the device, and calls setOrientation() only when
        // the value differs. Other orientation values leave app unchanged. app must already have
        // been set by startApp().
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && app.getOrientation() != BaseGameApp.Orientation.PORTRAIT) {
            AppFacade.log("Rotation!");
            app.setOrientation(BaseGameApp.Orientation.PORTRAIT);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && app.getOrientation() != BaseGameApp.Orientation.LANDSCAPE) {
            AppFacade.log("Rotation!");
            app.setOrientation(BaseGameApp.Orientation.LANDSCAPE);
        }
    }

    @Override
    public void onResume() {
        // Every resume reapplies the window flags and asks the ad manager to show an interstitial.
        super.onResume();
        AppFacade.log("Android onResume()");

        hideSystemUi();

        AppodealAdManager.showInterstitial();
    }

    @Override
    public void onAttachedToWindow() {
        // Caches insets the same way as the listener in startApp(): on API 28+, only the first
        // non-null insets and cutout are kept.
        super.onAttachedToWindow();
        AppFacade.log("onAttachedToWindow()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                AppFacade.log("Got window insets: " + insets);
                AppFacade.log("Got cutout: "+insets.getDisplayCutout());

                if (windowInsets == null) {
                    windowInsets = insets;
                }
                if (displayCutout == null) {
                    displayCutout = insets.getDisplayCutout();
                }
            }
        }

        hideSystemUi();
    }

    @Override
    public void onTrimMemory(int level) {
        // While app.isPaused() is true, nothing is released. Otherwise app.setup() is posted to
        // the GDX thread for every trim level.
        if (app.isPaused()) {
            AppFacade.log("Can't release memory while app is paused!");
        }
        else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    app.setup();
                }
            };
            Gdx.app.postRunnable(runnable);
            AppFacade.log("Running onTrimMemory() from thread " + Thread.currentThread().getName());
        }

        String levelText = "Unknown Level: " + level;
        // The level constants are distinct, so at most one branch matches. For example, 15 becomes
        // "Running Critical", while 42 stays "Unknown Level: 42".
        if (level == TRIM_MEMORY_RUNNING_MODERATE) {
            levelText = "Running Moderate";
        }
        if (level == TRIM_MEMORY_RUNNING_LOW) {
            levelText = "Running Low";
        }
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            levelText = "Running Critical";
        }
        if (level == TRIM_MEMORY_COMPLETE) {
            levelText = "Complete";
        }
        if (level == TRIM_MEMORY_BACKGROUND) {
            levelText = "Background";
        }
        if (level == TRIM_MEMORY_MODERATE) {
            levelText = "Moderate";
        }
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            levelText = "UI Hidden";
        }

        AppFacade.log("onTrimMemory() called with level: " + levelText);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        // Reapplies the window flags whenever focus changes, such as after a dialog closes.
        super.onWindowFocusChanged(hasFocus );
        AppFacade.log("onWindowFocusChanged()");
        hideSystemUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the base setup runs here; the layout, the game and the services come from
        // startApp().
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppFacade.log("Android onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppFacade.log("Android onStop()");
    }
}
