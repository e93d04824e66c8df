package app.analytics;

/**
 * Implemented by DynamicLinkHandler subclasses; handleAction's result becomes processLink's return
 * value.
 */
public interface DynamicLinkService {
    boolean handleAction(Object link, DynamicLinkHandler.LinkAction action);

    String getAppStoreId();
    String getDefaultDescription();
    String getIosMinVersion();

    String getIosBundleId();
    String getDomain();
    int getAndroidMinVersion();
}
