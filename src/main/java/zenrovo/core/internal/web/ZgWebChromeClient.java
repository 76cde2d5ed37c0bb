/*
 * Turns JavaScript prompt() calls in a ZgWebView into a small native bridge. The message names a
 * command, defaultValue carries its payload, and result carries the answer back to the page.
 * Commands that expose the device id or call the backend are refused unless the calling page's
 * host equals the host recorded in ZgWebView.pageHost. Page load completion also hides the view's
 * loading spinner.
 */
package zenrovo.core.internal.web;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.utils.LogUtil;

public class ZgWebChromeClient extends WebChromeClient {

    /**
     * The owning view gives this client its spinner, payment and HTTP helpers, and the pageHost
     * used to gate commands.
     */
    public final ZgWebView webView;

    public ZgWebChromeClient(ZgWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.i("【ZENROVO】ZgWebView: onConsoleMessage, message: " + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // 设备标识和SDK请求只交给与打开的页面同一域名的页面
        boolean isOpenedHost = webView.pageHost != null && webView.pageHost.equals(Uri.parse(String.valueOf(url)).getHost());
        // getDid, pay and httpPost are cancelled, which makes the page's prompt return null,
        // whenever pageHost is null or differs from the host of the calling URL. The other
        // commands stay open to any page.
        if (!isOpenedHost && ("getDid".equals(message) || "pay".equals(message) || "httpPost".equals(message))) {
            result.cancel();
            return true;
        }
        // Every handled case returns true and settles result, either right away or later from an
        // HTTP callback. Returning true stops the WebView from showing its own prompt dialog.
        switch (message) {
            case "showLoading": {
                webView.showLoading();
                result.confirm("ok");
                return true;
            }
            case "hideLoading": {
                webView.hideLoading();
                result.confirm("ok");
                return true;
            }
            case "pay": {
                // result is left pending here. handlePayResult confirms it once the pay request
                // completes.
                webView.handlePay(view, defaultValue, result);
                return true;
            }
            case "checkWxPay": {
                result.confirm("ok");
                return true;
            }
            case "getDid": {
                String did = "";
                if (ZenroVo.infoBean != null) {
                    did = ZenroVo.infoBean.getImeiId();
                }
                // The page gets infoBean's getImeiId value, or an empty string when infoBean is
                // missing.
                result.confirm(did);
                return true;
            }
            case "getMac": {
                String mac = "";
                // getMac always answers with an empty string.
                result.confirm(mac);
                return true;
            }
            case "httpPost": {
                webView.httpPost(url, defaultValue, result);
                return true;
            }
            default: {
                // Unknown commands fall back to the default WebChromeClient prompt handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Reaching 100% hides the spinner even if no hideLoading command arrived, so a spinner
        // shown by the page cannot outlive the load.
        if (newProgress == 100) {
            // 加载完成，隐藏加载动画
            webView.hideLoading();
        }
    }
}
