package consent;

import com.google.gson.annotations.SerializedName;

/**
 * The type of prompt to show for a regulation.
 */
public enum PromptType {
    /**
     * Gson reads and writes the SerializedName strings. The value field repeats each one, so
     * rename both together.
     */
    @SerializedName("affirmative")
    AFFIRMATIVE("affirmative"),
    @SerializedName("non_negative")
    NON_NEGATIVE("non_negative"),
    @SerializedName("notify_only")
    NOTIFY_ONLY("notify_only"),
    @SerializedName("none")
    NONE("none");

    public String value;
    PromptType(String value){
        this.value = value;
    }
}
