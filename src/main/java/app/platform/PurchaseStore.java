/*
 * In-app purchase setup and flow built on the libGDX pay library, kept in static state.
 * setPurchaseManager must be called before installStore. installStore builds the offer config,
 * picks a store name from the AppFacade flags and installs an observer. The observer records
 * readiness in storeReady, runs each bought or restored offer's callback on the render thread
 * after a delay, and shows errors through delayed dialogs. restorePurchases waits for storeReady
 * to stop being null before it acts.
 */
package app.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import de.tomgrill.gdxdialogs.core.dialogs.GDXProgressDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.analytics.Analytics;
import app.core.AppFacade;
import app.core.KeyValueBase;

public class PurchaseStore {

    public static String storeName;
    public static PurchaseManager purchaseManager;
    public static PurchaseManagerConfig config;
    /**
     * A three-state flag: null while no install result is known, TRUE after a successful install
     * and FALSE after an install error.
     */
    public static Boolean storeReady;

    /**
     * Shared by installStore and the observer callbacks, so a later install replaces the dialog
     * that they dismiss.
     */
    public static GDXProgressDialog loadingDialog;

    /**
     * Wraps an identifier as an ENTITLEMENT offer with the given callback.
     */
    public static PurchaseOffer createEntitlement(String entitlement, KeyValueBase callback) {
        return new PurchaseOffer(entitlement, OfferType.ENTITLEMENT, callback);
    }

    public static void installStore(final boolean googlePlay, final ArrayList<PurchaseOffer> offers, String key1, final boolean showLoading) {
        // A second call after a successful install does nothing; after a failed install storeReady
        // is FALSE, so a retry goes ahead.
        if(storeReady != null && storeReady) return;

        if(showLoading) {
            loadingDialog = Dialogs.createProgressDialog("Loading Store", "Loading");
            Dialogs.showProgressDialog(loadingDialog);
        }

        // Without a purchase manager, any loading dialog already shown is dismissed and the method
        // returns with storeReady unchanged.
        if(purchaseManager == null) {
            if(showLoading) {
                Dialogs.dismissDialog(loadingDialog);
            }
            AppFacade.log("You never set a purchase manager!");
            return;
        }
        config = new PurchaseManagerConfig();
        //Android

        if(AppFacade.isToastLogs()) {
            if(googlePlay) {
                storeName = "GooglePlay";
                config.addStoreParam("GooglePlay", key1);
            } else {
                storeName = "Amazon";
            }
        }
        else if (AppFacade.isToastOff()) {
            storeName = "AppleiOS";
        }
        else {
            if(showLoading) {
                Dialogs.dismissDialog(loadingDialog);
            }
            return;
        }
        for(PurchaseOffer offer : offers) {
            config.addOffer(new Offer().setType(offer.getType()).setIdentifier(offer.getIdentifier()));
        }
        // In debug builds, four test identifiers are added as consumable offers after the caller's
        // offers.
        if(AppFacade.isDebug()) {
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("android.test.purchased"));
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("android.test.canceled"));
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("android.test.refunded"));
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("android.test.item_unavailable"));
            // The test SKUs need offers too, or their purchase callbacks find none
            KeyValueBase testCallback = new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    AppFacade.log(" - test purchase done\n");
                }
            };
            // Adds matching PurchaseOffer entries for every config offer past the caller's list,
            // which changes the caller's list. For example, 3 offers plus the 4 test ones give a
            // count of 7, so i runs from 3 to 6.
            for(int i = offers.size(); i < config.getOfferCount(); i++) {
                offers.add(new PurchaseOffer(config.getOffer(i).getIdentifier(), OfferType.CONSUMABLE, testCallback));
            }
        }

        // Reset to null so restorePurchases waits until the observer reports a result.
        storeReady = null;
        // install purchaseManager
        PurchaseObserver purchaseObserver = new PurchaseObserver() {

            @Override
            public void handleInstall() {
                AppFacade.log(" - purchase manager installed: " + purchaseManager.storeName() + ".\n");
                storeReady = Boolean.TRUE;
                if(showLoading) {
                    Dialogs.dismissDialog(loadingDialog);
                }
            }

            @Override
            public void handleInstallError(Throwable e) {
                AppFacade.log(" - error installing purchase manager: " + e + "\n");
                if(showLoading) {
                    Dialogs.dismissDialog(loadingDialog);
                }
                showError("Error loading purchasing system. Please make sure you are connected to the Internet and try again.");
                storeReady = Boolean.FALSE;
            }

            @Override
            public void handlePurchase(final Transaction transaction) {
                if (transaction.isPurchased()) {
                    Analytics.logPurchaseResult(true, false);
                    // Looked up in the list captured by installStore, which in debug builds also
                    // includes the test offers.
                    final PurchaseOffer offer = PurchaseOffer.findOffer(transaction.getIdentifier(), offers);
                    AppFacade.log(" - purchased: " + transaction.getIdentifier()+ "\n");

                    // The callback runs 2000 ms later on a Timer thread and is then posted to the
                    // render thread; postRunnable calls the Thread object's run directly and never
                    // starts it as a thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Gdx.app.postRunnable(new Thread() {
                                @Override
                                public void run() {
                                    offer.getCallback().onPromptAccepted();
                                }
                            });
                        }
                    }, 2000);
                } else {
                    Analytics.logPurchaseResult(false, true);
                    showError("Error making purchase. Please check your Internet connection and try again.");
                }
            }

            @Override
            public void handleRestore(Transaction[] transactions) {
                AppFacade.log(" - totally " + transactions.length + " purchased products\n");
                for (int i = 0; i < transactions.length; ++i) {
                    Transaction transaction = transactions[i];
                    final boolean isLast = i == transactions.length - 1;
                    if (transaction.isPurchased()) {
                        final PurchaseOffer restored = PurchaseOffer.findOffer(transaction.getIdentifier(), offers);
                        AppFacade.log(" - restored: " + transaction.getIdentifier()+ "\n");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Thread() {
                                    @Override
                                    public void run() {
                                        restored.getCallback().onPromptAccepted();
                                        if(isLast) {
                                            showDelayedDialog("Success!", "Your purchases have been restored!");
                                            Analytics.logRestoreResult(true, false);
                                        }
                                    }
                                });
                            }
                        }, 2000);
                    }
                }
                // An empty restore is logged as an unsuccessful restore but not as an error, and
                // no dialog is shown.
                if(transactions.length == 0) {
                    Analytics.logRestoreResult(false, false);
                }
            }

            @Override
            public void handleRestoreError(Throwable e) {
                Analytics.logRestoreResult(false, true);
                AppFacade.log(" - error during purchase manager restore: " + e+ "\n");
                if(showLoading) {
                    Dialogs.dismissDialog(loadingDialog);
                }
                showError("Error restoring purchases. Please make sure you are connected to the Internet and try again.");
            }

            @Override
            public void handlePurchaseError(Throwable e) {
                Analytics.logPurchaseResult(false, true);
                // The uppercased stack trace text is checked for "ALREADY" or "CODE=3"; either
                // match shows the restore-purchases hint instead of the generic error.
                if(AppFacade.stackTraceToString(e).toUpperCase().contains("ALREADY") || AppFacade.stackTraceToString(e).toUpperCase().contains("CODE=3")) {
                    showDelayedDialog("Unable to Purchase", "If you have already purchased this item, go to Settings > Restore Purchases to restore your purchase.");
                } else {
                    showError("Error making purchase. Please make sure you are connected to the Internet and try again.");
                }
                AppFacade.log(" - error purchasing: " + e+ "\n");
            }

            @Override
            public void handlePurchaseCanceled() {
                Analytics.logPurchaseResult(false, false);
                AppFacade.log(" - purchase cancelled.\n");
            }
        };

        // The install result arrives later through handleInstall or handleInstallError, which set
        // storeReady.
        purchaseManager.install(purchaseObserver, config, false);
    }

    public static Boolean isStoreReady() {
        return storeReady;
    }

    /**
     * Failures thrown at once are only logged; results that arrive later come through the
     * observer.
     */
    public static void purchase(String identifier) {
        try {
            purchaseManager.purchase(identifier);
        } catch (Exception e) {
            AppFacade.log("Purchase of "+identifier+" failed with message: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread that checks storeReady every 200 ms until it is no longer null. It then
     * restores when the store is ready, or logs a failed restore when the install failed.
     */
    public static void restorePurchases() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while(isStoreReady() == null) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(isStoreReady()) {
                    purchaseManager.purchaseRestore();
                } else {
                    Analytics.logRestoreResult(false, true);
                }
            }
        };
        thread.start();
    }

    public static void setPurchaseManager(PurchaseManager purchaseManager) {
        PurchaseStore.purchaseManager = purchaseManager;
    }

    /**
     * Shows the dialog 1000 ms later: the timer fires DelayedDialogTask, which posts
     * DelayedDialogThread to the render thread.
     */
    public static void showDelayedDialog(String title, String msg) {
        new Timer().schedule(new DelayedDialogTask(title, msg), 1000);
    }

    public static void showError(String msg) {
        showDelayedDialog("Error", msg);
    }
}
