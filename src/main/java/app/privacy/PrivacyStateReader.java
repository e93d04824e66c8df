package app.privacy;

import app.core.AdAvailability;

/**
 * Load permission follows isCustomStateDebug. Show permission follows isCustomDebug.
 */
public class PrivacyStateReader implements AdAvailability {

    @Override
    public boolean canLoad() {
        return PrivacyManager.instance.isCustomStateDebug();
    }

    @Override
    public boolean canShow() {
        return PrivacyManager.instance.isCustomDebug();
    }

}
