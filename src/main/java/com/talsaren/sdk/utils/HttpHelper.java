/*
 * Sends POST requests to the SDK backend over HttpURLConnection in two styles. Form requests put a
 * query string of device and game fields in front of the caller's data, go to infoBean's SDK URL
 * and carry a cached cookie. JSON requests merge the caller's params with nested device, game and
 * session objects and may add an X-Token header. Async entry points run on SdkGlobals.executor and
 * deliver results either as a Message to a Handler or as a RespInfo to a listener on mainHandler.
 * Codes are 0 for HTTP 200, 1 for other statuses and 2 for exceptions; the form path writes
 * Set-Cookie back into the shared infoBean.
 */
package com.talsaren.sdk.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.InfoBean;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.HttpRespListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import sdk.internal.core.helper.DeviceUtils;
import sdk.internal.core.helper.SdkGlobals;

/**
 * 网络请求类
 */
public final class HttpHelper {

    /**
     * Values are in milliseconds (5 s connect, 30 s read), and configureConnection applies them to
     * both request styles.
     */
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 30000;
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String SET_COOKIE_HEADER = "Set-Cookie";
    public static final String COOKIE_HEADER = "Cookie";
    public static final String CONNECTION_HEADER = "Connection";
    public static final String ACCEPT_HEADER = "Accept";
    public static final String X_TOKEN_HEADER = "X-Token";

    /**
     * Being public, this lets more instances exist beside the singleton; the class has no fields,
     * so every instance reads and writes the same ZenroVo statics.
     */
    public HttpHelper() {}

    /**
     * The enum constant is created once, by JVM class initialization on the first getInstance
     * call, which makes the singleton lazy and thread-safe without locking.
     */
    public enum SingletonHolder {
        INSTANCE;
        public final HttpHelper helper;

        SingletonHolder() {
            helper = new HttpHelper();
        }
    }

    public static HttpHelper getInstance() {
        return SingletonHolder.INSTANCE.helper;
    }

    /**
     * 异步 POST 请求
     * @param handler 接收异步消息
     * @param url URL地址
     * @param data body
     */
    public void post(final Handler handler, final String url, final String data) {
        // Returns at once; the handler receives the result through sendMessage on its own looper
        // thread, with what 0, 1 or 2 and obj holding the text.
        SdkGlobals.executor.execute(() -> sendRequest(url, data, handler));
    }

    public void post(String url, String data, HttpRespListener listener) {
        // Listener variant: the raw Message is turned into a RespInfo by dispatchResult on the
        // main thread.
        SdkGlobals.executor.execute(() -> sendRequest(url, data, listener));
    }

    private void sendRequest(String url, String data, Handler handler) {
        sendRequest(url, data, handler, null);
    }

    private void sendRequest(String url, String data, HttpRespListener listener) {
        sendRequest(url, data, null, listener);
    }

    /**
     * 弃用
     */
    @Deprecated
    public RespInfo postJson(Activity context, String baseUrl, String interfaceName,JSONObject jsonObject) {
        // Runs the whole request on the calling thread and blocks until it completes or fails.
        return requestJson(context, baseUrl, interfaceName, jsonObject);
    }

    /**
     * cpsdk 通用: JSON 格式的异步 POST 请求
     *
     * @param context       当前的 Activity
     * @param baseUrl       基础 url
     * @param interfaceName 接口名称
     * @param jsonObject    请求的业务参数, 不用传公共参数
     * @param listener      请求结果监听器
     */
    public void postJson(Activity context, String baseUrl, String interfaceName,
                         JSONObject jsonObject, HttpRespListener listener) {
        // Holding the Activity weakly keeps a queued task from pinning it; if it is collected
        // first, get() returns null and game_version is sent as an empty string.
        WeakReference<Activity> activityRef = new WeakReference<>(context);
        SdkGlobals.executor.execute(() -> requestJsonAsync(activityRef, baseUrl,
                interfaceName, jsonObject, listener));
    }

    private void requestJsonAsync(WeakReference<Activity> activityRef, String baseUrl,
                                  String interfaceName, JSONObject jsonObject,
                                  HttpRespListener listener) {
        RespInfo respInfo = requestJson(activityRef.get(), baseUrl, interfaceName, jsonObject);
        // The callback always runs on the main thread; with a null listener the request is still
        // sent but its result is dropped.
        SdkGlobals.mainHandler.post(() -> {
            if (listener != null) {
                listener.callback(respInfo);
            }
        });
    }

    public final RespInfo requestJson(Activity context, String baseUrl, String interfaceName,
                                 JSONObject jsonObject) {
        RespInfo respInfo = new RespInfo();
        String url = baseUrl + interfaceName;
        HttpURLConnection connection = null;
        try {
            // A null argument becomes an empty object, so the body then carries only the public
            // params.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // 合并公共参数
            JSONObject mergedParams = JsonUtils.mergeJson(jsonObject, getCApiPublicParams(context));
            // Encoded as UTF-8 to match the charset declared in CONTENT_TYPE_JSON.
            byte[] data = mergedParams.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(url).openConnection();
            InfoBean infoObj = ZenroVo.infoBean;
            // An absent infoBean gives an empty agent, which configureConnection skips, leaving
            // the connection's default User-Agent.
            configureConnection(connection, CONTENT_TYPE_JSON, infoObj != null ? infoObj.getAgent() : "");
            // 已登录时附带 token
            UserInfo userInfo = ZenroVo.userInfo;
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                connection.addRequestProperty(X_TOKEN_HEADER, ZenroVo.userInfo.getToken());
            }

            // Closing the stream finishes the body before getResponseCode sends the request and
            // waits for the status line.
            try (OutputStream outStream = connection.getOutputStream()) {
                outStream.write(data);
            }
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; a 201 or 204 goes to the else branch and is reported
            // with code 1.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String inStr = readStream(connection.getInputStream());
                respInfo.setCode(0);
                respInfo.setReturnData(inStr);
                LogUtil.i("\u3010ZENROVO\u3011HttpHelper: \u3010cpsdk json request success\u3011\nurl:" + url +
                        "\nrequest:" + mergedParams + "\nresponse:" + inStr);
            } else {
                String status = "code:" + responseCode + ", msg:" + connection.getResponseMessage();
                respInfo.setCode(1);
                respInfo.setReturnData(status);
                LogUtil.e("\u3010ZENROVO\u3011HttpHelper: \u3010cpsdk json request failure\u3011\nurl:" + url +
                        "\nstatus:" + responseCode + "\nerror:" + status);
            }
        } catch (Exception e) {
            // Any exception, whether from JSON building, a malformed URL, a timeout or I/O, ends
            // here as code 2; a null message yields the text "Exception: null".
            String errorMsg = "Exception: " + e.getMessage();
            respInfo.setCode(2);
            respInfo.setReturnData(errorMsg);
            LogUtil.e("\u3010ZENROVO\u3011HttpHelper: \u3010cpsdk json request exception\u3011\nurl:" + url +
                    "\nerror:" + errorMsg);
        } finally {
            // Disconnecting in finally releases the connection on success, on error status and on
            // exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return respInfo;
    }

    /**
     * 同步请求
     * @param url URL地址
     * @param data body
     */
    public final void sendRequest(String url, String data, Handler handler, HttpRespListener listener) {
        HttpURLConnection connection = null;
        String apiUrl = null;
        String reqStr = null;
        // Taken from the shared Message pool; it is filled either in the try or by
        // handleException, then delivered in finally; with both handler and listener null it is
        // never sent.
        Message message = Message.obtain();
        try {
            InfoBean infoObj = ZenroVo.infoBean;
            // Thrown before any connection opens, so the IllegalArgumentException clause reports
            // it as code 2 while apiUrl is still null.
            if (infoObj == null) {
                throw new IllegalArgumentException("ZenroVo.infoBean is null");
            }
            apiUrl = infoObj.getSdkUrl() + url;
            // data is appended right after game_version with no separator, so "&user=a" becomes
            // its own field while "user=a" would join the game_version value.
            reqStr = buildQueryParams() + data;
            byte[] postData = reqStr.getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            configureConnection(connection, CONTENT_TYPE_FORM, infoObj.getAgent());
            // 携带已缓存的 web cookie
            if (!TextUtils.isEmpty(infoObj.getCookieStr())) {
                // Only the text before the first ";" is sent, e.g. a stored "sid=abc; Path=/;
                // HttpOnly" sends "sid=abc".
                String[] cookies = infoObj.getCookieStr().split(";");
                String cookie = cookies.length > 0 ? cookies[0] : "";
                connection.setRequestProperty(COOKIE_HEADER, cookie);
            }
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(postData);
                outputStream.flush();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                String response = readStream(inputStream);
                // If the response holds several Set-Cookie headers, getHeaderField returns the
                // last one; it is stored with its attributes and trimmed to the first segment on
                // the next request.
                String newCookie = connection.getHeaderField(SET_COOKIE_HEADER);
                // 用于缓存 web cookie 到 infoBean
                if (!TextUtils.isEmpty(newCookie)) {
                    // This writes to the infoBean shared by all requests, from an executor thread.
                    infoObj.setCookieStr(newCookie);
                }
                message.what = 0;
                message.obj = response;
                LogUtil.i("\u3010ZENROVO\u3011HttpHelper: \u3010cpsdk request success\u3011\nurl:" + apiUrl +
                        "\nrequest:" + reqStr + "\nresponse:" + response);
            } else {
                String status = "code:" + responseCode + ", msg:" + connection.getResponseMessage();
                message.what = 1;
                message.obj = status;
                LogUtil.e("\u3010ZENROVO\u3011HttpHelper: \u3010cpsdk request failure\u3011\nurl:" + apiUrl +
                        "\nrequest:" + reqStr + "\nerror:" + status);
            }
        } catch (IllegalArgumentException iae) {
            // Every catch clause delegates to handleException; the RuntimeException clause also
            // takes unchecked errors such as a NullPointerException, so each failure ends with
            // what set to 2.
            handleException(iae, apiUrl, message);
        } catch (MalformedURLException mue) {
            handleException(mue, apiUrl, message);
        } catch (IOException ioe) {
            handleException(ioe, apiUrl, message);
        } catch (RuntimeException re) {
            handleException(re, apiUrl, message);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The handler wins; when both are given only the handler is notified.
            if (handler != null) {
                handler.sendMessage(message);
            } else if (listener != null) {
                SdkGlobals.mainHandler.post(() -> dispatchResult(listener, message));
            }
        }
    }

    /**
     * 配置连接
     */
    public final void configureConnection(HttpURLConnection connection, String contentType, String userAgent)
            throws ProtocolException {
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        // Enabling output is what allows getOutputStream to write a request body.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        if (!TextUtils.isEmpty(userAgent)) {
            connection.setRequestProperty(USER_AGENT_HEADER, userAgent);
        }
        connection.addRequestProperty(CONNECTION_HEADER, "Keep-Alive");
        // Both request styles ask for a JSON response, even when the body is form-encoded.
        connection.setRequestProperty(ACCEPT_HEADER, CONTENT_TYPE_JSON);
    }

    /**
     * 读取流
     */
    public final String readStream(InputStream inputStream) throws IOException {
        // A null stream reads as an empty body rather than an error.
        if (inputStream == null) {
            return "";
        }
        byte[] buffer = new byte[1024];
        int len;
        try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded in one step, so a multi-byte UTF-8 character
            // split across two 1024-byte reads still decodes correctly.
            return outStream.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * 异常处理
     */
    public final void handleException(Exception e, String url, Message msg) {
        // The toString fallback includes the class name, e.g. a message-less NullPointerException
        // becomes "java.lang.NullPointerException".
        String errorMsg = e.getMessage() == null ? e.toString() : e.getMessage();
        msg.what = 2;
        msg.obj = errorMsg;
        LogUtil.e("\u3010ZENROVO\u3011HttpHelper: \u3010cpsdk request exception\u3011\nurl:" + url +
                "\nerror:" + errorMsg);
        e.printStackTrace();
    }

    /**
     * 构建查询参数
     */
    public final String buildQueryParams() {
        // Reads infoBean without a null check, so callers must ensure it is set, as sendRequest
        // does before calling here. Values are appended as they are, without URL encoding;
        // mac_addr and imei are always empty, and device_type and sdk_type are fixed at 1.
        InfoBean infoObj = ZenroVo.infoBean;
        StringBuilder query = new StringBuilder();
        query.append("device_id=")
                .append(TextUtils.isEmpty(infoObj.getImeiId()) ? "" : infoObj.getImeiId())
                .append("&phone_type=")
                .append(infoObj.getPhoneType())
                .append("&mac_addr=")
                .append("&android_id=")
                .append(TextUtils.isEmpty(infoObj.getAndroidId()) ? "" : infoObj.getAndroidId())
                .append("&device_type=1")
                .append("&sdk_type=1")
                .append("&game_id=").append(ZenroVo.gameId)
                .append("&top_game_id=").append(ZenroVo.topGameId)
                .append("&channel_id=").append(ZenroVo.channelId)
                .append("&channel_name=").append(ZenroVo.channelName)
                .append("&oaid=").append(ZenroVo.oaid == null ? "" : ZenroVo.oaid)
                .append("&manufacturer=").append(Build.MANUFACTURER)
                .append("&model=").append(Build.MODEL)
                .append("&system=android")
                .append("&system_version=").append(Build.VERSION.RELEASE)
                .append("&imei=")
                .append("&game_version=").append(TextUtils.isEmpty(infoObj.getGameVersion()) ?
                        "" : infoObj.getGameVersion());
        return query.toString();
    }

    /**
     * 分发处理
     */
    private void dispatchResult(HttpRespListener listener, Message msg) {
        // Only the listener path gets a human-readable msg; Handler receivers see just what and
        // obj. An absent obj becomes an empty returnData string.
        RespInfo respInfo = new RespInfo();
        String result = msg.obj != null ? msg.obj.toString() : "";
        switch (msg.what) {
            case 0:
                respInfo.setCode(0);
                respInfo.setMsg("请求成功");
                respInfo.setReturnData(result);
                break;
            case 1:
                respInfo.setCode(1);
                respInfo.setMsg("网络请求状态异常, 请稍后再试!");
                respInfo.setReturnData(result);
                break;
            case 2:
                respInfo.setCode(2);
                respInfo.setMsg("网络异常，请检查网络后重试!");
                respInfo.setReturnData(result);
                break;
        }
        // No null check is needed here because sendRequest posts this only in its listener != null
        // branch.
        listener.callback(respInfo);
    }

    /**
     * 获取公共请求参数
     */
    public JSONObject getCApiPublicParams(Activity activity) {
        // Each section is built in its own try, so one failure drops only that key: with infoBean
        // null, device_info and session_info are omitted but game_info is still sent.
        JSONObject obj = new JSONObject();
        InfoBean infoBean = ZenroVo.infoBean;

        // 设备信息
        JSONObject deviceObj = new JSONObject();
        try {
            deviceObj.put("device", 1);
            deviceObj.put("device_brand", Build.BRAND);
            deviceObj.put("device_model", Build.MODEL);
            deviceObj.put("device_system", "android " + Build.VERSION.RELEASE);
            deviceObj.put("device_id", TextUtils.isEmpty(infoBean.getAndroidId()) ?
                    "" : infoBean.getAndroidId());
            deviceObj.put("tracking_id", TextUtils.isEmpty(infoBean.getImeiId()) ?
                    "" : infoBean.getImeiId());
            obj.put("device_info", deviceObj);
        } catch (Exception e) {
            LogUtil.e("\u3010ZENROVO\u3011HttpHelper: Build device info json error: " + e.getMessage());
        }

        // 游戏信息
        JSONObject gameObj = new JSONObject();
        try {
            gameObj.put("sdk", 4);
            gameObj.put("tgid", ZenroVo.topGameId);
            gameObj.put("gid", ZenroVo.gameId);
            // game_version is the host app's version code taken through the Activity, or an empty
            // string when none is given.
            gameObj.put("game_version", activity != null ? String.valueOf(DeviceUtils.getAppVersionCode(activity)) : "");
            gameObj.put("sdk_version", "v2.0.10");
            obj.put("game_info", gameObj);
        } catch (Exception e) {
            LogUtil.e("\u3010ZENROVO\u3011HttpHelper: Build game info json error: " + e.getMessage());
        }

        // 会话信息
        JSONObject sessionObj = new JSONObject();
        try {
            sessionObj.put("ua", !TextUtils.isEmpty(infoBean.getAgent()) ? infoBean.getAgent() : "");
            sessionObj.put("init_id", ZenroVo.id);
            obj.put("session_info", sessionObj);
        } catch (Exception e) {
            LogUtil.e("\u3010ZENROVO\u3011HttpHelper: Build session info json error: " + e.getMessage());
        }

        return obj;
    }
}
