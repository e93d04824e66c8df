/*
 * MoreAppsList is the Gson target for the more-apps JSON.
 */
package app.solitaire;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MoreAppsList{
	/**
	 * Keys are strings. removeOwnApp reads them as positions "1" to "n".
	 */
	@SerializedName("apps")
	public Map<String,AppInfo> apps;
}
