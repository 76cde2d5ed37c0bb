/*
 * Downloads an image over HTTP into a Bitmap on a new thread and delivers the result to a callback
 * on the main thread. loadImage checks the URL and the Activity up front. The worker then
 * connects, requires a 200 response, decodes the stream and posts the result through
 * SdkGlobals.mainHandler. The Activity is held only through a WeakReference and checked again when
 * the success callback runs; if the screen is gone, no success callback runs and the bitmap is
 * recycled. Every failure path goes through notifyError, which also posts to the main thread.
 */
package sdk.internal.core.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class ImageDownloader {
    public static void loadImage(String imageUrl, Activity activity, Callback callback) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            notifyError(callback, new IllegalArgumentException("图片URL为空"));
            return;
        }

        // URL快速校验（避免无效网络请求）
        try {
            // The URL object is thrown away; only the MalformedURLException matters. For example,
            // a string with no scheme such as "img/a.png" fails here before any thread starts.
            new URL(imageUrl); // 仅验证URL格式，不发起连接
        } catch (MalformedURLException e) {
            notifyError(callback, new IllegalArgumentException("图片URL格式非法：" + imageUrl));
            return;
        }

        // Weak so the running download does not keep a finished Activity in memory.
        WeakReference<Activity> reference = new WeakReference<>(activity);

        // Activity有效性提前校验（避免后续无效操作）
        if (!CommonUtils.isActivityValid(reference.get())) {
            notifyError(callback, new IllegalStateException("Activity已销毁，取消图片下载"));
            return;
        }

        // Each call starts a new thread; there is no pool or limit on concurrent downloads.
        new Thread(() -> {
            ImageResult imageResult = new ImageResult();
            HttpURLConnection connection = null; // 定义在try外，确保finally能访问
            InputStream inputStream = null;      // 定义在try外，确保finally能访问
            BufferedInputStream bis = null;      // 定义在try外，确保finally能访问

            try {
                // 建立HTTP连接
                URL urlObj = new URL(imageUrl);
                URLConnection urlConnection = urlObj.openConnection();

                // 校验连接类型（避免非HTTP协议，如FTP）
                if (!(urlConnection instanceof HttpURLConnection)) {
                    notifyError(callback, new IOException("非 HTTP 连接，不支持下载"));
                    // Schemes such as file: open non-HTTP connections and are rejected, while
                    // https passes because HttpsURLConnection extends HttpURLConnection. Returning
                    // inside try still runs the finally block below.
                    return;
                }
                connection = (HttpURLConnection) urlConnection;

                // 配置连接参数（超时、请求方法等）
                connection.setConnectTimeout(5000); // 连接超时5秒
                connection.setReadTimeout(30000);   // 读取超时30秒
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(true); // 自动处理重定向（如301/302）

                // 连接服务器
                connection.connect();

                // 校验HTTP响应码（仅处理成功状态）
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    notifyError(callback, new IOException("HTTP 请求失败，响应码：" + responseCode));
                    return;
                }

                // 获取输入流（需释放）
                inputStream = connection.getInputStream();
                // 用缓冲流包装
                bis = new BufferedInputStream(inputStream);

                // 解码Bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                // decodeStream returns null when the bytes are not a decodable image, such as an
                // HTML error page sent with status 200.
                if (bitmap == null) {
                    notifyError(callback, new IOException("图片解码失败（Bitmap 为空）"));
                    return;
                }

                // 传递Bitmap到主线程
                imageResult.bitmap = bitmap;

                // 主线程回调（双重校验Activity有效性）
                SdkGlobals.mainHandler.post(() -> {
                    // 二次校验：回调执行时Activity可能销毁
                    if (CommonUtils.isActivityValid(reference.get()) && callback != null) {
                        callback.onSuccess(imageResult);
                    } else {
                        // Activity已销毁：手动回收Bitmap
                        if (imageResult.bitmap != null && !imageResult.bitmap.isRecycled()) {
                            // No receiver will own this bitmap, so its pixel memory is freed at
                            // once. A null callback also ends up here, even when the Activity is
                            // still valid.
                            imageResult.bitmap.recycle();
                        }
                    }
                });

            } catch (Exception e) {
                // 捕获所有异常（网络异常、IO异常等）
                LogUtil.e("【ZENROVO】ImageDownloader: 下载图片失败：" + imageUrl + e.toString());
                // The failure is logged and posted to the callback; the finally block still closes
                // whatever was opened.
                notifyError(callback, e);
            } finally {
                // 资源释放（无论成功失败都执行）
                // 释放顺序：先包装流→再底层流→最后连接
                try {
                    if (bis != null) bis.close();        // 关闭缓冲流
                    if (inputStream != null) inputStream.close(); // 关闭底层输入流
                    if (connection != null) connection.disconnect(); // 关闭HTTP连接
                } catch (IOException closeEx) {
                    // 资源关闭失败仅记录日志
                    LogUtil.e("【ZENROVO】ImageDownloader: 关闭下载资源失败:" + closeEx.toString());
                }
            }
        }).start();
    }

    /**
     * Always posts to the main thread, so onFailure never runs synchronously inside loadImage,
     * even for early validation errors. A null callback is told nothing.
     */
    public static void notifyError(Callback callback, Throwable e) {
        if (callback != null) {
            SdkGlobals.mainHandler.post(() -> callback.onFailure(e));
        }
    }

    // 图片结果封装
    public static class ImageResult {
        /**
         * Set on the worker thread before the Handler post that hands this object to the main
         * thread.
         */
        public Bitmap bitmap;

        public ImageResult() {
        }
    }

    // 下载回调接口
    public interface Callback {
        /**
         * Runs on the main thread and only while the Activity is still valid; the receiver owns
         * the bitmap from then on.
         */
        void onSuccess(ImageResult result);

        /**
         * Runs on the main thread; unlike onSuccess, it is called even when the Activity has
         * already been destroyed.
         */
        void onFailure(Throwable e);
    }
}
