package consent;

import com.google.gson.annotations.SerializedName;

/**
 * The type of analytics collection for a user in a regulation.
 */
public enum CollectionMode {
    /**
     * Gson maps these JSON strings to constants. Keep each value string identical to its
     * SerializedName when editing.
     */
    @SerializedName("full")
    FULL("full"),
    @SerializedName("restricted")
    RESTRICTED("restricted"),
    @SerializedName("crash_only")
    CRASH_ONLY("crash_only"),
    @SerializedName("disabled")
    DISABLED("disabled");

    public String value;
    CollectionMode(String value){
        this.value = value;
    }
}
