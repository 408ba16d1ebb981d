/*
 * Empty interface with no members; implementing it adds no behavior.
 */
package webview;

public interface Marker {
}
