package com.brivoria.solitaire.pyramid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startActivity;

		// Reuses the launching intent so its action, data and extras reach AndroidLauncher. Only
		// the target component is replaced.
		if (getIntent() != null) {
			startActivity = getIntent();
			startActivity.setComponent(new ComponentName(this, AndroidLauncher.class));
		} else {
			startActivity = new Intent(this, AndroidLauncher.class);
		}

		// start your next activity
		startActivity(startActivity);

		// make sure we don't come back to this activity
		finish();
	}
}
