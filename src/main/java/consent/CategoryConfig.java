package consent;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped settings of one consent category of a regulation: the "ads" or "analytics" object.
 */
public class CategoryConfig {
    /**
     * How consent is asked: affirmative (opt-in), non_negative (opt-out button), notify_only or none.
     */
    @SerializedName(value = "consent_type") public PromptType consentType;
    /**
     * The collection applied when consent is given, and when it is not.
     */
    @SerializedName(value = "scope_with_consent") public CollectionMode scopeWithConsent;
    @SerializedName(value = "scope_without_consent") public CollectionMode scopeWithoutConsent;
    /**
     * A stored index below this one asks for consent again.
     */
    @SerializedName(value = "consent_index") public long consentIndex;

    @SerializedName(value = "prompt_message") public String promptMessage;
    @SerializedName(value = "privacy_policy_updated_message") public String privacyPolicyUpdatedMessage;
    @SerializedName(value = "non_negative_button") public String nonNegativeButton;

    @SerializedName(value = "privacy_options") public PrivacyOptionsConfig privacyOptions;
}
