/*
 * Throws ClassCastException for any non-null object and returns silently for null.
 */
package webview;

public abstract class ObjectChecks {
    public static void assertNull(Object obj) {
        if (obj == null) {
            return;
        }
        throw new ClassCastException();
    }
}
