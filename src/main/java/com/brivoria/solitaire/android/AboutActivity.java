/*
 * Shows the about screen and fills its one text view with the text returned by
 * GameScreen.current.loadAbout().
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.debug.Ids;
import app.debug.Layouts;

import app.solitaire.GameScreen;

public class AboutActivity extends Activity 
{
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
	    // The layout has to be set before findViewById, which otherwise finds no view.
	    setContentView(Layouts.about);
	    
	    TextView t = (TextView)findViewById(Ids.aboutText);
	    // GameScreen.current must already be set when this screen opens.
	    t.setText(GameScreen.current.loadAbout());
	}
}
