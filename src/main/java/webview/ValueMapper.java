/*
 * Generic single-method conversion from a TFrom value to a TTo value.
 */
package webview;

public interface ValueMapper<TFrom, TTo> {
    TTo map(TFrom source);
}
