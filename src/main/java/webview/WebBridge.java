/*
 * Contract for the bridge between the web content and native code: dispatching and posting JSON
 * events, registering named handlers, setting a JSON listener, binding to a Lifecycle and
 * releasing.
 */
package webview;

import androidx.lifecycle.Lifecycle;

import org.json.JSONObject;

public interface WebBridge {
    void dispatchEvent(JSONObject event);

    void postEvent(String name, JSONObject data);

    void release();

    void registerHandler(String name, BridgeMessage handler);

    void onCreate();

    void setJsBridgeListener(JsonMessageHandler listener);

    void unbindLifecycle(Lifecycle lifecycle);

    void bindLifecycle(Lifecycle lifecycle);
}
