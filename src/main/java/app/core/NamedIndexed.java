package app.core;

/**
 * A struct-like type with a name and an index
 */
public class NamedIndexed extends Indexed {

    public String name;

    public NamedIndexed(String name, int index) {
        super(index);
        this.name = name;
    }

    @Override
    public String toString() {
        // Returning the name makes string concatenation in logs show it.
        return this.name;
    }

    public String getName() {
        return name;
    }
}
