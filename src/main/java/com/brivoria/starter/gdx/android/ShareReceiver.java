package com.brivoria.starter.gdx.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.AppFacade;
import app.launcher.GdxAndroidLauncher;

/**
 * Receives the chooser broadcast after a share sheet target is selected
 * and remembers which component the user shared to.
 */
public class ShareReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT is only sent from API 22 (LOLLIPOP_MR1), so older devices record
        // nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ComponentName name = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
            // When no component is reported, lastShareTarget keeps whatever value it already had.
            if(name != null){
                String packageName = name.getPackageName();
                GdxAndroidLauncher.lastShareTarget = name;
                AppFacade.log("User shared via: " + packageName + " with class name: " + name.getClassName());
            }
        }
    }
}
