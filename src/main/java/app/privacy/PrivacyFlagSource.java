/*
 * Answers the analytics policy by asking PrivacyManager whether analytics is allowed.
 */
package app.privacy;

import app.analytics.AnalyticsPolicy;

public class PrivacyFlagSource implements AnalyticsPolicy {

    @Override
    public boolean isEnabled() {
        return PrivacyManager.isAnalyticsAllowed();
    }

}
