/*
 * Builds analytics events as tables of named parameters and hands each one to a single static
 * listener. EventType and EventParam add every instance to their own static list when it is
 * constructed, numbering them from 1 in declaration order. Each log method fills a Hashtable with
 * values and passes it, with the matching event type, to the listener. setListener must run before
 * any log method. getStore derives the store label sent with ratings from two AppFacade flags.
 */
package app.analytics;

import app.core.AppFacade;
import app.core.NamedIndexed;

import java.util.ArrayList;
import java.util.Hashtable;

public class Analytics {
    public static class EventType extends NamedIndexed {
        /**
         * Declared before the constants so the list exists when their constructors run; if it came
         * after them, all.add would throw NullPointerException during class initialization.
         */
        public static ArrayList<EventType> all = new ArrayList<>();

        public static EventType decideRemoteConfigStatus = new EventType("decide_remote_config_status");
        public static EventType viewMoreApps = new EventType("view_more_apps");
        public static EventType rateApp = new EventType("rate_app");
        public static EventType clickRateApp = new EventType("click_rate_app");
        public static EventType changeKeyboardSettings = new EventType("change_keyboard_settings");
        public static EventType removeAds = new EventType("remove_ads");
        public static EventType restorePurchases = new EventType("restore_purchases");
        public static EventType madeTrackingDecision = new EventType("made_tracking_decision");
        public static EventType screenView = new EventType("screen_view");

        public EventType(String name) {
            // The index is the list size before adding, plus one, so decideRemoteConfigStatus gets
            // 1, viewMoreApps 2 and screenView 9.
            super(name, all.size() + 1);
            all.add(this);
        }
    }

    public static  class EventParam extends NamedIndexed {
        public static ArrayList<EventParam> all = new ArrayList<>();

        public static EventParam appStore = new EventParam("app_store");
        public static EventParam basicMode = new EventParam("basic_mode");
        public static EventParam rating = new EventParam("rating");
        public static EventParam purchased = new EventParam("purchased");
        public static EventParam restoredPurchases = new EventParam("restored_purchases");
        public static EventParam success = new EventParam("success");
        public static EventParam error = new EventParam("error");
        public static EventParam enabled = new EventParam("enabled");
        public static EventParam screenName = new EventParam("screen_name");
        public static EventParam screenClass = new EventParam("screen_class");

        public EventParam(String name) {
            super(name, all.size() + 1);
            all.add(this);
        }
    }

    public enum Store {
        GOOGLE_PLAY("Google Play"),
        AMAZON("Amazon"),
        APP_STORE("App Store");

        public String label;

        Store(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Null until setListener runs; the log methods call it without a check, so logging before then
     * throws NullPointerException.
     */
    public static EventListener listener;

    /**
     * Toast logs on with logging on gives GOOGLE_PLAY, toast logs on with logging off gives
     * AMAZON, and toast logs off gives APP_STORE whatever the logging flag is.
     */
    public static Store getStore() {
        if (AppFacade.isToastLogs()) {
            if (AppFacade.isLoggingEnabled()) {
                return Store.GOOGLE_PLAY;
            } else {
                return Store.AMAZON;
            }
        } else {
            return Store.APP_STORE;
        }
    }

    public static void setListener(EventListener listener) {
        Analytics.listener = listener;
    }

    public static void logRating(int rating) {
        Hashtable<EventParam, Object> event = new Hashtable<>();
        event.put(EventParam.appStore, getStore().getLabel());
        event.put(EventParam.rating, rating);
        listener.onEvent(EventType.rateApp, event);
    }

    public static void logPurchaseResult(boolean purchased, boolean error) {
        Hashtable<EventParam, Object> event = new Hashtable<>();
        event.put(EventParam.purchased, purchased);
        event.put(EventParam.error, error);
        listener.onEvent(EventType.removeAds, event);
    }

    public static void logRestoreResult(boolean purchased, boolean error) {
        Hashtable<EventParam, Object> event = new Hashtable<>();
        // The purchased argument goes under restoredPurchases, so a restore event carries
        // restored_purchases and error but no purchased entry.
        event.put(EventParam.restoredPurchases, purchased);
        event.put(EventParam.error, error);
        listener.onEvent(EventType.restorePurchases, event);
    }
}
