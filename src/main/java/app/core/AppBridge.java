/*
 * Platform callbacks that AppFacade forwards its calls to, covering dialogs, toasts, threading,
 * error reporting, session start and app info.
 */
package app.core;

import java.util.ArrayList;

/**
 * Class used to abstract extension AppFacade functions.
 */
public interface AppBridge {
    boolean isTallScreen();

    EmptyResult getSettings();

    void hideSplashImage();

    void setUpRatingDialog();

    /**
     * Entries of names and actions pair by index, and AppFacade may pass a null title.
     */
    void showOptionsWithExtra(String title, ArrayList<String> names, ArrayList<KeyValueBase> actions, Object extra);

    void showOptions(String title, ArrayList<String> names, ArrayList<KeyValueBase> actions);

    void showMessage(String title, String message, boolean longDuration, Object context);

    Object getRootView();

    Object getContext();

    void runInBackground(Runnable task);

    void reportError(Throwable error);

    void runOnMainThread(Runnable task);

    void showContactDialog(Object activity);

    int getAppVersion();

    boolean isMainThread();

    void startSession();

    /**
     * The default does nothing, so implementations need not support house ads.
     */
    default void showHouseAd() {
    }
}
