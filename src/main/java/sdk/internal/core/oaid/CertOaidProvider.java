/*
 * Tries to get the OAID by reflection. requestOaid downloads a per-package certificate on a worker
 * thread and returns to the UI thread. getOaidReflective initialises the certificate once and
 * calls InitSdk with a proxy listener, whose handler turns the identifier call into a
 * ResultCallback result for the MsaOaidCallback. An empty download, or an InitSdk status other
 * than the two accepted codes, makes loadLocalCert repeat the attempt with the asset certificate.
 * The fields available, certInit and params are shared by every request on one instance.
 */
package sdk.internal.core.oaid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Gets the OAID through the MSA SDK classes by reflection, so that SDK is only needed at run time.
 * A certificate downloaded from a server is tried first, then the certificate bundled in assets.
 */
public final class CertOaidProvider implements OaidProvider {
    /**
     * The proxy handler puts the oaid entry here and passes this same map to success callbacks;
     * checkAvailable clears it.
     */
    public HashMap<String, String> params = new HashMap<>();
    /**
     * requestOaid and isAvailable read this flag, and any reflection failure clears it, after
     * which requests fail at once.
     */
    public boolean available;
    /**
     * Set only once InitCert returns true; after that, later requests skip certificate
     * initialisation.
     */
    public boolean certInit = false;

    /**
     * The context is not kept; construction only runs checkAvailable.
     */
    public CertOaidProvider(Context context) {
        available = false;
        checkAvailable();
    }

    /**
     * 检查OAID功能是否可用，并设置标志位
     */
    public boolean checkAvailable() {
        // Nothing in the try can throw, so a helper built here always starts with available true
        // and params empty.
        try {
            params.clear();
            available = true;
            LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: 当前版本可用");
        } catch (Throwable e) {
            LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: 当前版本不可用:" + e.toString());
            available = false;
        }
        return available;
    }

    /**
     * Runs on a new thread and always calls the listener on that thread. On any read error it
     * still delivers whatever text was read, possibly an empty string. Each line is rejoined with
     * '\n'.
     */
    public static void fetchCertFromUrl(String url, CallBackListener<String> listener) {
        new Thread(() -> {
            StringBuffer sbuffer = new StringBuffer();
            BufferedReader reader = null;
            try {
                HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
                // An HTTP error status makes getInputStream throw, so an error page yields an
                // empty string and the caller falls back to the asset certificate.
                InputStream is = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while (null != (line = reader.readLine())) {
                    sbuffer.append(line).append('\n');
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If the connection failed, reader is still null; the resulting exception is
                    // caught and printed, and the listener is still called.
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listener.onSuccess(sbuffer.toString());
        }).start();
    }

    /**
     * 获取oaid的方法
     */
    @Override
    public void requestOaid(Context context, OaidCallback listener) {
        if (available) {
            // The certificate file name is the app package name plus ".pem".
            String url = "https://resource.vendor.example/oaid_cert/" + context.getPackageName() + ".pem";
            // The result arrives on the worker thread. context must be an Activity, because it is
            // cast to switch back to the UI thread.
            fetchCertFromUrl(url, new CallBackListener<String>() {
                @Override
                public void onSuccess(String oaidCert) {
                    // 回到UI线程处理证书
                    ((Activity) context).runOnUiThread(() -> {
                        LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: load oaidCert from server file: " + url + "," + (TextUtils.isEmpty(oaidCert) ? "无证书配置" : "有证书配置"));
                        // An empty body means no server certificate, so the asset certificate is
                        // used instead.
                        if (TextUtils.isEmpty(oaidCert)) {
                            loadLocalCert(CertOaidProvider.this, context, listener);
                            return;
                        }

                        // InitSdk runs here with the downloaded certificate, on the UI thread. The
                        // ResultCallback may fire during this call or after it.
                        int errCode = getOaidReflective(context, new ResultCallback() {
                            @Override
                            public void onSuccess(HashMap<String, String> params) {
                                ((MsaOaidCallback) listener).onSuccess(getClass().getName() + " :通过远程地址获取oaid成功", params);
                            }

                            @Override
                            public void onError(int code, String error) {
                                LogUtil.e("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: " + "code:" + code + ", msg:" + error);
                                // Only failures raised by the identifier callback (1008503 to
                                // 1008506) are reported here. Init failures (1008501, 1008502)
                                // rely on the status check below.
                                boolean remoteCertErr = code == 1008503
                                        || code == 1008504
                                        || code == 1008505
                                        || code == 1008506;
                                if (remoteCertErr) {
                                    ((MsaOaidCallback) listener).onFailure(getClass().getName() + " :通过远程地址获取oaid失败, code:" + code + ", msg:" + error);
                                }
                            }
                        }, oaidCert);
                        LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: :加载远程pem返回的状态码为：" + errCode);
                        // Any InitSdk result other than these two codes retries with the local
                        // certificate. A remote failure and a local result can then both reach the
                        // listener.
                        if (errCode != 1008610 && errCode != 1008614) {
                            loadLocalCert(CertOaidProvider.this, context, listener);
                        }
                    });
                }
            });
        } else {
            ((MsaOaidCallback) listener).onFailure(getClass().getName() + " :接口不可用，获取失败");
        }
    }

    /**
     * Returns the InitSdk status, or 0 if reflection throws. 0 is not an accepted code, so callers
     * fall back.
     */
    public final int getOaidReflective(Context context, ResultCallback listener, String oaidCert) {
        LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: :开始获取oaid");
        int errCode = 0;
        try {
            // Both SDK classes are looked up by name, so when either is missing the code lands in
            // the catch below and reports 1008502.
            Class<?> aClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> idListenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if (!certInit) {
                Method initCert = aClass.getMethod("InitCert", Context.class, String.class);
                // The boxed Boolean result is cast to boolean. A false result leaves certInit
                // false, so the next request tries InitCert again.
                certInit = (boolean) initCert.invoke(null, context, oaidCert);
                if (!certInit) {
                    LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: getDeviceIds: cert init failed");
                    // InitSdk is still called after a failed InitCert.
                    listener.onError(1008501, "证书初始化失败!");
                }
            }
            // InitSdk takes a context, four booleans and the listener; here the booleans are true,
            // true, false, false.
            Method initSdk = aClass.getMethod("InitSdk", Context.class, boolean.class, boolean.class, boolean.class, boolean.class, idListenerClass);
            // The identifier result comes through this proxy, possibly after InitSdk has returned.
            Object idListener = Proxy.newProxyInstance(CertOaidProvider.class.getClassLoader(), new Class[]{idListenerClass}, new SupplierInvocationHandler(listener));
            // The returned int becomes this method's result, which callers compare with 1008610
            // and 1008614.
            errCode = (int) initSdk.invoke(null, context, true, true, false, false, idListener);
        } catch (Throwable e) {
            // Any reflection failure leaves the helper unavailable, so later requestOaid calls
            // fail at once.
            available = false;
            listener.onError(1008502, getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
        return errCode;
    }

    /**
     * oaid回调
     */
    public interface ResultCallback {
        void onSuccess(HashMap<String, String> params);

        void onError(int code, String msg);
    }

    /**
     * Reads "<package>.cert.pem" from assets. If the asset cannot be read, an empty certificate is
     * still passed to the SDK.
     */
    public static void loadLocalCert(final CertOaidProvider helper, Context context, OaidCallback listener) {
        // 加载本地pem
        String pref = context.getPackageName();
        // For package "com.example.game" the asset is "com.example.game.cert.pem", whereas
        // requestOaid's remote file is "com.example.game.pem".
        String certFileName = pref + ".cert.pem";
        String oaidCert;
        try (InputStream is = context.getAssets().open(certFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while (null != (line = reader.readLine())) {
                builder.append(line).append('\n');
            }
            oaidCert = builder.toString();
        } catch (IOException e) {
            LogUtil.e("loadPemFromAssetFile failed");
            oaidCert = "";
        }
        // step2:通过本地证书获取oaid
        int errCode = helper.getOaidReflective(context, new LocalCertCallback(helper, listener), oaidCert);
        LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: :加载本地pem返回的状态码为：" + errCode);
        // step3: 通过本地默认证书获取也获取错误
        if (errCode != 1008610 && errCode != 1008614) {
            ((MsaOaidCallback) listener).onFailure(CertOaidProvider.class.getName() + " :通过本地证书获取oaid失败, code:" + errCode);
        }
    }

    /**
     * 动态代理对象处理器
     */
    public class SupplierInvocationHandler implements InvocationHandler {
        /**
         * 获取oaid回调
         */
        public final ResultCallback callback;

        /**
         * 构造函数
         *
         * @param callback oaid回调
         */
        public SupplierInvocationHandler(final ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Every method call on the proxy is handled as the identifier callback, with args[0] taken
         * as the IdSupplier. It always returns null.
         */
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) {
            try {
                // The IdSupplier class is looked up on every call, so a missing class is caught
                // below and reported as 1008506.
                Class<?> aClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                Method getOAID = aClass.getMethod("getOAID");
                // step1: 先获取接口实现
                if (null == args[0]) {
                    if (callback != null) {
                        callback.onError(1008503, getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }
                // step2: 其次判断是否支持获取oaid
                Method isSupported = aClass.getMethod("isSupported");
                Method isLimited = aClass.getMethod("isLimited");
                // Both flags come from the supplier, and the OAID is read only when it is
                // supported and not limited. For example, supported but limited reports 1008505.
                boolean isSupport = (boolean) isSupported.invoke(args[0]);
                boolean isLimit = (boolean) isLimited.invoke(args[0]);
                LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: :isSupported:" + isSupport + ", isLimited:" + isLimit);
                if (isSupport && !isLimit) {
                    // step3：最后获取oaid值并继续返回
                    String oaid = (String) getOAID.invoke(args[0]);
                    LogUtil.i("【ZENROVO】ImeiOaidProviderHelperImpl2_5_0: 反射调用的获取结果是..." + args[0] + " oaid: " + oaid);
                    // params is the outer helper's shared map, so every success passes the same
                    // map. It keeps this fixed value unless a non-empty oaid replaces it; with an
                    // empty oaid only onError is called.
                    params.put("oaid", "0000000000000");
                    if (!TextUtils.isEmpty(oaid)) {
                        params.put("oaid", oaid);
                        callback.onSuccess(params);
                    } else {
                        callback.onError(1008504, getClass().getName() + " :获取oaid失败，oaid为空");
                    }
                } else {
                    callback.onError(1008505, getClass().getName() + " :不支持或者限制了oaid的获取");
                }
            } catch (Throwable e) {
                // A failure inside the callback also marks the helper unavailable.
                available = false;
                // Uses the exception's message, which may be null, in the error text.
                callback.onError(1008506, SupplierInvocationHandler.class.getName() + " 获取oaid失败动态代理函数报错" + e.getMessage());
            }
            return null;
        }
    }

    @Override
    public boolean isAvailable() {
        // Starts true after construction and turns false after any reflection failure.
        return available;
    }
}
