/*
 * Shows a web page in a frameless dialog fragment. The URL, size, close-button style, padding, dim
 * level, background and auto-close time all come from the fragment's argument bundle. onCreateView
 * reads those arguments into fields, builds a background layer, a content box and a web view, then
 * starts the load with a Referer header, adds the close button and may start an auto-dismiss
 * timer. onViewCreated sizes the box, onStart applies the dim and onResume sizes the window. The
 * nested web client hides the loading indicator, closes on load errors and sends payment and
 * custom-scheme links to other apps, and onDismiss destroys the web view and cancels the timer.
 */
package com.talsaren.sdk.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.LogUtil;
import com.talsaren.sdk.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import sdk.internal.core.helper.SdkGlobals;
import zenrovo.core.internal.dialog.AutoDismissTimer;
import zenrovo.core.internal.web.ZgWebView;

/**
 * WebView 加载对话框
 */

public final class WebViewDailogFragment extends DialogFragment {

    /**
     * Set from the host Activity in onAttach; later code builds views with it and casts it back to
     * Activity to show messages, so the fragment must be attached before its view is created.
     */
    public Context context;

    /** 手动关闭按钮是否显示 */
    public int closeShow = 0;
    /**
     * Content layer holding the web view and close button; built in onCreateView and resized in
     * onViewCreated.
     */
    public RelativeLayout boxLayout;
    public ZgWebView webView;
    /** 把整个窗口覆盖 */
    public int noPadding = 0;
    public String webUrl;
    public float dimAmount = 0.0f;
    /**
     * Seconds until the dialog closes itself; 0 or a missing "isTimer" argument starts no timer.
     */
    public int timerSeconds;
    public CountDownTimer timer;
    public int webWidth;
    public int webHeight;
    /**
     * Used as a flag: any positive value makes the content box transparent.
     */
    public int backgroundColor;
    public String safeUrl;

    /**
     * Size, padding and background arguments count as set only when greater than this.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dropping the dialog frame leaves only the views built in onCreateView visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != boxLayout) {
            // The cast holds because adding the box to the RelativeLayout body converts its params
            // to RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) boxLayout.getLayoutParams();
            int height = ZenroVo.infoBean.getMetrics().heightPixels;
            // Only a positive webHeight selects the given size, and then both stored dimensions
            // are applied; otherwise the width stays as built and the height is derived from the
            // screen height.
            if (webHeight > DEFAULT_VALUE) {
                boxParams.width = webWidth;
                boxParams.height = webHeight;
            } else {
                // 竖屏与横屏分别扣除不同的高度
                if (ZenroVo.infoBean.getOri() == Configuration.ORIENTATION_PORTRAIT) {
                    // A sixth of the pixel height is removed, so 1920 px leaves 1600 px.
                    boxParams.height = height - height / 6;
                } else {
                    // In landscape only 10 dp, converted to pixels, is taken off the screen
                    // height.
                    boxParams.height = height - CommonUtils.dip2px(10);
                }
            }
            // 内容层背景透明
            if (backgroundColor > DEFAULT_VALUE) {
                boxLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // The modified params must be set back for the new size to take effect in layout.
            boxLayout.setLayoutParams(boxParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no dialog or inflater, no view is built and none of the setup below runs.
        if (getDialog() == null || inflater == null) return null;
        Bundle args = getArguments();
        if (null != args) {
            webUrl = args.getString("webUrl");
            // Argument keys differ from field names; a missing "close_show" means 0, a hidden
            // close button.
            closeShow = args.getInt("close_show", 0);
            webWidth = args.getInt("webWidth");
            webHeight = args.getInt("webHeight");
            backgroundColor = args.getInt("isBackgroundColor");
            noPadding = args.getInt("no_padding");
            dimAmount = args.getFloat("amount", 0.0f);
            timerSeconds = args.getInt("isTimer");
            safeUrl = args.getString("safeUrl");
        }
        // Taps outside the box do not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        // This works here because onCreateView runs before the dialog receives its content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 沉浸式状态栏
            ZenroVo.setStatusBarTranslucent(getDialog().getWindow());
        } else {
            // Without a window, no view is returned.
            return null;
        }
        // 界面分层：背景层（bodyLayout） -> 内容层（boxLayout） -> webView
        RelativeLayout bodyLayout = ViewUtil.buildBodyView(context);
        // WEB 内容层
        boxLayout = ViewUtil.buildBoxView(context, webWidth, webHeight);
        // 设置边距
        int padding = CommonUtils.dip2px(15);
        // 15 dp on every side; the next check zeroes it so the web content reaches the box edges.
        boxLayout.setPadding(padding, padding, padding, padding);
        // 覆盖整个窗口
        if (noPadding > DEFAULT_VALUE) {
            boxLayout.setPadding(0, 0, 0, 0);
        }
        bodyLayout.addView(boxLayout);
        webView = new ZgWebView(context);
        // 设置宽高
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        boxLayout.addView(webView);
        // 构建HTTP引用头
        Map<String, String> extraHeaders = new HashMap<>(1);
        final String url = ZenroVo.infoBean.getSdkUrl();
        // The SDK base URL from infoBean is the Referer when safeUrl is empty or null.
        extraHeaders.put("Referer", !TextUtils.isEmpty(safeUrl) ? "https://" + safeUrl : url);
        // The client is set before loadUrl so the first navigation already goes through its URL
        // checks.
        webView.setWebViewClient(new FragmentWebViewClient());
        if (!TextUtils.isEmpty(webUrl)) {
            // Records the host of the initial URL on the web view.
            webView.pageHost = Uri.parse(webUrl).getHost();
            webView.loadUrl(webUrl, extraHeaders);
            // The loading indicator is hidden again in onPageFinished or onDismiss.
            webView.showLoading();
            LogUtil.i("【ZENROVO】WebViewDailogFragment: load url: " + webUrl);
        } else {
            ZenroVo.getHelper().showMessage((Activity) context, "WebView加载地址为空！");
            // Dismissing now would drop the dialog before DialogFragment sets the view on it, so
            // the dismiss is posted to run once the dialog is shown.
            SdkGlobals.mainHandler.post(this::dismissAllowingStateLoss);
        }
        // Added after the web view, so the close button sits later in the box's child order and
        // draws above the page.
        addCloseView();
        // 自动关闭窗口
        if (timerSeconds > 0) {
            // Seconds become milliseconds with one-second ticks; for example 5 gives 5000 ms.
            timer = new AutoDismissTimer(this, timerSeconds * 1000, 1000);
            timer.start();
        }
        return bodyLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the web view's navigation state in the fragment's saved state.
            webView.saveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Reapplied on every resume from the arguments; an absent or 0 size fills the screen.
            getDialog().getWindow().setLayout(webWidth > DEFAULT_VALUE ? webWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    webHeight > DEFAULT_VALUE ? webHeight : ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // 设置window背景变暗程度
            windowParams.dimAmount = dimAmount;
            // dimAmount only has an effect while this flag is set.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (webView != null) {
            webView.hideLoading();
            // The web view is destroyed and nulled, so a late onPageFinished sees null and skips
            // hideLoading.
            webView.destroy();
            webView = null;
        }
        if (timer != null) {
            // Cancelling stops a pending auto-dismiss from firing after the dialog has already
            // closed.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 创建关闭按钮
     */
    public final void addCloseView() {
        TextView closeView = ViewUtil.buildCloseView(context);
        // 1 shows the standard button, 2 shows a text-less 30 sp square, and any other value hides
        // it; both visible styles simply dismiss the dialog.
        switch (closeShow) {
            case 1:
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(this::onDismissClick);
                break;
            // 无文字的小尺寸关闭按钮
            case 2:
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(this::onCloseViewClick);
                closeView.setText("");
                int size = CommonUtils.sp2px(30);
                closeView.setWidth(size);
                closeView.setHeight(size);
                break;
            // 保持隐藏
            default:
                closeView.setVisibility(View.GONE);
        }
        // The button is added even when hidden.
        boxLayout.addView(closeView);
    }

    /**
     * 小尺寸关闭按钮点击
     * @param view ignore
     */
    private void onCloseViewClick(View view) {
        dismiss();
    }

    /**
     * 手动关闭点击
     * @param view ignore
     */
    private void onDismissClick(View view) {
        dismiss();
    }

    /**
     * Inner, not static, so it can reach the fragment's web view, context and dismiss methods.
     */
    public class FragmentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // webView is null once onDismiss has run.
            if (null != webView) {
                webView.hideLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error shows a retry message and closes the dialog.
            ZenroVo.getHelper().showMessage((Activity) context, "加载失败，请重试！");
            dismissAllowingStateLoss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load stops on any certificate error and no message is shown.
            handler.cancel();
        }

        /**
         * 支付时自动跳转微信或者支付宝
         * @param view view
         * @param url url
         * @return 是否重写
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("WebView intercept url: " + url);
            // 支付时自动跳转微信
            if (url.startsWith("weixin://")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    LogUtil.e("微信支付跳转失败: " + e.toString());
                    dismissAllowingStateLoss();
                    ZenroVo.getHelper().showMessage((Activity) context, "请安装微信后再支付！");
                }
                // 这里禁止网页加载
                return true;
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    LogUtil.e("支付宝支付跳转失败: " + e.toString());
                    dismissAllowingStateLoss();
                    ZenroVo.showQrCode(context, url, "ali");
                }
                return true;
            } else if (url.startsWith("gotourl://")) {
                // 自定义的跳转到外链
                try {
                    url = url.replace("gotourl://", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The browsable category plus cleared component and selector restrict the
                    // intent to apps that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Unlike the payment branches, the dialog stays open after this launch, and
                    // failures are only logged.
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e("自定义协议跳转失败: " + e.getMessage());
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith(ZenroVo.infoBean.getSdkUrl() + "startapp")) {
                ZenroVo.showToast((Activity) context, "充值成功");
                dismissAllowingStateLoss();
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                // Web links are loaded into the same web view by hand, so they still pass through
                // this method on each navigation.
                view.loadUrl(url);
                return true;
            }
            // Any other scheme is consumed without loading.
            return true;
        }
    }
}
