// Stand-in for the Appodeal SDK's log settings (com.appodeal.ads.utils.Log): only the level names.
package com.appodeal.ads.utils;

public class Log {
	public enum LogLevel { none, debug, verbose }
}
