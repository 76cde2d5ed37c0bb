// Stand-in for the MSA OAID library's MdidSdkHelper (vendor SDK aar, not served by any registry).
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * Each device has one OAID: a UUID kept in the app's SharedPreferences file PREFS_NAME under
 * KEY_OAID. Results reach the listener on the main looper after InitSdk has returned.
 */
public class MdidSdkHelper {
    public static final int INIT_OK = 1008610;
    public static final String PREFS_NAME = "msa_oaid";
    public static final String KEY_OAID = "oaid";

    /**
     * Off: the supplier reports isSupported false and an empty OAID.
     */
    public static boolean supported = true;

    /**
     * Any non-empty cert passes in this stub, whereas the OAID library itself validates the
     * certificate for the app.
     */
    public static boolean InitCert(Context context, String cert) {
        return !TextUtils.isEmpty(cert);
    }

    public static int InitSdk(Context context, boolean isDebug, final IIdentifierListener listener) {
        final DeviceIdSupplier supplier = newSupplier(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(supplier.isSupported(), supplier);
            }
        });
        return INIT_OK;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, final IIdentifierListener listener) {
        final DeviceIdSupplier supplier = newSupplier(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSupport(supplier);
            }
        });
        return INIT_OK;
    }

    private static DeviceIdSupplier newSupplier(Context context) {
        boolean isSupported = supported;
        return new DeviceIdSupplier(isSupported ? deviceOaid(context) : "", isSupported);
    }

    /**
     * The OAID library reads the identifier from the device maker's service, shared by all apps.
     * This stub instead keeps a random one per app, which is replaced when the app's data is
     * cleared.
     */
    private static String deviceOaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY_OAID, null);
        if (TextUtils.isEmpty(oaid)) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, oaid).apply();
        }
        return oaid;
    }

    private static final class DeviceIdSupplier implements IdSupplier {
        private final String oaid;
        private final boolean isSupported;

        DeviceIdSupplier(String oaid, boolean isSupported) {
            this.oaid = oaid;
            this.isSupported = isSupported;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public boolean isSupported() {
            return isSupported;
        }

        @Override
        public boolean isLimited() {
            return false;
        }
    }
}
