/*
 * Implements MarkerInterface and declares no members or state of its own.
 */
package app.ui;

public final class NoopCallback implements MarkerInterface {
}
