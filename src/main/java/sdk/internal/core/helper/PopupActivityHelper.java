/*
 * Sends popup query, show and click requests for the current top game to the publish API on
 * SdkGlobals.executor. Query and click replies go back to a listener on the UI thread; each of
 * these first checks the Activity and then routes the HttpHelper response through dispatchResult.
 * Show reports are fire-and-forget. Every path is built from ZenroVo.topGameId when the request is
 * sent.
 */
package sdk.internal.core.helper;

import android.app.Activity;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;

import org.json.JSONObject;

public class PopupActivityHelper {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    public volatile static PopupActivityHelper instance;

    public PopupActivityHelper() {
    }

    public static PopupActivityHelper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PopupActivityHelper.class) {
                if (instance == null) {
                    instance = new PopupActivityHelper();
                }
            }
        }
        return instance;
    }

    public final void queryPopupActivity(Activity activity, CallBackListener listener, JSONObject params) {
        if (!CommonUtils.isActivityValid(activity)) {
            // Reported synchronously on the caller's thread before any network work, so listener
            // must not be null here.
            listener.onFaild(1008507, "activity无效");
            return;
        }
        SdkGlobals.executor.execute(() -> {
            // For example, topGameId 12 gives publish/publish/game/12/act/popup/query.
            String url = "publish/publish/game/" + String.format("%s", ZenroVo.topGameId) + "/act/popup/query";
            RespInfo respInfo = HttpHelper.getInstance().postJson(activity, "https://capi.gamesdk.example/", url, params);
            dispatchResult(activity, listener, respInfo);
        });
    }

    /**
     * 上报展示接口调用
     */
    public void reportPopupActivity(Activity activity, JSONObject params) {
        // No Activity check and no listener; the response is ignored.
        SdkGlobals.executor.execute(() -> {
            String url = "publish/publish/game/" + String.format("%s", ZenroVo.topGameId) + "/act/popup/show";
            HttpHelper.getInstance().postJson(activity, "https://capi.gamesdk.example/", url, params);
        });
    }

    public void clickPopupActivity(Activity activity, CallBackListener listener, JSONObject params) {
        if (!CommonUtils.isActivityValid(activity)) {
            listener.onFaild(1008507, "activity无效");
            return;
        }
        SdkGlobals.executor.execute(() -> {
            String url = "publish/publish/game/" + String.format("%s", ZenroVo.topGameId) + "/act/popup/click";
            RespInfo respInfo = HttpHelper.getInstance().postJson(activity, "https://capi.gamesdk.example/", url, params);
            dispatchResult(activity, listener, respInfo);
        });
    }

    public final void dispatchResult(Activity activity, CallBackListener listener, RespInfo respinfo) {
        // Runs on the worker thread after the request returns. The Activity is checked again
        // because it may have been destroyed while waiting, and this failure is delivered on the
        // worker thread, not the UI thread.
        if (!CommonUtils.isActivityValid(activity)) {
            LogUtil.e("【ZENROVO】PopupActivityHelper: Activity 已销毁，取消回调");
            if (listener != null) {
                listener.onFaild(1008507, "activity无效");
            }
            return; // Activity 已销毁，直接返回
        }
        if (listener == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Code 0 is success; any other code passes the raw return data as the message.
            if (respinfo.getCode() == 0) {
                listener.onSuccess(respinfo);
            } else {
                listener.onFaild(respinfo.getCode(), respinfo.getReturnData());
            }
        });
    }
}
