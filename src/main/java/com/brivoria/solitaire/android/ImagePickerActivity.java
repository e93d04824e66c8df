/*
 * Lets the user pick a background, card style or card back from a grid of image files, chosen by
 * the TypeExtra intent extra, with the path from BackgroundExtra highlighted. onCreate lists the
 * files for that type, and setupGrid sets the column count and builds the adapter. A tap marks the
 * new choice. onPause writes that choice to GameScreen.current and leaves a Runnable in
 * SettingsActivity that applies it later.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.badlogic.gdx.files.FileHandle;

import app.debug.CardGridAdapter;
import app.debug.Ids;
import app.debug.Layouts;

import app.solitaire.GameScreen;
import app.solitaire.PlatformBridge;
import app.solitaire.SharedAssets;

import java.util.ArrayList;

import app.device.DeviceInfo;

public class ImagePickerActivity extends Activity
{
	public GridView gridView;
	public CardGridAdapter adapter;
	/**
	 * Must hold "Background", "CardStyle" or "CardBack" before setupGrid runs, because
	 * updateColumns reads this field rather than setupGrid's parameter.
	 */
	public String type;
	/**
	 * Set only by a tap, so leaving without tapping writes nothing back.
	 */
	public boolean changed = false;
	
	public void setupGrid(ArrayList<FileHandle> items, String highlightPath, String type) 
	{
		gridView = (GridView)findViewById(Ids.imageGrid);
		updateColumns(getResources().getConfiguration());
		if (type.equals("Background")) {
			// The adapter is built later on the UI thread through post, so the adapter field stays
			// null until that runnable has run.
			gridView.post(new Runnable() {
				@Override
				public void run() {
					adapter = new CardGridAdapter(items, ImagePickerActivity.this, highlightPath,
						gridView, 16/9f, 9/16f, ImageView.ScaleType.CENTER_CROP, true);
					gridView.setAdapter(adapter);
				}
			});
		}
		else if (type.equals("CardStyle")) {
			gridView.post(new Runnable() {
				@Override
				public void run() {
					adapter = new CardGridAdapter(items, ImagePickerActivity.this, highlightPath,
						gridView, .25f, .25f, ImageView.ScaleType.FIT_CENTER, false);
					gridView.setAdapter(adapter);
				}
			});
		}
		else if (type.equals("CardBack")) {
			gridView.post(new Runnable() {
				@Override
				public void run() {
					adapter = new CardGridAdapter(items, ImagePickerActivity.this, highlightPath,
						gridView, 1.5f, 1.5f, ImageView.ScaleType.FIT_XY, false);
					gridView.setAdapter(adapter);
				}
			});
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				// Clears the old activation before selecting the tapped view, and flags the change
				// for applySelection.
				adapter.clearActivation();
				adapter.select(view, position);
				changed = true;
			}
		});
	}
	
	public final void applySelection() {
		if (changed) {
			CardGridAdapter adapter = (CardGridAdapter)gridView.getAdapter();
			final String selected = adapter.getSelectedPath();
			if (type.equals("Background")) 
			{
				// The setting changes now, but the visible change waits in a static Runnable that
				// SettingsActivity posts on back press or destroy. A later pick of the same type
				// replaces it.
				GameScreen.current.backgroundPath = SharedAssets.resolveBackgroundPath(selected);
				SettingsActivity.backgroundAction = new Runnable() {
					@Override
					public void run() {
						GameScreen.current.changeBackground(SharedAssets.resolveBackgroundPath(selected));
					}
				};
			}
			else if (type.equals("CardStyle")) 
			{
				GameScreen.current.cardStyle = selected;
				SettingsActivity.cardStyleAction = new Runnable() {
					@Override
					public void run() {
						GameScreen.current.setCardStyle(selected);
					}
				};
			}
			else if (type.equals("CardBack")) 
			{
				GameScreen.current.cardBack = selected;
				SettingsActivity.cardBackAction = new Runnable() {
					@Override
					public void run() {
						GameScreen.current.setCardBack(selected);
					}
				};
			}
		}
	}
	
	/**
	 * Any orientation other than portrait takes the second branch. For example, a phone shows 3
	 * background columns and a tablet 4 in both orientations, while card backs go from 4 to 6
	 * columns in landscape. An unknown type leaves the count unchanged.
	 */
	public final void updateColumns(Configuration config) 
	{
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (type.equals("Background"))  gridView.setNumColumns(DeviceInfo.isTablet(this) ? 4 : 3);
			else if (type.equals("CardStyle"))  gridView.setNumColumns(1);
			else if (type.equals("CardBack"))  gridView.setNumColumns(4);
		}
		else {
			if (type.equals("Background"))  gridView.setNumColumns(DeviceInfo.isTablet(this) ? 4 : 3);
			else if (type.equals("CardStyle"))  gridView.setNumColumns(2);
			else if (type.equals("CardBack"))  gridView.setNumColumns(6);
		}
	}
	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		updateColumns(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
		changed = false;
		// The two toggleTimer calls with the same label bracket the layout and grid setup.
		PlatformBridge.toggleTimer("ImagePickerActivity load");
	    setContentView(Layouts.imagePicker);
	    if (getIntent() != null) 
	    {
	    	String highlightPath = getIntent().getStringExtra("BackgroundExtra");
	    	type = getIntent().getStringExtra("TypeExtra");
	    	if (type.equals("Background")) {
	    		ArrayList<FileHandle> backgrounds = SharedAssets.listBackgroundSamples();
	    		// Only the background highlight is mapped through resolveBackgroundSamplePath; the
	    		// other types pass the extra unchanged.
	    		highlightPath = SharedAssets.resolveBackgroundSamplePath(highlightPath);
				setupGrid(backgrounds, highlightPath, type);
	    	}
	    	else if (type.equals("CardStyle")) {
	    		ArrayList<FileHandle> styles = SharedAssets.listCardStyles();
				setupGrid(styles, highlightPath, type);
	    	}
	    	else if (type.equals("CardBack")) {
	    		ArrayList<FileHandle> backs = SharedAssets.listCardBacks();
				setupGrid(backs, highlightPath, type);
	    	}
	    }
	    PlatformBridge.toggleTimer("ImagePickerActivity load");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.shutdownExecutor();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, and since changed stays true, each later pause writes the current
		// selection again.
		applySelection();
	}
}
