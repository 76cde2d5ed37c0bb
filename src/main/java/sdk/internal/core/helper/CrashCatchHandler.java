/*
 * Turns an uncaught throwable into a text crash report, stores it and posts it to the server, then
 * passes the throwable on to defaultHandler. uncaughtException clears and refills the shared
 * deviceInfo map with package, user, role and android.os.Build values, and buildCrashReport then
 * reads it in insertion order. The report, with the full stack traces added, goes first to
 * saveCrashLog, which writes one file per crash, and then to uploadCrashInfo. context must be set
 * before any crash arrives, because both collectDeviceInfo and saveCrashLog read it.
 */
package sdk.internal.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;

import pelletix.pelletix.pelletix.zgjioloc.RoleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UncaughtException 处理类
 */

public final class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Called last, in the finally block of uncaughtException; when it is null, handling of the
     * throwable ends with this class.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    // 上下文
    public Context context;

    // 设备信息
    public final Map<String, String> deviceInfo = new LinkedHashMap<>();

    /**
     * Neither read nor written anywhere in this class.
     */
    public static volatile CrashCatchHandler instance;

    /**
     * 收集设备参数信息
     */
    public final synchronized void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A NameNotFoundException here jumps to the catch below, so the user, role and Build
            // entries that follow in the same try are never added.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceInfo.put("包名", pi.applicationInfo.packageName);
                deviceInfo.put("版本名", pi.versionName != null ? pi.versionName : "");
                deviceInfo.put("版本号", String.valueOf(pi.versionCode));
            }

            // A missing user still writes empty values, so the uid and user_name keys appear in
            // every report that gets this far.
            UserInfo userInfo = ZenroVo.userInfo;
            if (userInfo != null) {
                deviceInfo.put("uid", String.valueOf(userInfo.getUid()));
                deviceInfo.put("user_name", userInfo.getUname() != null ? userInfo.getUname() : "");
            } else {
                deviceInfo.put("uid", "");
                deviceInfo.put("user_name", "");
            }

            if (ZenroVo.getHelper().getRoleInfo() != null) {
                RoleInfo roleInfo = ZenroVo.getHelper().getRoleInfo();
                deviceInfo.put("role_id", roleInfo.roleId != null ? roleInfo.roleId : "");
                deviceInfo.put("server_id", roleInfo.serverId != null ? roleInfo.serverId : "");
            } else {
                deviceInfo.put("role_id", "");
                deviceInfo.put("server_id", "");
            }

            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    deviceInfo.put(field.getName(), value != null ? value.toString() : "unknown");
                } catch (Exception e) {
                    // Every failing field writes to this one key, so with two failing fields only
                    // the second message survives.
                    deviceInfo.put("收集设备信息出错", e.toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to collect package info:" + e.toString());
            // Uses the same key as the per-field failures, so the report shows at most one
            // collection error.
            deviceInfo.put("收集设备信息出错", e.toString());
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to collect device info:" + e.toString());
            deviceInfo.put("收集设备信息出错", e.toString());
        }
    }

    /**
     * 保存崩溃日志到 Sdcard 或内部存储
     */
    public final void saveCrashLog(String crashInfo) {
        // Null or empty input writes no file, and the empty-name directory is never created.
        if (crashInfo == null || crashInfo.isEmpty()) {
            LogUtil.e("【ZENROVO】CrashCatchHandler: Crash log is empty, skip save");
            return;
        }

        // 使用时间戳加线程ID生成唯一文件名
        String timestamp = String.valueOf(System.currentTimeMillis());
        // For example, millis 1234 on thread 2 gives "zenrovo-crash-1234-thread-2.log". One file is
        // written per crash.
        long threadId = Thread.currentThread().getId();
        String fileName = "zenrovo-crash-" + timestamp + "-thread-" + threadId + ".log";

        // The external app-specific directory is used only when storage is mounted and
        // getExternalFilesDir returns non-null; in every other case "crashlogInfo" goes under the
        // internal files directory.
        File crashDir = null;
        // 1. 优先使用 ExternalFilesDir（应用私有目录），不需要运行时权限，且数据随应用卸载而删除
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            crashDir = context.getExternalFilesDir("crashlogInfo");
            if (crashDir == null) {
                crashDir = new File(context.getFilesDir(), "crashlogInfo");
                LogUtil.i("【ZENROVO】CrashCatchHandler: 使用内部存储保存崩溃日志: " + crashDir.getAbsolutePath());
            } else {
                LogUtil.i("【ZENROVO】CrashCatchHandler: 使用外部存储保存崩溃日志: " + crashDir.getAbsolutePath());
            }
        } else {
            crashDir = new File(context.getFilesDir(), "crashlogInfo");
            LogUtil.i("【ZENROVO】CrashCatchHandler: 使用内部存储保存崩溃日志: " + crashDir.getAbsolutePath());
        }
        if (!crashDir.exists()) {
            // A failed mkdirs sets crashDir to null, which sends control to the early return
            // below.
            if (!crashDir.mkdirs()) {
                LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to create crash log dir: " + crashDir.getAbsolutePath());
                crashDir = null;
            }
        }
        if (crashDir == null) {
            LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to get crash log directory");
            return;
        }

        // 写入方式：每次崩溃单独一个文件
        File crashFile = new File(crashDir, fileName);
        // try-with-resources closes the stream even when write fails. An IOException is only
        // logged, and the upload still runs afterwards.
        try (FileOutputStream fos = new FileOutputStream(crashFile)) {
            fos.write(crashInfo.getBytes(StandardCharsets.UTF_8));
            LogUtil.i("【ZENROVO】CrashCatchHandler: Crash log saved to: " + crashFile.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to save crash log to file:" + e.getMessage());
        }
    }

    /**
     * Uncaught exception handler
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Clearing first means each report holds only the entries collected for this crash,
            // including any error key.
            deviceInfo.clear();
            collectDeviceInfo(context);
            String crashInfo = buildCrashReport(ex);
            saveCrashLog(crashInfo);
            // The report is saved before it is uploaded, so a local copy exists whatever happens
            // to the post.
            uploadCrashInfo(crashInfo);
        } catch (Exception e) {
            // Catching here keeps a failure in any step from skipping the default handler. The
            // finally block also runs for an Error, which this catch does not handle.
            LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to handle uncaught exception:" + e.getMessage());
        } finally {
            // 无论如何都执行默认处理，交由系统停止应用
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * 构建完整的崩溃报告字符串
     */
    public final String buildCrashReport(Throwable ex) {
        StringBuilder sb = new StringBuilder();

        // 设备信息
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            // Writes one "key: value" line per entry, in the order collectDeviceInfo inserted
            // them.
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }

        // 异常信息（包括所有链式异常）
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // printStackTrace already prints the "Caused by" chain, and this loop adds each cause's
        // own full trace after it.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into sw before sw is read.
        pw.close();
        sb.append(sw.toString());

        return sb.toString();
    }

    /**
     * 上传崩溃信息到服务器
     */
    public final void uploadCrashInfo(final String crashInfo) {
        if (crashInfo == null || crashInfo.isEmpty()) {
            LogUtil.e("【ZENROVO】CrashCatchHandler: Crash info is empty, skip upload");
            return;
        }

        try {
            // crashInfo需要编码，避免上传失败
            String crashEncode = URLEncoder.encode(crashInfo, StandardCharsets.UTF_8.name());
            String postData =  "&crashInfo=" + crashEncode;
            LogUtil.i("【ZENROVO】CrashCatchHandler: Post crash info to server, post data:" + postData);

            // The response is only logged, and nothing is retried.
            HttpHelper.getInstance().post("crash", postData, info -> {
                // 上传结果回调（可忽略）
                LogUtil.e("【ZENROVO】CrashCatchHandler: Post crash info to server, resp data:" + info.toString());
            });
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch exists only to
            // satisfy the checked exception.
            LogUtil.e("【ZENROVO】CrashCatchHandler: Failed to encode crash log:" + e.toString());
        }
    }
}
