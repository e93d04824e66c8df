/*
 * Shows the rules screen, whose text view is filled with the contents of the internal file
 * help.txt as read by GameFiles.readInternalLines.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.debug.Ids;
import app.debug.Layouts;

import app.platform.GameFiles;

public class RulesActivity extends Activity 
{
	@Override
	public void onCreate(Bundle in) {
		super.onCreate(in);
	    setContentView(Layouts.rules);
	    
	    TextView t = (TextView)findViewById(Ids.rulesText);
	    t.setText(GameFiles.readInternalLines("help.txt"));
	}

}
