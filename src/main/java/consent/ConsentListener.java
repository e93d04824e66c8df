package consent;

/**
 * Implemented by whoever calls CustomConsentManager.initialize. The changed callbacks receive the
 * consent that was just committed to Prefs.
 */
public interface ConsentListener {
    public void onConsentPromptShown();
    public void onAnalyticsConsentChanged(boolean consent);
    public void onAdConsentChanged(boolean consent);
}
