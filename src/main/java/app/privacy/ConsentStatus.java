/*
 * Consent outcomes that GdprManager maps onto saving personal or non-personal ads.
 */
package app.privacy;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED,
    PARTLY_PERSONALIZED
}
