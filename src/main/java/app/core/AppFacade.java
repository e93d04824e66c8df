package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class AppFacade {

    /**
     * Holds the debug argument from init() and is returned by isDebug().
     */
    public static boolean debugMode = false;
    public static boolean verboseLogs = false;
    public static boolean toastEnabled = false;
    public static boolean toastLogs = false;
    public static boolean loggingEnabled = true;

    /**
     * Entry point for {@code reportError}
     *
     * @param exception The error to report
     */
    public static void reportError(Throwable exception) {
        // Like most methods here, this throws NullPointerException until init() has set bridge.
        bridge.reportError(exception);
    }

    /**
     * Methods that need to implement a platform specific function or behavior use the {@link Platform} facade.
     * <p>
     * Entry point for {@code copyToClipboard}
     *
     * @param text The text copied to the clipboard
     */
    public static void copyToClipboard(String text) {
        platform.copyToClipboard(text);
    }

    // quick reference to extensionBridge/extensionPlatform objects
    public static AppBridge bridge;
    public static Platform platform;

    /**
     * Initializes the facade with an {@link app.core.AppBridge} instance
     *
     * @param bridge     The {@link app.core.AppBridge} instance
     * @param platform   The {@link app.core.Platform} instance
     * @param debug      The build mode
     * @param verbose    Verbose logging enabled / off
     * @param toast      Toast enabled / off
     * @param toastLogs  Log using toasts / system out
     * @param allLogging Log everything / off
     */
    public static void init(AppBridge bridge, Platform platform, boolean debug, boolean verbose, boolean toast, boolean toastLogs, boolean allLogging) {
        AppFacade.bridge = bridge;
        AppFacade.platform = platform;
        // log(), isVerbose() and isToastEnabled() all depend on this value.
        debugMode = debug;
        verboseLogs = verbose;
        toastEnabled = toast;
        AppFacade.toastLogs = toastLogs;
        loggingEnabled = allLogging;
    }

    /**
     * Reports from {@link app.core.AppBridge} if the caller runs on the main thread.
     *
     * @return True on the main thread
     */
    public static boolean isMainThread() {
        return bridge.isMainThread();
    }

    /**
     * Returns the build type flag - the {@link #debugMode} state
     *
     * @return State of {@link #debugMode}
     */
    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isTallScreen() {
        return bridge.isTallScreen();
    }

    /**
     * Returns the current toast flag state, if {@link #isDebug()}
     *
     * @return State of {@link #toastEnabled}
     */
    public static boolean isToastEnabled() {
        return isDebug() && toastEnabled;
    }

    /**
     * True if toast logging is off
     *
     * @return Negated state of {@link #toastLogs}
     */
    public static boolean isToastOff() {
        // Not gated by debug, unlike isToastEnabled() and isVerbose().
        return !toastLogs;
    }

    /**
     * Returns true if {@link #verboseLogs} is enabled
     */
    public static boolean isVerbose() {
        return isDebug() && verboseLogs;
    }

    /**
     * @param title
     * @param message      The text shown in the toast
     * @param longDuration Shows the toast for the long duration
     */
    public static void showToast(String title, String message, boolean longDuration, Object context) {
        bridge.showMessage(title, message, longDuration, context);
    }

    public static boolean isToastLogs() {
        return toastLogs;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void logVerbose(String message) {
        if (isVerbose()) {
            System.out.println(message);
        }
    }

    public static void log(String message) {
        // Prints only in debug mode; loggingEnabled is not consulted.
        if (isDebug()) {
            System.out.println(message);
        }
    }

    public static void logWithToast(String message) {
        if (isDebug()) {
            System.out.println(message);

            // A toast needs debug mode, toastLogs and toastEnabled together.
            if (isToastLogs() && isToastEnabled()) {
                showToast("Toasty", message, false, getContext());
            }
        }
    }

    /**
     * Shows the contact dialog (app support or feedback).
     *
     * @param activity The activity that shows the dialog
     */
    public static void showContactDialog(Object activity) {
        bridge.showContactDialog(activity);
    }

    public static Object getRootView() {
        return bridge.getRootView();
    }

    public static int getVersionCode() {
        return bridge.getAppVersion();
    }

    /**
     * Requests the settings from the bridge
     *
     * @return Always null
     */
    public static EmptyResult getSettings() {
        // The bridge result is discarded; callers always get null.
        bridge.getSettings();
        return null;
    }

    /**
     * Reads the file line by line. Returns "" if the file does not exist
     *
     * @param fileName The file to read
     */
    public static String readFile(File fileName) throws IOException {
        String result = "";

        // A missing file gives an empty string rather than an exception.
        if (!fileName.exists()) {
            return result;
        }

        StringBuilder sb = new StringBuilder();

        // Decodes with the platform default charset, unlike the UTF-8 used in readFileText().
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        String line;
        // readLine strips \n, \r\n or \r, and the lines are rejoined with \n. The file a\r\nb\n
        // becomes a\nb, without its final line break.
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            br.close();
        }

        result = sb.toString();

        // remove last line break
        if (!result.isEmpty()) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Shows a list of options through the designated {@link app.core.AppBridge}
     *
     * @param title       The dialog title
     * @param optionNames The labels of the options
     * @param actions     The action run when the option at the same index is chosen
     */
    public static void showOptions(String title, ArrayList<String> optionNames, ArrayList<KeyValueBase> actions) {
        bridge.showOptions(title, optionNames, actions);
    }

    /**
     * Shows a list of options with an extra object.
     *
     * @param title       The dialog title
     * @param optionNames The labels of the options
     * @param actions     The action run when the option at the same index is chosen
     * @param extra       The extra object passed to the bridge (on Android, the activity that shows the dialog)
     */
    public static void showOptionsWithExtra(String title, ArrayList<String> optionNames, ArrayList<KeyValueBase> actions, Object extra) {
        bridge.showOptionsWithExtra(title, optionNames, actions, extra);
    }

    /**
     * Shows a list of options with no title
     *
     * @param optionNames The labels of the options
     * @param actions     The action run when the option at the same index is chosen
     */
    public static void showOptionsNoTitle(ArrayList<String> optionNames, ArrayList<KeyValueBase> actions) {
        // Passes a null title, so the bridge must accept one.
        showOptions(null, optionNames, actions);
    }

    /**
     * Shows a list of options with no title and the specified extra
     */
    public static void showOptionsNoTitleWithExtra(ArrayList<String> optionNames, ArrayList<KeyValueBase> actions, Object extra) {
        showOptionsWithExtra(null, optionNames, actions, extra);
    }

    /**
     * Removes the native splash image
     */
    public static void hideSplashImage() {
        bridge.hideSplashImage();
    }

    /**
     * Sets up the rating dialog
     */
    public static void setUpRatingDialog() {
        bridge.setUpRatingDialog();
    }

    /**
     * Shows the house ad screen for HouseAdLoader.adSource
     */
    public static void showHouseAd() {
        bridge.showHouseAd();
    }

    /**
     * Starts the session
     */
    public static void startSession() {
        bridge.startSession();
    }

    /**
     * Returns the contents of the file, as a String, if it exists, or "" if it does not.
     */
    public static String readFileText(File fileName) throws IOException {
        try {
            // FileUtils throws for a missing or unreadable file. The fallback then returns empty
            // for a missing file, or throws its own IOException.
            return FileUtils.readFileToString(fileName, "UTF-8");
        } catch (Throwable e) {
            // try old method
            return readFile(fileName);
        }
    }

    /**
     * Converts a {@link Throwable} class to it's string representation.
     *
     * @param throwable The exception or error
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        return sw.toString(); // stack trace as a string
    }

    /**
     * Returns the application context as an {@link Object} representing various platform types.
     *
     * @return The platform specific context instance
     */
    public static Object getContext() {
        return bridge.getContext();
    }

    /**
     * Returns the screen height
     *
     * @return Screen height reported by the platform
     */
    public static float getScreenHeight() {
        return platform.getScreenHeight();
    }

    /**
     * Returns the screen width
     *
     * @return The screen width reported by the platform
     */
    public static float getScreenWidth() {
        return platform.getScreenWidth();
    }

    /**
     * Runs an operation on the UI thread (the bridge posts it there, as runOnMainThread does)
     *
     * @param task Will be executed on the UI thread
     */
    public static void runInBackground(Runnable task) {
        bridge.runInBackground(task);
    }

    /**
     * Runs an operation in Main or UI thread
     *
     * @param task Will be executed in main or UI thread
     */
    public static void runOnMainThread(Runnable task) {
        bridge.runOnMainThread(task);
    }

    public static void openUri(String uri) {
        platform.openURI(uri);
    }
}
