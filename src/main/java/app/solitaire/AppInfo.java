package app.solitaire;

/**
 * Gson mapping of one moreApps.txt entry; field names are the JSON keys.
 */
public class AppInfo {
	public String id;
	public String name;
	public String description;
	public String page_google_play;
	public String page_amazon;
}
