package app.solitaire;

import java.util.Map;

/**
 * Gson mapping of one feed message; buttons maps each label to its URL, in feed order.
 */
public class Message {
	public int id;
	public String title;
	public String message;
	public Map<String, String> buttons;
	public int minVersionAndroid;
	public int maxVersionAndroid;
	public int minVersionIOS;
	public int maxVersionIOS;
}
