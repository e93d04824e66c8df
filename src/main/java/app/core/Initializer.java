package app.core;

/**
 * Startup hook: the launcher calls initAll() before the game starts, so the static constants exist.
 */
public interface Initializer {
    void initAll();
}
