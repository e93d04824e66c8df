/*
 * Holds one AdAvailability and exposes its two debug flags, each true only in a debug build.
 */
package app.core;

public class AdRegistry {

    public static AdAvailability availability;

    public static void setAvailability(AdAvailability availability) {
        AdRegistry.availability = availability;
        refresh();
    }

    public static boolean isCustomDebug() {
        // Outside debug builds availability is never read, so it may be unset there.
        return AppFacade.isDebug() && availability.isCustomDebug();
    }

    public static boolean isCustomStateDebug() {
        return AppFacade.isDebug() && availability.isCustomStateDebug();
    }

    public static void refresh() {
        // no-op
    }
}
