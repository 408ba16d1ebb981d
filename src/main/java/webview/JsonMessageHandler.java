/*
 * Handler contract for bridge messages whose payload is a JSON object or a JSON array, each with
 * its method name.
 */
package webview;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonMessageHandler {
    boolean handleObject(String methodName, JSONObject json);

    boolean handleArray(String methodName, JSONArray json);
}
