package app.core;

/**
 * A class used to represent an object with a readonly {@code index} attribute.
 */
public class Indexed {
    /**
     * Assigned once in the constructor; subclasses cannot change it afterwards.
     */
    public final int index;

    public Indexed(int index) {
        this.index = index;
    }
}
