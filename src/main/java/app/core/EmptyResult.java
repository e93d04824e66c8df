package app.core;

/**
 * Placeholder result type.
 */
public class EmptyResult {
}
