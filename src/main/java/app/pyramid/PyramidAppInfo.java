/*
 * Supplies the pyramid game's values to the shared challenge-link handling: share text, minimum
 * app versions, store and bundle identifiers and the link domain. The share text is read from
 * PyramidGameScreen.instance, so that screen must exist when it is requested.
 */
package app.pyramid;

import app.solitaire.ChallengeLinkHandler;

public class PyramidAppInfo extends ChallengeLinkHandler {

    @Override
    public String getDefaultDescription() {
        return PyramidGameScreen.instance.getShareMessage();
    }
    @Override
    public int getAndroidMinVersion() {
        return 18;
    }
    @Override
    public String getAppStoreId() {
        return "YOUR_APP_STORE_ID";
    }
    @Override
    public String getIosMinVersion() {
        return "1.4.0";
    }
    @Override
    public String getIosBundleId() {
        return "com.example.solitaire.pyramid";
    }
    @Override
    public String getDomain() {
        return "deal.pyramid.example";
    }
}
