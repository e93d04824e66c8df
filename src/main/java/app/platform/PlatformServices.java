/*
 * Platform implementation backed by libGDX for screen size, clipboard and opening links.
 */
package app.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import app.core.AppFacade;
import app.core.Platform;

public class PlatformServices implements Platform {

    /**
     * The int pixel height is widened to float.
     */
    @Override
    public float getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    @Override
    public float getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    @Override
    public void copyToClipboard(String text) {
        Gdx.app.getClipboard().setContents(text);
    }

    /**
     * On iOS the link is opened through AppFacade.runOnMainThread; on other platforms it opens
     * directly from the calling thread.
     */
    @Override
    public void openURI(final String url) {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            AppFacade.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Gdx.net.openURI(url);
                }
            });
        } else {
            Gdx.net.openURI(url);
        }
    }
}
