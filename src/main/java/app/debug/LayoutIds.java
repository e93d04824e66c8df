package app.debug;

/**
 * Resource id constant. It must equal the id of the packaged resource.
 */
public final class LayoutIds {
    public static final int listItemLayout = 0x7f030003;
}
