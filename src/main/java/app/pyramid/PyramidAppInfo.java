package app.pyramid;

import app.solitaire.ChallengeLinkHandler;

public class PyramidAppInfo extends ChallengeLinkHandler {

    @Override
    public String getHost() {
        return PyramidGameScreen.instance.getShareMessage();
    }
    @Override
    public int getVersion() {
        return 18;
    }
    @Override
    public String getScheme() {
        return "YOUR_APP_STORE_ID";
    }
    @Override
    public String getPathPrefix() {
        return "1.4.0";
    }
    @Override
    public String getPackageName() {
        return "com.example.solitaire.pyramid";
    }
    @Override
    public String getFallbackUrl() {
        return "deal.pyramid.example";
    }
}
