/*
 * Shows HelpPreferencesFragment as the activity's whole screen, placed into the platform content
 * view when the activity is created.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.os.Bundle;

import app.debug.HelpPreferencesFragment;

public class HelpActivity extends Activity 
{
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
	    // commit schedules the transaction, so the fragment attaches after onCreate returns.
	    getFragmentManager().beginTransaction().replace(
	        android.R.id.content,
	        new HelpPreferencesFragment()
	        ).commit();
	}
}
