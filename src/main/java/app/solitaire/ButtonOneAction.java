/*
 * Posts a ButtonOneOpenUrl to the render thread, which opens the URL stored under key in
 * message.buttons.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;

public class ButtonOneAction implements Runnable {
    public final Message message;
    public final String key;

    @Override
    public void run() {
        Gdx.app.postRunnable(new ButtonOneOpenUrl(this));
    }

    public ButtonOneAction(Message msg, String btn) {
        this.message = msg;
        this.key = btn;
    }
}
