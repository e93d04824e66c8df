package app.solitaire;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.analytics.CommonRemoteConfig;
import app.core.AppFacade;

public class HouseAdLoader {
    public static HouseAdConfig2 config;
    public static AppInfo adSource;
    /**
     * Blocks until remote config activates. Entries are removed afterwards, not during iteration.
     */
    public static void load()  {
        CommonRemoteConfig.sleepUntilActivation();
        Gson gson = new Gson();
        String str = CommonRemoteConfig.getString(HouseAdConfig.CONFIG);
        config = gson.fromJson(str, HouseAdConfig2.class);
        try {
            List<HouseAdWeight> toRemove = new ArrayList<>();
            if (config.weights != null) {
                for (HouseAdWeight weight : config.weights) {
                    // The name match ignores case, so this app never lists itself as a house ad.
                    if (weight.getName().equalsIgnoreCase(GameScreen.instance2.appName)) {
                        AppFacade.log("Removed house ad for " + weight.getName() + " with weight " + weight.getWeight());
                        toRemove.add(weight);
                    }
                }
            }
            if (!toRemove.isEmpty()) config.weights.removeAll(toRemove);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppFacade.reportError(ex);
        }
    }
}
