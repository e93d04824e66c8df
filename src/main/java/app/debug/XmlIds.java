package app.debug;

/**
 * Resource id constants. Each must equal the id of its preference XML resource.
 */
public final class XmlIds {
    public static final int preferencesMain = 2132082689;
    public static final int preferencesSettings = 2132082691;
    public static final int preferencesDebug = 2132082694;
}
