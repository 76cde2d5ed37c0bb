/*
 * Requests an OAID through a reflectively loaded MdidSdkHelper, so this class compiles without
 * that library. The constructor checks for three required classes and sets available. requestOaid
 * then calls InitSdk with a dynamic proxy of IIdentifierListener, whose handler reads getOAID from
 * the supplied IdSupplier and answers the callback. After an InitSdk result that is not rejected,
 * a two-second timer is armed, and status values sent through StatusDispatcher reach onTimerEvent,
 * which cancels it; if it runs out, reportFailure fails the request. The state and timer fields
 * are shared between requests so a new request can cancel a timer still pending from the last one.
 */
package sdk.internal.core.oaid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class MiitOaidProvider implements OaidProvider {
    /**
     * Result map handed to onSuccess, whose only key is "oaid"; it lives across requests and is
     * emptied by checkAvailability.
     */
    public HashMap<String, String> oaidValues = new HashMap<>();
    /**
     * Set by checkAvailability and cleared whenever a reflective call throws; while it is false,
     * requestOaid fails at once.
     */
    public boolean available = false;
    /**
     * NOT_STARTED until a timer is armed, RUNNING while a timeout is pending, and STOPPED after
     * one fired; status events only move RUNNING back to NOT_STARTED.
     */
    public OaidState state = OaidState.NOT_STARTED; // 显式初始化
    // 正在倒计时的请求的Handler和超时任务
    public Handler timeoutHandler;
    public Runnable timeoutRun;

    public MiitOaidProvider(Context ctx) {
        // Availability is decided once, here; the context argument is not used.
        checkAvailability();
    }


    @Override
    public boolean isAvailable() {
        return this.available;
    }

    @Override
    public void requestOaid(Context ctx, OaidCallback callback) {
        // Fails before touching the timer or StatusDispatcher when the classes were not found.
        if (!this.available) {
            String errInfo = this.getClass().getName() + " :接口不可用，获取失败";
            ((MsaOaidCallback) callback).onFailure(errInfo);
            return;
        }
        int nRet = 0;
        IdentifierListenerHandler invocation = new IdentifierListenerHandler(callback);
        try {
            Class<?> c_sdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> c_idListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method m_initSdk = c_sdkHelper.getMethod("InitSdk", Context.class, boolean.class, c_idListener);
            // The proxy implements only IIdentifierListener, so every call on it, whatever the
            // method, goes to IdentifierListenerHandler.invoke.
            Object idListener = Proxy.newProxyInstance(MiitOaidProvider.class.getClassLoader(), new Class[] { c_idListener }, invocation);
            // InitSdk is static, so the receiver is null; its boxed int result is unboxed into
            // nRet.
            nRet = (int) m_initSdk.invoke(null, ctx, true, idListener);
        } catch (Throwable throwable) {
            LogUtil.e( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取oaid失败;反射调用getDeviceIds报错" + throwable.getMessage());
            this.available = false;
            String errInfo = this.getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错";
            ((MsaOaidCallback) callback).onFailure(errInfo);
            return;
        }
        LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: call ImeiOaidProviderHelperImpl1_0_23.getImeiOaid method, 返回的状态码为：" + nRet);
        // Codes in this set fail at once and arm no timer; any other code, zero included, waits
        // for the listener.
        if (nRet == 1008615 ||
                nRet == 1008613 ||
                nRet == 1008612 ||
                nRet == 1008611 ||
                nRet == 1008616) {
            String errInfo = this.getClass().getName() + "获取oaid失败;返回code报错" + nRet;
            ((MsaOaidCallback) callback).onFailure(errInfo);
        } else {
            int finalNRet = nRet;
            // new Handler() binds to the calling thread's Looper, so requestOaid must run on a
            // thread that has one, and the timeout runs on that thread.
            Handler handler = new Handler();
            // The lambda captures finalNRet, so a timeout reports the InitSdk code; for example, a
            // result of 1008614 ends in onFailure but sends no fail event.
            final Runnable timeoutRun = () -> reportFailure(finalNRet, callback);
            // Replaces the dispatcher's single callback, so status events now cancel the timer
            // armed by this request.
            StatusDispatcher.getInstance().callback = status -> onTimerEvent(handler, timeoutRun, status);
            // Every request arms its own timer, also after a timeout (STOPPED). A timer still
            // running for an earlier request is replaced, so status always cancels the armed one.
            if (state == OaidState.RUNNING) {
                this.timeoutHandler.removeCallbacks(this.timeoutRun);
            }
            LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取OAID倒计时启动了");
            state = OaidState.RUNNING;
            // Handler and runnable are stored so the next request can remove this timer if it is
            // still pending.
            this.timeoutHandler = handler;
            this.timeoutRun = timeoutRun;
            handler.postDelayed(timeoutRun, 2000L);
        }
    }

    /**
     * Returns true only if all three classes load; any Throwable, such as ClassNotFoundException
     * or NoClassDefFoundError, leaves it false. It also empties oaidValues, dropping any stored
     * oaid.
     */
    public boolean checkAvailability() {
        try {
            this.oaidValues.clear();
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            this.available = true;
            LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: call ImeiOaidProviderHelperImpl1_0_23.init method, 当前版本可用");
        } catch (Throwable e) {
            LogUtil.e( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: call ImeiOaidProviderHelperImpl1_0_23.init method, 当前版本不可用");
            this.available = false;
        }
        return this.available;
    }

    /**
     * Runs on the timeout handler's thread. Setting STOPPED makes a late status leave state alone,
     * and the caller's callback takes only its first answer.
     */
    private void reportFailure(int errorCode, OaidCallback callback) {
        // 兜底
        state = OaidState.STOPPED;
        LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取oaid失败;返回code报错" + errorCode);
        String errInfo = this.getClass().getName() + "获取oaid失败;返回code报错" + errorCode;
        ((MsaOaidCallback) callback).onFailure(errInfo);
        // Every code except these two also raises a cp.oaid.fail event; for example, a timeout
        // after code 0 is reported.
        if (errorCode != 1008610 &&
                errorCode != 1008614) {
            ZenroVo.reportEvent("cp.oaid.fail", "获取oaid失败;返回code：" + errorCode);
        }
    }

    /**
     * Handler behind the IIdentifierListener proxy; it reads args[1] as the IdSupplier and args[0]
     * only for logging.
     */
    public class IdentifierListenerHandler implements InvocationHandler {

        public final OaidCallback callback;

        public IdentifierListenerHandler(OaidCallback callback) {
            this.callback = callback;
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // 由接口回调结果，通过IdSupplier获取OAID值
            try {
                // Status 1 is dispatched before anything is read, so onTimerEvent can stop the
                // timer even if the lookup below throws.
                StatusDispatcher.getInstance().dispatchStatus(1);
                Class<?> c_idSupplier = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                Method idGetMethod = c_idSupplier.getMethod("getOAID");
                // idSupplier可能为null
                if (args[1] == null) {
                    if (this.callback != null) {
                        StatusDispatcher.getInstance().dispatchStatus(-1);
                        String errInfo = this.getClass().getName() + " :获取oaid失败，idSupplier为空";
                        ((MsaOaidCallback) this.callback).onFailure(errInfo);
                    }
                    return null;
                }
                // getOAID is taken from the IdSupplier interface and invoked on the supplied
                // object, so any implementation works.
                String OAID = (String) idGetMethod.invoke(args[1]);
                LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: call ImeiOaidProviderHelperImpl1_0_23.IIdentifierListenerHandler.invoke method, 反射调用的获取结果是..." + args[0] + " oaid: " + OAID);
                // 异步回调, 校验OAID是否为空
                MiitOaidProvider.this.oaidValues.put("oaid", "0000000000000");
                // Only a non-empty OAID replaces the value just written and reaches onSuccess; a
                // null or empty one sends status -1 and onFailure.
                if (!TextUtils.isEmpty(OAID)) {
                    MiitOaidProvider.this.oaidValues.put("oaid", OAID);
                    StatusDispatcher.getInstance().dispatchStatus(0);
                    String okInfo = this.getClass().getName() + " :获取oaid成功";
                    ((MsaOaidCallback) this.callback).onSuccess(okInfo, MiitOaidProvider.this.oaidValues);
                } else {
                    StatusDispatcher.getInstance().dispatchStatus(-1);
                    String errInfo = this.getClass().getName() + " :获取oaid失败，oaid为空";
                    ((MsaOaidCallback) this.callback).onFailure(errInfo);
                }
            } catch (Throwable throwable) {
                // Any failure here, such as a non-String result or fewer than two arguments, marks
                // the provider unavailable, so later requestOaid calls fail at once.
                MiitOaidProvider.this.available = false;
                StatusDispatcher.getInstance().dispatchStatus(-1);
                String errInfo = IdentifierListenerHandler.class.getName() + " 获取oaid失败动态代理函数报错";
                ((MsaOaidCallback) this.callback).onFailure(errInfo);
            }
            return null;
        }
    }

    /**
     * Status -1, 0 and 1 only choose the log line. Any status stops the timer passed in while
     * state is RUNNING and resets state to NOT_STARTED; a STOPPED state, after a timeout, is left
     * as is.
     */
    private void onTimerEvent(Handler handler, Runnable timeoutRun, int status) {
        switch (status) {
            case -1:
                LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取OAID失败");
                break;
            case 0:
                LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取OAID成功");
                break;
            case 1:
                LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取OAID监听器触发了");
                break;
            default:
                break;
        }
        // 自己获取后停止倒计时
        if (state == OaidState.RUNNING) {
            LogUtil.i( "【ZENROVO】ImeiOaidProviderHelperImpl1_0_23: 获取OAID倒计时停止了");
            handler.removeCallbacks(timeoutRun);
            state = OaidState.NOT_STARTED;
        }
    }

    public enum OaidState {
        NOT_STARTED,
        RUNNING,
        STOPPED
    }
}
