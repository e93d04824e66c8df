/*
 * Timer task that, when it fires, passes its title and message to the render thread to be shown as
 * an Ok dialog.
 */
package app.platform;

import com.badlogic.gdx.Gdx;

import java.util.TimerTask;

public class DelayedDialogTask extends TimerTask {
    public final String title, message;
    public DelayedDialogTask(String title, String message) {
        this.title = title;
        this.message = message;
    }
    @Override
    public void run() {
        Gdx.app.postRunnable(new DelayedDialogThread(this));
    }
}
