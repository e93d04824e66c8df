/*
 * Lets static helpers reach the running app, its zoom factor and a conversion of sizes into
 * centimetres.
 */
package app.platform;

import com.badlogic.gdx.math.Vector2;

public interface AppHost {
    BaseGameApp getApp();
    float getZoom();
    Vector2 toCentimeters(Vector2 size);
}
