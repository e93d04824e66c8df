package consent;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped settings for one regulation; call validate() after parsing. A missing
 * combine_non_affirmative_prompts leaves the primitive boolean false.
 */
public class ConsentConfig {
    /**
     * The region this regulation applies to.
     */
    @SerializedName(value = "regulation_region") public String regulationRegion;
    /**
     * The name of the regulation affecting this config.
     */
    @SerializedName(value = "regulation_name") public String regulationName;

    /**
     * Whether the ad and analytics prompts are combined into a single prompt.
     */
    @SerializedName(value = "combine_non_affirmative_prompts") public boolean combineNonAffirmativePrompts;

    /**
     * The message to display for the combined prompt.
     */
    @SerializedName(value = "combined_prompt_message") public String combinedPromptMessage;
    /**
     * The text of the non-negative button of the combined prompt.
     */
    @SerializedName(value = "combined_non_negative_button") public String combinedNonNegativeButton;
    /**
     * The message for the combined prompt after the privacy policy was updated.
     */
    @SerializedName(value = "combined_privacy_policy_updated_message") public String combinedPrivacyPolicyUpdatedMessage;

    /**
     * The message shown after the privacy policy was updated.
     */
    @SerializedName(value = "privacy_policy_updated_message") public String privacyPolicyUpdatedMessage;

    /**
     * The error message embeds regulationName, which is why validate checks that field first.
     */
    private void requireField(Object field, String field_name) throws UnsupportedOperationException {
        if(field == null){
            throw new UnsupportedOperationException("Error parsing " + this.regulationName + " regulation. \"" + field_name + "\" cannot be null!");
        }
    }

    public void validate() throws UnsupportedOperationException {
        // Checked before any requireField call, so their messages never read "null regulation".
        if(this.regulationName == null){
            throw new UnsupportedOperationException("Error parsing CustomConsentManagerConfig for region \"" + this.regulationRegion + "\". \"regulation_name\" cannot be null!");
        }

        requireField(this.regulationRegion, "regulation_region");

        // All three combined-prompt strings are required, even when combineNonAffirmativePrompts
        // is false.
        requireField(this.combinedPromptMessage, "combined_prompt_message");
        requireField(this.combinedNonNegativeButton, "combined_non_negative_button");
        requireField(this.combinedPrivacyPolicyUpdatedMessage, "combined_privacy_policy_updated_message");

        requireField(this.privacyPolicyUpdatedMessage, "privacy_policy_updated_message");
        throw new NullPointerException();
    }
}
