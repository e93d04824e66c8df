// Stand-in for gdx-pay's Google Play billing backend: see StandInPurchaseManager (no store,
// purchases answered unpaid).
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.StandInPurchaseManager;

public class PurchaseManagerGoogleBilling extends StandInPurchaseManager {
	public PurchaseManagerGoogleBilling(Activity activity) {
	}

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}
}
