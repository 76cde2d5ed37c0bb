/*
 * Fetches an OAID through reflectively loaded libraries and delivers one result to a weakly held
 * CallBackListener on the main thread. fetchHonorOaid runs on a new worker thread, calls
 * AdvertisingIdClient.getAdvertisingIdInfo and reads the isLimit and id fields. If one is missing,
 * access is limited or an exception occurs, it falls back to fetchOpenOaid on that same thread.
 * fetchOpenOaid gives DeviceID.getOAID a proxy of IGetter whose handler maps its two result
 * methods onto an OpenOaidListener. A non-empty result is stored in ZenroVo.oaid and shared
 * preferences before the listener is told; failures go through notifyFailure with a string code.
 */
package sdk.internal.core.oaid;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import sdk.internal.core.helper.SdkGlobals;

/** 
 * OAID (Open anonymous identifier) 获取工具类。
 * 
 * 提供荣耀和开放联盟SDK两种方式获取OAID，用于广告标识符统计。
 * <p>
 * 主要功能：
 * 
 * 反射调用荣耀OAID获取接口
 * 反射调用开放联盟OAID SDK
 * OAID缓存管理
 * SDK未添加时通过回调通知失败
 */
public final class OaidHelper {

    public static volatile OaidProvider provider;

    /** 锁对象 */
    public static final Object lock = new Object();


    /**
     * 通过反射调用荣耀 OAID 获取接口。
     * <p>
     * 使用反射调用com.hihonor.ads.identifier.AdvertisingIdClient获取荣耀OAID。
     * <p>
     * 如果荣耀OAID不可用或被限制，会自动降级到开放联盟SDK。
     *
     * @param contextRef Context弱引用，避免内存泄漏
     * @param listenerRef 回调监听弱引用
     */
    public static void fetchHonorOaid(final WeakReference<Context> contextRef, final WeakReference<CallBackListener<String>> listenerRef) {
        // The lookup below is synchronous, so each call starts a new thread, and any fallback
        // continues on it.
        new Thread(() -> {
            Context context = contextRef.get();
            // A collected Context fails with code 1008526 before either library is tried.
            if (context == null) {
                notifyFailure(listenerRef,"1008526" , "Context has been recycled");
                return;
            }
            try {
                // 通过反射调用荣耀SDK获取OAID
                // 使用com.hihonor.ads.identifier.AdvertisingIdClient获取广告标识符
                Class<?> adIdClientClass = Class.forName("com.hihonor.ads.identifier.AdvertisingIdClient");
                // A missing class or method throws here and ends in the catch below, which falls
                // back to fetchOpenOaid.
                Method getAdIdInfoMethod = adIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
                if (getAdIdInfoMethod == null) {
                    LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: getAdvertisingIdInfo method not found");
                    fetchOpenOaid(contextRef, listenerRef);
                    return;
                }

                Object adInfo = getAdIdInfoMethod.invoke(null, context);
                // Going on requires isLimit to be a non-null Boolean equal to false; null, another
                // type or true all fall back; for example, Boolean.TRUE goes to fetchOpenOaid.
                Object isLimited = readReflectField(adInfo, "isLimit");
                if (isLimited == null) {
                    fetchOpenOaid(contextRef, listenerRef);
                    return;
                }
                if (!(isLimited instanceof Boolean)) {
                    fetchOpenOaid(contextRef, listenerRef);
                    return;
                }
                if ((Boolean) isLimited) {
                    LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: Honor device limit oaid access");
                    fetchOpenOaid(contextRef, listenerRef);
                    return;
                }

                // Any non-null id is accepted and turned to text with toString, even when empty;
                // cacheAndNotifyOaid then skips storing an empty string but still reports success.
                Object oaid = readReflectField(adInfo, "id");
                if (oaid != null) {
                    String oaidStr = oaid.toString();
                    LogUtil.i("【ZENROVO】ImeiOaidProviderHelper: Get Honor Oaid Success: " + oaidStr);
                    // Caching and notifying are posted to the main thread, so ZenroVo.oaid is
                    // written there and not on this worker.
                    runOnMainThread(() -> cacheAndNotifyOaid(listenerRef, oaidStr));
                } else {
                    fetchOpenOaid(contextRef, listenerRef);
                }
            } catch (Exception e) {
                // Any exception, including an InvocationTargetException from the library call
                // itself, ends in the fallback.
                LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: Get honor oaid error: " + e.toString());
                fetchOpenOaid(contextRef, listenerRef);
            }
        }, "HonorOAID-Thread").start();
    }

    /**
     * 通过反射调用开放联盟 OAID SDK 获取 OAID。
     * <p>
     * 使用反射调用com.github.gzuliyujiang.oaid包中的OAID SDK。
     * <p>
     * 如果OAID SDK未添加，会通过回调通知失败。
     *
     * @param contextRef Context弱引用，避免内存泄漏
     * @param listenerRef 回调监听弱引用
     */
    public static void fetchOpenOaid(final WeakReference<Context> contextRef, final WeakReference<CallBackListener<String>> listenerRef) {
        // Runs on the caller's thread, which is the worker thread when reached from
        // fetchHonorOaid.
        Context context = contextRef.get();
        if (context == null) {
            notifyFailure(listenerRef, "1008526" , "Context has been recycled");
            return;
        }
        // 双重检查锁定创建单例
        if (OpenOaidClient.instance == null) {
            synchronized (OpenOaidClient.class) {
                if (OpenOaidClient.instance == null) {
                    OpenOaidClient.instance = new OpenOaidClient();
                }
            }
        }
        // Reflective results and the setup errors below all reach the caller through this one
        // listener.
        OpenOaidClient.OpenOaidListener listener = new OpenOaidClient.OpenOaidListener() {

            @Override
            public void onSuccess(String oaid) {
                LogUtil.i("【ZENROVO】ImeiOaidProviderHelper: Get open oaid success: " + oaid);
                cacheAndNotifyOaid(listenerRef, oaid);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: Get open oaid failed: " + errorCode + ", " + errorMessage);
                notifyFailure(listenerRef, errorCode, errorMessage);
            }
        };
        try {
            // IGetter is loaded first, so a missing library fails here with code 1008530 before
            // DeviceID is touched.
            Class<?> identityGetterClass = Class.forName("com.github.gzuliyujiang.oaid.IGetter");
            // 构造一个java.lang.reflect.Proxy的InvocationHandler实例
            OpenOaidClient.OpenOaidHandler handler = new OpenOaidClient.OpenOaidHandler(listener);
            // 构造一个java.lang.reflect.Proxy类的实例
            Object identityGetter = Proxy.newProxyInstance(
                    identityGetterClass.getClassLoader(),
                    new Class<?>[]{identityGetterClass},
                    handler
            );

            Class<?> deviceIDClass = Class.forName("com.github.gzuliyujiang.oaid.DeviceID");
            Method getOAIDMethod = deviceIDClass.getMethod("getOAID", Context.class, identityGetterClass);
            // The answer comes only through the proxy handler; the return value of getOAID is
            // ignored.
            getOAIDMethod.invoke(null, context, identityGetter);

        } catch (ClassNotFoundException e) {
            LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: Class not found: " + e.toString());
            listener.onFailure("1008530", "OAID SDK not found");
        } catch (NoSuchMethodException e) {
            LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: Method not found: " + e.toString());
            listener.onFailure("1008530", "getOAID method not found");
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: Call getOAID error: " + e.toString());
            listener.onFailure("1008530", e.toString());
        }
    }

    /**
     * 通知回调成功。
     * <p>
     * 在主线程通知成功回调。
     *
     * @param listenerRef 回调监听弱引用
     * @param oaid OAID字符串
     */
    public static void notifySuccess(WeakReference<CallBackListener<String>> listenerRef, String oaid){
        // The listener is dereferenced at delivery time on the main thread, so if it was collected
        // in between, nothing is delivered and no error is raised.
        runOnMainThread(() -> {
            CallBackListener<String> ls = listenerRef.get();
            if (ls != null) {
                ls.onSuccess(oaid);
            }
        });
    }

    /**
     * 通过反射读取对象字段值。
     * <p>
     * 用于从AdInfo对象中读取isLimit和id字段。
     *
     * @param adInfo AdInfo对象
     * @param fieldName 字段名称（如"isLimit"、"id"）
     * @return 字段值，如果读取失败返回null
     */
    public static Object readReflectField(Object adInfo, String fieldName) {
        if (adInfo == null){
            LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: getAdInfoFieldValue adInfo or key is null");
            return null;
        }
        try {
            Class<?> clazz = adInfo.getClass();
            // getDeclaredField searches only the object's own class, so a field declared in a
            // superclass leads to a printed stack trace and null.
            Field field = clazz.getDeclaredField(fieldName);
            // Allows the read whatever the field's access modifier.
            field.setAccessible(true);
            return field.get(adInfo);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 缓存OAID到SharedPreferences并通知回调成功。
     * <p>
     * 将OAID缓存到"my_oaid_data"，方便后续获取。
     *
     * @param listenerRef 回调监听弱引用
     * @param oaid OAID字符串
     */
    public static void cacheAndNotifyOaid(WeakReference<CallBackListener<String>> listenerRef, String oaid) {
        // A null or empty oaid leaves ZenroVo.oaid and the stored value unchanged. The listener
        // still gets onSuccess, with an empty string in place of null.
        if (!TextUtils.isEmpty(oaid)) {
            ZenroVo.oaid = oaid;
            // apply() writes in the background; ZenroVo.oaid is set first so readers see the value
            // at once.
            ZenroVo.sharedPreferences.edit().putString("my_oaid_data", ZenroVo.oaid).apply();
        }
        notifySuccess(listenerRef, oaid != null ? oaid : "");
    }

    /**
     * 在主线程执行任务。
     * <p>
     * 如果当前已在主线程直接执行，否则通过Handler调度到主线程。
     *
     * @param runnable 要执行的任务
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs before this returns; elsewhere it is queued on
        // SdkGlobals.mainHandler, so worker threads and proxy callbacks can both use these
        // helpers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            SdkGlobals.mainHandler.post(runnable);
        }
    }

    /**
     * 在主线程通知回调失败。
     *
     * @param listenerRef 回调监听弱引用
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    public static void notifyFailure(WeakReference<CallBackListener<String>> listenerRef, String errorCode, String errorMessage) {
        // As with notifySuccess, a collected listener drops the failure without any error.
        runOnMainThread(() -> {
            CallBackListener<String> ls = listenerRef.get();
            if (ls != null) {
                ls.onFaild(errorCode, errorMessage);
            }
        });
    }

    /**
     * 开放联盟OAID客户端。
     * <p>
     * 持有单例实例，以及开放联盟OAID SDK反射调用所需的回调类型。
     */
    public static class OpenOaidClient {
        /** 单例实例 */
        public volatile static OpenOaidClient instance;

        /**
         * OAID动态代理处理器。
         * <p>
         * 实现InvocationHandler接口，处理SDK的回调方法：
         * <ul>
         *   <li>onOAIDGetComplete：OAID获取成功</li>
         *   <li>onOAIDGetError：OAID获取失败</li>
         * </ul>
         */
        public static class OpenOaidHandler implements InvocationHandler {

            public final OpenOaidListener listener;

            public OpenOaidHandler(OpenOaidListener listener) {
                this.listener = listener;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Dispatch is by method name only, so any overloads with these names are handled
                // alike.
                if("onOAIDGetComplete".equals(method.getName())) {
                    String openOaid = null;
                    // A missing argument yields a null OAID, which cacheAndNotifyOaid reports as
                    // an empty string.
                    if (args != null && args.length > 0) openOaid = (String) args[0];
                    LogUtil.i("【ZENROVO】ImeiOaidProviderHelper: open oaid="+openOaid);
                    listener.onSuccess(openOaid);
                }else if("onOAIDGetError".equals(method.getName())) {
                    Exception exception = new Exception("unknown error");
                    // Without an argument, the "unknown error" exception supplies the message;
                    // every error from the library uses code 1008532.
                    if (args != null && args.length > 0) exception = (Exception) args[0];
                    LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: onOAIDGetError:"+exception.toString());
                    listener.onFailure("1008532", exception.toString());
                }
                // 对于普通方法，返回默认值 null，而不是返回 proxy
                // 当调用者方法返回值类型为原始类型boolean/byte/char/short/int/long/float/double)时，
                // 使用动态代理对象调用代理方法就会抛出一个NullPointerException异常。
                return null;
            }
        }

        /**
         * 开放联盟OAID监听器接口。
         * <p>
         * 统一OAID获取成功/失败的回调接口。
         */
        public interface OpenOaidListener {
            void onSuccess(String oaid);
            void onFailure(String errorCode, String errorMessage);
        }
    }
}
