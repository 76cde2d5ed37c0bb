/*
 * Provides size conversions, a click debounce, an Activity liveness check, MD5 hashing and a
 * styled toast for the SDK's UI code. The size conversions read display metrics from
 * ZenroVo.infoBean and return 320 when those metrics are unavailable, and showToast relies on
 * dip2px for its padding and corner radius. isFastClick shares lastClickTime across all callers.
 * showToast keeps the current toast in a static field so that a new message cancels the old one.
 * Failures are logged and turned into a fallback value or a no-op rather than thrown.
 */
package com.talsaren.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.sdk.ZenroVo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description: 通用工具类
 * <pre>
 *     1. Toast统一管理：支持圆角样式
 *     2. dp/sp转px：适配不同分辨率设备
 *     3. 快速点击检测：防止重复提交
 *     4. Activity生命周期检查：避免在无效状态下操作UI
 *     5. MD5加密
 * </pre>
 */

public final class CommonUtils {

    /**
     * Any instantiation throws, so every member is used statically.
     */
    public CommonUtils() {
        throw new UnsupportedOperationException("Utils 是工具类，不能实例化！");
    }

    /** 当前显示的Toast，再次显示前先取消 */
    public static Toast toast;

    /** 上次有效点击的时间 */
    public static long lastClickTime = 0L;

    /**
     * dp转px
     *
     * @param dpValue dp值
     * @return px值，Metrics不可用时返回320
     */
    public static int dip2px(float dpValue) {
        // Both infoBean and its metrics must be set before the conversion can run; otherwise the
        // fixed 320 is returned instead of a scaled value.
        if (ZenroVo.infoBean == null || ZenroVo.infoBean.getMetrics() == null) {
            LogUtil.e("【ZENROVO】CommonUtils: dip2px失败：Metrics为空，返回默认值");
            return 320;
        }
        float scale;
        try {
            scale = ZenroVo.infoBean.getMetrics().density;
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】CommonUtils: dip2px转换异常，dipValue：" + dpValue + ", error:" + e.toString());
            return 320;
        }
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel; with
        // density 1.5, 14dp gives 21.5, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp转px
     *
     * @param spValue sp值
     * @return px值，Metrics不可用时返回320
     */
    public static int sp2px(float spValue) {
        if (ZenroVo.infoBean == null || ZenroVo.infoBean.getMetrics() == null) {
            LogUtil.i("【ZENROVO】CommonUtils: sp2px失败：Metrics为空，返回默认值");
            return 320;
        }
        float fontScale;
        try {
            fontScale = ZenroVo.infoBean.getMetrics().scaledDensity;
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】CommonUtils: sp2px转换异常，spValue：" + spValue + ", error:" + e.toString());
            return 320;
        }
        // Uses scaledDensity rather than density, so the result also follows the user's font-size
        // setting.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 检查Activity是否有效（未销毁，未finishing）
     *
     * @param activity Activity对象
     * @return true表示有效，false表示无效
     */
    public static boolean isActivityValid(Activity activity) {
        // The null check comes first, so a null activity returns false without calling its
        // methods.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 检查是否快速点击（防抖）
     *
     * @return true表示快速点击，false表示正常点击
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first call is never fast. With calls at 1000, 1500 and
        // 2000 ms, the second is fast and leaves lastClickTime at 1000, and the third is exactly
        // 1000 ms later, which is not less than 1000, so it counts as a normal click.
        boolean isFastClick = currentTime - lastClickTime < 1000;
        // Only a normal click resets the window; fast clicks do not extend it.
        if (!isFastClick) {
            lastClickTime = currentTime;
        }
        return isFastClick;
    }

    /**
     * 对字符串进行MD5加密（32位小写）
     *
     * @param str 待加密字符串
     * @return 32位小写MD5加密字符串，失败时返回空字符串
     */
    public static String md5(String str) {
        // Null and empty input both return an empty string, the same value as an algorithm
        // failure.
        if (TextUtils.isEmpty(str)) {
            LogUtil.e("【ZENROVO】CommonUtils: md5加密失败：待加密字符串为空");
            return "";
        }
        try {
            // 创建MD5加密工具类
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // 执行加密操作
            byte[] encryMd5 = md5.digest(str.getBytes());
            
            StringBuilder sBuilder = new StringBuilder();
            for (byte b : encryMd5) {
                // 巧妙的地方,此处&运算可以抹去负数高位的1111...,保留正数位不变
                String s = Integer.toHexString(b & 0xFF);
                // A byte of 10 gives "a", which is padded to "0a", so each byte always adds
                // exactly two characters.
                if (s.length() == 1) {
                    // 低位正数的话,直接前面补0,凑足2位数
                    sBuilder.append("0");
                }
                // 补全或者高位数本身支持2位,直接放入收集器StringBuilder中
                sBuilder.append(s);
            }
            // 返回32位小写的加密字符串
            return sBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("【ZENROVO】CommonUtils: md5加密失败：不支持MD5算法:" + e.toString());
            return "";
        }
    }

    /**
     * 显示toast
     *
     * @param activity 来自的页面
     * @param text     toast的内容
     */
    public static void showToast(Activity activity, String text) {
        try {
            // Cancelling first stops an earlier message from staying on screen under the new one.
            if (toast != null) {
                toast.cancel();
            }
            // The static toast and its views hold the application context, not the activity.
            Context context = activity.getApplicationContext();
            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER);
            // Padding and corner radius go through dip2px, so they share its 320 fallback when
            // metrics are missing.
            int padding = dip2px(14f);
            layout.setPadding(padding, padding, padding, padding);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textParams);
            textView.setText(text);
            textView.setTextColor(0xFFFFFFFF);
            // A plain float here is read in sp, so the text scales with the user's font setting.
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(false);
            // Adds 4 px to each line and then multiplies the spacing by 1.2.
            textView.setLineSpacing(4f, 1.2f);
            layout.addView(textView);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xCC000000);
            gradientDrawable.setCornerRadius(dip2px(24f));
            layout.setBackground(gradientDrawable);

            // The new toast replaces the static reference, and the next call cancels it.
            toast = new Toast(context);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            // A null activity or any view error ends up here; nothing is shown and the error is
            // only logged.
            LogUtil.e("【ZENROVO】CommonUtils: showToast: 异常:" + e.toString());
        }
    }
}
