/*
 * Pairs a store product identifier and offer type with the callback to run once that product is
 * bought or restored. findOffer maps an identifier from a store transaction back to its offer.
 */
package app.platform;

import com.badlogic.gdx.pay.OfferType;

import java.util.ArrayList;

import app.core.KeyValueBase;

public class PurchaseOffer {
    public OfferType type;
    public String identifier;
    public KeyValueBase callback;

    public PurchaseOffer(String identifier, OfferType type, KeyValueBase onSuccess) {
        this.identifier = identifier;
        this.type = type;
        this.callback = onSuccess;
    }

    /**
     * Linear search that returns the first offer with an equal identifier, or null when none
     * matches, including when identifier is null.
     */
    public static PurchaseOffer findOffer(String identifier, ArrayList<PurchaseOffer> offers) {
        for(PurchaseOffer offer : offers) {
            if(offer.getIdentifier().equals(identifier)) return offer;
        }
        return null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public KeyValueBase getCallback() {
        return callback;
    }

    public OfferType getType() {
        return type;
    }
}
