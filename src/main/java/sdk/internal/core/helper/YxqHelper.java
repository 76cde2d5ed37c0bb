/*
 * Fetches one "yxq" record for the current game and caches it in yxqInfo. getYxqData checks the
 * activity and the login on the caller's thread, then runs requestYxqData on SdkGlobals.executor.
 * The response is posted to SdkGlobals.mainHandler, where handleYxqResponse parses it. Every
 * failure goes through notifyFailure, which also posts to mainHandler, so all listener callbacks
 * run on that handler. getHelper holds the single instance, and the constructor throws once that
 * instance exists.
 */
package sdk.internal.core.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.entity.YxqInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.JsonUtils;
import com.talsaren.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class YxqHelper {
    /**
     * Replaced only when the response contains data.yxq; otherwise the previous value stays, even
     * though success is still reported.
     */
    public volatile YxqInfo yxqInfo;

    public static volatile YxqHelper instance;

    // 单例模式 - 双重校验锁
    public static YxqHelper getHelper() {
        // Because instance is volatile, this double-checked lock never hands out a
        // half-constructed object.
        if (instance == null) {
            synchronized (YxqHelper.class) {
                if (instance == null) {
                    instance = new YxqHelper();
                }
            }
        }
        return instance;
    }

    // 禁止反射破坏单例
    public YxqHelper() {
        // Any construction after the singleton exists throws. getHelper constructs only while
        // instance is still null.
        if (instance != null) {
            throw new RuntimeException("禁止通过反射创建实例，请使用 getHelper()");
        }
    }

    /**
     * 获取游戏圈数据（异步执行，结果回调在 UI 线程）
     */
    public void getYxqData(Activity activity, CallBackListener listener) {
        // Each early exit has its own code: 1008507 for an invalid activity and 1008508 for no
        // login.
        if (!CommonUtils.isActivityValid(activity)) {
            LogUtil.e("【ZENROVO】YxqHelper: getYxqData: Activity 无效，取消请求");
            notifyFailure(listener, 1008507, "Activity 已销毁或为空");
            return;
        }

        if (ZenroVo.userInfo == null) {
            LogUtil.e("【ZENROVO】YxqHelper: getYxqData: 用户未登录，取消游戏圈数据请求");
            notifyFailure(listener, 1008508, "用户未登录");
            return;
        }

        // The queued task holds the activity only weakly, so it may already be null when the
        // request runs, and it is then passed on as null.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        SdkGlobals.executor.execute(() -> requestYxqData(activityRef, listener));
    }

    /**
     * 网络请求（在后台线程执行）
     */
    private void requestYxqData(WeakReference<Activity> activityRef, CallBackListener listener) {
        try {
            // With topGameId 42 the path is "publish/publish/game/42/yxq/get", sent with an empty
            // JSON body.
            String url = String.format("publish/publish/game/%s/yxq/get", ZenroVo.topGameId);
            Activity activity = activityRef.get();
            RespInfo respInfo = HttpHelper.getInstance().postJson(activity, "https://capi.service.example/", url, new JSONObject());
            // postJson returns its result directly, so the network call blocks this worker thread.
            dispatchResponse(respInfo, listener);
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】YxqHelper: getYxqData: 网络请求异常:" + e.toString());
            notifyFailure(listener, 1008509, "网络请求失败：" + e.toString());
        }
    }

    /**
     * 切换到主线程处理响应
     */
    public final void dispatchResponse(RespInfo respInfo, CallBackListener listener) {
        // Moves parsing, the yxqInfo write and the success callback onto the main handler's
        // thread.
        SdkGlobals.mainHandler.post(() -> handleYxqResponse(respInfo, listener));
    }

    /**
     * 解析返回数据（已在主线程）
     */
    private void handleYxqResponse(RespInfo respInfo, CallBackListener listener) {
        if (respInfo == null) {
            notifyFailure(listener, 1008510, "响应数据为空");
            return;
        }
        // Two codes are checked in turn: the transport code from RespInfo, then the "code" field
        // inside the returned JSON.
        if (respInfo.getCode() == 0) {
            String respDataStr = respInfo.getReturnData();
            if (TextUtils.isEmpty(respDataStr)) {
                notifyFailure(listener, 1008511, "响应数据为空字符串");
                return;
            }
            try {
                // The -1 default sends a missing "code" key to the error branch.
                int code = JsonUtils.getJSONIntValueByKey(respDataStr, "code", -1);
                if (code == 0) {
                    JSONObject json = JsonUtils.getJSONObjectByKey(respDataStr, "data");
                    // A missing "data" or "yxq" object is not treated as an error: control falls
                    // through to onSuccess and leaves yxqInfo unchanged.
                    if (json != null) {
                        JSONObject yxqJson = json.optJSONObject("yxq");
                        if (yxqJson != null) {
                            YxqInfo info = new YxqInfo();
                            info.setIcon(yxqJson.optString("icon", ""));
                            // -1 marks a missing id.
                            info.setId(yxqJson.optInt("id", -1));
                            info.setTitle(yxqJson.optString("name", ""));
                            info.setUrl(yxqJson.optString("url", ""));
                            yxqInfo = info;
                        }
                    }
                } else {
                    LogUtil.e("【ZENROVO】YxqHelper: handleYxqResponse: 接口返回错误码：" + code);
                    // Passes the server's business code on unchanged, with the raw response body
                    // as the message.
                    notifyFailure(listener, code, respDataStr);
                    return;
                }
            } catch (Exception e) {
                LogUtil.e("【ZENROVO】YxqHelper: handleYxqResponse: JSON 解析失败" + e.toString());
                notifyFailure(listener, 1008512, "数据解析失败：" + e.toString());
                return;
            }
            if (listener != null) {
                // Success carries an empty string, so callers read the result from yxqInfo.
                listener.onSuccess("");
            }
        } else {
            // Transport failures report the RespInfo code and its return data.
            notifyFailure(listener, respInfo.getCode(), respInfo.getReturnData());
        }
    }

    /**
     * 通知失败回调（切换到主线程）
     */
    public final void notifyFailure(CallBackListener listener, Object errorCode, Object errorMsg) {
        if (listener == null) return;
        // post always queues the call, so even on the main thread onFaild runs later, not within
        // this call.
        SdkGlobals.mainHandler.post(() -> listener.onFaild(errorCode, errorMsg));
    }
}
