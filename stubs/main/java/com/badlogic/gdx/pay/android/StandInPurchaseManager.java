// Stand-in billing for the gdx-pay Android backends (Google Play billing, Amazon): there is no
// store here. install() succeeds; a purchase is answered as cancelled (unpaid, no transaction)
// and a restore with no transactions, unless a test marked the item bought with markBought().
package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class StandInPurchaseManager implements PurchaseManager {
	private static final Set<String> bought = new LinkedHashSet<String>();

	private PurchaseObserver observer;
	private PurchaseManagerConfig config;

	/** For tests only: marks an item as bought, so purchase and restore report it. */
	public static synchronized void markBought(String identifier) {
		bought.add(identifier);
	}

	/** For tests only: forgets every bought item. */
	public static synchronized void clearBought() {
		bought.clear();
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		this.config = config;
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
	}

	@Override
	public void purchase(String identifier) {
		if (observer == null) throw new IllegalStateException("Purchase manager is not installed");
		if (config.getOffer(identifier) == null) {
			observer.handlePurchaseError(new IllegalArgumentException("Unknown product " + identifier));
		} else if (isBought(identifier)) {
			observer.handlePurchase(transaction(identifier));
		} else {
			observer.handlePurchaseCanceled();
		}
	}

	@Override
	public void purchaseRestore() {
		if (observer == null) throw new IllegalStateException("Purchase manager is not installed");
		List<Transaction> restored = new ArrayList<Transaction>();
		for (int i = 0; i < config.getOfferCount(); i++) {
			String id = config.getOffer(i).getIdentifier();
			if (isBought(id)) restored.add(transaction(id));
		}
		observer.handleRestore(restored.toArray(new Transaction[0]));
	}

	@Override
	public Information getInformation(String identifier) {
		return Information.UNAVAILABLE;
	}

	private static synchronized boolean isBought(String identifier) {
		return bought.contains(identifier);
	}

	private Transaction transaction(String identifier) {
		Transaction t = new Transaction();
		t.setIdentifier(identifier);
		t.setStoreName(storeName());
		t.setPurchaseTime(new Date());
		return t;
	}
}
