package com.talsaren.sdk.utils;

import android.util.Log;

import com.talsaren.sdk.ZenroVo;

/**
 * 日志工具类
 */
public final class LogUtil {


    public LogUtil() {
        throw new UnsupportedOperationException("LogUtil 是工具类，不能实例化！");
    }

    //打印log
    public static void i(String message) {
        // Output appears only when ZenroVo.isDebug is true. A null message is logged as the text
        // "null".
        if(!ZenroVo.isDebug){
            return;
        }
        Log.i("zenrovo", message == null?"null":message);
    }

    //打印log
    public static void e(String message) {
        if(!ZenroVo.isDebug){
            return;
        }
        Log.e("zenrovo", message == null?"null":message);
    }
}
