/*
 * A clickable span for the two agreement titles in the privacy dialog text. A tap builds a
 * cache-busting URL from the base address ZenroVo holds for that title, and adds the third-party
 * SDK list for the privacy policy. It then adds a WebViewDailogFragment under a fixed tag, sized
 * by orientation and screen height. Every failure path only logs: an unknown title, a missing
 * FragmentManager, a tag already in use, or a FragmentManager that cannot commit.
 */
package zenrovo.core.internal.web;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.fragment.WebViewDailogFragment;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.LogUtil;

public final class PrivacyClickableSpan extends ClickableSpan {
    
    // 链接文案
    public final String linkText;

    /**
     * Rejects null or empty text at construction, so linkText is never empty when onClick runs.
     */
    public PrivacyClickableSpan(String text) {
        // 判断文案是否为空
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("协议文本不能为空！");
        }
        linkText = text;
    }

    @Override
    public void onClick(View widget) {
        // A transparent highlight colour hides the selection tint that a TextView would otherwise
        // draw over the tapped link.
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
        }

        // 获取当前的时间戳
        long time = System.currentTimeMillis();
        String url = "";
        // The URL is the agreement base address plus "?time=" and the current milliseconds, for
        // example base?time=<millis>. Any title other than the two known ones leaves url empty.
        if ("《用户协议》".equals(linkText)) {
            url = new StringBuilder(ZenroVo.privacyUseragreement)
                    .append("?")
                    .append("time")
                    .append("=")
                    .append(time)
                    .toString();
        } else if ("《隐私政策》".equals(linkText)) {
            url = new StringBuilder(ZenroVo.privacyPrivacypolicy)
                    .append("?")
                    .append("time")
                    .append("=")
                    .append(time)
                    .toString();
        }

        // 添加额外的参数
        if ("《隐私政策》".equals(linkText) && !TextUtils.isEmpty(ZenroVo.thirdSdkList)) {
            // Only the privacy policy, and only when thirdSdkList is non-empty, gets "&i=" and
            // that list appended after the time parameter.
            url = new StringBuilder(url)
                    .append("&")
                    .append("i")
                    .append("=")
                    .append(ZenroVo.thirdSdkList)
                    .toString();
        }

        // An empty url here always means linkText matched neither title, which is what the final
        // else branch logs.
        if (!TextUtils.isEmpty(url)) {
            if (null == ZenroVo.fragmentManager) {
                // FragmentManager为空，无法展示WebView
                LogUtil.e("【ZENROVO】PrivacyClickableSpan: FragmentManager为空，无法展示WebView");
                return ;
            }

            // 检查标签是否可用
            if (!ZenroVo.isFragmentTagAvailable("zenrovo_webview_fragment")) {
                // 标签已存在
                LogUtil.e("zenrovo_webview_fragment" + "已存在，无需重复添加");
                // Returns without opening anything when isFragmentTagAvailable reports the fixed
                // tag as unavailable, which keeps repeated taps from stacking web dialogs.
                return ;
            }

            // 初始化 DailogFragment
            DialogFragment webViewDialog = new WebViewDailogFragment();
            // 初始化宽高
            int webWidth;
            int webHeight;
            // 处理宽度
            if (null == ZenroVo.infoBean) {
                // Width follows the same rule as the privacy dialog: 320dp in portrait, otherwise
                // 530dp, and 530dp also when infoBean is null.
                webWidth = CommonUtils.dip2px(530);
            } else {
                if (ZenroVo.infoBean.getOri() == Configuration.ORIENTATION_PORTRAIT) {
                    webWidth = CommonUtils.dip2px(320);
                } else {
                    webWidth = CommonUtils.dip2px(530);
                }
            }
            // 处理高度
            if (null == ZenroVo.infoBean || null == ZenroVo.infoBean.getMetrics()) {
                webHeight = 0;
                LogUtil.e("【ZENROVO】PrivacyClickableSpan: 无法获取屏幕信息，WebView高度设为0");
            } else {
                // Height is the screen height minus 20dp. Without screen metrics it falls back to
                // 0, and the log records that fallback.
                webHeight = ZenroVo.infoBean.getMetrics().heightPixels - CommonUtils.dip2px(20);
            }
            // 组合参数
            Bundle data = new Bundle();
            // 设置url
            data.putString("webUrl", url);
            // 显示关闭按钮
            data.putInt("close_show", 1);
            // 无边界
            data.putInt("no_padding", 0);
            // 宽
            data.putInt("webWidth", webWidth);
            // 高
            data.putInt("webHeight", webHeight);
            // 模态框透明度
            data.putFloat("amount", 0.3f);
            // These keys are read by WebViewDailogFragment. The URL, size and a 0.3 dim amount all
            // travel through the arguments bundle.
            webViewDialog.setArguments(data);

            try {
                boolean canCommit = false;
                if (null != ZenroVo.fragmentManager) {
                    // isStateSaved exists from API 26 and isDestroyed from API 17. Each API level
                    // checks what it can, and below API 17 the commit is always attempted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canCommit = !ZenroVo.fragmentManager.isDestroyed() && !ZenroVo.fragmentManager.isStateSaved();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        canCommit = !ZenroVo.fragmentManager.isDestroyed();
                    } else {
                        canCommit = true;
                    }
                }
                if (canCommit) {
                    // commitAllowingStateLoss does not throw when the state has already been
                    // saved. Any other exception is caught below and logged together with the URL.
                    ZenroVo.fragmentManager.beginTransaction().add(webViewDialog, "zenrovo_webview_fragment").commitAllowingStateLoss();
                } else {
                    LogUtil.e("【ZENROVO】PrivacyClickableSpan: FragmentManager状态异常，无法提交事务");
                }
            } catch (Exception e) {
                LogUtil.e("【ZENROVO】PrivacyClickableSpan: 展示WebViewFragment失败，URL：" + url + "error:" + e.toString());
            }
        } else {
            LogUtil.e("【ZENROVO】PrivacyClickableSpan: 无效的协议文本，无法跳转：" + linkText);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Links are drawn in a fixed blue with the default underline turned off.
        ds.setColor(Color.parseColor("#00AEFF"));
        ds.setUnderlineText(false);
    }
}
