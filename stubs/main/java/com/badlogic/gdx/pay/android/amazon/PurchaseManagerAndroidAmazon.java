// Stand-in for gdx-pay's Amazon in-app purchasing backend: see StandInPurchaseManager (no store,
// purchases answered unpaid).
package com.badlogic.gdx.pay.android.amazon;

import android.app.Activity;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.StandInPurchaseManager;

public class PurchaseManagerAndroidAmazon extends StandInPurchaseManager {
	public PurchaseManagerAndroidAmazon(Activity activity, int requestCode) {
	}

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_AMAZON;
	}
}
