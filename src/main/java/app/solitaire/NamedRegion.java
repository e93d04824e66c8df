/*
 * Pairs a name with a texture region; the constructor stores whatever GameFiles.applyLinearFilter
 * returns for the region it is given.
 */
package app.solitaire;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.platform.GameFiles;

public class NamedRegion {
    public String name;
    public TextureRegion getRegion() {
        return region;
    }

    public TextureRegion region;

    public String getName() {
        return name;
    }

    public NamedRegion(String name, TextureRegion region) {
        this.name = name;
        this.region = GameFiles.applyLinearFilter(region);
    }
}
