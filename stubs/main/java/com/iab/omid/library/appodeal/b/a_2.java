// Stand-in for the OMID SDK (appodeal build) registry of ad sessions.
package com.iab.omid.library.appodeal.b;

import java.util.ArrayList;
import java.util.Collection;

public class a_2 {

    private static final a_2 instance = new a_2();
    private final ArrayList<com.iab.omid.library.appodeal.adsession.a_2> sessions = new ArrayList<>();

    public static a_2 a() {
        return instance;
    }

    // The active sessions.
    public Collection<com.iab.omid.library.appodeal.adsession.a_2> c() {
        return sessions;
    }
}
