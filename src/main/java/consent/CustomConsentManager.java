/*
 * Runs a consent flow for two categories, ads and analytics, driven by a ConsentConfig. initialize
 * must run first, since the flow reads config and calls listener throughout: it validates the
 * config and loads each category's stored prompted flag, given flag and answered index from Prefs.
 * showPrompt starts the flow either with one combined privacy popup or with checkAdConsent, which
 * settles ads and then chains into checkAnalyticsConsent. Every answer ends in saveAdConsent or
 * saveAnalyticsConsent: these commit it to Prefs, push the collection mode to PrivacyManager,
 * notify the listener and store the config's consent index. showOptionsMenu lets the user review,
 * toggle or revoke consent later.
 */
package consent;

import app.core.AppFacade;
import app.core.KeyValueBase;
import app.core.Prefs;
import app.privacy.ConsentStatus;
import app.privacy.PrivacyManager;
import app.privacy.RegulationManager;
import app.privacy.PromptHandler;

import java.util.ArrayList;
import java.util.List;

public class CustomConsentManager extends RegulationManager {
    /**
     * Works in debug builds only. It clears all six stored keys, then reloads in-memory state so
     * both needs methods return true on the next check. The reload runs only if initialize has set
     * a listener, because loadStoredConsent reads config.
     */
    public static void reloadConsent(){
        if(AppFacade.isDebug()){
            Prefs.remove("Custom-AdConsentGiven");
            Prefs.remove("Custom-AdConsentPrompted");
            Prefs.remove("Custom-AdConsentIndex");
            Prefs.remove("Custom-AnalyticsConsentGiven");
            Prefs.remove("Custom-AnalyticsConsentPrompted");
            Prefs.remove("Custom-AnalyticsConsentIndex");
            Prefs.commit();

            if(CustomConsentManager.instance.listener != null){
                CustomConsentManager.instance.loadStoredConsent();
            }
        }
    }

    /**
     * Created eagerly so the static reloadConsent can reach it.
     */
    public static CustomConsentManager instance = new CustomConsentManager();

    public ConsentConfig config;

    public ConsentListener listener;

    /**
     * Only ever read by describe and by the log in showPrompt.
     */
    private ConsentStatus lastConsent = null;

    /**
     * The fields are assigned before validate, so if it throws UnsupportedOperationException,
     * config still holds the rejected object and loadStoredConsent does not run.
     */
    public void initialize(ConsentListener consentListener, ConsentConfig config){
        this.listener = consentListener;
        this.config = config;
        config.validate();
        loadStoredConsent();
    }

    /**
     * An index of -1 means no answer has been stored. An "IndexUpdated" flag is true while the
     * stored index is below the config's consent_index: for example, stored 2 against config 3
     * asks again even though the user was already prompted.
     */
    private boolean adConsentGiven = false;
    private boolean adConsentPrompted = false;
    private long adConsentIndex = -1;
    private boolean adConsentIndexUpdated = false;

    private boolean analyticsConsentGiven = false;
    private boolean analyticsConsentPrompted = false;
    private long analyticsConsentIndex = -1;
    private boolean analyticsConsentIndexUpdated = false;

    /**
     * A "given" flag is read only when its "prompted" flag is set; otherwise consent counts as not
     * given. A stored index below the config's consent_index asks again.
     */
    private void loadStoredConsent() {
        adConsentPrompted = Prefs.getBoolean("Custom-AdConsentPrompted", false);
        if(adConsentPrompted) {
            adConsentGiven = Prefs.getBoolean("Custom-AdConsentGiven", false);
        }else{
            adConsentGiven = false;
        }

        analyticsConsentPrompted = Prefs.getBoolean("Custom-AnalyticsConsentPrompted", false);
        if(analyticsConsentPrompted){
            analyticsConsentGiven = Prefs.getBoolean("Custom-AnalyticsConsentGiven", false);
        }else{
            analyticsConsentGiven = false;
        }

        analyticsConsentIndex = Prefs.getLong("Custom-AnalyticsConsentIndex", -1);
        AppFacade.log("Last analytics consent index is " + analyticsConsentIndex);
        // With nothing stored the index is -1, so any config consent_index of 0 or more marks the
        // category as updated.
        analyticsConsentIndexUpdated = analyticsConsentIndex < config.analytics.consentIndex;

        adConsentIndex = Prefs.getLong("Custom-AdConsentIndex", -1);
        AppFacade.log("Last ad consent index is " + adConsentIndex);
        adConsentIndexUpdated = adConsentIndex < config.ads.consentIndex;
    }

    public void checkAdConsent(){
        AppFacade.log("Checking for ad consent status...");
        // isAdConsentForced always returns false, so only needsAdConsent decides. The updated flag
        // is cleared before prompting because saveAdConsent stores the new index but never resets
        // this flag, and needsAdConsent would otherwise stay true for the rest of the session.
        if (needsAdConsent() || isAdConsentForced()) {
            adConsentIndexUpdated = false;
            handleAdConsentState();
        } else {
            //Just apply the previous consent here
            listener.onConsentPromptShown();
            // Re-saving the stored answer reapplies it to PrivacyManager and fires
            // onAdConsentChanged, so the listener hears the same callbacks as after a real prompt.
            saveAdConsent(adConsentGiven);
            //Proceed with the analytics consent
            checkAnalyticsConsent();
        }
    }

    public void checkAnalyticsConsent(){
        AppFacade.log("Checking for analytics consent status...");
        if(needsAnalyticsConsent() || isAnalyticsConsentForced()){
            analyticsConsentIndexUpdated = false;
            handleAnalyticsConsentState();
        }else{
            //Just apply the previous consent here
            saveAnalyticsConsent(analyticsConsentGiven);
        }
    }

    /**
     * Returns false in every build, so the analytics check rests on needsAnalyticsConsent alone.
     */
    private boolean isAnalyticsConsentForced(){
        AppFacade.isDebug();
        return false;
    }

    private boolean isAdConsentForced(){
        AppFacade.isDebug();
        return false;
    }

    /**
     * Non-negative and notify-only consent go through the privacy popup, affirmative consent
     * through a yes/no choice, and a category with no prompt counts as consented.
     */
    private void handleAdConsentState(){
        // validate guarantees a non-null type, so default covers only NONE. That branch chains to
        // analytics itself because no prompt callback exists to do it.
        switch(config.ads.consentType){
            case AFFIRMATIVE:
                showAffirmativePrompt(true, true);
                break;
            case NON_NEGATIVE:
            case NOTIFY_ONLY:
                // Not policy-updated, ads only. Dismissing grants and declining denies, and either
                // way the callback then calls checkAnalyticsConsent.
                showPrivacyPrompt(false, true, false);
                break;
            default:
                grantAdConsent();
                checkAnalyticsConsent();
                break;
        }
    }

    private void handleAnalyticsConsentState(){
        switch(config.analytics.consentType){
            case AFFIRMATIVE:
                showAffirmativePrompt(false, false);
                break;
            case NON_NEGATIVE:
            case NOTIFY_ONLY:
                // Analytics-only popup; its callbacks settle analytics and chain nowhere.
                showPrivacyPrompt(false, false, true);
                break;
            default:
                grantAnalyticsConsent();
                break;
        }
    }

    /**
     * Affirmative consent is not given by dismissing, so the popup, whose dismissal grants, is
     * used for every other kind only. Until an answer the current choices apply (consent not
     * given yet means the "without consent" scope), so ads and analytics start either way.
     */
    private void showAffirmativePrompt(final boolean ads, final boolean thenAnalytics){
        // Analytics is applied even when the prompt is for ads, so both categories run under their
        // current choice while the question is open.
        CategoryConfig category = ads ? config.ads : config.analytics;
        if(ads) applyAdConsent();
        applyAnalyticsConsent();

        String message = category.promptMessage;
        if(message == null || message.equals("")){
            message = ads ? "May we use your data to show you personalized ads?" : "May we collect analytics data about how you use the app?";
        }

        // Parallel lists: titles[i] is the label for handler values[i].
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<KeyValueBase> values = new ArrayList<>();
        titles.add("Yes, I consent");
        values.add(new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                if(ads) grantAdConsent(); else grantAnalyticsConsent();
                // thenAnalytics is true only from the ad flow. From the options menu the answer
                // ends here.
                if(thenAnalytics) checkAnalyticsConsent();
            }
        });
        titles.add("No, I do not consent");
        values.add(new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                if(ads) denyAdConsent(); else denyAnalyticsConsent();
                if(thenAnalytics) checkAnalyticsConsent();
            }
        });

        final String title = message;
        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra(title, titles, values, activity);
            }
        });
    }

    /**
     * True for every consent type the privacy popup can carry (all but affirmative).
     */
    private boolean requiresAdPrompt(){
        // This ads predicate is mirrored by requiresAnalyticsOptOut (type not AFFIRMATIVE), while
        // requiresAdOptOut is mirrored by requiresAnalyticsPrompt (type NON_NEGATIVE). showPrompt
        // and showPrivacyPrompt pair them in that way.
        return config.ads.consentType != PromptType.AFFIRMATIVE;
    }

    public boolean needsAdConsent(){
        // True before the first answer, or when config raised consent_index above the stored one.
        return !adConsentPrompted || adConsentIndexUpdated;
    }

    /**
     * True when the prompt has an opt-out (non-negative) button.
     */
    private boolean requiresAdOptOut(){
        return config.ads.consentType == PromptType.NON_NEGATIVE;
    }

    private boolean requiresAnalyticsPrompt(){
        return config.analytics.consentType == PromptType.NON_NEGATIVE;
    }

    public boolean needsAnalyticsConsent(){
        return !analyticsConsentPrompted || analyticsConsentIndexUpdated;
    }

    private boolean requiresAnalyticsOptOut(){
        return config.analytics.consentType != PromptType.AFFIRMATIVE;
    }

    @Override
    public boolean requiresPrompt(){
        // Returns true regardless of config, even when both categories are NONE.
        return true;
    }

    private void grantAdConsent(){
        saveAdConsent(true);
    }

    private void denyAdConsent(){
        saveAdConsent(false);
    }

    private void saveAdConsent(boolean consentGiven){
        if(consentGiven){
            AppFacade.log("User has given ad consent or declined to opt-out of ads! Saving that preference...");
        }else{
            AppFacade.log("User did not give ad consent or decided to opt-out of ads! Saving that preference...");
        }

        // The flags are committed before applying and notifying, so the listener finds Prefs
        // already holding the new answer.
        adConsentPrompted = true;
        adConsentGiven = consentGiven;

        Prefs.putBoolean("Custom-AdConsentPrompted", adConsentPrompted);
        Prefs.putBoolean("Custom-AdConsentGiven", adConsentGiven);

        //Ensure changes are saved
        Prefs.commit();

        //Now apply the consent
        applyAdConsent();
        listener.onAdConsentChanged(consentGiven);

        // The answered index stops needsAdConsent from asking again on the next load.
        adConsentIndex = config.ads.consentIndex;
        // Written after the listener call, so a listener reading this key during
        // onAdConsentChanged still sees the previous index.
        Prefs.putLong("Custom-AdConsentIndex", adConsentIndex);
        Prefs.commit();
    }

    /**
     * Only a full scope gives personalized ads.
     */
    private void applyAdConsent(){
        // For example, consent given with scope_with_consent "restricted" still yields
        // NON_PERSONALIZED.
        CollectionMode mode = adConsentGiven ? config.ads.scopeWithConsent : config.ads.scopeWithoutConsent;
        PrivacyManager.instance.setAdsType(mode == CollectionMode.FULL ? PrivacyManager.AdsType.PERSONALIZED : PrivacyManager.AdsType.NON_PERSONALIZED);
    }

    private void grantAnalyticsConsent(){
        saveAnalyticsConsent(true);
    }

    private void denyAnalyticsConsent(){
        saveAnalyticsConsent(false);
    }

    private void saveAnalyticsConsent(boolean consentGiven){
        if(consentGiven){
            AppFacade.log("User has given analytics consent or declined to opt-out of analytics! Saving that preference...");
        }else{
            AppFacade.log("User did not give analytics consent or decided to opt-out of analytics! Saving that preference...");
        }

        analyticsConsentPrompted = true;
        analyticsConsentGiven = consentGiven;

        Prefs.putBoolean("Custom-AnalyticsConsentPrompted", true);
        Prefs.putBoolean("Custom-AnalyticsConsentGiven", consentGiven);

        //Ensure changes are saved
        Prefs.commit();

        //Now apply the consent
        applyAnalyticsConsent();
        listener.onAnalyticsConsentChanged(consentGiven);

        analyticsConsentIndex = config.analytics.consentIndex;
        Prefs.putLong("Custom-AnalyticsConsentIndex", analyticsConsentIndex);
        Prefs.commit();
    }

    /**
     * The collection modes carry the same labels as PrivacyManager.AnalyticsType.
     */
    private void applyAnalyticsConsent(){
        CollectionMode mode = analyticsConsentGiven ? config.analytics.scopeWithConsent : config.analytics.scopeWithoutConsent;
        // Passes the mode's serialized label, for example "crash_only" for CRASH_ONLY.
        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.fromLabel(mode.value));
    }

    /** Resets the stored ad consent index. */
    @Override
    public void resetPromptState(){
        // Writes 0 instead of removing the key. With a config consent_index above 0, the next
        // loadStoredConsent marks ads as updated; the in-memory fields are not reloaded here.
        if(AppFacade.isDebug()){
            Prefs.putLong("Custom-AdConsentIndex", 0);

            Prefs.commit();
        }
    }

    @Override
    public void clearPromptState(){
        if(AppFacade.isDebug()){
            // Same as resetPromptState, but for the analytics index.
            Prefs.putLong("Custom-AnalyticsConsentIndex", 0);

            Prefs.commit();
        }
    }

    @Override
    public void showOptionsMenu(){
        List<String> optionsTitles = new ArrayList<>();
        // addOption skips blank labels together with their handlers, which keeps both lists
        // aligned.
        List<KeyValueBase> optionsValues = new ArrayList<>();

        optionsTitles.add("Privacy Policy");
        optionsValues.add(new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                PrivacyManager.openPrivacyPolicy();
            }
        });

        // A non-negative category is switched with the opt-out / opt-in entry.
        if(PrivacyManager.isSdkInitialized() && config.ads.consentType == PromptType.NON_NEGATIVE){
            // Ad options appear only once the PrivacyManager SDK is initialized, while analytics
            // options do not depend on it.
            addToggleOption(optionsTitles, optionsValues, true);
        }
        if(config.analytics.consentType == PromptType.NON_NEGATIVE){
            addToggleOption(optionsTitles, optionsValues, false);
        }

        // Affirmative categories are changed or revoked from their own lists, as GDPR does.
        if((PrivacyManager.isSdkInitialized() && config.ads.consentType == PromptType.AFFIRMATIVE) || config.analytics.consentType == PromptType.AFFIRMATIVE){
            addOption(optionsTitles, optionsValues, config.privacyOptions.changeDataChoicesButton, new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    showAffirmativeOptions(false);
                }
            });
            addOption(optionsTitles, optionsValues, config.privacyOptions.revokeConsentButton, new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    showAffirmativeOptions(true);
                }
            });
        }

        // This label is fixed and does not come from config.
        addOption(optionsTitles, optionsValues, "See Firebase ID", new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                PrivacyManager.instance.showAnalyticsId();
            }
        });

        showOptions("Privacy Options", optionsTitles, optionsValues);
    }

    private void addToggleOption(List<String> titles, List<KeyValueBase> values, final boolean ads){
        // given is captured when the menu is built. An entry built while consent was given revokes
        // it when picked, even if consent has changed since.
        final boolean given = ads ? adConsentGiven : analyticsConsentGiven;
        addOption(titles, values, given ? config.privacyOptions.optOutButton : config.privacyOptions.optInButton, new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                if(given) revokeConsent(ads);
                else if(ads) grantAdConsent();
                else grantAnalyticsConsent();
            }
        });
    }

    /**
     * Lists the affirmative categories: to ask again, or (revoke) those with consent given.
     */
    private void showAffirmativeOptions(final boolean revoke){
        List<String> titles = new ArrayList<>();
        List<KeyValueBase> values = new ArrayList<>();
        // Ads are listed first, then analytics.
        for(final boolean ads : new boolean[]{true, false}){
            CategoryConfig category = ads ? config.ads : config.analytics;
            // Non-affirmative categories are skipped, and so is ads while the SDK is not
            // initialized.
            if(category.consentType != PromptType.AFFIRMATIVE || (ads && !PrivacyManager.isSdkInitialized())) continue;
            if(revoke && !(ads ? adConsentGiven : analyticsConsentGiven)) continue;
            addOption(titles, values, revoke ? category.privacyOptions.revokeConsentButton : category.privacyOptions.changeDataChoicesButton, new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    if(revoke) revokeConsent(ads);
                    else showAffirmativePrompt(ads, false);
                }
            });
        }

        // Empty when no category qualifies, whether revoking or changing; the toast text is the
        // same in both cases.
        if(titles.isEmpty()){
            AppFacade.showToast("Error", "You haven't consented to anything!", false, activity);
            return;
        }
        // The list title comes from the top-level privacy options, and the entries from each
        // category's own labels.
        showOptions(revoke ? config.privacyOptions.revokeConsentButton : config.privacyOptions.changeDataChoicesButton, titles, values);
    }

    private void revokeConsent(boolean ads){
        if(ads) denyAdConsent(); else denyAnalyticsConsent();

        // Consent is already denied at this point; the toast appears only if the category
        // configures a non-empty message.
        String message = (ads ? config.ads : config.analytics).privacyOptions.consentRevokedMessage;
        if(message != null && !message.equals("")){
            AppFacade.showToast("Consent Revoked!", message, true, activity);
        }
    }

    private static void addOption(List<String> titles, List<KeyValueBase> values, String title, KeyValueBase value){
        // A null or empty title drops its handler too.
        if(title != null && !title.equals("")){
            titles.add(title);
            values.add(value);
        }
    }

    private void showOptions(final String title, final List<String> titles, final List<KeyValueBase> values){
        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The lists are copied into new ArrayLists when the runnable runs.
                AppFacade.showOptionsWithExtra(title, new ArrayList<>(titles), new ArrayList<>(values), activity);
            }
        });
    }

    @Override
    public String describe(){
        // The FORCE_ lines print constant false, matching the two forced methods.
        return "CustomConsentManager:\nadConsentGiven: " + adConsentGiven + "\nadConsentPrompted: " + adConsentPrompted + "\nadConsentIndex: " + adConsentIndex
                + "\nadConsentIndexUpdated: " + adConsentIndexUpdated + "\nanalyticsConsentGiven: " + analyticsConsentGiven + "\nanalyticsConsentPrompted: " + analyticsConsentPrompted
                + "\nanalyticsConsentIndex: " + analyticsConsentIndex + "\nanalyticsConsentIndexUpdated: " + analyticsConsentIndexUpdated + "\nlastConsent: " + lastConsent
                + "\nFORCE_ADS_PROMPT: false\nFORCE_ANALYTICS_PROMPT: false";
    }

    @Override
    public void showPrompt(boolean policyUpdated){
        // The policy-updated path shows the popup immediately. The normal path is posted to the
        // main thread.
        if(policyUpdated){
            AppFacade.log("Privacy policy was updated! Showing updated privacy prompt.");

            // Combined only when combining is enabled, the SDK is initialized, both categories
            // need consent and neither is affirmative.
            if(config.combineNonAffirmativePrompts && PrivacyManager.isSdkInitialized() && needsAdConsent() && requiresAdPrompt() && needsAnalyticsConsent() && requiresAnalyticsOptOut()){
                showPrivacyPrompt(true, true, true);
            }else{
                if(PrivacyManager.isSdkInitialized() && needsAdConsent()){
                    if(requiresAdPrompt()){
                        showPrivacyPrompt(true, true, false);
                    }else{
                        // Ads need consent but are affirmative, so only the general policy-updated
                        // notice is shown. Dismissing it calls showPrompt(false), which reaches
                        // the yes/no prompt through checkAdConsent.
                        showPrivacyPrompt(true, false, false);
                    }
                }else{
                    if(needsAnalyticsConsent()){
                        if(requiresAnalyticsOptOut()){
                            showPrivacyPrompt(true, false, true);
                        }else{
                            showPrivacyPrompt(true, false, false);
                        }
                    }else{
                        // Nothing needs consent: the general notice is shown, and dismissing it
                        // reruns showPrompt(false), which reapplies the stored answers.
                        showPrivacyPrompt(true, false, false);
                    }
                }
            }
        }else{
            AppFacade.log("lastConsent is " + lastConsent + "\nAd consent prompted? " + adConsentPrompted + "\nShow personalized ads? " + adConsentGiven + "\nAnalytics consent prompted? " + analyticsConsentPrompted + "\nCollect analytics? " + analyticsConsentGiven);

            AppFacade.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Without combining, checkAdConsent chains into analytics. Without the SDK,
                    // only analytics is checked.
                    if(config.combineNonAffirmativePrompts && PrivacyManager.isSdkInitialized() && needsAdConsent() && requiresAdPrompt() && needsAnalyticsConsent() && requiresAnalyticsOptOut()){
                        showPrivacyPrompt(false, true, true);
                    }else {
                        if(PrivacyManager.isSdkInitialized()){
                            checkAdConsent();
                        }else{
                            checkAnalyticsConsent();
                        }
                    }
                }
            });
        }
    }

    /**
     * The flags choose the message, the opt-out label and what decline or dismiss settles.
     */
    private void showPrivacyPrompt(boolean privacyPolicyUpdated, boolean showAdsPrompt, boolean showAnalyticsPrompt){
        String message = "";
        if(privacyPolicyUpdated){
            if(showAdsPrompt && showAnalyticsPrompt) message = config.combinedPrivacyPolicyUpdatedMessage;
            else if(showAdsPrompt) message = config.ads.privacyPolicyUpdatedMessage;
            else if(showAnalyticsPrompt) message = config.analytics.privacyPolicyUpdatedMessage;
            else message = config.privacyPolicyUpdatedMessage;
        }else{
            if(showAdsPrompt && showAnalyticsPrompt) message = config.combinedPromptMessage;
            else if(showAdsPrompt) message = config.ads.promptMessage;
            else if(showAnalyticsPrompt) message = config.analytics.promptMessage;
            else{
                AppFacade.log("Called showPrivacyPrompt() with all 3 args being false. This shouldn't be possible!!!");
                // Falls back to the combined message.
                message = config.combinedPromptMessage;
            }
        }

        // Stays empty unless a shown category is non-negative: then its opt-out button label.
        String negativeMessage = "";
        // For example, combined with ads NON_NEGATIVE and analytics NOTIFY_ONLY gives
        // ads.nonNegativeButton.
        if(showAdsPrompt && showAnalyticsPrompt){
            if(requiresAdOptOut() && requiresAnalyticsPrompt()) negativeMessage = config.combinedNonNegativeButton;
            else if(requiresAdOptOut()) negativeMessage = config.ads.nonNegativeButton;
            else if(requiresAnalyticsPrompt()) negativeMessage = config.analytics.nonNegativeButton;
        }else{
            if(showAdsPrompt){
                if(requiresAdOptOut()) negativeMessage = config.ads.nonNegativeButton;
            }else{
                if(showAnalyticsPrompt && requiresAnalyticsPrompt()) negativeMessage = config.analytics.nonNegativeButton;
            }
        }

        // Accepting changes nothing; consent is decided only by decline or dismiss.
        PromptHandler privacyPolicyPrompt = new PromptHandler() {
            @Override
            public void onPromptAccepted() {
            }

            @Override
            public void onPromptDeclined() {
                if(showAdsPrompt && showAnalyticsPrompt){
                    // The combined case settles analytics directly, so checkAnalyticsConsent is
                    // not chained.
                    denyAdConsent();
                    denyAnalyticsConsent();
                }else{
                    if(showAdsPrompt){
                        denyAdConsent();
                        checkAnalyticsConsent();
                    }else if(showAnalyticsPrompt){
                        denyAnalyticsConsent();
                    }
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing counts as consent for the categories shown. With none shown (the
                // general notice), the normal flow reruns.
                if(showAdsPrompt && showAnalyticsPrompt){
                    grantAdConsent();
                    grantAnalyticsConsent();
                }else{
                    if(showAdsPrompt){
                        grantAdConsent();
                        checkAnalyticsConsent();
                    }else if(showAnalyticsPrompt){
                        grantAnalyticsConsent();
                    }else{
                        showPrompt(false);
                    }
                }
            }
        };

        // negativeMessage stays empty when no shown category offers an opt-out.
        PrivacyManager.instance.requestConsentCustom(message, negativeMessage, privacyPolicyPrompt);
    }
}
