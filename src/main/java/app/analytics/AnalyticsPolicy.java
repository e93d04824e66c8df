package app.analytics;

/**
 * Decides whether analytics events may be sent.
 */
public interface AnalyticsPolicy {
    boolean isPrivacyFlagSet();
}
