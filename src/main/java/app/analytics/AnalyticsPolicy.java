package app.analytics;

/**
 * Asked before every analytics event: may analytics be sent.
 */
public interface AnalyticsPolicy {

    boolean isEnabled();

}
