// Stand-in for the Appodeal SDK's user settings: only the gender values the app passes.
package com.appodeal.ads;

public class UserSettings {
	public enum Gender { MALE, FEMALE, OTHER }
}
