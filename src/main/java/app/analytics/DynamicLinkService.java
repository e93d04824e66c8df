package app.analytics;

/**
 * Implemented by DynamicLink2 subclasses; handleAction's result becomes processLink's return
 * value.
 */
public interface DynamicLinkService {
    boolean handleAction(Object link, DynamicLink2.LinkAction action);

    String getScheme();
    String getHost();
    String getPathPrefix();

    String getPackageName();
    String getFallbackUrl();
    int getVersion();
}
