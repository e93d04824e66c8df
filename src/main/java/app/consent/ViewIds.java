/*
 * Maps the consent layouts' view ids from the generated R to constants in this package.
 * PrivacyNoticePopup finds its message text, close icon and three buttons through these after
 * inflating its popup layout.
 */
package app.consent;

import com.brivoria.solitaire.pyramid.R;

/**
 * View ids in the consent layouts, from the generated R.
 */
public final class ViewIds {
    public static final int firstLinkText = R.id.firstLinkText;
    public static final int secondLinkText = R.id.secondLinkText;
    public static final int thirdLinkText = R.id.thirdLinkText;

    public static final int consentButton = R.id.consentButton;
    public static final int doNotSellButton = R.id.doNotSellButton;
    /**
     * Same value as app.debug.Ids.closeButton, since both read R.id.closeButton from the one
     * generated R class.
     */
    public static final int closeButton = R.id.closeButton;
    public static final int infoText = R.id.infoText;
    public static final int headerButton = R.id.headerButton;

    public static final int policyButton = R.id.policyButton;
    public static final int actionButton = R.id.actionButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int messageText = R.id.messageText;
}
