/*
 * MoreApps keeps a list of other apps to promote. The list comes from a JSON file stored in local
 * storage and is refreshed when a downloaded remote version number is newer than the one saved in
 * preferences. For each app, load fetches an icon and a house-ad image into local folders.
 * removeOwnApp then drops this app from the parsed map and rebuilds the ordered items list. When
 * anything fails, load falls back to the cached JSON file. current and items are shared static
 * state that other code reads.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

import app.core.AppFacade;
import app.core.Prefs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class MoreApps{
	public static int localVersion = -1;
	public static int remoteVersion = -1;
	
	//default values
	public static String moreAppsUrl = "https://reporting.cardgames.example/more_solitaire_apps/moreApps.txt";
	public static String moreAppsVersionUrl = "https://reporting.cardgames.example/more_solitaire_apps/moreAppsVersion.txt";
	public static String iconsUrl = "https://reporting.cardgames.example/more_solitaire_apps/icons/";
	public static String houseAdsUrl = "https://reporting.cardgames.example/more_solitaire_apps/house_ads/";
	
	public static String baseDir = "moreApps/";
	public static final String versionFilePath = baseDir+"moreAppsVersion.txt";
	public static final String moreAppsFilePath = baseDir+"moreApps.txt";
	public static final String picsDir = baseDir+"pics/";
	public static final String houseAdsDir = baseDir+"house_ads/";
	
	public static MoreAppsList current = null;
	/**
	 * Apps in the order of their numeric keys "1", "2" and so on, rebuilt by removeOwnApp.
	 */
	public static ArrayList<AppInfo> items = new ArrayList<AppInfo>();


	public static void load(){
		try{

			// -1 means no list has been stored yet, so any parsed remote version refreshes it.
			localVersion = Prefs.getIntOrDefault("MoreAppsVersion", -1);

			Gdx.files.local(baseDir).mkdirs();
			Gdx.files.local(picsDir).mkdirs();
			Gdx.files.local(houseAdsDir).mkdirs();
			File versionFile = Gdx.files.local(versionFilePath).file();
			PlatformBridge.downloadFile(new URL(moreAppsVersionUrl), versionFile);
			String versionText = AppFacade.readFileText(versionFile);
			remoteVersion = Integer.parseInt(versionText.trim());
			File moreAppsFile = Gdx.files.local(moreAppsFilePath).file();
			// The list is downloaded again when the remote version is newer or the local copy is
			// missing.
			if(remoteVersion > localVersion || !moreAppsFile.exists()) {
				PlatformBridge.downloadFile(new URL(moreAppsUrl), moreAppsFile);
				String json = AppFacade.readFileText(moreAppsFile);
				AppFacade.log("moreApps JSON: "+json);
				Gson gson = new Gson();
				current = gson.fromJson(json, MoreAppsList.class);
				removeOwnApp();
				for(AppInfo aii : current.apps.values()) {
					downloadIcon(aii);
					downloadHouseAd(aii);
				}
				// The new version is saved only after every icon and house ad has downloaded. If
				// any download throws, the version stays old and the next load retries.
				Prefs.putInt("MoreAppsVersion", localVersion = remoteVersion);
				Prefs.commit();
			}
			else if(moreAppsFile.exists()) {
				
				String json = AppFacade.readFileText(moreAppsFile);
				AppFacade.log("moreApps JSON: "+json);
				Gson gson = new Gson();
				current = gson.fromJson(json, MoreAppsList.class);
				removeOwnApp();
			}
		}catch(Throwable t){
			try {
				if(AppFacade.isDebug())
					t.printStackTrace();
				 
				// Any failure, including a bad version number, falls back to parsing the cached
				// list. If that also fails, current keeps whatever value it had.
				remoteVersion = localVersion;
	
				
				String json = AppFacade.readFileText(Gdx.files.local(moreAppsFilePath).file());
				AppFacade.log("moreApps JSON: "+json);
				Gson gson = new Gson();
				current = gson.fromJson(json, MoreAppsList.class);
				removeOwnApp();
			}catch(Throwable t2){ 
				if(AppFacade.isDebug()) {
					t2.printStackTrace();
				}
			}
		}
	}
	public static File getHouseAdFile(AppInfo aii) throws IOException {
		return  localFileIn(houseAdsDir, aii.id+".png");
		
	}
	public static File getPicFile(AppInfo aii) {
		return localFileIn(picsDir, aii.id+".png");
	}

	/**
	 * Rejects names whose canonical path leaves dir. For example, an id of "../x" throws
	 * IllegalArgumentException instead of writing outside the folder.
	 */
	private static File localFileIn(String dir, String name) {
		File file = Gdx.files.local(dir + name).file();
		try {
			String base = Gdx.files.local(dir).file().getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base))
				throw new IllegalArgumentException("Invalid file name: " + name);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name: " + name, e);
		}
		return file;
	}
	

	
	public static void removeOwnApp() {
		ArrayList<String> appsToRemove = new ArrayList<String>();
		for(String s : current.apps.keySet()) {
			AppInfo ai = current.apps.get(s);
			// Entries whose id matches GameScreen.current.appName, ignoring case, are collected
			// here and removed after items has been rebuilt.
			if(ai.id.equalsIgnoreCase(GameScreen.current.appName)){
				appsToRemove.add(s);
			}
		}
		items.clear();
		// Only keys "1" up to the map's size are read. For example, with keys "1" and "3" the size
		// is 2, so only "1" is added.
		for(int s = 1; s <= current.apps.size(); s++) {
			if(current.apps.get(""+s)!=null) {
				items.add(current.apps.get(""+s));
			}
		}
		for(String s : appsToRemove) {
			AppInfo remove = current.apps.remove(s);
			items.remove(remove);
			AppFacade.log("Removed " + remove.name + " from More Apps list");
		}	
	}
	
	public static void downloadHouseAd(AppInfo aii) throws IOException {
		File houseAdFile =  localFileIn(houseAdsDir, aii.id+".png");
		String  url = houseAdsUrl+aii.id+"/"+
				GameScreen.current.appName+".png";
		PlatformBridge.downloadFile(new URL(url), houseAdFile);
		
	}
	public static void downloadIcon(AppInfo aii) throws IOException {

		File icon =  localFileIn(picsDir, aii.id+".png");
		String  url = iconsUrl+aii.id+"/";
		// The icon variant depends on two flags. With toast logs and logging on it is
		// google_play.png, with toast logs but no logging it is amazon.png, and otherwise it is
		// ios.png.
		if(AppFacade.isToastLogs()) {
			if(AppFacade.isLoggingEnabled()) {
				url += "google_play.png";
				PlatformBridge.downloadFile(new URL(url), icon);
			}else {
				url += "amazon.png";
				PlatformBridge.downloadFile(new URL(url), icon);
			}
		}else {
			url += "ios.png";
			PlatformBridge.downloadFile(new URL(url), icon);
		}

		

	}
}
