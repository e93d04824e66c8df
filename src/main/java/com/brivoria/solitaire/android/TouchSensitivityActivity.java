/*
 * Lets the user set touch sensitivity with a seek bar that starts at
 * GameScreen.current.touchSensitivity. The label beside it follows drags, and the bar's value is
 * handed to setTouchSensitivity each time the screen pauses.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import app.debug.Ids;
import app.debug.Layouts;

import app.solitaire.GameScreen;

public class TouchSensitivityActivity extends Activity
{
	public SeekBar seekBar;
	
	@Override
	public void onCreate(Bundle in) 
	{
		super.onCreate(in);
	    setContentView(Layouts.touchSensitivity);
	    
	    seekBar = (SeekBar)findViewById(Ids.sensitivityBar);
	    seekBar.setProgress(GameScreen.current.touchSensitivity);
	    final TextView valueText = (TextView)findViewById(Ids.sensitivityValue);
	    valueText.setText(Integer.toString(GameScreen.current.touchSensitivity));
	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int p, boolean fromTouch) {
				// The label already shows the stored value set above, so only user drags need to
				// refresh it.
				if(fromTouch)
					valueText.setText(Integer.toString(p));
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving here covers every way of leaving the screen, and it rewrites the value even when
		// the bar was not moved.
		GameScreen.current.setTouchSensitivity(seekBar.getProgress());
	}
}
