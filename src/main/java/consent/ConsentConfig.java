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
     * The privacy options menu labels, and the two consent categories.
     */
    @SerializedName(value = "privacy_options") public PrivacyOptionsConfig privacyOptions;
    @SerializedName(value = "ads") public CategoryConfig ads;
    @SerializedName(value = "analytics") public CategoryConfig analytics;

    /**
     * The error message embeds regulationName, which is why validate checks that field first.
     */
    private void requireField(Object field, String fieldName) throws UnsupportedOperationException {
        if(field == null){
            throw new UnsupportedOperationException("Error parsing " + this.regulationName + " regulation. \"" + fieldName + "\" cannot be null!");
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

        requireField(this.privacyOptions, "privacy_options");
        requireCategory(this.ads, "ads");
        requireCategory(this.analytics, "analytics");
    }

    /**
     * An unknown consent_type or scope string parses to null and fails here as well.
     */
    private void requireCategory(CategoryConfig category, String name) {
        requireField(category, name);
        requireField(category.consentType, name + ".consent_type");
        requireField(category.scopeWithConsent, name + ".scope_with_consent");
        requireField(category.scopeWithoutConsent, name + ".scope_without_consent");
        requireField(category.promptMessage, name + ".prompt_message");
        requireField(category.privacyPolicyUpdatedMessage, name + ".privacy_policy_updated_message");
        requireField(category.nonNegativeButton, name + ".non_negative_button");
        requireField(category.privacyOptions, name + ".privacy_options");
    }
}
