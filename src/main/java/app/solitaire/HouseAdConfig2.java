package app.solitaire;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HouseAdConfig2 {
    @SerializedName("house_ad_weights")
    public ArrayList<HouseAdWeight> weights;
    @SerializedName("house_ad_chance")
    public float chance = -1;
}
