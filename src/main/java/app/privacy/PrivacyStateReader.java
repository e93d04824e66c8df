package app.privacy;

import app.core.AdAvailability;

/**
 * Each answer is PrivacyManager's debug location check of the same name.
 */
public class PrivacyStateReader implements AdAvailability {

    @Override
    public boolean isCustomStateDebug() {
        return PrivacyManager.instance.isCustomStateDebug();
    }

    @Override
    public boolean isCustomDebug() {
        return PrivacyManager.instance.isCustomDebug();
    }

}
