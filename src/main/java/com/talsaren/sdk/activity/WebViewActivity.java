/*
 * Hosts a full-screen H5 page in a WebView and exposes a JavaScript bridge to it. onCreate reads
 * the webUrl extra, picks portrait or landscape from its isPortrait parameter, builds the layout,
 * configures settings, registers ZgNativeJsBridge and loads the URL, finishing at once when the
 * extra is empty. Bridge methods answer through callbackToJs, which runs
 * window.ZgJsBridge.nativeCallBackToJs on the view's thread. Saving an image flows from
 * savedPhotosAlbum through an optional storage permission request, sharing pendingBitmap and
 * callback with onRequestPermissionsResult, into saveBitmapToAlbum, which chooses MediaStore or a
 * direct file write by API level.
 */
package com.talsaren.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.JsonUtils;
import com.talsaren.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生展示WebView的Activity
 */
public class WebViewActivity extends Activity {

    /**
     * Set in onCreate and nulled in onDestroy; callbackToJs and the token lookup test it for null,
     * so bridge calls arriving after destruction do nothing.
     */
    public WebView webView;

    /**
     * 回调接口，用来监听操作结果
     */
    public CallBackListener<String> callback;

    /**
     * JPEG、PNG图片的格式
     */
    public static final Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
    public static final Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;

    /**
     * 临时保存图片，等待权限申请结果
     */
    public Bitmap pendingBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 当前Activity不显示标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 当前Activity状态栏透明
        ZenroVo.setStatusBarTranslucent(getWindow());

        // 获取传来的url地址
        String webUrl = getIntent().getStringExtra("webUrl");
        String orientation = null;
        if (webUrl != null && !webUrl.isEmpty()) {
            String queryString;
            // 获取url地址的query（?后面的部分）
            int i = webUrl.indexOf("?");
            // Without a "?" the whole URL is split as if it were the query, so the parameter can
            // still match if it begins one of the "&"-separated pieces.
            if (i >= 0) {
                queryString = webUrl.substring(i + 1);
            } else {
                queryString = webUrl;
            }

            // 将query拆成若干个参数
            String[] params = queryString.split("&");
            // 查找isPortrait参数，来判断web页面是横屏还是竖屏
            final String pName = "isPortrait";
            final String sign = pName + "=";
            for (String param : params) {
                // Prefix match on "isPortrait=" keeps the first occurrence; the value is
                // everything after the equals sign, and an empty value falls to landscape.
                if (param.startsWith(sign)) {
                    orientation = param.substring(sign.length());
                    break;
                }
            }
        }

        // 判断是否横屏
        if (orientation == null || "1".equals(orientation)) {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // A white full-screen RelativeLayout holds the WebView, centred and matching the parent in
        // both directions.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(reParams);
        relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        webView = new WebView(this);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        webView.setLayoutParams(webParams);
        relativeLayout.addView(webView);

        setContentView(relativeLayout);

        // 设置WebView
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();

            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
            webSettings.setSavePassword(false);//禁用WebView自带的密码保存
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // 最小字号保持默认值
            webSettings.setMinimumFontSize(webSettings.getMinimumFontSize());
            // 开启定位
            webSettings.setGeolocationEnabled(true);
            // 插件按需加载
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // 开启JavaScript支持
            webSettings.setJavaScriptEnabled(true);
            // 开启localStorage
            webSettings.setDomStorageEnabled(true);
            // 开启网页缓存
            webSettings.setAppCacheEnabled(true);
            // 开启网页数据库存储
            webSettings.setDatabaseEnabled(true);
            // 设置网页存储数据不限大小
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
            // 允许使用file协议
            webSettings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 禁止file协议的页面读取其他file协议内容或其他域名的内容
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            // 支持viewport
            webSettings.setUseWideViewPort(true);
            // 允许自适应屏幕
            webSettings.setLoadWithOverviewMode(true);
            // 支持缩放，但不显示缩放控件
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            // 设置默认编码
            webSettings.setDefaultTextEncodingName("UTF-8");
            // 允许使用第三方cookie
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            // Pages are fetched from the network rather than served from the HTTP cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 兼容http和https
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // The user agent is only logged here; nothing changes it.
            String userAgent = webSettings.getUserAgentString();
            LogUtil.e("【ZENROVO】WebViewActivity: WebView UserAgent: " + userAgent);
        }

        if (webView != null) {
            // Console messages from the page are only logged, and returning the default result
            // keeps standard handling.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    LogUtil.e("【ZENROVO】WebViewActivity: WebView console message: " + consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    // A JavaScript prompt("closePage") closes the activity; confirming with "ok"
                    // makes prompt() return that string to the page, and returning true suppresses
                    // the default dialog. Any other prompt gets default handling.
                    if ("closePage".equals(message)) {
                        // H5活动页调用关闭页面
                        finish();
                        result.confirm("ok");
                        return true;
                    }
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            });

        }

        // 添加与H5通讯的接口
        webView.addJavascriptInterface(new ZgNativeJsBridge(), "ZgNativeJsBridge");

        // 加载url地址
        String url = getIntent().getStringExtra("webUrl");
        // The URL is read again from the same extra; an empty or missing one finishes the activity
        // right after setup, so no page is loaded.
        if (url != null && !url.isEmpty()) {
            Map<String, String> headers = new HashMap<>();
            // The extra header is attached only to this first request made through loadUrl.
            headers.put("Referer", "https://web.example");
            webView.loadUrl(url, headers);
            LogUtil.i("【ZENROVO】WebViewActivity: WebView load url: " + url);
        } else {
            LogUtil.e("【ZENROVO】WebViewActivity: WebView load url is null or empty");
            finish();
        }

    }

    /**
     * 销毁WebView
     */
    @Override
    public void onDestroy() {
        // The WebView is emptied and destroyed before super.onDestroy and set to null, so later
        // bridge calls see null and return.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // pendingBitmap may already have been recycled by saveBitmapToAlbum after a successful
        // save, hence the isRecycled check before recycling it here.
        if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * 页面地址是否与打开的活动页同一域名
     */
    public final boolean isOpenedHost(String url) {
        String host = Uri.parse(String.valueOf(getIntent().getStringExtra("webUrl"))).getHost();
        return host != null && host.equals(Uri.parse(String.valueOf(url)).getHost());
    }

    /**
     * 提供与H5交互的通道
     */
    public class ZgNativeJsBridge {

        /**
         * 调用H5注册在window上的函数
         *
         * @param callbackId 回调H5方法的ID，也是注册在window上的key
         * @param result     返回的json字符串
         */
        public final void callbackToJs(String callbackId, String result) {
            // Nothing is sent when the view is gone or the page supplied no callback id.
            if (webView == null || callbackId == null) {
                return;
            }
            // The id and the JSON are each wrapped in single quotes as string arguments, e.g. id
            // "cb1" and {"code":0} produce window.ZgJsBridge.nativeCallBackToJs('cb1',
            // '{"code":0}').
            final String script = String.format("%s('%s', '%s')", "window.ZgJsBridge.nativeCallBackToJs", callbackId, result);
            // JavascriptInterface methods are invoked on a WebView background thread, while
            // evaluateJavascript must run on the view's thread, so the script is posted to it.
            webView.post(() -> evaluateJs(script));
        }

        private void evaluateJs(String script) {
            // No value callback is passed, so whatever the script returns is ignored.
            webView.evaluateJavascript(script, null);
        }

        /**
         * H5活动页打开原生关闭页面
         *
         * @param callbackId H5注册的回调方法Id
         * @param params     H5传递的参数
         */
        @JavascriptInterface
        public void closePage(String callbackId, String params) {
            LogUtil.i("【ZENROVO】WebViewActivity: ZgNativeJsBridge.closePage, callbackId=" + callbackId + ", params=" + params);

            // The reply is sent even if a put fails; a JSONException leaves a partly filled object
            // that still goes to the page before the activity finishes.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("msg", "关闭成功");
            } catch (JSONException e) {
                LogUtil.e("【ZENROVO】WebViewActivity: closePage build json error: " + e.getMessage());
                e.printStackTrace();
            }
            // 回调H5函数
            callbackToJs(callbackId, jsonObject.toString());
            // 关闭H5页面，销毁当前Activity
            finish();
        }

        /**
         * H5活动页获取用户token
         *
         * @param callbackId H5注册的回调方法Id
         * @param params     H5传递的参数
         */
        @JavascriptInterface
        public void getTicketToken(String callbackId, String params) {
            LogUtil.i("【ZENROVO】WebViewActivity: ZgNativeJsBridge.getTicketToken, callbackId=" + callbackId + ", params=" + params);

            // WebView的当前地址只能在主线程读取
            runOnUiThread(() -> {
                JSONObject jsonObject = new JSONObject();
                try {
                    UserInfo userInfo = ZenroVo.userInfo;
                    // An empty string is the default, so the page always receives a ticket_token
                    // key, holding the real token only when ZenroVo.userInfo is set and the
                    // current page's host equals the opened page's host.
                    String token = "";
                    // token只交给与打开的活动页同一域名的页面
                    if (userInfo != null && webView != null && isOpenedHost(webView.getUrl())) {
                        token = userInfo.getToken();
                    }
                    jsonObject.put("ticket_token", token);
                } catch (JSONException e) {
                    LogUtil.e("【ZENROVO】WebViewActivity: getTicketToken build json error: " + e.getMessage());
                    e.printStackTrace();
                }
                // 回调H5函数
                callbackToJs(callbackId, jsonObject.toString());
            });
        }

        /**
         * 保存图片到相册
         *
         * @param callbackId h5注册的回调函数Id
         * @param params     h5传递的参数
         */
        @JavascriptInterface
        public void savedPhotosAlbum(String callbackId, String params) {
            LogUtil.i("【ZENROVO】WebViewActivity: ZgNativeJsBridge.savedPhotosAlbum, callbackId=" + callbackId + ", params=" + params);
            Bitmap bitmap = null;
            // An empty result skips decoding entirely and leads to the 1008524 error reply below.
            String imageBase64 = JsonUtils.getJSONStrValueByKey(params, "image", "");
            if (imageBase64 != null && !imageBase64.isEmpty()) {
                try {
                    // A data URL such as "data:image/png;base64,AAAA" is cut at the comma so only
                    // "AAAA" is decoded; plain base64 without a comma is used unchanged.
                    String[] spli = imageBase64.split(",");
                    if (spli.length > 1) {
                        imageBase64 = spli[1];
                    }
                    // Malformed base64 throws and is caught below, while bytes that are not an
                    // image make decodeByteArray return null; both leave bitmap null.
                    byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    LogUtil.e("【ZENROVO】WebViewActivity: base64 to bitmap error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Decoding failures answer the page with code 1008524 and show a toast, without
            // touching callback or the permission flow.
            if (bitmap == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 1008524);
                    jsonObject.put("msg", "转换成图片格式失败");
                } catch (JSONException e) {
                    LogUtil.e("【ZENROVO】WebViewActivity: savedPhotosAlbum build error json error: " + e.getMessage());
                    e.printStackTrace();
                }
                callbackToJs(callbackId, jsonObject.toString());
                ZenroVo.showToast(WebViewActivity.this, "活动页图片保存到相册失败");
                return;
            }

            final Bitmap saveBitmap = bitmap;

            // The activity-wide callback is replaced on each call, so the latest request is the
            // one answered by onRequestPermissionsResult and saveBitmapToAlbum. onFaild parses the
            // code with Integer.parseInt, so callers pass numeric strings.
            WebViewActivity.this.callback = new CallBackListener<String>() {
                @Override
                public void onFaild(String code, String failMsg) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", Integer.parseInt(code));
                        jsonObject.put("msg", failMsg);
                    } catch (JSONException e) {
                        LogUtil.e("【ZENROVO】WebViewActivity: savedPhotosAlbum onFaild build json error: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // 回调H5函数
                    callbackToJs(callbackId, jsonObject.toString());
                }

                @Override
                public void onSuccess(String successMsg) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 0);
                        jsonObject.put("msg", successMsg);
                    } catch (JSONException e) {
                        LogUtil.e("【ZENROVO】WebViewActivity: savedPhotosAlbum onSuccess build json error: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // 回调H5函数
                    callbackToJs(callbackId, jsonObject.toString());
                }
            };

            // 检查动态权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // 6.0到9.0版本需要动态申请权限(读写SD卡权限)，10.0以上通过MediaStore保存无需此权限
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，距上次申请超过间隔小时数才再次申请
                    long lastRequestTime = ZenroVo.sharedPreferences.getLong("request_storage_permission_time", 0);
                    // The interval comes from the app's meta-data and defaults to 0 hours.
                    // Example: 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms; with 0, any positive
                    // elapsed time allows a new request.
                    int intervalHour = ZenroVo.getApplicationMataData(WebViewActivity.this).getInt("requestPermissionIntervalHour", 0);
                    // The L suffix makes the multiplication long. The first request always passes,
                    // because lastRequestTime defaults to 0.
                    if (System.currentTimeMillis() - lastRequestTime > intervalHour * 60 * 60 * 1000L) {
                        // The bitmap is parked and the request time stored before asking, so
                        // onRequestPermissionsResult can save it and the next call measures the
                        // interval from now. Request code 2025 is the one matched there.
                        pendingBitmap = saveBitmap;
                        ZenroVo.sharedPreferences.edit().putLong("request_storage_permission_time", System.currentTimeMillis()).apply();
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2025);
                    } else {
                        // 间隔内不再申请，按权限被拒绝回调H5
                        callback.onFaild(String.valueOf(1008525), "储存权限被拒绝，无法保存活动页图片");
                    }
                } else {
                    // 已有权限做保存图片的操作
                    saveBitmapToAlbum(saveBitmap);
                }
            } else {
                // 6.0以下及10.0以上版本直接保存图片
                saveBitmapToAlbum(saveBitmap);
            }

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request from savedPhotosAlbum is handled; grantResults[0] decides
        // between saving pendingBitmap and a 1008525 failure reply.
        if (requestCode == 2025) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意授予权限，保存图片
                if (pendingBitmap != null) {
                    saveBitmapToAlbum(pendingBitmap);
                }
            } else {
                // 用户拒绝授予权限，处理相应的逻辑
                if (callback != null) {
                    callback.onFaild(String.valueOf(1008525), "储存权限被拒绝，无法保存活动页图片");
                }
            }
        }
    }

    /**
     * 保存Bitmap到相册
     *
     * @param bitmap 位图图像
     */
    public final void saveBitmapToAlbum(Bitmap bitmap) {
        // A null bitmap reports 1008526 to the current callback and shows the failure toast
        // without attempting a write.
        if (bitmap == null) {
            if (callback != null) {
                callback.onFaild(String.valueOf(1008526), "活动页图片保存到相册失败");
            }
            ZenroVo.showToast(WebViewActivity.this, "活动页图片保存到相册失败");
            return;
        }
        // The name is the current millisecond time plus ".jpg", e.g. a time of 1234567 ms gives
        // "1234567.jpg".
        String name = System.currentTimeMillis() + ".jpg";
        boolean isSaveSuccess = false;
        if (name != null) {
            // From Android 10 the image goes through MediaStore; earlier versions write a file
            // into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isSaveSuccess = saveBitmapToMediaStore(WebViewActivity.this, bitmap, name);
            } else {
                isSaveSuccess = saveBitmapToFile(WebViewActivity.this, bitmap, name);
            }
        }
        if (isSaveSuccess) {
            ZenroVo.showToast(WebViewActivity.this, "活动页图片保存到相册成功");
            // 回收图片
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (callback != null) {
                callback.onSuccess("活动页图片保存到相册成功");
            }
        } else {
            ZenroVo.showToast(WebViewActivity.this, "活动页图片保存到相册失败");
            if (callback != null) {
                callback.onFaild(String.valueOf(1008526), "活动页图片保存到相册失败");
            }
        }
    }

    /**
     * 通过MediaStore保存图片到相册
     *
     * @param context 上下文
     * @param bitmap  位图图像
     * @param name    图片名称
     * @return 保存结果
     */
    public final boolean saveBitmapToMediaStore(Context context, Bitmap bitmap, String name) {
        // One timestamp feeds the added, modified and expiry columns, which MediaStore stores in
        // seconds, hence the division by 1000.
        long currentTimeMillis = System.currentTimeMillis();

        // 制定ContentValues的内容，这些属性大部分基于MediaStore.Images.Media类中的字段
        ContentValues contentValues = new ContentValues();
        // 图片路径
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // 图片名称
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // 图片格式
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // 图片被创建的时间
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000);
        // 图片被最后修改的时间
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTimeMillis / 1000);
        // 图片的过期时间
        contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, (currentTimeMillis + DateUtils.DAY_IN_MILLIS) / 1000);
        // 在创建图片时指定图片是否被挂起
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        // Insert creates the entry and returns its content URI, and a null URI means the save
        // fails. While IS_PENDING is 1 the entry stays hidden from other apps, and DATE_EXPIRES
        // one day ahead lets the system discard it if the write never completes.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            return false;
        }

        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(uri);
            if (outputStream == null) {
                return false;
            }
            // Quality 100 is the highest JPEG quality; compress writes straight into the
            // MediaStore output stream.
            boolean isSuccess = bitmap.compress(jpegFormat, 100, outputStream);
            if (isSuccess) {
                // 更新图片状态
                contentValues.clear();
                // Clearing IS_PENDING and the expiry publishes the image; without this update it
                // would stay hidden and be removed after a day.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                // 更新插入图片信息
                resolver.update(uri, contentValues, null, null);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】WebViewActivity: saveImageToGalleryQ error: " + e.getMessage());
            e.printStackTrace();
            // 失败后删除数据
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resolver.delete(uri, null);
            }
            return false;
        } finally {
            // The stream is closed on every path, including the early returns inside the try.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    LogUtil.e("【ZENROVO】WebViewActivity: close OutputStream error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 保存Bitmap到相册
     *
     * @param context 上下文
     * @param bitmap  位图图像
     * @param name    图片名称
     * @return 保存结果
     */
    public final boolean saveBitmapToFile(Context context, Bitmap bitmap, String name) {
        FileOutputStream outputStream = null;
        try {
            // 获取相册目录
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdir creates only the last directory level; if that fails, the save ends with
            // false.
            if (!path.exists()) {
                boolean mkdir = path.mkdir();
                if (!mkdir) {
                    LogUtil.e("【ZENROVO】WebViewActivity: create picture directory fail");
                    return false;
                }
            }
            // 创建图片对象
            File imageFile = new File(path, name);

            // 创建文件输出流
            outputStream = new FileOutputStream(imageFile);

            // 保存图片至流中
            boolean success = bitmap.compress(jpegFormat, 100, outputStream);
            // flush pushes buffered bytes to the file before the scanner is notified; the stream
            // itself is closed in finally.
            outputStream.flush();

            // 使系统相册扫描并显示该图片
            Uri uri = Uri.fromFile(imageFile);
            // The media scanner broadcast makes the new file appear in the gallery; it is sent
            // even when compress returned false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // The result is the compress outcome. Only IOException is caught here, so other
            // exceptions reach saveBitmapToAlbum.
            return success;
        } catch (IOException e) {
            LogUtil.e("【ZENROVO】WebViewActivity: saveImageToGallery error: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtil.e("【ZENROVO】WebViewActivity: close FileOutputStream error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

}
