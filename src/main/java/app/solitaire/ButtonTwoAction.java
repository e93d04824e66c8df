/*
 * Posts a ButtonTwoOpenUrl to the render thread, which opens the URL stored under key in
 * message.buttons.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;

public class ButtonTwoAction implements Runnable {
    public final Message message;
    public final String key;

    @Override
    public void run() {
        Gdx.app.postRunnable(new ButtonTwoOpenUrl(this));
    }

    public ButtonTwoAction(Message msg, String btn) {
        this.message = msg;
        this.key = btn;
    }
}
