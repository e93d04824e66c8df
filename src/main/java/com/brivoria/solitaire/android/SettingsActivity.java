/*
 * Hosts the settings fragment and keeps, in static fields, up to three pending Runnables stored by
 * screens such as ImagePickerActivity. On back press or destroy, each one that is set is posted to
 * the libGDX app thread, and then all three are cleared. instance refers to the live activity from
 * onCreate until onDestroy.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;

import app.core.AppFacade;
import app.debug.GamePreferencesFragment;

public class SettingsActivity extends Activity 
{
	public static SettingsActivity instance;
	public static Runnable backgroundAction, cardStyleAction, cardBackAction;
	
	@Override
	public void onActivityResult(final int req, final int res, final Intent in) {
		super.onActivityResult(req, res, in);
		// finishActivity(1337) closes the child activity that this one started with request code
		// 1337.
		if (res == 1337) {
			finishActivity(1337);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (backgroundAction != null) Gdx.app.postRunnable(backgroundAction);
		if (cardStyleAction != null) Gdx.app.postRunnable(cardStyleAction);
		if (cardBackAction != null) Gdx.app.postRunnable(cardBackAction);
		// Clearing after posting stops onDestroy, or a second back press, from posting the same
		// actions again.
		backgroundAction = cardStyleAction = cardBackAction = null;
	}
	
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
		instance = this;
	    getFragmentManager().beginTransaction().replace(
	        android.R.id.content,
	        new GamePreferencesFragment()
	        ).commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppFacade.log("SettingsActivity destroyed");
		if (backgroundAction != null) Gdx.app.postRunnable(backgroundAction);
		if (cardStyleAction != null) Gdx.app.postRunnable(cardStyleAction);
		if (cardBackAction != null) Gdx.app.postRunnable(cardBackAction);
		backgroundAction = cardStyleAction = cardBackAction = null;
		instance = null;
	}
}
