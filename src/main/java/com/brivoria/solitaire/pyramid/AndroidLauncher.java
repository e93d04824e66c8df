/*
 * Configures the Pyramid solitaire Android activity on top of SolitaireActivity. getRemoteDefaults
 * merges this game's remote-config defaults over the inherited map. onCreate passes the Pyramid
 * app info and startup objects to startApp, then logs the screen size, and only then runs the
 * superclass onCreate. createGame fills the inherited game field with a Pyramid game screen.
 */
package com.brivoria.solitaire.pyramid;

import app.analytics.CommonRemoteConfig;
import app.core.AppFacade;
import app.debug.SolitaireActivity;
import app.device.DeviceInfo;
import app.pyramid.PyramidAppInfo;
import app.pyramid.PyramidGameScreen;
import app.pyramid.PyramidStartup;
import app.solitaire.HouseAdConfig;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AndroidLauncher extends SolitaireActivity {
	
	@Override
	public Map<String, Object> getRemoteDefaults() {
		Map<CommonRemoteConfig.RemoteConfigKey, Object> remoteDefaults = new HashMap<>();
		remoteDefaults.put(CommonRemoteConfig.RemoteConfigKey.adKeywords, "[\"Puzzle\",\"Sudoku\",\"Card game\",\"Strategy\",\"Word game\",\"Poker\",\"Match 3\"]");
		remoteDefaults.put(HouseAdConfig.CONFIG, "{\"house_ad_chance\":0.1,\"house_ad_weights\":[{\"name\":\"FreeCell\",\"weight\":1},{\"name\":\"TriPeaks\",\"weight\":1}]}");

		//Merge the defaults defined above into the inherited ones
		Map<String, Object> defaults = super.getRemoteDefaults();
		// Enum keys become their string names through getName. A name that the inherited map
		// already holds is overwritten, so the values set above win.
		for(CommonRemoteConfig.RemoteConfigKey key : remoteDefaults.keySet()){
			defaults.put(key.getName(), remoteDefaults.get(key));
		}

		return defaults;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// startApp gets its settings before super.onCreate runs. The device-size log between the
		// two calls is diagnostic only.
		startApp(true, true, false, true, false, true,
				new PyramidAppInfo(),
				"PLACEHOLDER_KEY_1", "PLACEHOLDER_KEY_2",
				R.drawable.splash_logo, new PyramidStartup(), 5);
		AppFacade.log("Device is " + DeviceInfo.getWidthDp(this) + "x" + DeviceInfo.getHeightDp(this) + " in dp");

		super.onCreate(savedInstanceState);
	}

	@Override
	public void createGame(){
		// The inherited game field is assigned here rather than returned.
		game = new PyramidGameScreen(true);
	}
}
