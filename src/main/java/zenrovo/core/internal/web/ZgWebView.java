/*
 * A WebView configured for SDK web pages, with a spinner dialog and the native side of the prompt
 * bridge run by ZgWebChromeClient. The constructor applies settings, builds the spinner, blocks
 * long presses and installs that client. handlePay and httpPost send the page's payload through
 * HttpHelper and later confirm the pending JsPromptResult with "ok", "err" or the response data.
 * The page's prompt call waits until then. pageHost must be assigned from outside for the gated
 * bridge commands to work.
 */
package zenrovo.core.internal.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ZgWebView extends WebView {

    // 上下文
    public Context context;
    // 加载动画
    public ProgressDialog progressDialog;
    // 打开的页面所在域名
    public String pageHost;

    /**
     * All configuration happens in setSettings, so this view can only be built with this
     * one-argument constructor.
     */
    public ZgWebView(Context context) {
        super(context);

        // 设置属性
        setSettings(context);
    }

    public final void setSettings(Context context) {
        // 环境
        this.context = context;
        // 实现浏览器透明背景
        setBackgroundColor(0);
        // 获取属性
        WebSettings settings = getSettings();
        // 提高渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // 取消保存密码
        settings.setSavePassword(false);
        // 允许js弹出窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置最小字体大小
        settings.setMinimumFontSize(settings.getMinimumFontSize());
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 设置允许DomStorage
        settings.setDomStorageEnabled(true);
        // 支持地理定位
        settings.setGeolocationEnabled(true);
        // Plugins load on demand. Together with the settings above, this enables JavaScript,
        // window opening, DOM and database storage, file access and geolocation for every loaded
        // page.
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 设置Cache模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用数据库存储
        settings.setDatabaseEnabled(true);
        // 设置默认编码格式
        settings.setDefaultTextEncodingName("UTF-8");
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        // 适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 文字的缩放倍数
        settings.setTextZoom(100);
        // 初始化动画
        progressDialog = new ProgressDialog(this.context);
        // The spinner is created once per view and reused. It is cancelable, so the user can close
        // it while a request is still running.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求中...");
        progressDialog.setCancelable(true);
        // 禁用长按功能
        disableLongClick();
        // 设置 WebChromeClient
        setWebChromeClient(new ZgWebChromeClient(this));
    }

    /**
     * 禁用长按功能
     */
    public final void disableLongClick() {
        // The listener returns true, which consumes every long press, so the WebView's own
        // long-press menu never appears.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        // The isShowing check keeps repeated showLoading prompts from calling show() on a dialog
        // that is already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 处理支付
     */
    public final void handlePay(WebView view, String payParams, JsPromptResult result) {
        // The spinner stays visible until handlePayResult runs. The result stays unconfirmed until
        // then as well.
        showLoading();
        HttpHelper.getInstance().post("pay", payParams, responseInfo -> handlePayResult(result, view, responseInfo));
    }

    /**
     * 处理支付结果
     * @param result
     * @param view
     * @param respInfo
     */
    private void handlePayResult(JsPromptResult result, WebView view, RespInfo respInfo) {
        hideLoading();
        // A non-zero transport code means the request itself failed, so the page gets "err"
        // without any parsing.
        if (respInfo.getCode() != 0) {
            result.confirm("err");
            return;
        }

        try {
            JSONObject backObject = new JSONObject(respInfo.getReturnData());
            // The server signals success with code 1. Any other code is shown to the user as the
            // "result" text and answered with "err".
            if (backObject.getInt("code") == 1) {
                JSONObject resultObject = backObject.getJSONObject("result");
                //支付类型
                String pay_type = resultObject.getString("pay_type");
                switch (pay_type) {
                    case "wxpay": {
                        // 微信H5支付
                        JSONObject data = resultObject.getJSONObject("data");
                        // 安全域名
                        String safeUrl = data.getString("safe_url");
                        // 微信支付地址
                        String mwebUrl = data.getString("mweb_url");
                        mwebUrl = mwebUrl + "&redirect_url=" + safeUrl + "%3A%2F%2F";

                        Map<String, String> headerMap = new HashMap<String, String>(1);
                        headerMap.put("Referer", "https://" + safeUrl);
                        view.loadUrl(mwebUrl, headerMap);
                        result.confirm("ok");
                        break;
                    }
                    case "alipay": {
                        // 支付宝支付
                        JSONObject data = resultObject.getJSONObject("data");
                        String url = data.getString("url");
                        view.loadUrl(url);
                        result.confirm("ok");
                        break;
                    }
                    case "wxpayqrcode": {
                        // 微信二维码支付
                        String code_url = resultObject.optString("code_url", "");
                        // The QR payment is shown natively from code_url, defaulting to an empty
                        // string, while the page gets "ok" right away.
                        ZenroVo.showQrCode(context, code_url, "wx");
                        result.confirm("ok");
                        break;
                    }
                    default:
                        // An unrecognised pay_type is answered with "err", so the pending prompt
                        // is always settled.
                        result.confirm("err");
                        break;
                }
            } else {
                // 提示错误信息
                String str = backObject.getString("result");
                // Shows the server's result text to the user as a long toast.
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                result.confirm("err");
            }
        } catch (Exception e) {
            LogUtil.e("ZgWebView handleJsPay parse error: " + e.toString());
            e.printStackTrace();
            // Any missing field or malformed JSON ends here, so every path through this method
            // confirms result exactly once.
            result.confirm("err");
        }
    }

    /**
     * http请求
     * @param url
     * @param jsonStr
     * @param result
     */
    public final void httpPost(String url, String jsonStr, JsPromptResult result) {
        // The payload is "endpoint@@@params". For "user/info@@@a=1", the call is post("user/info",
        // "&a=1"). Anything after a second "@@@" is ignored.
        String[] splits = jsonStr.split("@@@");
        String backStr = "";
        String body = "";

        if (splits == null || splits.length == 0) {
            result.confirm("err");
            return;
        }

        if (splits[0] == null) {
            result.confirm("err");
            return;
        }

        backStr = splits[0];
        if (splits.length > 1) {
            // The body always starts with "&", and without a params part it is a lone "&".
            body =  "&" + splits[1];
        } else {
            body = "&";
        }
        // The pending prompt receives the raw response data when the code is 0, and "err"
        // otherwise.
        HttpHelper.getInstance().post(backStr, body, respInfo -> {
            if (respInfo.getCode() == 0) {
                result.confirm(respInfo.getReturnData());
            } else {
                result.confirm("err");
            }
        });
    }

    /**
     * 隐藏加载动画
     */
    public void hideLoading() {
        // Mirrors showLoading: dismiss() is only called while the spinner is visible, so the
        // progress-100 hook can call this safely.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
