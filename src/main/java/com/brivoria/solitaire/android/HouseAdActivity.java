/*
 * Shows a full-screen ad for the app in HouseAdLoader.adSource, with its image decoded from the
 * file MoreApps.getHouseAdFile names for that app. The continue button just closes the screen.
 * Tapping the image opens the app's store page, records a click and closes. The impression is
 * tracked at the end of each onCreate, because load failures are caught before that point.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;

import app.debug.Ids;
import app.debug.Layouts;

import app.core.AppFacade;

import app.solitaire.AppInfo;
import app.solitaire.GameEvents;
import app.solitaire.HouseAdLoader;
import app.solitaire.MoreApps;

public class HouseAdActivity extends Activity
{
	public AppInfo houseAd;
	
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
	    // Window features must be requested before setContentView, which throws otherwise.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    
	    setContentView(Layouts.houseAd);
	    final ImageButton ad = (ImageButton)findViewById(Ids.houseAdImage);
	    
	    AppInfo app = HouseAdLoader.adSource;
	    houseAd = app;

	    // Starting at null lets the finally block close the stream whether or not the read was
	    // reached.
	    InputStream stream = null;
	    try {
	    	FileHandle houseAdFile = new FileHandle(MoreApps.getHouseAdFile(app));
	    	stream = houseAdFile.read();
	    	Bitmap img = BitmapFactory.decodeStream(stream);
			ad.setImageBitmap(img);
		} 
	    catch (Exception e) {
	    	e.printStackTrace();
		}
	    finally {
	    	StreamUtils.closeQuietly(stream);
		}
	    
	    final ImageButton continueButton = (ImageButton)findViewById(Ids.continueButton);
	    continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
	    });
	    
	    ad.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // The grey tint marks the press, and returning false leaves the event unconsumed
	            // so the click listener still fires.
	            ad.setColorFilter(Color.argb(90, 68, 68, 68));
	            return false;
	        }
	    });
	    
	    ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					if (houseAd == null) {
						throw new NullPointerException("app cannot be null!");
					}
					// When logging is enabled the page_google_play link is used, otherwise
					// page_amazon.
					if (AppFacade.isLoggingEnabled())
						Gdx.net.openURI(houseAd.page_google_play);
					else
						Gdx.net.openURI(houseAd.page_amazon);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after any failure to open the page, so the click is still recorded and
				// the screen still closes.
				GameEvents.trackHouseAdClicked(houseAd);
				finish();
			}
	    });
	    
	    GameEvents.trackHouseAdImpression(houseAd);
	}

}
