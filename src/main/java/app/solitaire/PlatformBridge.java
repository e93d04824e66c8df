/*
 * PlatformBridge is a static bridge from game code to the host platform, which is set once through
 * setPlatform. It also provides a file download over HTTP GET, a route-keyed object cache, a time
 * formatter and debug timers.
 */
package app.solitaire;

import com.badlogic.gdx.math.Vector2;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.io.FileUtils;

import app.core.AppFacade;
import app.platform.GameFiles;

public class PlatformBridge extends GameFiles{
	public static Hashtable<String,Long> timers = new Hashtable<String,Long>();
	public static Hashtable<String,Object> cache = new Hashtable<String,Object>();
	/**
	 * Null until setPlatform is called. Only getOffset, shareChallengeLink and shareStats allow that; the
	 * other calls throw NullPointerException.
	 */
	public static SolitaireHost platform = null;

	/**
	 * Only status 200 copies the response body into the file. Every other status, including other
	 * 2xx codes, throws IOException with the code.
	 */
	public static void downloadFile(URL url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setRequestProperty("apikey", "YOUR_API_KEY".replace("d", ""));
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK)
			FileUtils.copyInputStreamToFile(connection.getInputStream(), file);
		else
			throw new IOException("Error reading from URL. Response code " + status);
	}
	public static Vector2 getTableSize() {

		return platform.getPointer();

	}
	public static Vector2 getWindowSize() {
		return platform.getCenter();
	}
	public static Object getCached(String route) {
		return cache.get(route);
	}
	public static Vector2 getOffset() {
		if(platform!=null)
		{
			return platform.getOrigin();
		}
		// Without a platform this returns libGDX's shared Vector2.Zero constant, which callers
		// must not modify.
		return Vector2.Zero;
	}
	public static String formatTime(long seconds) {
		// Formats as minutes, then seconds padded to two digits. For example, 125 gives "2:05".
		return seconds/60 +":" + (String.format("%02d",seconds%60));
	}
	public static Vector2 getStackOrigin() {
		return platform.getSize();
	}
	public static void hideBottomBar() {
		platform.hideBottomBar();
	}
	public static void dismissResultPopup() {
		platform.dismissResultPopup();
	}
	public static void setPlatform(SolitaireHost p) {
		platform = p;
	}
	public static boolean isReady() {
		return platform.isActive();
	}
	public static void shareChallengeLink(String link) {
		if(platform!=null)
			platform.shareChallengeLink(link);				
	}
	public static void shareStats(String text) {
		if(platform!=null)
			platform.shareStats(text);
	}
	public static void showNewGameMenu() {
		platform.showNewGameMenu();
	}
	public static void showResultPopup() {
		platform.showResultPopup();
	}
	/**
	 * Only runs in debug builds. The first call with a name records the start time, and the second
	 * logs the elapsed seconds and clears the entry.
	 */
	public static void toggleTimer(String timerName) {
		if(AppFacade.isDebug()) {
			if(timers.containsKey(timerName)) {
				long then = timers.get(timerName);
	
				AppFacade.log(timerName+": "+((System.currentTimeMillis()-then)/1000f)+"s");
				timers.remove(timerName);
	
			}else {
				timers.put(timerName, System.currentTimeMillis());
	
			}
		}
	}
	public static void toggleBottomBar() {
		platform.toggleBottomBar();
	}
}
