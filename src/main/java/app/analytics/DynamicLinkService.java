package app.analytics;

/**
 * Implemented by DynamicLinkHandler subclasses; handleAction's result becomes processLink's return
 * value.
 */
public interface DynamicLinkService {
    boolean handleAction(Object link, DynamicLinkHandler.LinkAction action);

    String getScheme();
    String getHost();
    String getPathPrefix();

    String getPackageName();
    String getFallbackUrl();
    int getVersion();
}
