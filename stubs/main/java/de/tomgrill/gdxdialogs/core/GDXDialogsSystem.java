// Stand-in for gdx-dialogs' GDXDialogsSystem: install() gives the dialog factory for the running
// libGDX Android application (Gdx.app is the Activity).
package de.tomgrill.gdxdialogs.core;

import android.app.Activity;

import com.badlogic.gdx.Gdx;

public class GDXDialogsSystem {
	public static GDXDialogs install() {
		return new GDXDialogs((Activity) Gdx.app);
	}
}
