/*
 * Opens the URL that message.buttons maps to the action's key; any exception from the lookup or
 * openURI is printed, not thrown.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;

public class ButtonOneOpenUrl implements Runnable {
    public final ButtonOneAction action;

    @Override
    public void run() {
        try {
            Gdx.net.openURI(action.message.buttons.get(action.key));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ButtonOneOpenUrl(ButtonOneAction action) {
        this.action = action;
    }
}
