/*
 * Collects an analytics event with app, user and device fields into a JSON body and posts it to a
 * fixed reporting endpoint without blocking the caller. reportEvent reads the shared ZenroVo state
 * on the calling thread and builds the JSONObject. It then hands the body to the shared pool,
 * where postEvent sends it and only logs failures. The device id is generated once and kept in
 * shared preferences, so later events reuse it. Callers get no result or callback: a failed build
 * or a failed send drops the event with only a log line.
 */
package sdk.internal.core.helper;

import android.text.TextUtils;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pelletix.pelletix.pelletix.zgjioloc.EventInfo;

public final class EventReporter {
    /**
     * Pool of 2 core threads that grows to 4, in front of a queue of 100 tasks. Extra threads are
     * only created once the queue is full, so up to 100 reports can wait. When 4 threads are busy
     * and the queue is full, the oldest queued report is discarded to make room for the new one.
     * Idle threads above the core count end after 60 seconds.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(
            2, 4,
            60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(100),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * Creates the single shared EventReporter the first time the holder class is loaded, relying
     * on the JVM's one-time class initialization instead of explicit locking.
     */
    public static final class ReporterHolder {
        public static final EventReporter reporter = new EventReporter();
    }

    /**
     * SimpleDateFormat is not thread-safe, so every use below locks on this instance. XXX writes
     * the zone offset with a colon, e.g. +08:00, and Locale.US keeps the digits ASCII.
     */
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

    /**
     * Requires both ZenroVo.userInfo and ZenroVo.infoBean; without them the event is logged and
     * dropped. Any exception while building the JSON also drops the event.
     */
    public void reportEvent(EventInfo data) {
        if (ZenroVo.userInfo == null || ZenroVo.infoBean == null) {
            LogUtil.e("【ZENROVO】EventReportUtils: sendEvent failed: event/ZenroVo info is null");
            return;
        }

        JSONObject parm = null;
        try {
            // An empty stored id means no id has been saved yet, so a random UUID is created and
            // stored with apply(). Later events and launches then reuse the same device_id.
            String uuid = ZenroVo.sharedPreferences.getString("UUID", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                ZenroVo.sharedPreferences.edit().putString("UUID", uuid).apply();
            }

            parm = new JSONObject();
            parm.put("tgid", ZenroVo.topGameId);           //游戏ID
            parm.put("gid", ZenroVo.gameId);               //APP ID
            parm.put("cid", ZenroVo.channelId);            //渠道ID
            parm.put("uid", ZenroVo.userInfo.getUid());//UID
            parm.put("device_id", uuid);                 // Device ID
            parm.put("session_id", "");   //传空
            parm.put("pre_event_id", ZenroVo.infoBean.getPreEventID());//前一个事件Id
            parm.put("event_id", ZenroVo.infoBean.getEventID());//当前事件Id
            parm.put("game_version", ZenroVo.infoBean.getGameVersion());          //游戏版本号
            parm.put("package_version", ZenroVo.infoBean.getAppVersionName());  //安装包版本号
            parm.put("channel_version", "default");    //渠道版本号
            parm.put("sdk_version", "v2.0.10");         //SDK的版本号
            parm.put("game_package_type", 1);         //包类型
            parm.put("os", 1);                        //操作系统
            parm.put("os_version", ZenroVo.infoBean.getOsSystem()); //操作系统版本
            parm.put("manufacturer", ZenroVo.infoBean.getManufacturer());       //生产商
            parm.put("model", ZenroVo.infoBean.getModel());                   //设备型号
            parm.put("network", ZenroVo.infoBean.getNetwork());               //网络类型
            parm.put("role_id", data.roleId);             //角色id
            parm.put("server_id", data.serverId);         //服务器id
            parm.put("event_key", data.eventKey);         //事件key
            parm.put("event_name", data.eventName);       //事件名称
            parm.put("event_val_int", data.eventValueInt);  //事件值int
            parm.put("event_val_str", data.eventValueStr);  //事件值string
            // event_time falls back to an empty string when eventTime is null or formatting
            // throws, so the event is still sent, just without a timestamp.
            String isoTime = "";
            if (data.eventTime == null) {
                LogUtil.e("【ZENROVO】EventReportUtils: toIos8601 failed: date is null");
            } else {
                try {
                    // 格式化并加锁（保证线程安全）
                    synchronized (dateFormat) {
                        isoTime = dateFormat.format(data.eventTime);
                    }
                } catch (Exception e) {
                    LogUtil.e("【ZENROVO】EventReportUtils: toIos8601 error" + e.getMessage());
                }
            }
            parm.put("event_time", isoTime);  //事件时间，ISO 8601 格式
        } catch (Exception e) {
            parm = null;
            LogUtil.e("【ZENROVO】EventReportUtils: buildEventJson error:" + e.getMessage());
        }

        if (parm == null) {
            LogUtil.e("【ZENROVO】EventReportUtils: sendEvent failed: build json data error");
            return;
        }

        // Copied into a final local because the lambda cannot capture parm, which is reassigned
        // above.
        final JSONObject jsonParam = parm;
        // Network work runs on the pool; under saturation the oldest queued report is discarded,
        // so delivery is not guaranteed.
        executor.execute(() -> postEvent(jsonParam));
    }

    private void postEvent(JSONObject params) {
        final String url = "https://capi.gamesdk.example/publish/publish/public/report";

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;

        try {
            // Content-Length is taken from the UTF-8 byte array, not the string length, so it
            // matches the body even when the text has multi-byte characters.
            byte[] requestDataBytes = params.toString().getBytes(StandardCharsets.UTF_8);
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // infoBean is read again here on the worker thread; any exception from this point is
            // caught below and only logged.
            connection.setRequestProperty("User-Agent", ZenroVo.infoBean.getAgent());
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Length", String.valueOf(requestDataBytes.length));

            outputStream = connection.getOutputStream();
            outputStream.write(requestDataBytes);
            outputStream.flush();
            outputStream.close();
            // Nulled after closing so the finally block does not close the stream a second time.
            outputStream = null;

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, is logged
            // with the full params and the event is not retried.
            if (responseCode != 200) {
                String responseCodeMsg = connection.getResponseMessage();
                LogUtil.e("【ZENROVO】EventReportUtils: Event report failed | params: " + params + " | code: " + responseCode + " | msg: " + responseCodeMsg);
                return;
            }

            inputStream = connection.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            baos.toString(StandardCharsets.UTF_8.name());

        } catch (Exception e) {
            LogUtil.e("【ZENROVO】EventReportUtils: Event report exception | params: " + params + ", err:" + e.getMessage());

        } finally {
            // Each close has its own try, so one failure does not skip the later closes;
            // disconnect runs last.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
