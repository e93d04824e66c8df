/*
 * Holds one compile-time int constant, appNameRes, for the launcher code to use.
 */
package app.launcher;

public final class ResourceIds {

    public static final int appNameRes = 2131886163;

}
