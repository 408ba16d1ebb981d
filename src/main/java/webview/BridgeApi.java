package webview;

import io.miniapp.core.openplatform.common.apis.data.CustomMethodsParams;
import io.miniapp.core.openplatform.common.apis.data.InlineButtonCallbackParams;
import io.miniapp.core.openplatform.common.apis.data.LaunchParams;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each method follows the coroutine calling convention. The result comes back through the
 * continuation, or as the return value when the call completes without suspending.
 */
public interface BridgeApi {
    Object requestUserPhone(String scope, String extra, Continuation<? super Unit> continuation);

    Object readStorage(String key, Continuation<? super String> continuation);

    Object invokeCustomMethod(CustomMethodsParams params, Continuation<? super String> continuation);

    Object batchRequest(List batch, Continuation<? super List<String>> cont);

    Object writeStorage(String key, String value, Continuation<? super Unit> continuation);

    Object getSystemInfo(String scope, Continuation<? super String> continuation);

    Object launchApp(LaunchParams params, Continuation<? super Unit> continuation);

    Object getBotInfo(String botId, Continuation<? super JSONObject> cont) ;

    Object getSettings(String scope, Continuation<? super String> continuation);

    Object reportEvent(Map<String, ?> data, Continuation<? super Unit> continuation);

    Object fetchData(String method, String payload, Continuation<? super String> continuation);

    Object handleInlineButton(InlineButtonCallbackParams params, Continuation<? super String> continuation);
}
