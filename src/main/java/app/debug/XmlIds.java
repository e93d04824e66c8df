/*
 * Fixed ids of preference XML screens; the two preference fragments load theirs by these.
 */
package app.debug;

public final class XmlIds {
    public static final int debugPreferences = 2132082689;
    public static final int helpPreferences = 2132082691;
    public static final int settingsPreferences = 2132082694;
}
