package consent;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped labels of the privacy options menu. An empty label leaves its entry out.
 */
public class PrivacyOptionsConfig {
    @SerializedName(value = "opt_out_button") public String optOutButton;
    @SerializedName(value = "opt_in_button") public String optInButton;
    @SerializedName(value = "revoke_consent_button") public String revokeConsentButton;
    @SerializedName(value = "change_data_choices_button") public String changeDataChoicesButton;
    @SerializedName(value = "consent_revoked_message") public String consentRevokedMessage;
}
