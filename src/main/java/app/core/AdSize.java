package app.core;

/**
 * A struct-like class to represent ad size in the current context
 */
public class AdSize {
    /**
     * A shared instance with public mutable fields, so changing it affects every user.
     */
    public static final AdSize ZERO = new AdSize(0, 0);

    public AdSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width;
    public float height;
}
