package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.pay.android.StandInPurchaseManager;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.appodeal.AppodealAdManager;
import app.ads.AdManager;
import app.analytics.Analytics;
import app.analytics.EventListener;
import app.core.AppFacade;
import app.core.KeyValueBase;
import app.core.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {

    private final ArrayList<Object> purchaseResults = new ArrayList<>();

    @Before
    public void setUp() {
        AppFacade.init(null, null, false, false, false, true, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Prefs.init(new PreferencesWrapper(new AndroidPreferences(activity.getSharedPreferences("test", 0))));
        Prefs.putBoolean("ShowAds", true);
        Prefs.commit();
        Analytics.setListener(new EventListener() {
            @Override
            public void onEvent(Analytics.EventType event, Hashtable<Analytics.EventParam, Object> params) {
                purchaseResults.add(params.get(Analytics.EventParam.purchased));
            }
        });
        // the libGDX loop: runs posted work at once
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                ((Runnable) args[0]).run();
                return null;
            }
        });
        AdManager.instance = new AdManager();
        AppodealAdManager.initialize(activity, new RelativeLayout(activity), true, true, "key", "key");

        StandInPurchaseManager.clearBought();
        PurchaseStore.storeReady = null;
        PurchaseStore.setPurchaseManager(new PurchaseManagerGoogleBilling(activity));
        ArrayList<PurchaseOffer> offers = new ArrayList<>();
        offers.add(PurchaseStore.createEntitlement("remove_ads", new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                AdManager.disableAds();
            }
        }));
        PurchaseStore.installStore(true, offers, "key", false);
    }

    @Test
    public void unpaidPurchaseKeepsAds() {
        PurchaseStore.purchase("remove_ads");
        assertEquals(Boolean.FALSE, purchaseResults.get(0));
        assertTrue(AdManager.isEnabled());
        assertTrue(Prefs.getBoolean("ShowAds", false));
    }

    @Test
    public void boughtPurchaseTurnsAdsOff() throws InterruptedException {
        StandInPurchaseManager.markBought("remove_ads");
        PurchaseStore.purchase("remove_ads");
        assertEquals(Boolean.TRUE, purchaseResults.get(0));
        // the store answers after two seconds
        for (int i = 0; i < 50 && AdManager.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertFalse(AdManager.isEnabled());
        assertFalse(Prefs.getBoolean("ShowAds", true));
    }
}
