package app.core;

public class AdRegistry {

    public static AdAvailability availability;

    public static void setAvailability(AdAvailability availability) {
        AdRegistry.availability = availability;
        refresh();
    }

    public static boolean canShowAd() {
        // Always false outside debug builds. In debug builds availability must be set, or this
        // throws.
        return AppFacade.isDebug() && availability.canShow();
    }

    public static boolean canLoadAd() {
        return AppFacade.isDebug() && availability.canLoad();
    }

    public static void refresh() {
        // no-op
    }
}
