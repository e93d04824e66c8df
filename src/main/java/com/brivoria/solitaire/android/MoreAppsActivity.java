/*
 * Lists other apps through AppListAdapter. Tapping row n opens the page of MoreApps.items at index
 * n, using page_google_play when logging is enabled and page_amazon otherwise.
 */
package com.brivoria.solitaire.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;

import app.debug.AppListAdapter;
import app.debug.Ids;
import app.debug.Layouts;

import app.core.AppFacade;

import app.solitaire.AppInfo;
import app.solitaire.MoreApps;

public class MoreAppsActivity extends Activity 
{
	public ListView listView;
	public AppListAdapter adapter;
	
	@Override
	public void onCreate(final Bundle in) {
		super.onCreate(in);
	    setContentView(Layouts.moreApps);
	    
	    listView = (ListView)findViewById(Ids.appList);
	    adapter = new AppListAdapter(this);
	    listView.setClickable(true);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) 
	        {
	        	// The row position indexes MoreApps.items directly, so the adapter's rows must
	        	// follow that list's order.
	        	AppInfo item = MoreApps.items.get(position);
	    		if (AppFacade.isLoggingEnabled())
	    			Gdx.net.openURI(item.page_google_play);
	    		else
	    			Gdx.net.openURI(item.page_amazon);
	        }
	    });
	    listView.setAdapter(adapter);
	}

}
