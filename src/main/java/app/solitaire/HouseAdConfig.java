/*
 * HouseAdConfig names the remote-config key "house_ad_config".
 */
package app.solitaire;

import app.analytics.CommonRemoteConfig;

public class HouseAdConfig extends CommonRemoteConfig.RemoteConfigKey {
	public HouseAdConfig(String label) {
		super(label);
	}

	public static HouseAdConfig CONFIG = new HouseAdConfig("house_ad_config");
	
	/**
	 * Calling this empty method loads the class, which creates CONFIG.
	 */
	public static void preload() {};
}
