/*
 * Static wrapper around the Tencent Bugly crash-report library and its GameAgent for a game. Every
 * call first looks up the current game activity through GameAgent. If there is none, the call logs
 * and returns early, and startup never initialises crash reporting. startup must run before the
 * user-data and version calls are useful. It registers a callback that adds extra data to crashes
 * of type 2. All exceptions are caught and printed, so no method throws to the caller.
 */
package com.torbemex.bugtracer;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

public class DpsBugTracer {
    public static Context mActivity;
    public static String LogTag = "DpsBugTracer";

    private static int LOG_Debug = 4;
    private static int LOG_Error = 1;
    private static int LOG_Info = 3;
    private static int LOG_Off;
    private static int LOG_Verbose = 5;
    private static int LOG_Warning = 2;
    //调试输出日志等级
    private static int mLogLevel;

    /**
     * The context comes from GameAgent each time, not from the mActivity field, so it reflects
     * whatever GameAgent holds at call time.
     */
    public static Context getActivity() {
        return GameAgent.getCocosActivity();
    }

    /**
     * Builds a UserStrategy tagged with the channel, attaches the crash callback, then initialises
     * reporting with appId and the debug flag.
     */
    public static void startup(String appId, String appChannel, int logLevel, boolean debug) {
        try {
            Context activityContext = getActivity();

            if (activityContext == null) {
                Log.v(LogTag, "activityContext is null call in startWithAppId");
                return;
            }
            // Only stored after a context is found, so a call that returns early leaves the
            // previous level in place.
            mLogLevel = logLevel;
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activityContext);
            // 如果调用setAppChannel，bugly会将不同的渠道号分别对待，你可以在页面上看到不同渠道的数据统计；
            strategy.setAppChannel(appChannel);

            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                public Map<String, String> onCrashHandleStart(int crashType, String error, String message, String stackTrace) {
                    Map<String, String> info = new LinkedHashMap<String, String>();
                    // The native report is fetched on every crash, but it is attached only for
                    // crash type 2; other types get an empty map.
                    String crashInfo = nativeGetCrashReportInfo();

                    if(crashType == 2 ){
                        info.put("crashInfo", crashInfo);
                    }

                    return info;
                }

                // For type 2, the four values are joined with a newline after each, so crashType
                // 2, errorType "E", message "m" and stack "s" become the UTF-8 bytes of
                // "2\nE\nm\ns\n".
                public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                    try {
                        String _str = Integer.valueOf(crashType).toString();
                        _str += "\n";
                        _str += errorType;
                        _str += "\n";
                        _str += errorMessage;
                        _str += "\n";
                        _str += errorStack;
                        _str += "\n";


                        if(crashType == 2 ){
                            return _str.getBytes("UTF-8");
                        }
                        else
                        {
                            // Other crash types get an empty byte array, not null.
                            return "".getBytes("UTF-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only if encoding throws, in which case null is returned.
                    return null;
                }
            });

            CrashReport.initCrashReport(activityContext, appId, debug, strategy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserValue(String key,String value)
    {
        try
        {
            Context activityContext = getActivity();

            if(activityContext == null)
            {
                Log.v(LogTag, "activityContext is null call in setUserValue");
                return;
            }

            CrashReport.putUserData(activityContext,key,value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getUserValue(String key)
    {
        try
        {
            Context activityContext = getActivity();

            if(activityContext == null)
            {
                Log.v(LogTag, "activityContext is null call in getUserValue");
                // An empty string is returned both when there is no context and on exception, so
                // callers cannot tell these cases apart from a stored empty value.
                return "";
            }
            // Returns whatever the library holds for key, which may be null when the key was never
            // set.
            return CrashReport.getUserData(activityContext,key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static void removeUserValue(String key)
    {
        try
        {
            Context activityContext = getActivity();

            if(activityContext == null)
            {
                Log.v(LogTag, "activityContext is null call in removeUserValue");
                return;
            }

            CrashReport.removeUserData(activityContext,key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setAppVersion(String appVersion) {
        try {
            Context activityContext = getActivity();

            if (activityContext == null) {
                Log.v(LogTag, "activityContext is null call in setAppVersion");
                return;
            }

            CrashReport.setAppVersion(activityContext, appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTag(int tag)
    {
        try
        {
            Context activityContext = getActivity();

            if(activityContext == null)
            {
                Log.v(LogTag, "setTag");
                return;
            }

            CrashReport.setUserSceneTag(activityContext,tag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters this needs no context, so it runs even before an activity is
     * available.
     */
    public static void setUserId(String userId)
    {
        try
        {
            CrashReport.setUserId(userId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void reportLuaError(String title, String content, String stackTraceElements, boolean bQuit) {
        try {
            // 6: exception category used for Lua errors
            GameAgent.postException(6, title, content, stackTraceElements, bQuit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(int level, String tag, String msg)
    {
        try
        {
            // Level, tag and message go straight to GameAgent; the levels declared above are not
            // applied here.
            GameAgent.setLog(level,tag,msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in a native library that must be loaded before a crash, or the callback's call
     * fails.
     */
    private static native String nativeGetCrashReportInfo();
}
