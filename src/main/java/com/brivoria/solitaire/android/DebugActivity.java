/*
 * Shows DebugSettingsFragment as the activity's whole screen, placed into the platform content
 * view when the activity is created.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.os.Bundle;

import app.debug.DebugSettingsFragment;

public class DebugActivity extends Activity 
{
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
	    // Replace rather than add leaves only this fragment in the content view.
	    getFragmentManager().beginTransaction().replace(
	        android.R.id.content,
	        new DebugSettingsFragment()
	        ).commit();
	}
}
