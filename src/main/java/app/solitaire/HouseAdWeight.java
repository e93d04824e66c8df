/*
 * One house_ad_weights entry read by Gson: an app name and its integer weight for
 * HouseAdLoader.pick.
 */
package app.solitaire;

import com.google.gson.annotations.SerializedName;

public class HouseAdWeight {
    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    @SerializedName("name")
    public String name;
    @SerializedName("weight")
    public int weight;
}
