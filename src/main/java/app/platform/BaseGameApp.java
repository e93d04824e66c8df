/*
 * Base libGDX application that holds lifecycle flags and a screen orientation and ties the ad
 * system to pause and resume. Subclasses supply the title, setup and the way an orientation is
 * applied. setOrientation stores the new value before calling applyOrientation, so the subclass
 * reads the updated field.
 */
package app.platform;

import com.badlogic.gdx.ApplicationAdapter;

import app.ads.AdManager;

public abstract class BaseGameApp extends ApplicationAdapter {
    public boolean initialized = false;
    public boolean started;
    public boolean paused;

    public Orientation orientation = null;
    /**
     * Mobile builds start in portrait and all others in landscape; the value is in place before
     * any subclass code runs.
     */
    public BaseGameApp(boolean mobile) {
        if(mobile) {
            orientation = Orientation.PORTRAIT;
        } else {
            orientation = Orientation.LANDSCAPE;
        }
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public abstract String getTitle();

    /**
     * The field is assigned first because applyOrientation takes no argument and must read the new
     * value from it.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        applyOrientation();
    }

    public abstract void applyOrientation();

    public abstract void setup();

    public enum Orientation {
        PORTRAIT, LANDSCAPE;
    }

    /**
     * Ads are stopped only when the ad system is enabled, and this happens before the libGDX pause
     * runs.
     */
    @Override
    public void pause() {
        if(AdManager.isEnabled()) AdManager.stop();
        super.pause();
    }

    /**
     * Ads are restarted, when enabled, before the libGDX resume runs, which mirrors pause.
     */
    @Override
    public void resume() {
        if(AdManager.isEnabled()) AdManager.start();
        super.resume();
    }
}
