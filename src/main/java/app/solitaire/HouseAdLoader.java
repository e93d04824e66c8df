/*
 * Reads house ad settings from remote config and picks one listed app at random by weight. load()
 * parses the JSON under HouseAdConfig.CONFIG into config with Gson and drops weight entries named
 * like GameScreen.current.appName. pick() then matches the remaining entries to MoreApps.items
 * whose house ad file exists.
 */
package app.solitaire;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.analytics.CommonRemoteConfig;
import app.core.AppFacade;

public class HouseAdLoader {
    public static HouseAdSettings config;
    public static AppInfo adSource;
    /**
     * Called from the worker thread in GameApp.loadHouseAdChance; a failure while filtering is
     * printed and reported, and no entries are removed.
     */
    public static void load()  {
        CommonRemoteConfig.sleepUntilActivation();
        Gson gson = new Gson();
        String str = CommonRemoteConfig.getString(HouseAdConfig.CONFIG);
        config = gson.fromJson(str, HouseAdSettings.class);
        try {
            List<HouseAdWeight> toRemove = new ArrayList<>();
            if (config.weights != null) {
                for (HouseAdWeight weight : config.weights) {
                    // The comparison ignores case, so an entry named MYGAME is removed when
                    // appName is MyGame.
                    if (weight.getName().equalsIgnoreCase(GameScreen.current.appName)) {
                        AppFacade.log("Removed house ad for " + weight.getName() + " with weight " + weight.getWeight());
                        toRemove.add(weight);
                    }
                }
            }
            // Removed after the loop, since removing during the for-each would break the
            // iteration.
            if (!toRemove.isEmpty()) config.weights.removeAll(toRemove);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppFacade.reportError(ex);
        }
    }

    /**
     * Picks a listed app by the weights, among those whose house ad image was downloaded, and
     * keeps it in adSource for HouseAdActivity. Null when there is none.
     */
    public static AppInfo pick() {
        if (config == null || config.weights == null) return null;
        List<AppInfo> apps = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        // Nested loop: an app is added once for each weight entry whose name matches its id, that
        // has a weight above zero, and whose house ad file is on disk.
        for (HouseAdWeight weight : config.weights) {
            for (AppInfo app : MoreApps.items) {
                try {
                    if (app.id.equalsIgnoreCase(weight.getName()) && weight.getWeight() > 0 && MoreApps.getHouseAdFile(app).exists()) {
                        apps.add(app);
                        weights.add(weight.getWeight());
                        total += weight.getWeight();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (total == 0) return null;
        // Cumulative pick: with weights 3 and 1, total is 4 and r falls in 0..3. r = 2 gives 2-3 =
        // -1 and picks the first app, while r = 3 reaches 0 and then -1 and picks the second, so
        // the odds are 3:1.
        int r = new Random().nextInt(total);
        for (int i = 0; i < apps.size(); i++) {
            r -= weights.get(i);
            if (r < 0) return adSource = apps.get(i);
        }
        return null;
    }
}
