package app.solitaire;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The value of the house_ad_config remote config key (HouseAdConfig.CONFIG), read with Gson.
 */
public class HouseAdSettings {
    @SerializedName("house_ad_weights")
    public ArrayList<HouseAdWeight> weights;
    @SerializedName("house_ad_chance")
    public float chance = -1;
}
